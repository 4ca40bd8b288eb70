package com.sydadex.fastfield.data;

/**
 * A custom library menu row of the account: a "form" menu opens a library form, a "url" menu a link.
 */
public class CustomMenu {
	private final String mMenuName;
	private final String mMenuType;
	private final String mFormId;
	private int mMenuIndex;

	public CustomMenu(String menuName, String menuType, String formId) {
		mMenuName = menuName;
		mMenuType = menuType;
		mFormId = formId;
	}

	public String getMenuName() {
		return mMenuName;
	}

	public String getMenuType() {
		return mMenuType;
	}

	public String getFormId() {
		return mFormId;
	}

	public void setMenuIndex(int menuIndex) {
		mMenuIndex = menuIndex;
	}
}
