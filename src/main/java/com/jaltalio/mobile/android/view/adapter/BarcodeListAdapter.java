package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.MFBarcodeView;

import java.util.List;

/** The scanned barcodes of a barcode list field, each shown by an MFBarcodeView. */
public class BarcodeListAdapter extends BaseAdapter {

	private Context context;
	private List<String> barcodeList;

	public BarcodeListAdapter(Context context, List<String> barcodeList) {
		this.context = context;
		this.barcodeList = barcodeList;
	}

	public void updateBarcodeList(List<String> barcodeList) {
		this.barcodeList = barcodeList;
	}

	public int getCount() {
		return barcodeList.size();
	}

	public Object getItem(int position) {
		return barcodeList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MFBarcodeView barcodeView = new MFBarcodeView(context, (String) getItem(position));
		if (position % 2 == 0) {
			barcodeView.setBackgroundResource(R.drawable.list_selector_even);
		} else {
			barcodeView.setBackgroundResource(R.drawable.list_selector_odd);
		}
		return barcodeView;
	}
}
