/*
 * A checkable list row for one TreeElement, inflated from tag_affect_view. The constructor sets
 * the element's text, indents elements below level 1, and loads an icon whose resource name is the
 * element's image path. Checked state follows the same scheme as StatusView: setChecked, toggle
 * and onCreateDrawableState keep the flag and the state_checked drawable state in step for list
 * widgets using Checkable.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;

/** Custom view for a tree element in the list */
public class TreeElementView extends LinearLayout implements Checkable{	
	private TreeElement element;
	private boolean checked = false;  	
	private static final int [] CheckedStateSet = { android.R.attr.state_checked };

	public TreeElementView(Context context, TreeElement element) {
		super(context);
		this.element = element;
		LayoutInflater.from(context).inflate(R.layout.tag_affect_view, this);
	
		TextView statusName = (TextView)findViewById(R.id.statusName);
		statusName.setText(element.getText());
		ImageView statusImage = (ImageView) findViewById(R.id.statusImage);
		// Here the text, not the icon, is indented. The cast requires its parent in
		// tag_affect_view to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusName.getLayoutParams();
		// Elements above level 1 get a 30px left margin; top-level ones keep the layout's margin.
		if (element.getLevel() > 1){
			params.leftMargin = 30;
		}
		
		// set margins
		statusName.setLayoutParams(params);
		//end set margins
		
		int iconId = getResources().getIdentifier("drawable/" + element.getImagePath(), null, context.getPackageName());
		// The image path is used as the drawable name as-is, so "folder" looks up drawable/folder.
		// A result of 0 means no such drawable, and the icon is hidden while keeping its space.
		if (iconId > 0){
			statusImage.setImageDrawable(getResources().getDrawable(iconId));
		}
		else {
			statusImage.setVisibility(View.INVISIBLE);
		}
	}
	
	public TreeElement getTreeElement(){
		return element;
	}

	/**
	 * Only setChecked updates the background; toggle changes the flag and the drawable state
	 * without touching it.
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
	     // Reserves one extra state slot so state_checked can be merged in when checked.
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
          // Toggling happens before super.performClick, so listeners observe the updated state.
          toggle();
          return super.performClick();
      }
	
	
}
