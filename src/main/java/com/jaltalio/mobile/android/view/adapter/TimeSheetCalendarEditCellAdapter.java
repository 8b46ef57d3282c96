package com.jaltalio.mobile.android.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.TimesheetCalendarActivity;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;

import java.util.List;

/**
 * RecyclerView adapter for the timesheet lines of one calendar cell; when the timesheet is locked,
 * rows are read-only.
 */
public class TimeSheetCalendarEditCellAdapter extends RecyclerView.Adapter<TimeSheetCalendarEditCellAdapter.ViewHolder> {
	
	private Activity activity;
	
	private List<MwTimeSheetLine> timeSheetLineList;
	
	private boolean isLocked;

	/**
	 * Constructor.
	 * 
	 * @param activity Main activity
	 * @param timeSheetLineList Timesheet lines
	 * @param isLocked Timesheet transfered
	 */
	public TimeSheetCalendarEditCellAdapter(Activity activity, List<MwTimeSheetLine> timeSheetLineList, boolean isLocked) {
		this.activity = activity;
		
		this.timeSheetLineList = timeSheetLineList;
		
		this.isLocked = isLocked;
	}
	
	// Create new views (invoked by the layout manager)
    @Override
    public TimeSheetCalendarEditCellAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.time_sheet_line_cal_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
    	final MwTimeSheetLine line = (MwTimeSheetLine) timeSheetLineList.get(position);
		
		//Display timesheet line hours
		holder.hours.setText(line.getHrd());
		
		//Status name
		String statusName = ((MframeApplication) activity.getApplication()).getStatusName(line.getMwStatusId());
		holder.statusName.setText(statusName);
		
		//Display status icon
		int iconId = ((MframeApplication) activity.getApplication()).getStatusIconId(line.getMwStatusId());
			
		// A status without an icon id of 1 or more falls back to the "off" drawable.
		if (iconId > 0) {
			holder.statusImg.setImageDrawable(activity.getResources().getDrawable(iconId));
		} else {
			holder.statusImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.off));
		}
		
		// The comment is always written, even as "", so a recycled holder never keeps an earlier
		// line's comment.
		if (line.getMwComment() != null && !line.getMwComment().equals("")) {
			holder.comment.setText(line.getMwComment());
		} else {
			holder.comment.setText("");
		}		
		
		// Click handlers are attached only when unlocked; since isLocked is fixed per adapter, no
		// row ever carries handlers from an unlocked bind.
		if (!isLocked) {			

			holder.statusImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Click feedback: fades from 30% to full opacity over 1000 ms before the
					// activity handles the line.
					Animation animation1 = new AlphaAnimation((float)0.3, 1);
					animation1.setDuration(1000);
					holder.statusImg.startAnimation(animation1);
					
					((TimesheetCalendarActivity)activity).chooseWorkCode(line);					
				}
				
			});

			
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {				
				
					Animation animation1 = new AlphaAnimation((float)0.3, 1);
					animation1.setDuration(1000);
					holder.layout.startAnimation(animation1);
					
					((TimesheetCalendarActivity)activity).createOrEditLine(line, false);
								
				}
			});
			
			//Display imageDelLine icon
			holder.imageDelLine.setVisibility(View.VISIBLE);
			holder.imageDelLine.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Animation animation1 = new AlphaAnimation((float)0.3, 1);
					animation1.setDuration(1000);
					holder.imageDelLine.startAnimation(animation1);
									
					((TimesheetCalendarActivity)activity).deleteLine(line);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so locked and unlocked rows share
			// one layout.
			holder.imageDelLine.setVisibility(View.INVISIBLE);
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
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;

		public ImageView statusImg;
		public TextView statusName;
		public TextView hours;
		public TextView mfcServices;
		public TextView comment;
        public ImageView imageDelLine;
        
        public ViewHolder(RelativeLayout v) {
            super(v);

            layout = v;

			//Status icon
            statusImg = (ImageView) v.findViewById(R.id.passenger_status);
			
			//Display work code and hours
            statusName = (TextView) v.findViewById(R.id.statusName);
            hours = (TextView) v.findViewById(R.id.hours);
            mfcServices = (TextView) v.findViewById(R.id.mfcServices);
			
			//Display comments
            comment = (TextView) v.findViewById(R.id.comment);
			
			//Delete line icon, tinted
            imageDelLine = (ImageView)v.findViewById(R.id.imageDelLine);
			// Multiplies the delete icon with the opaque color 0xff33B5E5 once per holder, not on
			// every bind.
			imageDelLine.getDrawable().setColorFilter(0xff33B5E5, PorterDuff.Mode.MULTIPLY);
			

        }
    }
	
}
