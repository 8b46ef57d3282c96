/*
 * Adapts a list of tools to MFToolView rows. It recycles views and stripes the rows with the even
 * and odd selectors, logging the list size at creation and on every update.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.MFToolView;
import com.jaltalio.mobile.android.view.model.MFTool;

import java.util.List;

public class MFToolListAdapter extends BaseAdapter {

		private Context context;
		private List<MFTool> toolList;
		
		/**
		 * MFToolListAdapter constructor
		 * @param context
		 * @param toolList
		 */
		public MFToolListAdapter(Context context, List<MFTool> toolList) {
			this.context = context;
			Log.d("MFToolListAdapter","create:"+toolList.size());
			this.toolList = toolList;
		}
		
		/**
		 * Replaces the list reference only; nothing redraws until notifyDataSetChanged is called.
		 */
		public void updateToolList(List<MFTool> toolList) {			
			Log.d("MFToolListAdapter","updateToolList:"+toolList.size());
			this.toolList = toolList;
		}
		
		public int getCount() {
			return toolList.size();
		}
		
		public Object getItem(int position) {
			return toolList.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {     
		    MFToolView toolView;
		    // Recycled views are reused after a cast, which holds because this adapter only
		    // produces MFToolView rows; a new view is built only when none is offered.
		    if (convertView == null) {
		    	toolView = new MFToolView(context);	        
		    } else {
		    	toolView = (MFToolView) convertView;
		    }
		    toolView.populateFrom(context,(MFTool) getItem(position));
		    // The stripe is set on each bind, not only at creation, because a reused row may carry
		    // the other parity's background.
		    if(position % 2 == 0) {
		    	toolView.setBackgroundResource(R.drawable.list_selector_even);
		    } else {
		    	toolView.setBackgroundResource(R.drawable.list_selector_odd);
		    }
		    return toolView;
		}
	}
