/*
 * Static queries on the local database, each opening its own DatabaseHelper and closing it before
 * returning. The counts go through count, which passes table, WHERE clause and bound arguments to
 * DatabaseUtils.queryNumEntries.
 */
package com.sydadex.fastfield.utility;

import android.content.Context;
import android.database.DatabaseUtils;

/**
 * Counts and look-ups on the local database for the library menu.
 */
public final class LibraryUtils {

	private static long count(Context context, String table, String selection, String... args) {
		try (DatabaseHelper helper = new DatabaseHelper(context)) {
			return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table, selection, args);
		}
	}

	public static long retrieveFormDispatchCount(Context context) {
		return count(context, "form_dispatch", null);
	}

	public static long retrieveFormInstanceCountByStatus(Context context, FormStatus status) {
		// Statuses match by enum name, so SYNC counts rows whose status is the text 'SYNC'.
		return count(context, "form_instance", "status = ?", status.name());
	}

	public static long retrieveLibraryGroupCount(Context context) {
		return count(context, "library_group", null);
	}

	public static boolean formExistsInLocalDb(Context context, String formId) {
		return count(context, "library_form", "form_id = ?", formId) > 0;
	}

	/**
	 * longForQuery reads the first column of the first row and throws when no row matches, so an
	 * unknown formId fails here rather than returning 0.
	 */
	public static int getFormVersionFromLibrary(Context context, String formId) {
		try (DatabaseHelper helper = new DatabaseHelper(context)) {
			return (int)DatabaseUtils.longForQuery(helper.getReadableDatabase(),
					"SELECT version FROM library_form WHERE form_id = ?", new String[] {formId});
		}
	}
}
