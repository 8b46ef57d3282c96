/*
 * Builds a form element for picking a location through an autocomplete text box, and stores its
 * value as a name and a location id joined by a semicolon. genUI splits the current value to show
 * the name, and when the id is neither 0 nor empty it loads that location from the database.
 * Picking a suggestion also records the location. getUIValue rebuilds the name;id string from the
 * typed text, taking the id from the recorded location, else from the change listener's locations,
 * else 0. genUI creates both the view and the listener, so getUIValue needs genUI to have run.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.view.LocationAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.LocationAutoCompleteView;

import java.util.ArrayList;

public class MFLocationTextView extends FormElement {
	private LocationAutoCompleteView myAutoComplete;
	/**
	 * Holds the location last picked from the list or loaded from the stored id; it stays null
	 * when neither has happened.
	 */
	private Location selectedLocation;
	private LocationAutoCompleteChangeListener changeListener;
	public static final String TAG = MFLocationTextView.class.getName();
	
	

	public MFLocationTextView(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label) {
		super(elementId, mandatory, readOnly, hidden, label);
		this.setValue(";");
	}
	



	@Override
	public void setValue(String value){
		// An empty value is stored as ";". Splitting that in genUI yields no parts, so the box
		// starts empty with no location.
		if(value.equals(""))
			this.value=";";
		else
			this.value=value;
	}
	
	
	
	@Override
	public String getUIValue() {
		Log.e(TAG, "value: " + myAutoComplete.getText().toString());
		String uiVal = myAutoComplete.getText().toString();
		// For example, the text "Depot" with a matching location of id 12 gives "Depot;12", and
		// unmatched text gives "Depot;0".
		uiVal+=";";
		// The recorded location counts only while its name still equals the text exactly. Editing
		// the text after a pick falls back to the search below.
		if(selectedLocation!=null && selectedLocation.getName().equals(myAutoComplete.getText().toString())) {
			uiVal+=selectedLocation.getLocationId();
		} else {
			boolean found = false;
			// The first location whose name equals the text exactly supplies the id.
			for(Location loc : changeListener.getLocations()) {
				if(loc.getName().equals(myAutoComplete.getText().toString())) {
					found = true;
					uiVal+=loc.getLocationId();
					break;
				}
			}
			if(!found) {
				uiVal+="0";
			}
		}
		return uiVal;
	}

	@Override
	public View genUI(Context ctx) {
		
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);
		
		TextView label_v = new TextView(ctx);
		RelativeLayout.LayoutParams lView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		label_v.setLayoutParams(lView);
		label_v.setId(getElementId());
		label_v.setText(label);
		label_v.setTextAppearance(ctx, R.style.formElementLabel);



		myAutoComplete = new LocationAutoCompleteView(ctx);
		ArrayList<Location> locations = new ArrayList<Location>();
		ArrayAdapter<Location> myAdapter = new ArrayAdapter<Location>(ctx, android.R.layout.simple_dropdown_item_1line, locations);
		// The listener gets the view and the adapter, whose list starts empty; getUIValue later
		// reads the listener's locations.
		changeListener = new LocationAutoCompleteChangeListener(ctx, myAutoComplete, myAdapter);
		myAutoComplete.addTextChangedListener(changeListener);
		myAutoComplete.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Setting the text to the picked name keeps it equal to selectedLocation's
					// name, so getUIValue uses that location's id.
					Object item = parent.getAdapter().getItem(position);
					selectedLocation = (Location) item;
					myAutoComplete.setText(selectedLocation.getName());
			}
		});
		myAutoComplete.setAdapter(myAdapter);
		
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		myAutoComplete.setLayoutParams(tParams);
		
		myAutoComplete.setId(getElementId());
		if(readOnly) {
			myAutoComplete.setEnabled(false);
			myAutoComplete.setClickable(false);
		}
		// Check format of data
		// Data is nomLieu;idLieu
		Log.d("LocationTextView", "Value to split : "+this.getValue());
		// For example, "Depot;12" shows "Depot" and looks up id 12, while "Depot;0" or plain
		// "Depot" shows the name without a lookup.
		String[] values = this.getValue().split(";");
		if(values.length>0) {
			myAutoComplete.setText(values[0]);
			if(values.length>1) {
				// An id of 0 or empty means no location is linked.
				if(!values[1].equals("0")&&!values[1].equals("")) {
					// Search  location with this value in db.
					DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
					// A non-numeric id or a failed lookup is swallowed, which leaves
					// selectedLocation as it was.
					try {
						selectedLocation = dh.getLocationByMFrameId(Integer.valueOf(values[1]));
					} catch (Exception e) {
					}
				}
			}
		}

		if(readOnly) {
			// Together with the disabling above, removing the key listener stops any text entry.
			myAutoComplete.setKeyListener(null);
		}
		
		elementUI.addView(label_v);
		elementUI.addView(myAutoComplete);
		if(hidden)
			elementUI.setVisibility(View.GONE);
		
		return elementUI;
	}
}
