/*
 * Robolectric tests of NFCCaptureActivity, opened with a field key and its current value as
 * extras. They cover hand entry when the device lacks NFC, reading a tag's text record, and
 * leaving through cancel, clear or up. A returned value comes back with Constants.FIELD_NFC_CODE
 * and the key in the result intent. Dialog clicks are followed by idling the main looper so their
 * handlers run.
 */
package com.sydadex.fastfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydadex.fastfield.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NFCCaptureActivityTest {

	@Before
	public void runTasksInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static ActivityController<NFCCaptureActivity> open(String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NFCCaptureActivity.class)
				.putExtra("fieldKey", "serial").putExtra("fieldValueString", value);
		return Robolectric.buildActivity(NFCCaptureActivity.class, intent).setup();
	}

	/** Gives the device an NFC adapter, on or off. */
	private static void nfc(boolean enabled) {
		// Declaring the NFC feature lets getDefaultAdapter give an adapter, whose shadow then sets
		// its on state.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
		adapter.setEnabled(enabled);
	}

	private static void assertResult(Activity activity, int code, String value) {
		assertTrue(activity.isFinishing());
		assertEquals(code, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("serial", result.getStringExtra("fieldKey"));
		assertEquals(value, result.getStringExtra("fieldValueString"));
	}

	private static void clickDialog(int button) {
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Dialog button clicks are handled through the paused main looper, so it is idled before
		// the result is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutNfcTheValueIsTypedByHand() {
		NFCCaptureActivity activity = open("old").get();
		assertEquals(activity.getString(R.string.nfc_no_device_support), ShadowToast.getTextOfLatestToast());
		// The hand-entry EditText is the first child of the AlertDialog's custom frame, prefilled
		// with the current value.
		EditText entry = (EditText)((ViewGroup)ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
		assertEquals("old", entry.getText().toString());
		entry.setText("typed");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertResult(activity, Constants.FIELD_NFC_CODE, "typed");

		activity = open("old").get();
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// Declining hand entry finishes with no result intent at all, unlike cancel, which returns
		// the old value.
		assertNull(shadowOf(activity).getResultIntent());
	}

	private static Tag tag(byte[] textPayload) {
		Bundle ndef = new Bundle();
		// One well-known text record with an empty id and the given raw payload; the mock tag
		// exposes only the NDEF technology carrying it.
		ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], textPayload)));
		return Tag.createMockTag(new byte[] {1}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0);
	}

	private static NFCCaptureActivity read(String action, String type, Tag tag) {
		ActivityController<NFCCaptureActivity> controller = open("old");
		// newIntent hands the tag to the already running activity as a second intent.
		controller.newIntent(new Intent(action).setType(type).putExtra(NfcAdapter.EXTRA_TAG, tag));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void aTagsTextRecordIsReturned() {
		nfc(true);
		NFCCaptureActivity activity = open("old").get();
		assertEquals(activity.getString(R.string.nfc_place_device_near_tag), ((TextView)activity.findViewById(R.id.txt_nfc_captured)).getText().toString());
		assertEquals("Current value: old", ((TextView)activity.findViewById(R.id.txtCurrent)).getText().toString());
		// With NFC on, the resumed activity is expected to hold foreground dispatch.
		assertSame(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());

		// Text status byte 2 has the top bit clear for UTF-8 and a language code length of 2, so
		// "en" is skipped and "A-7" is the value.
		Tag utf8 = tag(new byte[] {2, 'e', 'n', 'A', '-', '7'});
		assertResult(read(NfcAdapter.ACTION_NDEF_DISCOVERED, "text/plain", utf8), Constants.FIELD_NFC_CODE, "A-7");

		// 0x82 sets the UTF-16 bit with a two-byte language code, left as zeros; Java's UTF-16
		// encoder starts the text with a byte-order mark.
		byte[] text = "Bé".getBytes(StandardCharsets.UTF_16);
		byte[] utf16 = new byte[3 + text.length];
		utf16[0] = (byte)0x82;
		System.arraycopy(text, 0, utf16, 3, text.length);
		assertResult(read(NfcAdapter.ACTION_TECH_DISCOVERED, null, tag(utf16)), Constants.FIELD_NFC_CODE, "Bé");

		// An NDEF intent with another MIME type is ignored, so the activity neither finishes nor
		// sets a result.
		activity = read(NfcAdapter.ACTION_NDEF_DISCOVERED, "application/json", utf8);
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void cancelClearAndUpLeaveTheScreen() {
		nfc(false);
		NFCCaptureActivity activity = open("old").get();
		assertEquals(activity.getString(R.string.nfc_is_disabled), ((TextView)activity.findViewById(R.id.txt_nfc_captured)).getText().toString());
		activity.findViewById(R.id.cancelNFC).performClick();
		// Cancel returns RESULT_CANCELED, yet still carries the unchanged value.
		assertResult(activity, Activity.RESULT_CANCELED, "old");

		activity = open("old").get();
		activity.findViewById(R.id.clearNFC).performClick();
		// Clear asks for confirmation first, and declining leaves the activity open.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.clearNFC).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertResult(activity, Constants.FIELD_NFC_CODE, null);
		// A confirmed clear drops the value extra entirely rather than sending an empty string.
		assertFalse(shadowOf(activity).getResultIntent().hasExtra("fieldValueString"));

		activity = open("old").get();
		// The up item reports itself handled and closes the screen.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(activity.isFinishing());
	}
}
