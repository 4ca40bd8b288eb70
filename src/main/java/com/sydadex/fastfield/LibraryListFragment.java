package com.sydadex.fastfield;

import androidx.fragment.app.ListFragment;

/**
 * The library menu list; LibraryListFragmentRefreshTask sets its adapter.
 */
public class LibraryListFragment extends ListFragment {
}
