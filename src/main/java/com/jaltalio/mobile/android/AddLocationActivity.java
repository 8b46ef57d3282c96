/*
 * Screen for creating a new location. It starts from the application's current location, shows
 * that location's address and coordinates, and lets the worker drag a pin on a hybrid map to
 * adjust them. Drag callbacks keep newLocation's coordinates and the position field in step, and
 * the end of a drag starts a reverse geocode of newLocation. The OK button opens a dialog that
 * collects a name, a category and an optional financial code. It then stores the location, makes
 * it the application's selected location, and finishes with a result code that depends on how the
 * screen was launched.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaltalio.mobile.android.application.FinancialCodeManager;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.LocationCategory;
import com.jaltalio.mobile.android.util.Typefaces;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AddLocationActivity extends MframeBaseActivity implements GoogleMap.OnMarkerDragListener, OnMapReadyCallback {

	private EditText address;
	private EditText position;
	private GoogleMap googleMap;
	private Marker newLocMarker;
	/**
	 * Working copy that the map drags, the dialogs and the insert all act on.
	 */
	private Location newLocation;
	
	/*
     * Called when the activity is first created.
     * initializes the UI
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_location);
        
        fillHeader((RelativeLayout)findViewById(R.id.header));
        fillMainMenu(0);
                
        // Defaults to "manual" when no extras are passed. Only the value "scannedWorkerTag"
        // changes the result sent back after a successful create.
        String trigger="manual";
        String tagStr;
        Bundle b = getIntent().getExtras();
        Log.d("AddLocationActivity","In AddLocationActivity - b:"+b);
        if (b != null)
        	trigger = b.getString("trigger");
    	
        boolean fromTagScanned = trigger.equals("scannedWorkerTag");
        if (b != null) {
            tagStr = b.getString("tagStr");
        }
        else {
        	tagStr = "";
        }
        
        Typeface robotoLight = Typefaces.get(getApplicationContext(), "fonts/roboto_light.ttf");
		Typeface robotoRegularFace = Typefaces.get(getApplicationContext(), "fonts/roboto_regular.ttf");
		Typeface robotoItalicFace = Typefaces.get(getApplicationContext(), "fonts/roboto_italic.ttf");

		TextView addressLabel = (TextView) findViewById(R.id.addressLabel);
		addressLabel.setTypeface(robotoLight);
		address = ( EditText )findViewById( R.id.addressval );
		address.setTypeface(robotoRegularFace);
		address.setTextColor(Color.WHITE);

		TextView positionLabel = (TextView) findViewById(R.id.positionLabel);
		positionLabel.setTypeface(robotoLight);
		position = ( EditText )findViewById( R.id.posival );
		position.setTypeface(robotoRegularFace);
		position.setTextColor(Color.WHITE);

		TextView pindescLabel = (TextView) findViewById(R.id.pindescLabel);
		pindescLabel.setTypeface(robotoItalicFace);
		
		MframeApplication app = (MframeApplication)getApplicationContext();
	    if (app.getCurrentLocation() != null) {
		    Location curLocation = app.getCurrentLocation();
		    // Copies the current location rather than editing it, then zeroes the id so the later
		    // insertOrUpdateLocation gets id 0 instead of the original's id.
		    newLocation = new Location(curLocation);
		    newLocation.setLocationId(0); // New location
		    address.setText(newLocation.getFullAddress()); 
		    position.setText(newLocation.getWgs84Latitude() + "/" + newLocation.getWgs84Longitude());
	    }
	    else {
	    	// With no current location, the address and position fields are left unfilled and the
	    	// coordinates only change if a pin is dragged.
	    	newLocation = new Location(0,0,0,0);
	    }
        /*
         * Load the map with the current location (user position)
         */
        
        // prompt google play services activation if not setup
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
 
        // Without Play Services the map is never requested, so onMapReady does not run and no pin
        // can be dragged. The OK and cancel buttons still work.
        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
        	int requestCode = 10;
            GooglePlayServicesUtil.getErrorDialog(status, this, requestCode).show();
            
        } else { // Google Play Services are available
 
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        	 
            // Map setup continues asynchronously in onMapReady.
            fragment.getMapAsync(this);
        }

        /*
         * On ok, validate the newly created location
         */
        Button okButton = (Button) findViewById(R.id.okButton);
        // Effectively final copy of tagStr so the nested result handler can send it back.
        final String s = tagStr;
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(AddLocationActivity.this);
				
			    final View alertContent = getLayoutInflater().inflate(R.layout.add_location2, null);

			    final Spinner spinner = (Spinner) alertContent.findViewById(R.id.loccat);
			    
			    final DatabaseHelper dh = DatabaseHelper.getInstance(AddLocationActivity.this);
			    ArrayList<LocationCategory> locCats = dh.getLocationCategories();
			    Log.d("AddLocationActivity", "Categories : "+locCats.size());
			    // With no categories the spinner gets no adapter. getSelectedItem then yields
			    // null, and the category id of the new location is left unset.
			    if(locCats.size()>0) {
			    	ArrayAdapter<LocationCategory> dataAdapter = new ArrayAdapter<LocationCategory>(AddLocationActivity.this, android.R.layout.simple_spinner_item, locCats);
			    	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    	spinner.setAdapter(dataAdapter);
			    }

			    final EditText address2 = (EditText) alertContent.findViewById(R.id.addressval);
			    final EditText position2 = (EditText) alertContent.findViewById(R.id.position);
			    // The dialog shows the coordinates and address as they stand after any dragging.
			    position2.setText( newLocation.getWgs84Latitude() + "/" + newLocation.getWgs84Longitude());
			    address2.setText(newLocation.getFullAddress());

			    final EditText name = (EditText) alertContent.findViewById(R.id.nameval);		    
			    final EditText finCodeName = (EditText) alertContent.findViewById(R.id.fincode);
			    
			    alert.setView(alertContent);
			    
			    // Not cancelable, so this dialog closes only through its create or cancel button.
			    alert.setCancelable(false);
			    alert.setTitle(getResources().getString(R.string.mf_tw_newloc_complete_title));
			    alert.setPositiveButton(getResources().getString(R.string.mf_tw_newloc_complete_create), new DialogInterface.OnClickListener()
			    {
	
					@Override
					public void onClick(DialogInterface dialog,	int whichButton) {
						
						newLocation.setName(name.getText().toString());
						Log.d("AddLocationActivity", "New Location name : "+name.getText().toString());
	
						LocationCategory locCat = (LocationCategory)spinner.getSelectedItem(); 
						if (locCat != null) {
							newLocation.setLocationCategoryId(locCat.getLocationCategoryId());
							Log.d("AddLocationActivity", "New Location category : "+locCat.getLocationCategoryId() + " - " + locCat.getName());
						}
						
						DatabaseHelper dh = DatabaseHelper.getInstance(AddLocationActivity.this);
						// Stored first; only after that is findNearest run on it and is it made
						// the application's selected location.
						dh.insertOrUpdateLocation(newLocation);
						newLocation.findNearest(AddLocationActivity.this);
						MframeApplication app = (MframeApplication)getApplicationContext();
						app.setSelectedLocation(newLocation);
	
						// An empty financial code field is skipped; any other text is passed by
						// name to FinancialCodeManager.
						if(!finCodeName.getText().toString().equals("")) {
							// add new fincode in database
							FinancialCodeManager.getMfcFinancialCode(AddLocationActivity.this, finCodeName.getText().toString());
						}
						
						AlertDialog.Builder alert = new AlertDialog.Builder(AddLocationActivity.this);
						alert.setCancelable(false);
						alert.setTitle(getResources().getString(R.string.mf_tw_newloc_created_title));
						final View content = getLayoutInflater().inflate(R.layout.popup_success, null);
						
						// Tapping the success content closes the screen without setting a result,
						// unlike the button below.
						content.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
								AddLocationActivity.this.finish();
						    }
						});

						alert.setView(content);
						alert.setPositiveButton(getResources().getString(R.string.mf_tw_newloc_created_back), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,	int whichButton) {
								// When launched for a scanned tag, result 98 carries the tag
								// string back. Otherwise result 2 is set with no data.
								if (fromTagScanned) {
									Intent output = new Intent();
									output.putExtra("tagStr", s);
									setResult(98, output);
								} else {
									setResult(2);
								}
								AddLocationActivity.this.finish();
							}
						});
						
						alert.show();
					}
					
			    });
			    // Cancel only closes this dialog, leaving the screen open for more edits.
			    alert.setNegativeButton(getResources().getString(R.string.mf_tw_newloc_complete_cancel), new DialogInterface.OnClickListener()
			    {
					@Override
					public void onClick(DialogInterface dialog,	int whichButton) {
					}
			    	
		        });
		        alert.show();
			}
		});
		
		/*
         * On cancelButton, finish the current activity
         */
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Finishing here sets no result.
            	AddLocationActivity.this.finish();
            }});
  
	}

	/*
	 * When map is fully loaded, we can center on current user position
	 */
	@Override
	public void onMapReady(GoogleMap map) {
        googleMap = map;

        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.setMyLocationEnabled(false);
        googleMap.setOnMarkerDragListener(this);
        
        // A pin is placed only when tracking is on and the tracker has a last known location. The
        // pin starts there, not at newLocation, and newLocation's coordinates change only once the
        // pin is dragged.
        if (SyncService.isTrackingActivated() && SyncService.getTracker().getLastKnownMfLocation()!=null) {
	        //register mf current location marker on map
    		Location curLocation = SyncService.getTracker().getLastKnownMfLocation();
	        newLocMarker = googleMap.addMarker(new MarkerOptions()
	        		.position(new LatLng( curLocation.getWgs84Latitude(), curLocation.getWgs84Longitude()))
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin))
	        		.draggable( true )
	        );
	        
	        // Jumps to zoom 15 around the pin, then animates in to zoom 18 over 2000 ms.
	        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLocMarker.getPosition(), 15));

	        googleMap.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
	    }
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		// Every drag event, start and end included, goes through updateView, so the position field
		// follows the pin while it moves.
		updateView(marker.getPosition().latitude, marker.getPosition().longitude);
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		updateView(marker.getPosition().latitude, marker.getPosition().longitude);
		
		// Only the end of a drag starts a reverse geocode, so no lookup is made for intermediate
		// positions.
		newLocation.reverseGeocode(getApplicationContext(), null);
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		updateView(marker.getPosition().latitude, marker.getPosition().longitude);
	}

	/**
	 * Narrows each coordinate to float, rounds it half-up to 5 decimals and stores it in
	 * newLocation. It then shows the result as latitude/longitude in the position field.
	 */
	private void updateView(double lat, double lng) {
		newLocation.setWgs84Latitude( round( Double.valueOf( lat ).floatValue(), 5 ).floatValue() );
		newLocation.setWgs84Longitude( round( Double.valueOf( lng ).floatValue(), 5 ).floatValue() );
        position.setText( 
        	newLocation.getWgs84Latitude() + "/" + newLocation.getWgs84Longitude());
    }
	
    @Override
    protected void onLocationGeocoded() {
    	// Overrides the base activity's hook and copies newLocation's full address into the
    	// address field.
    	address.setText(newLocation.getFullAddress());
    }
    
    /**
     * Goes through Float.toString so the BigDecimal starts from the float's short decimal form
     * rather than its exact binary value. For example, a float printing as 2.345678 becomes
     * 2.34568.
     */
    public static BigDecimal round(float d, int decimalPlace) {
        return new BigDecimal(Float.toString(d)).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    }

}
