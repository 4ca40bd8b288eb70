/*
 * Captures a text value for one form field from an NFC tag, or by manual entry when the device has
 * no NFC adapter. The caller passes fieldKey and the current value as extras, and every exit that
 * returns data echoes fieldKey back. With an adapter, onCreate builds the dispatch settings, and
 * onResume/onPause switch foreground dispatch on and off so that tags scanned while visible arrive
 * in onNewIntent. NdefReaderTask then reads the first Text record off the UI thread, and its
 * onPostExecute returns the text with Constants.FIELD_NFC_CODE and finishes.
 */
package com.sydadex.fastfield;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sydadex.fastfield.utility.Constants;
import com.sydadex.fastfield.utility.Utilities;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class NFCCaptureActivity extends AppCompatActivity {
	private static final String TAG = "NFCCaptureActivity";

	/**
	 * An NDEF-discovered intent must carry this type before the tag is read; any other type is
	 * only logged.
	 */
	public static final String MIME_TEXT_PLAIN = "text/plain";

	private NfcAdapter mNfcAdapter;

	private TextView mTextCaptured;

	/**
	 * The pending intent, filters and tech lists are only built when an adapter exists; onResume
	 * passes them to enableForegroundDispatch.
	 */
	private PendingIntent mPendingIntent;
	private IntentFilter[] mIntentFilters;
	private String[][] mNFCTechLists;

	/**
	 * Both values come from the caller's extras and stay null if no extras were sent.
	 */
	private String mFieldKey;
	private String mFieldValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get extras from the intent, then save them into local variables
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFieldKey = extras.getString("fieldKey");
			// The raw get is cast to String, so a non-String extra under this key throws
			// ClassCastException.
			mFieldValue = (String)extras.get("fieldValueString");
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.nfc_capture);
		}

		// The system adds the tag extras to the foreground-dispatch intent, which requires a
		// mutable PendingIntent from API 31 on; older versions take no flag.
		final int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;

		setContentView(R.layout.activity_nfccapture);
		mTextCaptured       = findViewById(R.id.txt_nfc_captured);
		TextView currentView = findViewById(R.id.txtCurrent);
		Button cancelButton = findViewById(R.id.cancelNFC);
		Button deleteButton = findViewById(R.id.clearNFC);

		// if NFC is not supported on this device, present an android prompt with a manual text entry box
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if(mNfcAdapter == null) {
			Toast.makeText(this, R.string.nfc_no_device_support, Toast.LENGTH_LONG).show();

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.nfc_reader_not_detected);
			dialog.setMessage(R.string.you_may_manually_enter_a_value);

			// Enable manual text entry when NFC is not supported
			EditText manualEntry = new EditText(this);
			// Back and outside taps are ignored, so only OK or Cancel can close the prompt.
			dialog.setCancelable(false); // Disable cancellation of manual entry option

			dialog.setView(manualEntry);

			// prefill the manual entry box if data was passed in via an intent extra
			if  (!Utilities.stringIsBlank(mFieldValue))
				manualEntry.setText(mFieldValue);

			// Whatever was typed, even an empty string, is returned as the new value.
			dialog.setPositiveButton(R.string.ok, (d, which) -> {

				String value = manualEntry.getText().toString();

				Intent intent = new Intent();
				intent.putExtra("fieldKey", mFieldKey);
				intent.putExtra("fieldValueString", value);

				setResult(Constants.FIELD_NFC_CODE, intent);
				finish();
			});

			// No setResult is called, so the caller gets the default RESULT_CANCELED with no data.
			dialog.setNegativeButton(R.string.cancel_uc, (d, which) -> {
				// Close without returning a value
				finish();
			});

			dialog.show();
		} else {
			// Dispatch is still set up when NFC is switched off; only the prompt text differs.
			if(!mNfcAdapter.isEnabled())
				mTextCaptured.setText(R.string.nfc_is_disabled);
			else
				mTextCaptured.setText(R.string.nfc_place_device_near_tag);

			// Show the existing NFC value if it exists
			if(mFieldValue == null || mFieldValue.trim().equals(""))
			    currentView.setText("");
			else
				currentView.setText(String.format("%s %s", getString(R.string.current_value), mFieldValue));


			// SINGLE_TOP makes the dispatched tag intent reach onNewIntent of this running
			// instance instead of starting a new one.
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags );
			IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

			try
			{
				// addDataType can throw for a malformed type; if it does, mIntentFilters stays
				// null.
				ndef.addDataType("*/*");
				mIntentFilters = new IntentFilter[] {ndef};
			} catch (Exception e)
			{
				Utilities.logException(e);
				Utilities.logError(TAG, e.toString());
			}

			// Setup the tech lists with NfcF
			mNFCTechLists = new String[][] { new String[] { NfcF.class.getName() }  };


			// Cancel hands back the unchanged original value along with RESULT_CANCELED.
			cancelButton.setOnClickListener(v -> {
				Intent intent = new Intent();
				intent.putExtra("fieldKey", mFieldKey);
				intent.putExtra("fieldValueString", mFieldValue);
				setResult(RESULT_CANCELED, intent);
				finish();
			});

			deleteButton.setOnClickListener(view -> {
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(NFCCaptureActivity.this);

				deleteDialog.setTitle(R.string.deleting_nfc_value);
				deleteDialog.setMessage(String.format("%s (%s)", getString(R.string.nfc_value_delete_prompt), mFieldValue));
				// The result carries only fieldKey and no fieldValueString, which the caller
				// receives as a cleared value.
				deleteDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
					Intent intent = new Intent();
					intent.putExtra("fieldKey", mFieldKey);
					intent.removeExtra("fieldValueString");

					setResult(Constants.FIELD_NFC_CODE, intent);
					finish();
				});

				deleteDialog.setNegativeButton(R.string.cancel_uc, (dialog, which) -> {
					// do nothing, close dialog (don't delete the value)
				});

				deleteDialog.show();
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A null adapter means the manual-entry path ran and no dispatch was prepared.
		if(mNfcAdapter != null)
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mIntentFilters, mNFCTechLists);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dispatch must be disabled before the activity leaves the foreground, matching the enable
		// in onResume.
		if(mNfcAdapter != null)
			mNfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();
		// NDEF intents are read only for text/plain; tech intents are read only when the tag lists
		// Ndef among its technologies.
		if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
		{
			String type = intent.getType();

			if (MIME_TEXT_PLAIN.equals(type))
			{
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				new NdefReaderTask(this).execute(tag);

			} else
			{
				Utilities.logInfo(TAG, String.format("Wrong mime type: %s", type));
			}

		} else if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action))
		{
			// In case we would still use the Tech Discovered Intent
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			String[] techList = tag.getTechList();
			String searchedTech = Ndef.class.getName();

			for (String tech : techList)
			{
				if (searchedTech.equals(tech))
				{
					new NdefReaderTask(this).execute(tag);
					break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu; the Up button is still handled in
		// onOptionsItemSelected.
		return false;
	}



	/**
	 * Static with a weak reference so a pending read does not hold a finished activity in memory.
	 */
	private static class NdefReaderTask extends AsyncTask<Tag, Void, String> {
		WeakReference<NFCCaptureActivity> activity;

		NdefReaderTask(NFCCaptureActivity selectedActivity)
		{
			activity = new WeakReference<>(selectedActivity);
		}

		@Override
		protected String doInBackground(Tag... params)
		{
			Tag tag = params[0];
			Ndef ndef = Ndef.get(tag);
			if (ndef == null) {
				// NDEF is not supported
				return null;
			}

			// The cached message was captured at discovery, so no connect or tag I/O is needed
			// here.
			NdefMessage ndefMessage = ndef.getCachedNdefMessage();
			if(ndefMessage != null) {
				NdefRecord[] records = ndefMessage.getRecords();

				for (NdefRecord ndefRecord : records)
				{
					// The first well-known Text record wins; if its encoding fails, the loop moves
					// on to the next record.
					if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT))
					{
						try
						{
							return readText(ndefRecord);
						} catch (UnsupportedEncodingException e)
						{
							Utilities.logException(e);
							Utilities.logError(TAG, String.format("Unsupported Encoding: %s", e.getMessage()));
						}
					}
				}
			}

			return null;
		}

		@SuppressWarnings("CharsetObjectCanBeUsed")
		private String readText(NdefRecord record) throws UnsupportedEncodingException {
			/*
			 * See NFC Forum specification for "Text Record Type Definition"
			 *
			 */
			byte[] payload = record.getPayload();

			// The status byte's top bit (octal 0200) selects UTF-16, and its low six bits (octal
			// 0077) give the language-code length. Example: payload 02 'e' 'n' 'H' 'i' is UTF-8
			// with length 2, so the text starts at offset 3 with count 5 - 2 - 1 = 2, giving "Hi".
			String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";

			int languageCodeLength = payload[0] & 0077;

			return new String(payload, languageCodeLength +1,
					payload.length - languageCodeLength - 1, textEncoding);
		}


		@Override
		protected void onPostExecute(String result)
		{
			// A null result, meaning no NDEF support or no Text record, leaves the activity open
			// for another scan.
			if(activity.get() != null && result != null)
			{
				activity.get().mTextCaptured.setText(String.format("%s: %s", activity.get().getString(R.string.read_content), result));

				Intent intent = new Intent();
				intent.putExtra("fieldKey", activity.get().mFieldKey);
				intent.putExtra("fieldValueString", result);
				activity.get().setResult(Constants.FIELD_NFC_CODE, intent);
				activity.get().finish();
			}
		}
	}
}
