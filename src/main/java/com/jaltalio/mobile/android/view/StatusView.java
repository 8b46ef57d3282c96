/*
 * A checkable list row for one status. The constructor inflates status_view and picks a display
 * name through a string id. It also indents nested statuses, greys out the current status and
 * loads an icon by name. setChecked, toggle and onCreateDrawableState keep the checked flag and
 * the state_checked drawable state in step, so list widgets can drive selection through the
 * Checkable interface.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.util.MframeUtils;

/** Custom view for status in the list */
public class StatusView extends LinearLayout implements Checkable{	
	private Status status;
	private boolean checked = false;  	
	private boolean white;
	/**
	 * The extra drawable state that is merged in while the row is checked.
	 */
	private static final int [] CheckedStateSet = { android.R.attr.state_checked };

	public StatusView(Context context, Status status, int currentStatusId, boolean white) {
		super(context);
		this.status = status;
		this.white = white;
		
		LayoutInflater.from(context).inflate(R.layout.status_view, this);
	
		TextView statusName = (TextView)findViewById(R.id.statusName);
		// A positive string id on the linked MwStatus takes precedence over the status's own id.
		// In both cases the status name is passed to MframeUtils.getStrValue as its third
		// argument.
		if (status.getMwStatus().getStrId() > 0){
			statusName.setText(MframeUtils.getStrValue(context, status.getMwStatus().getStrId(), status.getName()));
		}
		else {
			statusName.setText(MframeUtils.getStrValue(context, status.getStrId(), status.getName()) );
		}
		// With white set, the text is black. The grey for the current status is applied later, so
		// it overrides this.
		if (white){
			statusName.setTextColor(Color.BLACK);
		}
		ImageView statusImage = (ImageView) findViewById(R.id.statusImage);
		// The cast requires the icon's parent in status_view to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusImage.getLayoutParams();
		// Statuses above level 1 have their icon indented by 30px. Levels 1 and below keep the
		// layout's own margin.
		if (status.getMwStatus().getActualStatusLevel() > 1){
			params.leftMargin = 30;
		}
		
		if (status.getStatusId() == currentStatusId){
			statusName.setTextColor(Color.GRAY);
		}
		
		// set margins
		statusImage.setLayoutParams(params);
		//end set margins
		
		int iconId = getResources().getIdentifier("drawable/" + status.getGraphicalSymbol()+"_small", null, context.getPackageName());
		// The resource name is built as "drawable/<symbol>_small", so a symbol "done" looks up
		// done_small. getIdentifier returns 0 when no such drawable exists, and the icon is then
		// hidden but keeps its space.
		if (iconId > 0){
			statusImage.setImageDrawable(getResources().getDrawable(iconId));
		}
		else {
			statusImage.setVisibility(View.INVISIBLE);
		}
	}
	
	public Status getStatus(){
		return status;
	}

	/**
	 * Only setChecked changes the background. toggle flips the flag and the drawable state but
	 * leaves the background as it was.
	 */
	public void setChecked(boolean b) {
		checked = b;	      
	    refreshDrawableState();
	       
		if (checked){
			setBackgroundResource ( R.color.statusselected );
		}else{
			setBackgroundResource ( android.R.color.transparent );
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public void toggle() {
		 checked = !checked;
	     refreshDrawableState();
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
	     // Asks for one extra slot so mergeDrawableStates has room to add state_checked.
	     final int [] drawableState = super.onCreateDrawableState(extraSpace + 1);
	     if (isChecked()) {
	         mergeDrawableStates(drawableState, CheckedStateSet);
	     }
	     return drawableState;
	 }
	
	  @Override
      public boolean 
	  performClick() 
	  {
          // The state is toggled before super.performClick, so click listeners already see the new
          // checked value.
          toggle();
          return super.performClick();
      }
	
	
}
