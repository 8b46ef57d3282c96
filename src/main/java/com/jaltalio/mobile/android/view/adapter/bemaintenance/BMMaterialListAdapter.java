package com.jaltalio.mobile.android.view.adapter.bemaintenance;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.bemaintenance.BMMaterialView;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMMaterial;

import java.util.List;

/** The materials (quantity, description, used, forecast) of a BeMaintenance form section
 * @see BaseAdapter
 */
public class BMMaterialListAdapter extends BaseAdapter {

	private Context context;
	private List<BMMaterial> materialList;

	public BMMaterialListAdapter(Context context, List<BMMaterial> materialList) {
		this.context = context;
		Log.d("BMMaterialListAdapter", "create:" + materialList.size());
		this.materialList = materialList;
	}

	public void updateMaterialList(List<BMMaterial> materialList) {
		Log.d("BMMaterialListAdapter", "updateMaterialList:" + materialList.size());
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
		BMMaterialView materialView;
		if (convertView == null)
			materialView = new BMMaterialView(context);
		else
			materialView = (BMMaterialView) convertView;
		materialView.populateFrom(context, (BMMaterial) getItem(position));
		if (position % 2 == 0)
			materialView.setBackgroundResource(R.drawable.list_selector_even);
		else
			materialView.setBackgroundResource(R.drawable.list_selector_odd);
		return materialView;
	}
}
