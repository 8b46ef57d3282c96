package com.jaltalio.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.location.MyLocationHelper;
import com.jaltalio.mobile.android.model.Location;

/**
 * Check of the checkout's location (extra "locationId", the mFrame id of the location of the form):
 * shows the location and looks for the current position. Validated, the position is given back
 * (result 1, extra "location": an android.location.Location) to place the location there; skipped,
 * the result is 0.
 */
public class CheckLocationActivity extends MframeBaseActivity implements MyLocationHelper.getLocation {

	private MyLocationHelper locationHelper;
	private android.location.Location currentPosition;
	private TextView position;
	private Button okButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_location);

		fillHeader((RelativeLayout) findViewById(R.id.header));

		int locationId = getIntent().getIntExtra("locationId", 0);
		Location location = DatabaseHelper.getInstance(this).getLocationByMFrameId(locationId);
		Log.d("CheckLocationActivity", "Location to check: " + locationId + " - " + location);
		if (location != null) {
			((TextView) findViewById(R.id.locationName)).setText(location.getName());
			((TextView) findViewById(R.id.addressval)).setText(location.getFullAddress());
		}

		position = (TextView) findViewById(R.id.posival);
		position.setText(R.string.check_location_searching);

		okButton = (Button) findViewById(R.id.okButton);
		okButton.setEnabled(false);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent output = new Intent();
				output.putExtra("location", currentPosition);
				setResult(1, output);
				finish();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});

		locationHelper = new MyLocationHelper(this);
		locationHelper.startGettingLocation(this);
	}

	@Override
	public void onLocationFound(android.location.Location mLastLocation) {
		Log.d("CheckLocationActivity", "Position found: " + mLastLocation);
		if (mLastLocation == null) {
			position.setText(R.string.check_location_not_found);
			return;
		}
		currentPosition = mLastLocation;
		position.setText(mLastLocation.getLatitude() + "/" + mLastLocation.getLongitude());
		okButton.setEnabled(true);
	}

	@Override
	public void onDestroy() {
		locationHelper.stopGettingLocation();
		super.onDestroy();
	}
}
