package com.sydadex.fastfield;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.sydadex.fastfield.adapters.LibraryMenuAdapter;
import com.sydadex.fastfield.data.CustomMenu;
import com.sydadex.fastfield.data.LibraryMenuItem;
import com.sydadex.fastfield.utility.FormStatus;
import com.sydadex.fastfield.utility.GlobalState;
import com.sydadex.fastfield.utility.LibraryUtils;
import com.sydadex.fastfield.utility.SharedProgressDialog;

import java.lang.ref.WeakReference;
import java.time.Instant;
import java.util.ArrayList;

/**
 * Builds the library menu rows off the main thread and installs them as the list adapter of the
 * R.id.library_list fragment. The activity is held weakly so a pending task does not keep a
 * finished activity alive.
 */
public class LibraryListFragmentRefreshTask extends AsyncTask<Void, String, ArrayList<LibraryMenuItem>> {
	private static final String TAG = "LibraryListRefreshTask";

	private final WeakReference<FragmentActivity> mActivity;
	private final SharedProgressDialog mProgress;


	public LibraryListFragmentRefreshTask(Activity activity) {
		mActivity = new WeakReference<>((FragmentActivity)activity);
		mProgress = SharedProgressDialog.getInstance();
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.i(TAG, String.format("startupPerformance - onPreExecute: %s; %s", TAG, Instant.now()));

		// If the activity is still valid, show the progress bar
		if(mActivity.get() != null && !mActivity.get().isFinishing() && !mActivity.get().isDestroyed()) {
			mProgress.showProgress(mActivity.get(),
					GlobalState.getInstance().getRes().getString(R.string.refreshing_list_detail));
		}
	}


