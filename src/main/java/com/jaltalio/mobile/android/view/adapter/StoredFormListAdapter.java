/*
 * Shows stored forms as FormTypeView rows, reusing recycled views and repopulating each one from
 * its Form. Backgrounds alternate by position. The constructor and getView log form types at error
 * level.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.view.FormTypeView;

import java.util.List;

public class StoredFormListAdapter extends BaseAdapter {

	private List<Form> storedFormList;
	private Context context;

	public StoredFormListAdapter(Context context, List<Form> storedFormList) {
		super();
		this.context = context;
		this.storedFormList = storedFormList;
		
		for(Form form : storedFormList) {
			Log.e("StoredFormListAdapter", "formType: " + form.getFormType());
		}
	}

	public void updateStoredFormList(List<Form> storedFormList) {
		this.storedFormList = storedFormList;
	}

	public int getCount() {
		return storedFormList.size();
	}

	public Object getItem(int position) {
		return storedFormList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final FormTypeView formTypeView;

		if (convertView == null) {
			// If no recycled view, create a new one
			formTypeView = new FormTypeView(context);
		} else {
			// The cast holds only while the list recycles views that this adapter created.
			formTypeView = (FormTypeView) convertView;
		}
		
		Log.e("StoredFormListAdapter", "gen view formType: " + ((Form)this.getItem(position)).getFormType());
		
		formTypeView.populateFrom(context, (Form)this.getItem(position));
		// Even positions such as 0 and 2 get the even selector, odd ones the odd selector. The
		// background is reset on every call, so recycled views never keep the wrong one.
		if (position%2 == 0) { formTypeView.setBackgroundResource(R.drawable.list_selector_even); }
        else { formTypeView.setBackgroundResource(R.drawable.list_selector_odd); }	
		
		return formTypeView;
		
	}

}
