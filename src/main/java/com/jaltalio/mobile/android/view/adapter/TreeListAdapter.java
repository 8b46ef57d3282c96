package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.view.TreeElement;
import com.jaltalio.mobile.android.view.TreeElementView;

import java.util.ArrayList;

/** The elements of a two-level list: the categories (level 1) are titles, only their objects can be chosen. */
public class TreeListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TreeElement> elementList;

	public TreeListAdapter(Context context, ArrayList<TreeElement> elementList) {
		this.context = context;
		this.elementList = elementList;
	}

	@Override
	public int getCount() {
		return elementList.size();
	}

	@Override
	public TreeElement getItem(int position) {
		return elementList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return elementList.get(position).getLevel() > 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new TreeElementView(context, elementList.get(position));
	}
}
