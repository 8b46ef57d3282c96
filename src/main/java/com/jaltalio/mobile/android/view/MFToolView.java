/*
 * A list row inflated from tool_list_row that shows a tool's name, its hours and a used checkbox.
 * populateFrom fills these views and keeps the tool for getTool.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.model.MFTool;

/** Custom view for a tool in the list */
public class MFToolView extends LinearLayout{		
	private MFTool tool;

	public void populateFrom( Context context,  MFTool tool) {
		this.tool = tool;
		
		TextView toolView = (TextView) findViewById(R.id.tool);
		toolView.setText(tool.getName());
		TextView hrView = (TextView) findViewById(R.id.hours);
		hrView.setText(tool.getHours());
		CheckBox usedView = (CheckBox) findViewById(R.id.used);
		// Only the exact string "true" checks the box; "TRUE" or "yes" leave it unchecked, and
		// getUsed must not return null. The box is made non-clickable, so the row only displays
		// the flag.
		usedView.setChecked(tool.getUsed().equals("true"));
		usedView.setClickable(false);
	}
	
	/**
	 * The layout is inflated into this view, so populateFrom must run after construction.
	 */
	public MFToolView(Context context) {
		super(context);
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.tool_list_row, this);
	}

	public MFTool getTool() {
		return tool;
	}

	public void setTool(MFTool v) {
		this.tool = v;
	}
}
