/*
 * Robolectric tests of the library menu. Each test seeds the database or shared preferences, opens
 * the launcher, and compares the list rows, read back through the adapter, with an expected text.
 * AsyncTask work runs in place, so the refresh is done once setup returns.
 */
package com.sydadex.fastfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydadex.fastfield.utility.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LibraryMenuTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void runTasksInPlace() {
		// Runs each AsyncTask's background step on the calling thread, so the menu refresh
		// finishes within activity setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Opens the launcher and gives its list rows as "id name count", one a line. */
	private String rows() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getLatestDialog is null if no dialog was shown, so this expects the refresh to have
		// shown a progress dialog and dismissed it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView list = ((LibraryListFragment)activity.getSupportFragmentManager().findFragmentById(R.id.library_list)).getListView();
		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			rows.append(adapter.getItemId(i)).append(' ')
					.append(((TextView)row.findViewById(R.id.menu_name)).getText()).append(' ')
					.append(((TextView)row.findViewById(R.id.menu_count)).getText()).append('\n');
		}
		return rows.toString();
	}

	@Test
	public void countsRowsHidesSettingsAndAddsCustomMenus() {
		SQLiteDatabase db = new DatabaseHelper(mApp).getWritableDatabase();
		db.execSQL("INSERT INTO form_dispatch (form_id) VALUES ('f1'), ('f2')");
		db.execSQL("INSERT INTO form_instance (form_id, status) VALUES ('f1', 'IN_PROGRESS'), ('f1', 'SYNC'), ('f2', 'SYNC'), ('f2', 'SUBMITTED')");
		db.execSQL("INSERT INTO library_group (name) VALUES ('Safety')");
		db.execSQL("INSERT INTO library_form (form_id, version) VALUES ('f1', 3)");
		// Of these four, the expected text keeps only Site and Checklist. Gone's form f9 is absent
		// from library_form, and type video is neither url nor form. Type names match regardless
		// of case.
		db.execSQL("INSERT INTO custom_menu (name, type, form_id) VALUES ('Site', 'URL', NULL), ('Gone', 'form', 'f9'), ('Checklist', 'Form', 'f1'), ('Video', 'video', NULL)");
		db.close();
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("kiosk_menu_hidden", true).apply();

		// Inbox counts the two dispatch rows and Libraries the one group; All Forms has no count
		// and Kiosk is hidden. Checklist gets its library version 3 appended, and custom rows take
		// ids from 10.
		assertEquals("0 Inbox 2\n1 Libraries 1\n2 All Forms \n3 In Progress 1\n4 Sync 2\n5 Submitted 1\n"
				+ "10 Site \n11 Checklist(v:3) \n9 Switch Accounts \n", rows());
	}

	@Test
	public void settingsHideAllButInProgress() {
		android.content.SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(mApp).edit();
		for (String key : new String[] {"inbox", "library", "forms", "sync", "submitted", "kiosk", "switch_accounts"})
			settings.putBoolean(key + "_menu_hidden", true);
		settings.apply();

		// In Progress has no hide setting, and its count of 0 shows blank.
		assertEquals("3 In Progress \n", rows());
	}
}
