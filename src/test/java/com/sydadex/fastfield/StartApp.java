package com.sydadex.fastfield;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on Robolectric (not a test): opens the launcher activity as Android would, lets the
 * menu refresh finish, and prints each row of the library list. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws InterruptedException {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = ((LibraryListFragment)activity.getSupportFragmentManager().findFragmentById(R.id.library_list)).getListView();
		while (list.getAdapter() == null) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			System.out.println(((TextView)row.findViewById(R.id.menu_name)).getText() + "\t"
					+ ((TextView)row.findViewById(R.id.menu_count)).getText());
		}
	}
}
