/*
 * Binds a list of TeamMember objects to list rows and handles the two row actions: choosing a
 * financial code and checking a member out. getView inflates a new row on every call and ignores
 * convertView, so no state from an earlier row carries over. The status icon is looked up by
 * resource name from the member's status symbol, and an icon lookup that finds nothing is treated
 * like having no status. A tap on the delete icon calls checkOut, which either removes the member
 * locally or asks for confirmation first and then does a remote checkout. After removing a member,
 * checkOut tells MframeApplication to broadcast the list change.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.MfcFinancialCodeSelectionActivity;
import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.CheckinAtWork;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.util.Typefaces;

import java.util.List;

public class TeamMemberListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read resources and fonts, reach MframeApplication, start the code
	 * selection screen and build the confirmation dialog.
	 */
	private Activity activity;
	
	/**
	 * Held by reference and indexed directly by row position, so getItem and checkOut read
	 * whatever list is current at that moment.
	 */
	private List<TeamMember> memberList;		
	
	/**
	 * Applies to every row: when false, the CAW badge is hidden for all members.
	 */
	private boolean cawActive;
	
	/**
	 * Constructor.
	 * 
	 * @param activity Main activity
	 * @param memberList Passenger list
	 * @param cawActive CheckinAtWork feature enabled or not
	 */
	public TeamMemberListAdapter(Activity activity, List<TeamMember> memberList, boolean cawActive) {
		this.activity = activity;
		this.memberList = memberList;
		this.cawActive = cawActive;
	}
	
	/**
	 * Update the team member list when it's changed
	 * 
	 * @param memberList New team member list to display
	 */
	public void updatePassengerList(List<TeamMember> memberList) {
		// Only swaps the reference and does not call notifyDataSetChanged, so the rows change only
		// when that is called separately.
		this.memberList = memberList;		
	}
	
	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TeamMember passenger = (TeamMember) memberList.get(position);
		
		Typeface robotoRegularFace = Typefaces.get(activity.getApplicationContext(), "fonts/roboto_regular.ttf");
		Typeface robotoLightItalicFace = Typefaces.get(activity.getApplicationContext(), "fonts/roboto_lightitalic.ttf");
		
		// A fresh row is inflated on each call, so no listener, visibility or text from a previous
		// member needs resetting.
		View v = activity.getLayoutInflater().inflate(R.layout.team_member_view, null);
		
		ImageView statusImg = (ImageView) v.findViewById(R.id.passenger_status);
				
		RelativeLayout workCodePanel = (RelativeLayout) v.findViewById(R.id.workCodePanel);
		TextView workCode = (TextView) v.findViewById(R.id.workCode);
		
		//Display checkinAtWork status for passenger
		RelativeLayout cawStatus = (RelativeLayout)v.findViewById(R.id.cawLayout);
		TextView cawInfo = (TextView) v.findViewById(R.id.cawInfo);
		
		if (!cawActive) {
			cawStatus.setVisibility(View.GONE);
		} else {
			cawStatus.setVisibility(View.VISIBLE);
			
			int status = passenger.getCAWStatus();
			
			// Any CAW value other than CAW_OK, including unknown values, shows the NOK badge.
			if (status == CheckinAtWork.CAW_OK) {
				cawStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.circle_caw_ok));
				cawInfo.setText("CAW : OK");
			} else {
				cawStatus.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.circle_caw_nok));
				cawInfo.setText("CAW : NOK");
			}
		}
				
		Status currentStatus = passenger.getStatus();
		int iconId = 0;
		
		if (currentStatus != null) {
			// getIdentifier returns 0 when no drawable has that name. For example, symbol "x"
			// looks up drawable "x_small".
			iconId = activity.getApplicationContext().getResources().getIdentifier("drawable/" + currentStatus.getGraphicalSymbol() + "_small", null, activity.getApplicationContext().getPackageName());
		}

		// A zero id comes either from a null status or from a missing drawable. In both cases the
		// work code text and its click listener are left unset.
		if (iconId == 0) {
			//Display default offline icon
			iconId = R.drawable.offline;			
		} else {
			workCode.setTypeface(robotoRegularFace);			
			workCode.setText(passenger.getWorkCode());
			
			workCodePanel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					activity.getApplication();
					// The feature value is compared to "Y" ignoring case. For any other value the
					// tap does nothing.
					boolean existingFinCodeOnly = DatabaseHelper.getInstance(activity).getAppFeaturesValue("select_fincode_existing_only").equalsIgnoreCase("Y");
                    if (existingFinCodeOnly) { 
					Intent startNewActivityOpen = new Intent(activity, MfcFinancialCodeSelectionActivity.class);
					startNewActivityOpen.putExtra("memberId", passenger.getId());
					// The member id travels as an extra, and the result comes back to this
					// activity's onActivityResult under request code 227.
					activity.startActivityForResult(startNewActivityOpen, 227);				}
				}
			});
		}
		
		if (statusImg != null) {
			statusImg.setImageDrawable(activity.getApplicationContext().getResources().getDrawable(iconId));
		}

		//Display passenger firstname and lastname
		TextView passengerName = (TextView)v.findViewById(R.id.passenger_name);
		passengerName.setTypeface(robotoRegularFace);
		
		//Display passenger other information (company number or badge keys)
		TextView passengerInfo = (TextView)v.findViewById(R.id.passenger_info);
		passengerInfo.setTypeface(robotoLightItalicFace);
		
		//Identification progress indicator
		ProgressBar dialog = (ProgressBar) v.findViewById(R.id.checkin_progress);
		dialog.setVisibility(View.INVISIBLE);
		
		// No worker id and no status together mark an unidentified badge. This branch replaces the
		// icon set above with either a spinner, while identifying, or the small offline icon.
		if (passenger.getMfcMobileWorkerId() == 0 && passenger.getStatus() == null) {
			//Identification in progress, offline or error during identification
			if (passenger.isIdentifying()) {
				statusImg.setVisibility(View.INVISIBLE);
				
				dialog.setVisibility(View.VISIBLE);
			} else {
				//Display offline icon
				statusImg.setImageDrawable(activity.getApplicationContext().getResources().getDrawable(R.drawable.offline_small));				
			}
			
			passengerName.setText("Unidentified badge : ");
			passengerInfo.setText(passenger.getKeys());
		} else {
           // With first name "A", last name "B" and company "C", the shown name is "A B (C)". An
           // empty or null company adds nothing.
           String pName =   passenger.getFirstName()+" "+passenger.getLastName();                
               
           if (passenger.getCompanyName()!=null && !passenger.getCompanyName().equals("") )
           {
               pName   = pName+" ("+passenger.getCompanyName()+")";
            
           }
			passengerName.setText(pName);
			
			passengerInfo.setText(passenger.getCompanyNr());						
		}
	
		//Display imageDelMember icon
		ImageView checkOutImg = (ImageView)v.findViewById(R.id.imageDelMember);
		checkOutImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position captured at bind time is used, so checkOut reads the member at that
				// index in the current list.
				checkOut(position);
			}
		});
		
		return v;
	}
	
	/**
	 * Check out the selected passenger (ask the checkout for confirmation)
	 * 
	 * @param position Position on the screen
	 */	
	private void checkOut(final int position) {
		// A member without a status was never checked in remotely, so it is removed at once and no
		// dialog is shown.
		final TeamMember passenger = (TeamMember) memberList.get(position);
		
		//Without a status, check out locally only
		if (passenger.getStatus() == null) {
			((MframeApplication) activity.getApplication()).removePassenger(passenger);
			
			//Broadcast passenger list has been updated
			((MframeApplication) activity.getApplication()).broadcastPassengerUpdate();
		} else {
			// Shown only for members that have a status. Because the dialog is not cancelable, the
			// user must answer Yes or No.
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setCancelable(false);
			alert.setTitle(activity.getResources().getString(R.string.mf_tw_checkout_title));
			alert.setMessage(String.format(activity.getResources().getString(R.string.mf_tw_checkout_msg), passenger.getFirstName()+" "+passenger.getLastName()));
			
			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// After the beep, the remote checkout runs before the local removal and the
					// broadcast, so the member leaves the list only once checkOut has been called.
					MframeUtils.playBip(activity);
					
					//Distant checkout
					passenger.checkOut(activity);
					
					((MframeApplication) activity.getApplication()).removePassenger(passenger);
					
					//Broadcast passenger list has been updated
					((MframeApplication) activity.getApplication()).broadcastPassengerUpdate();
				}
			});
			
			// No only closes the dialog, and the member stays in the list.
			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			
			alert.show();
		}		
	}
}
