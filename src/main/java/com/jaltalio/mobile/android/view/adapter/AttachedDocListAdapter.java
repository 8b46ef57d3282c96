package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.view.AttachedDocView;

import java.util.List;

public class AttachedDocListAdapter extends BaseAdapter {

	private Context context;
	private List<AttachedDoc> docList;

	public AttachedDocListAdapter(Context context, List<AttachedDoc> docList) {
		this.context = context;
		this.docList = docList;
	}

	public int getCount() {
		return docList.size();
	}

	public Object getItem(int position) {
		return docList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// the view shows the document given to its constructor: one view a document
		AttachedDocView docView = new AttachedDocView(context, (AttachedDoc) getItem(position));
		if (position % 2 == 0) {
			docView.setBackgroundResource(R.drawable.list_selector_even);
		} else {
			docView.setBackgroundResource(R.drawable.list_selector_odd);
		}
		return docView;
	}
}
