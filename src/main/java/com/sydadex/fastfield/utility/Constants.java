package com.sydadex.fastfield.utility;

public final class Constants {
	/** Result code of a captured NFC field value, apart from RESULT_OK and RESULT_CANCELED. */
	public static final int FIELD_NFC_CODE = 10;
}
