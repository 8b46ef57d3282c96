/*
 * Supplies statuses to a list, each drawn by a new StatusView that receives the current status id
 * and the white flag. convertView is never reused.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.view.StatusView;

import java.util.List;

public class StatusListAdapter extends BaseAdapter {

	private List<Status> statusList;
	private Context context;
	private int currentStatusId;
	private boolean white;

	public StatusListAdapter(Context context, List<Status> statusList,
			int currentStatusId, boolean white) {
		super();
		this.context = context;
		this.statusList = statusList;
		this.currentStatusId = currentStatusId;
		this.white = white;
	}

	public int getCount() {
		return statusList.size();
	}

	public Object getItem(int position) {
		return statusList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return ((Status) this.getItem(position)).getStatusId() != this.currentStatusId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Status status = statusList.get(position);
		StatusView statusView = new StatusView(this.context, status,
				this.currentStatusId, white);
		return statusView;
	}

}
