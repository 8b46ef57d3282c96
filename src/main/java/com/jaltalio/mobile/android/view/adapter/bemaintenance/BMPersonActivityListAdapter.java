package com.jaltalio.mobile.android.view.adapter.bemaintenance;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.bemaintenance.BMActivityView;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;

import java.util.List;

/** The persons' activities (date, technician, hours) of a BeMaintenance form section
 * @see BaseAdapter
 */
public class BMPersonActivityListAdapter extends BaseAdapter {

	private Context context;
	private List<BMActivity> activityList;

	public BMPersonActivityListAdapter(Context context, List<BMActivity> activityList) {
		this.context = context;
		Log.d("BMPersonActivityListAdapter", "create:" + activityList.size());
		this.activityList = activityList;
	}

	public void updateActivityList(List<BMActivity> activityList) {
		Log.d("BMPersonActivityListAdapter", "updateActivityList:" + activityList.size());
		this.activityList = activityList;
	}

	public int getCount() {
		return activityList.size();
	}

	public Object getItem(int position) {
		return activityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BMActivityView activityView;
		if (convertView == null)
			activityView = new BMActivityView(context);
		else
			activityView = (BMActivityView) convertView;
		activityView.populateFrom(context, (BMActivity) getItem(position));
		if (position % 2 == 0)
			activityView.setBackgroundResource(R.drawable.list_selector_even);
		else
			activityView.setBackgroundResource(R.drawable.list_selector_odd);
		return activityView;
	}
}
