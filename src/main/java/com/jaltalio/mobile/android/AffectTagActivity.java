/*
 * Shows a dialog for attaching an unknown scanned tag to a location, a worker or a work code.
 * onCreate builds a single-choice tree list with up to three headers. Locations come from the
 * selected location and the current location's nearest ones, and workers are the driver and team
 * members. Work codes are gathered from the current location, the default work code and each
 * worker. Confirming stores a new tag for the checked entry and shows a success popup; cancelling
 * finishes the activity.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaltalio.mobile.android.application.FinancialCodeManager;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.Tag;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.view.TreeElement;
import com.jaltalio.mobile.android.view.adapter.TreeListAdapter;

import java.util.ArrayList;

public class AffectTagActivity extends MframeBaseActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	Bundle b = getIntent().getExtras();
    	Log.d("AffectTagActivity","In AffectTagActivity - b:"+b);
    	// Both extras are expected here; tagStr and tagTypeId go straight into the new Tag.
    	final String tagStr = b.getString("tagStr");
    	final int tagTypeId = b.getInt("tagTypeId");
    	
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.scanned_tag_unknown_text));
		
    	LinearLayout content = new LinearLayout(this);

		final ListView elementListView = new ListView(this);
        
        elementListView.setItemsCanFocus(false);
        elementListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        elementListView.setSelector(android.R.color.transparent);
       
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        elementListView.setLayoutParams(lparams);
        
        ArrayList<TreeElement> elementList = new ArrayList<TreeElement>();
        ArrayList<String> workCodes = new ArrayList<String>();
        
        final MframeApplication app = (MframeApplication)getApplicationContext();
        final Location selLocation = app.getSelectedLocation();
	    Location curLocation = app.getCurrentLocation();

        // The location header is added only when there is a selected location or at least one
        // nearest location.
        if (selLocation != null || 
    		(curLocation != null && curLocation.getNearestLocations()!=null && 
    		curLocation.getNearestLocations().size()>0) ) {
	        // Headers use ids 1, 2 and 3 with 0 as third argument, and entries pass their header's
	        // id as third argument. The positive handler matches this value through getParentIdx
	        // to tell location, worker and work code entries apart.
	        elementList.add(new TreeElement(1, 1, 0, getResources().getString(R.string.scanned_tag_unknown_location),"poi_large_white"));
	        if (selLocation != null) {
	        	elementList.add(new TreeElement(selLocation.getLocationId(), 2, 1, selLocation.getName(),""));
	        }
        }
        if (curLocation != null) {

	        ArrayList<MfcFinancialCode> financialCodes = curLocation.getFinancialCodes(this);
	        for(int i = 0; i < financialCodes.size(); i++) {
	        	MfcFinancialCode finCode = financialCodes.get(i);
	    		Log.d("AffectTagActivity", "Location fincode : "+finCode.getName());
	    		// Work codes are deduplicated by name with contains, so a code seen twice is
	    		// listed once.
	    		if(!workCodes.contains(finCode.getName())) {
	    			workCodes.add(finCode.getName());
	    		}
	        }

	        if(curLocation.getNearestLocations()!=null && curLocation.getNearestLocations().size()>0) {
	        	Log.d("TagManager", "Nearest POI:" + curLocation.getNearestLocations().size());
	        	for (Location nearest : curLocation.getNearestLocations()) {
	        		// Skips the nearest location that matches the selected one by id, since that
	        		// one was already added above.
	        		if (selLocation != null && selLocation.getLocationId() == nearest.getLocationId()) {
	        			
	        		} else {
		        		elementList.add(new TreeElement(nearest.getLocationId(), 2, 1, nearest.getName(),""));
	        		}
	        	}
	        }
		}
	        
        // The worker header and the driver entry are added unconditionally, whatever locations or
        // codes exist.
        elementList.add(new TreeElement(2, 1, 0, getResources().getString(R.string.scanned_tag_unknown_worker),"worker_small_white"));
        
        // add category menu
        if(app.getDefaultWorkCode()!=null && !workCodes.contains(app.getDefaultWorkCode().getName())) {
    		workCodes.add(app.getDefaultWorkCode().getName());
        }
        if(!app.getDriver().getWorkCode().equals("") && !workCodes.contains(app.getDriver().getWorkCode())) {
    		workCodes.add(app.getDriver().getWorkCode());
        }

        // The driver is listed first, then each team member in the order the application returns
        // them.
        elementList.add(new TreeElement(app.getDriver().getMfcMobileWorkerId(), 2, 2, app.getDriver().getFirstName()+" "+app.getDriver().getLastName(),""));

        if (app.getTeamMembers() != null) {
        	for (TeamMember member : app.getTeamMembers()) {
			    elementList.add(new TreeElement(member.getMfcMobileWorkerId(), 2, 2, member.getFirstName()+" "+member.getLastName(),""));

			    if(!member.getWorkCode().equals("") && !workCodes.contains(member.getWorkCode())) {
		    		workCodes.add(member.getWorkCode());
		        }
        	}
        }

	    // The work code header appears only when at least one code was collected.
	    if(workCodes.size()>0) {
	        elementList.add(new TreeElement(3, 1, 0, getResources().getString(R.string.scanned_tag_unknown_fincode),"code_small_white"));

	    	// Work code entries carry id 0, since the code is later looked up by its displayed
	    	// name.
	    	for (String workCode: workCodes)
		        elementList.add(new TreeElement(0, 2, 3, workCode,""));	    	
	    }
        final TreeListAdapter treeAdapter = new TreeListAdapter(this, elementList);
        elementListView.setAdapter(treeAdapter);

        // Checks the first position the adapter reports as enabled, so a selectable entry starts
        // out chosen rather than a header.
        int selPosition = 0;
        while(!treeAdapter.isEnabled(selPosition)) {
        	selPosition++;
        }
        elementListView.setItemChecked(selPosition, true);

		content.addView(elementListView);
		alert.setView(content);
        
		alert.setPositiveButton(getResources().getString(R.string.scanned_tag_unknown_affect),
				new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int whichButton) {

					    ListView view = elementListView;
					    TreeElement selElement = (TreeElement)view.getItemAtPosition(view.getCheckedItemPosition());

					    DatabaseHelper dh = DatabaseHelper.getInstance(AffectTagActivity.this);
						// New tag with id 0, the customer id parsed from the mfCustomerId
						// parameter and the scanned type. Only the field matching the chosen entry
						// is set next.
						Tag newTag = new Tag(0, 0, tagStr, Integer.valueOf(dh.getParamValue("mfCustomerId")), tagTypeId, 0, 0, 0, 0, 0, 0);

						if(selElement.getParentIdx()==1) { // POI selected
							newTag.setLocationId(selElement.getId());
						} else if(selElement.getParentIdx()==2) { // Worker selected
							newTag.setMfcMobileWorkerId(selElement.getId());
						} else if(selElement.getParentIdx()==3) { // work code selected
							// A work code entry is resolved to a financial code id by its name
							// through FinancialCodeManager.
							newTag.setMfcFinancialCodeId(FinancialCodeManager.getMfcFinancialCode(AffectTagActivity.this, selElement.getText()).getMfcFinancialCodeId());
						} 
						// Stored once, whatever kind of entry was chosen.
						dh.insertOrUpdateTag(newTag);

						AlertDialog.Builder alert = new AlertDialog.Builder(AffectTagActivity.this);
						alert.setCancelable(false);
						alert.setTitle(getResources().getString(R.string.scanned_tag_unknown_affect));
						final View content = getLayoutInflater().inflate(R.layout.popup_success, null);
						
						// Both the popup content and its button finish the activity.
						content.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
						    	AffectTagActivity.this.finish();
						    }
						});

						alert.setView(content);
						alert.setPositiveButton(getResources().getString(R.string.scanned_tag_unknown_affected_back), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,	int whichButton) {
								AffectTagActivity.this.finish();
							}
						});
						
						alert.show();
				   }
				  });

				alert.setNegativeButton(getResources().getString(R.string.scanned_tag_unknown_cancel),
				  new DialogInterface.OnClickListener() {
				   // Cancelling finishes the activity without storing any tag.
				   public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					   AffectTagActivity.this.finish();
				   }
				  });
				
				alert.show();

	}
}
