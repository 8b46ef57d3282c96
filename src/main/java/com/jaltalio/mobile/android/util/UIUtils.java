package com.jaltalio.mobile.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class UIUtils {

	/** Gives a list view placed in a scrolling screen the height of all its rows (each at least itemHeight pixels). */
	public static void setListViewHeightBasedOnItems(ListView listView, int itemHeight) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;
		int count = listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = listAdapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += Math.max(item.getMeasuredHeight(), itemHeight);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
