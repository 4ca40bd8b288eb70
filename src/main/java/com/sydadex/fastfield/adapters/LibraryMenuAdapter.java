/*
 * Binds LibraryMenuItem rows to a list. The base ArrayAdapter fills R.id.menu_name from each
 * item's toString, and getView then sets the count beside it. Row ids come from the items, not
 * from their positions.
 */
package com.sydadex.fastfield.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydadex.fastfield.R;
import com.sydadex.fastfield.data.LibraryMenuItem;

import java.util.ArrayList;

/**
 * Shows each library menu row's name and count; a count of 0 shows blank.
 */
public class LibraryMenuAdapter extends ArrayAdapter<LibraryMenuItem> {

	public LibraryMenuAdapter(Context context, int layout, ArrayList<LibraryMenuItem> items) {
		super(context, layout, R.id.menu_name, items);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// A count of 5 shows "5", while 0 leaves the count view empty, so rows without counts show
		// no number.
		long count = getItem(position).getCount();
		((TextView)row.findViewById(R.id.menu_count)).setText(count == 0 ? "" : String.valueOf(count));
		return row;
	}
}
