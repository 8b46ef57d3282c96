/*
 * Lets the user pick a vehicle, either from a filterable list or by scanning an NFC tag, and
 * returns it to the caller. The result code is RESULT_FIRST_USER, with the extras
 * selectedVehicleName and selectedVehicleId. initNfc prepares a foreground dispatch that onResume
 * enables and onPause disables, so a tag scanned while the screen is visible arrives in
 * onNewIntent. There the tag's UID is hex-encoded, uppercased and looked up; a tag linked to a
 * vehicle id above 0 returns that vehicle, and any other tag only raises a toast.
 */
package com.jaltalio.mobile.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.model.Tag;
import com.jaltalio.mobile.android.view.adapter.VehicleListAdapter;

import java.util.ArrayList;

public class SelectVehicleActivity extends Activity {

	private static String TAG = SelectVehicleActivity.class.getName();
	ListView vehList;
	private ImageButton imageSearch;
	private EditText editTxt;
	private VehicleListAdapter lvAdapter;

	/**
	 * Null when the device has no NFC, and every NFC step checks for that.
	 */
	NfcAdapter nfcAdapter;
	PendingIntent pendingIntent;
	IntentFilter[] intentFiltersArray;
    String[][] techList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_vehicle);

        initNfc();

		vehList = (ListView) findViewById(R.id.vehList);
		imageSearch = (ImageButton) findViewById(R.id.imageSearch);
		editTxt = (EditText) findViewById(R.id.editTxt);

		vehList.setAdapter(null);

		// Lists only vehicles with a company number or a number plate, ordered by company number
		// and then by plate.
		ArrayList<MfcVehicle> m_vehicles = DatabaseHelper.getInstance(this).getMfcVehicles(" where (company_nr != '' or numberplate != '') order by company_nr, numberplate ");

		lvAdapter = new VehicleListAdapter(this, R.layout.vehicle_view, m_vehicles);
		vehList.setAdapter(lvAdapter);

		vehList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "Vehicle selected");
				MfcVehicle sel = lvAdapter.getItem(position);
				// The launching intent is reused as the result, with the selection added as
				// extras.
				Intent intent = getIntent();
				intent.putExtra("selectedVehicleName", sel.getFullName());
				intent.putExtra("selectedVehicleId", sel.getMfcVehicleId());
				setResult(RESULT_FIRST_USER, intent);
				finish();
			}
		});

		// Every keystroke refilters the adapter with the whole current text.
		editTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("Text [" + s + "]");
				lvAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

    public void initNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Toast.makeText(this, "This Device Not supporting       NFC", Toast.LENGTH_SHORT).show();
        } else {
            handleIntent();
        }
    }

    private void handleIntent() {
        // Targeting this class with SINGLE_TOP delivers a dispatched tag to the running instance
        // through onNewIntent instead of opening a new activity.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        intentFiltersArray = new IntentFilter[]{ndef};

        // Within the inner array, a tag matches only if it supports both NfcA and
        // MifareUltralight.
        techList = new String[][]{new String[]{NfcA.class.getName(), MifareUltralight.class.getName()}};
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // When NFC is switched off, the screen only shows a toast and no dispatch is
            // registered.
            if (!nfcAdapter.isEnabled())
                Toast.makeText(this, "NFC Disabled",  Toast.LENGTH_SHORT).show();
            else {
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techList);
            }
        }
    }

    @Override
    protected void onPause() {
        if (nfcAdapter != null) {
            // Foreground dispatch must be turned off before the activity leaves the foreground, so
            // this runs before super.onPause.
            nfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// The UID bytes become lowercase hex and are then uppercased, so bytes 0x04, 0xA1 give
		// "04A1", the form used for the lookup and the toast.
		String scannedTag = dumpTagData(tag).toString().toUpperCase();
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.tag_toast_view, (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.tagUID);
		text.setText("UID : " + scannedTag.toString().toUpperCase());
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

		Tag mframeTag = DatabaseHelper.getInstance(this).getTag(scannedTag, 1);
		Log.d(TAG, "Tag found for STR " + scannedTag + " : " + (mframeTag != null));
		// A tag with no vehicle link, or with a vehicle id of 0 or below, falls through to the "No
		// vehicle found" toast.
		if (mframeTag != null && mframeTag.getMfcVehicleId() > 0) {
			Log.d(TAG, "Found vehicle linked to tag: " + mframeTag.getMfcVehicleId());
			
			// Get Vehicle Info
			MfcVehicle vehicle = DatabaseHelper.getInstance(this).getMfcVehicleByMFrameId(mframeTag.getMfcVehicleId());
			// Retrieve vehicle information and return it to current activity
			Intent retintent = getIntent();
			retintent.putExtra("selectedVehicleName", vehicle.getFullName());
			retintent.putExtra("selectedVehicleId", vehicle.getMfcVehicleId());
			setResult(RESULT_FIRST_USER, retintent);
			finish();
		} else {
			Toast.makeText(this, "No vehicle found for tag " + scannedTag, Toast.LENGTH_LONG).show();
		}
	}

	private String dumpTagData(Parcelable p) {
		StringBuilder sb = new StringBuilder();
		android.nfc.Tag tag = (android.nfc.Tag) p;
		byte[] id = tag.getId();
		sb.append("" + getHex(id));
		return sb.toString();
	}

	private String getHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; ++i) {
			// Masking gives 0 to 255 instead of a negative byte, and values below 0x10 get a
			// leading zero so each byte is two digits, for example 0x0A becomes "0a".
			int b = bytes[i] & 0xff;
			if (b < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}
}
