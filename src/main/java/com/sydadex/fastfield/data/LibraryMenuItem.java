package com.sydadex.fastfield.data;

/**
 * One row of the library menu: its fixed id, its name and its count.
 */
public class LibraryMenuItem {
	private final int mId;
	private final String mName;
	private final long mCount;

	public LibraryMenuItem(int id, String name, long count) {
		mId = id;
		mName = name;
		mCount = count;
	}

	public int getId() {
		return mId;
	}

	public long getCount() {
		return mCount;
	}

	/** The name, as ArrayAdapter shows it. */
	@Override
	public String toString() {
		return mName;
	}
}
