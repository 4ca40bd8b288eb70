package com.sydadex.fastfield.utility;

/**
 * The state of a form instance, stored by name in form_instance.status.
 */
public enum FormStatus {
	IN_PROGRESS, SYNC, SUBMITTED
}
