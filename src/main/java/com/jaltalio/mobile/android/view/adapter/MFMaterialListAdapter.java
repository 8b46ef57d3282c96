/*
 * Adapts a list of materials to MFMaterialView rows. It recycles views that the list passes back
 * and alternates the even and odd backgrounds. The list size is logged when the adapter is created
 * and each time the list is replaced.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.MFMaterialView;
import com.jaltalio.mobile.android.view.model.MFMaterial;

import java.util.List;

public class MFMaterialListAdapter extends BaseAdapter{

		private Context context;
		private List<MFMaterial> materialList;
		
		/**
		 * MFMaterialListAdapter constructor
		 * @param context
		 * @param materialList
		 */
		public MFMaterialListAdapter(Context context, List<MFMaterial> materialList) {
			this.context = context;
			Log.d("MFMaterialListAdapter","create:"+materialList.size());
			this.materialList = materialList;
		}
		
		/**
		 * Swaps the list reference without notifying; the caller must call notifyDataSetChanged
		 * for the rows to reflect it.
		 */
		public void updateMaterialList(List<MFMaterial> materialList) {			
			Log.d("MFMaterialListAdapter","updateMaterialList:"+materialList.size());
			this.materialList = materialList;
		}
		
		public int getCount() {
			return materialList.size();
		}
		
		public Object getItem(int position) {
			return materialList.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {     
		    MFMaterialView materialView;
		    // A new view is created only when the list has nothing to recycle; a recycled one is
		    // cast back, which holds because this adapter returns only MFMaterialView rows.
		    if (convertView == null) {
		    	materialView = new MFMaterialView(context);	        
		    } else {
		    	materialView = (MFMaterialView) convertView;
		    }
		    materialView.populateFrom(context,(MFMaterial) getItem(position));
		    // The background is reapplied on each bind so that a recycled row takes the stripe of
		    // its new position, for example position 3 gets the odd selector.
		    if(position % 2 == 0) {
		    	materialView.setBackgroundResource(R.drawable.list_selector_even);
		    } else {
		    	materialView.setBackgroundResource(R.drawable.list_selector_odd);
		    }
		    return materialView;
		}
	}
