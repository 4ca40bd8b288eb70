/*
 * Holds one process-wide instance, built by init from any context, that keeps only the application
 * context so it outlives the caller. The menu checks read boolean flags from the default shared
 * preferences, and each is false while unset. getCustomMenus reads the custom_menu table in _id
 * order. getInstance returns null until init has run, so init must come first, as the launcher's
 * onCreate does it.
 */
package com.sydadex.fastfield.utility;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.sydadex.fastfield.data.CustomMenu;

import java.util.ArrayList;

/**
 * The app-wide state: its resources, and the account's menu settings (hidden rows in the default
 * shared preferences, custom menus in the custom_menu table).
 */
public class GlobalState {
	private static GlobalState sInstance;

	private final Context mContext;

	private GlobalState(Context context) {
		mContext = context.getApplicationContext();
	}

	public static void init(Context context) {
		// Each call replaces the earlier instance with a new one on the application context.
		sInstance = new GlobalState(context);
	}

	public static GlobalState getInstance() {
		return sInstance;
	}

	public Resources getRes() {
		return mContext.getResources();
	}

	private boolean isHidden(String key) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, false);
	}

	public boolean isInBoxMenuHidden() {
		return isHidden("inbox_menu_hidden");
	}

	public boolean isLibraryMenuHidden() {
		return isHidden("library_menu_hidden");
	}

	public boolean isFormsMenuHidden() {
		return isHidden("forms_menu_hidden");
	}

	public boolean isSyncMenuHidden() {
		return isHidden("sync_menu_hidden");
	}

	public boolean isSubmittedMenuHidden() {
		return isHidden("submitted_menu_hidden");
	}

	public boolean isKioskMenuHidden() {
		return isHidden("kiosk_menu_hidden");
	}

	public boolean isSwitchAccountsMenuHidden() {
		return isHidden("switch_accounts_menu_hidden");
	}

	public ArrayList<CustomMenu> getCustomMenus() {
		ArrayList<CustomMenu> menus = new ArrayList<>();
		// Helper and cursor are both closed by try-with-resources, and an empty table gives an
		// empty list.
		try (DatabaseHelper helper = new DatabaseHelper(mContext);
			 Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT name, type, form_id FROM custom_menu ORDER BY _id", null)) {
			while (cursor.moveToNext())
				menus.add(new CustomMenu(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		return menus;
	}
}
