package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.MFPictureView;
import com.jaltalio.mobile.android.view.model.MFPicture;

import java.util.List;

/** The pictures of a form, each shown by an MFPictureView (the picture and its comment). */
public class FormPictureListAdapter extends BaseAdapter {

	private Context context;
	private List<MFPicture> pictureList;

	public FormPictureListAdapter(Context context, List<MFPicture> pictureList) {
		this.context = context;
		this.pictureList = pictureList;
	}

	public void updatePictureList(List<MFPicture> pictureList) {
		this.pictureList = pictureList;
	}

	public int getCount() {
		return pictureList.size();
	}

	public Object getItem(int position) {
		return pictureList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MFPictureView pictureView = new MFPictureView(context, (MFPicture) getItem(position));
		if (position % 2 == 0) {
			pictureView.setBackgroundResource(R.drawable.list_selector_even);
		} else {
			pictureView.setBackgroundResource(R.drawable.list_selector_odd);
		}
		return pictureView;
	}
}
