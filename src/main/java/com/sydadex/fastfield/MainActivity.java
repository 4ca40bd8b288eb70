package com.sydadex.fastfield;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sydadex.fastfield.utility.GlobalState;

/**
 * The launcher: shows the library menu (LibraryListFragment as R.id.library_list) and refreshes it.
 */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalState.init(this);
		setContentView(R.layout.activity_main);
		new LibraryListFragmentRefreshTask(this).execute();
	}
}
