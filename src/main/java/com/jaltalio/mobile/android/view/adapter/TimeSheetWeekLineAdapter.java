/*
 * Binds timesheet lines to RecyclerView rows and reports a tapped line through a Callback. Each
 * bind works out the hours text in either decimal or time format. It then picks a label from the
 * financial code or the status name, and FLEX + and FLEX - lines replace that label and icon.
 * Finally it rebuilds the list of services and shows or hides the comment. The ViewHolder keeps
 * the line it was last bound to, and its click handler forwards that line to the callback.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.view.callback.Callback;

import java.util.List;

public class TimeSheetWeekLineAdapter extends RecyclerView.Adapter<TimeSheetWeekLineAdapter.ViewHolder> {
	
	/**
	 * Its application context is cast to MframeApplication to get status names and icons, and the
	 * context itself creates the service TextViews.
	 */
	private Context activity;
	
	private List<MwTimeSheetLine> timeSheetLineList;
	
	/**
	 * May be null. A tap then only plays the fade animation.
	 */
	private Callback callback;
    
	private boolean isLocked;
    /**
     * When true, getHrdTimeFormat replaces the decimal getHrd value in labels.
     */
    private boolean isHrTimeFormat;
	

	/**
	 * Constructor.
	 * 
	 * @param activity Context
	 * @param timeSheetLineList Timesheet lines
	 * @param isLocked Timesheet transfered
     * @param isHrTimeFormat hours in time format
	 * @param callback To call mwTimeSheetLineSelected
	 */
	public TimeSheetWeekLineAdapter(Context activity, List<MwTimeSheetLine> timeSheetLineList,  boolean isLocked,boolean isHrTimeFormat, Callback callback) {
		this.activity = activity;
		this.timeSheetLineList = timeSheetLineList;
		this.isLocked = isLocked;
        this.isHrTimeFormat = isHrTimeFormat;
		this.callback = callback;
        
	}
    
	
	// Create new views (invoked by the layout manager)
    @Override
    public TimeSheetWeekLineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.time_sheet_day_line_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so that onClick always reports the line currently bound to this
        // reused row.
        holder.line= timeSheetLineList.get(position);
	
        Log.d("WeekLineAdapter","Display hours. isHrTimeFormat?"+isHrTimeFormat);
         String hrs=holder.line.getHrd();  
         if (isHrTimeFormat)
         {
            hrs=holder.line.getHrdTimeFormat();             
         }    
		
		//Status name
		String statusName = ((MframeApplication) activity.getApplicationContext()).getStatusName(holder.line.getMwStatusId());
        Log.d("WeekLineAdapter","line.getMfcFinancialCodeName():"+holder.line.getMfcFinancialCodeName()); 
        Log.d("WeekLineAdapter","line.getMfcFinancialCodeDisplayName():"+holder.line.getMfcFinancialCodeDisplayName()); 
        Log.d("WeekLineAdapter","line.getFcAssignmentId():"+holder.line.getFcAssignmentId()); 
           
		// If the line has a financial code but no services, the hours are shown in the label, e.g.
		// "[8] name". If it has services, the hours appear on each service instead. Without a
		// financial code, the status name is shown.
		if (holder.line.getMfcFinancialCodeName()!=null && !holder.line.getMfcFinancialCodeName().equals(""))
		{
			if (holder.line.getTslActivityList().size() == 0) {
				holder.mfcFinancialCodeName.setText("["+hrs+"] "+holder.line.getMfcFinancialCodeDisplayName());
			}
            else
            {
                holder.mfcFinancialCodeName.setText(holder.line.getMfcFinancialCodeDisplayName());
            }
		}
		else
		{
			holder.mfcFinancialCodeName.setText(statusName);
		}
		
		//Display status icon
		int iconId = ((MframeApplication) activity.getApplicationContext()).getStatusIconId(holder.line.getMwStatusId());
		
		// An icon id of 0 or less falls back to the "off" drawable.
		if (iconId > 0) {
			holder.statusImg.setImageDrawable(activity.getResources().getDrawable(iconId));
		} else {
			holder.statusImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.off));
		}
        
        // These checks run after the normal icon and label and override both. The match ignores
        // case, and a null code name matches neither.
        if("FLEX +".equalsIgnoreCase(holder.line.getMfcFinancialCodeName())){ 
			holder.statusImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.extrahour_small));
			holder.mfcFinancialCodeName.setText("["+hrs+"] FLEX +");
		}
        
        if("FLEX -".equalsIgnoreCase(holder.line.getMfcFinancialCodeName())){ 
			holder.statusImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.flexm_small));
			holder.mfcFinancialCodeName.setText("["+hrs+"] FLEX -");
		}
		//Services
		if (holder.line.getTslActivityList().size() > 0) {
			//Recycled holders may still contain the services of a previous line
			holder.mfcServices.removeAllViews();
			// A service whose getMfcService is null produces no row, yet the container is still
			// made visible below.
			for (MwTimeSheetLine service: holder.line.getTslActivityList()) {

				if (service.getMfcService() != null) {
					TextView srv = new TextView(activity);
					srv.setMaxLines(1);
					srv.setEllipsize(TextUtils.TruncateAt.END);
					srv.setTextColor(0xFF000000);
					srv.setTextSize(12);
					// With hours "2", short name "S" and name "N", the row reads "[2h] S N". An
					// empty or null short name is left out.
					String txt = "[" + service.getHrd() + "h] ";

                    if (service.getMfcService().getShortName()!= null && !service.getMfcService().getShortName().equals(""))
                    {
                        txt = txt + service.getMfcService().getShortName() +" ";
                    }
                    
					txt = txt +  service.getMfcService().getName();
					srv.setText(txt);
					holder.mfcServices.addView(srv);
				}							
			}		
			
			holder.mfcServices.setVisibility(View.VISIBLE);
		} else {
			// The container is hidden rather than emptied when the line has no services.
			holder.mfcServices.setVisibility(View.GONE);
		}
				
		// A null or empty comment hides the comment view, so it takes no space in the row.
		if (holder.line.getMwComment()!=null && !holder.line.getMwComment().equals(""))
		{
			//Display comments
			holder.comment.setVisibility(View.VISIBLE);		
			holder.comment.setText(holder.line.getMwComment());			
		} else 
		{
			holder.comment.setVisibility(View.GONE);
		}
        
	}

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return timeSheetLineList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout layout;
        public MwTimeSheetLine line;
        
		public ImageView statusImg;
		public TextView statusName;
		public TextView mfcFinancialCodeName;
        public TextView hours;
		public LinearLayout mfcServices;
		public TextView comment;
        
        public ViewHolder(RelativeLayout v) {
            super(v);

            layout = v;

			//Status icon
            statusImg = (ImageView) v.findViewById(R.id.passenger_status);
			
			//Display work code and hours
            statusName = (TextView) v.findViewById(R.id.statusName);
            mfcFinancialCodeName = (TextView) v.findViewById(R.id.mfcFinancialCodeName);
            hours = (TextView) v.findViewById(R.id.hours);
            mfcServices = (LinearLayout) v.findViewById(R.id.mfcServices);
			
			//Display comments
            comment = (TextView) v.findViewById(R.id.comment);
            
            // The holder listens on its whole row, so a tap anywhere on the row reaches onClick.
            v.setOnClickListener(this);
            
        }

        @Override
        public void onClick(View v) {
            
            Log.e("TSWeekLineAdpt","line onClick");

             // Tap feedback fades the row from 30% to full opacity over 1000 ms. It plays even for
             // FLEX lines that are not reported.
             Animation animation1 = new AlphaAnimation((float)0.3, 1);
             animation1.setDuration(1000);
             v.startAnimation(animation1);
             
            //FLEX +/- lines cannot be selected
            if (callback != null && 
                (!"FLEX +".equalsIgnoreCase(line.getMfcFinancialCodeName()) 
                && !"FLEX -".equalsIgnoreCase(line.getMfcFinancialCodeName())))
            {
                 callback.mwTimeSheetLineSelected(line);
            }
             
        }
    }
    

	
}
