/*
 * Adapts a list of form types to FormTypeView rows. It reuses recycled views and alternates the
 * even and odd background selectors by position.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.view.FormTypeView;

import java.util.List;

public class FormTypeListAdapter extends BaseAdapter {
	
	private Context context;
	private List<FormType> formTypeList;
	
	/**
	 * FormTypeListAdapter constructor
	 * @param context
	 * @param formTypeList
	 */
	public FormTypeListAdapter(Context context, List<FormType> formTypeList) {
		this.context = context;
		this.formTypeList = formTypeList;
	}
	
	/**
	 * Only the list reference is replaced; rows change after the caller calls
	 * notifyDataSetChanged.
	 */
	public void updateFormTypeList(List<FormType> formTypeList) {	
		this.formTypeList = formTypeList;
	}
	
	public int getCount() {
		return formTypeList.size();
	}
	
	public Object getItem(int position) {
		return formTypeList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {     
	    FormTypeView formTypeView;
	    // A recycled view is cast straight to FormTypeView, which holds because this adapter
	    // returns only that row type.
	    if (convertView == null) {
	    	formTypeView = new FormTypeView(context);	        
	    } else {
	    	formTypeView = (FormTypeView) convertView;
	    }
	    formTypeView.populateFrom(context,(FormType) getItem(position));
	    // The background is set on every bind because a recycled row may come from a position of
	    // the other parity; position 0 counts as even.
	    if(position % 2 == 0) {
	    	formTypeView.setBackgroundResource(R.drawable.list_selector_even);
	    } else {
	    	formTypeView.setBackgroundResource(R.drawable.list_selector_odd);
	    }
	    return formTypeView;
	}
}