	/**
	 * Row ids are fixed: inbox 0, libraries 1, all forms 2, in progress 3, sync 4, submitted 5,
	 * kiosk 6, switch accounts 9, and custom menus from 10 upward. Rows appear in the order they
	 * are added, and the in-progress row is always added. mActivity.get() is passed unchecked to
	 * LibraryUtils here, so it may be null if the activity is gone.
	 */
	@Override
	protected ArrayList<LibraryMenuItem> doInBackground(Void... params) {
		Log.i(TAG, String.format("startupPerformance - doInBackground: Starting; %s", Instant.now()));
		
		// Inbox - retrieve the number of dispatched forms
		long currentInboxCount = LibraryUtils.retrieveFormDispatchCount(mActivity.get());

		// Current - retrieve formElementInstances from local storage that are in progress
		long currentInProgress = LibraryUtils.retrieveFormInstanceCountByStatus(mActivity.get(), FormStatus.IN_PROGRESS);

		// Libraries - retrieve the library group count
		long libraryGroupCount = LibraryUtils.retrieveLibraryGroupCount(mActivity.get());

		// Sync - retrieve formElementInstances from local storage that are waiting to sync
		long syncFormsCount = LibraryUtils.retrieveFormInstanceCountByStatus(mActivity.get(), FormStatus.SYNC);

		// Submitted forms - retrieve formElementInstances from local storage that have been submitted
		long submittedCount = LibraryUtils.retrieveFormInstanceCountByStatus(mActivity.get(), FormStatus.SUBMITTED);

		// Add the library menu items
		ArrayList<LibraryMenuItem> menuItems = new ArrayList<>();
		// Add the inbox menu button
		if (!GlobalState.getInstance().isInBoxMenuHidden())
			menuItems.add(new LibraryMenuItem(0, GlobalState.getInstance().getRes().getString(R.string.inbox), currentInboxCount));

		// Add the libraries menu button
		if (!GlobalState.getInstance().isLibraryMenuHidden())
			menuItems.add(new LibraryMenuItem(1, GlobalState.getInstance().getRes().getString(R.string.libraries),     libraryGroupCount));

		// Add the all forms menu button
		if (!GlobalState.getInstance().isFormsMenuHidden())
			menuItems.add(new LibraryMenuItem(2,GlobalState.getInstance().getRes().getString(R.string.all_forms),     0L));
		
		// Add the current menu button
		menuItems.add(new LibraryMenuItem(3, GlobalState.getInstance().getRes().getString(R.string.in_progress),
				currentInProgress));

		// Add the sync menu button
		if (!GlobalState.getInstance().isSyncMenuHidden())
			menuItems.add(new LibraryMenuItem(4,    GlobalState.getInstance().getRes().getString(R.string.sync),        syncFormsCount));

		// Add the submitted menu button
		if (!GlobalState.getInstance().isSubmittedMenuHidden())
			menuItems.add(new LibraryMenuItem(5, GlobalState.getInstance().getRes().getString(R.string.submitted), submittedCount));

		// Add the kiosk mode menu
		if (!GlobalState.getInstance().isKioskMenuHidden()) {
			menuItems.add(new LibraryMenuItem(6, GlobalState.getInstance().getRes().getString(R.string.kiosk_mode), 0L));
		}

		// Add the custom menu items
		ArrayList<CustomMenu> customMenus = GlobalState.getInstance().getCustomMenus();
		// A null or empty custom menu list adds no custom rows.
		if(customMenus != null && customMenus.size() > 0)
		{
			// The counter only advances when a row is actually added, so shown custom ids stay
			// contiguous. For example, url, missing form, url gives 10, -1, 11.
			int customMenuItem = 0; // menu index for custom menu items will start at 10
			for(CustomMenu customMenu : customMenus)
			{
				// if this is a form menu, check if the form exists in the library
				if(customMenu.getMenuType().equalsIgnoreCase("form"))
				{
					// check if this form exists in the local database
					if(!LibraryUtils.formExistsInLocalDb(mActivity.get(), customMenu.getFormId()))
					{
						// if this form is NOT in the library, set the custom menu index to -1 and don't add it
						customMenu.setMenuIndex(-1);
					}
					else
					{
						// The label gets the library version appended, e.g. "Checklist(v:3)" for
						// version 3.
						int formVersion = LibraryUtils.getFormVersionFromLibrary(mActivity.get(), customMenu.getFormId());
						menuItems.add(new LibraryMenuItem(10 + customMenuItem,
								String.format("%s(v:%s)", customMenu.getMenuName(), formVersion), 0L));

						// The index stored on the CustomMenu equals the row id; -1 marks a menu
						// that was not shown.
						customMenu.setMenuIndex(10 + customMenuItem);
						// increment the custom menu item counter
						customMenuItem++;
					}
				}
				else if(customMenu.getMenuType().equalsIgnoreCase("url")) {
					menuItems.add(new LibraryMenuItem(10 + customMenuItem,
							customMenu.getMenuName(), 0L));
					customMenu.setMenuIndex(10 + customMenuItem);
					// increment the custom menu item counter
					customMenuItem++;
				}
				else
				{
					// Menu types other than "form" or "url" (case-insensitive) are never shown.
					customMenu.setMenuIndex(-1);
				}
			}
		}
		// Switch accounts is added after the custom rows, so row ids are not in display order.
		if (!GlobalState.getInstance().isSwitchAccountsMenuHidden())
		menuItems.add(new LibraryMenuItem(9, GlobalState.getInstance().getRes().getString(R.string.switch_accounts), 0L));
		Log.i(TAG, String.format("startupPerformance - doInBackground: Ending; %s", Instant.now()));
		return menuItems;
	}


	/**
	 * The adapter is replaced only if the fragment is found. The progress dialog is hidden only
	 * while the activity is still alive.
	 */
	@Override
	protected void onPostExecute(ArrayList<LibraryMenuItem> menuItems) {
		// If the menuItems are valid, assign them to the library menu list
		if(menuItems != null && mActivity.get() != null) {
			LibraryMenuAdapter adapter = new LibraryMenuAdapter(mActivity.get(), R.layout.row_library_menu, menuItems);
			LibraryListFragment fragment = (LibraryListFragment)mActivity.get().getSupportFragmentManager().findFragmentById(R.id.library_list);
			if(fragment != null) {
				fragment.setListAdapter(adapter);
			}
		}

		// Dismiss the progress dialog if the activity is still valid
		if(mActivity.get() != null && !mActivity.get().isFinishing() && !mActivity.get().isDestroyed()) {
			mProgress.hideProgress();
		}

		Log.i(TAG, String.format("startupPerformance - onPostExecute: %s finished. Setting menuAdapter; %s", TAG, Instant.now()));
	}

}
