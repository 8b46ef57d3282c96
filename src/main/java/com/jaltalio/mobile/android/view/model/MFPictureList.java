/*
 * Models a form field that lists pictures and hands all add and open actions to an outside
 * Callback instead of handling them itself. genUI stacks a coloured title bar, an add row (only
 * when the element is editable) and a list backed by pictureList. Tapping the add row calls the
 * callback with -1, and tapping a list item calls it with that item's position; with no callback
 * set, taps do nothing. After changing the pictures, the caller runs refreshUI to push the current
 * list to the adapter.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.adapter.FormPictureListAdapter;
import com.jaltalio.mobile.android.view.callback.Callback;
import com.jaltalio.mobile.android.view.utils.ViewUtils;

import java.util.ArrayList;

public class MFPictureList extends FormElement {

	/**
	 * Shared by reference with the adapter; replacing it through setPictureList takes effect in
	 * the list view only after refreshUI.
	 */
	private ArrayList<MFPicture> pictureList = new ArrayList<MFPicture>();
	private ListView ls2;
	private FormPictureListAdapter lvAdapter;
	private Callback callback;
	
	public MFPictureList(int elementId, boolean mandatory, boolean readOnly,
			boolean hidden, String label, ArrayList<MFPicture> pictureList) {
		super(elementId, mandatory, readOnly, hidden, label);
		this.pictureList = pictureList;
	}

	@Override
	public View genUI(final Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);
		elementUI.setPadding(0, 0, 0, 10);
		
		LinearLayout labelLayout = new LinearLayout(ctx);
		labelLayout.setOrientation(LinearLayout.VERTICAL);
		labelLayout.setPadding(5, 5, 5, 5);
		labelLayout.setBackgroundResource(R.color.mframeblue);
		TextView labelView = new TextView(ctx);
		RelativeLayout.LayoutParams labelParams =
		new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		labelView.setLayoutParams(labelParams);
		labelView.setId(elementId);
		labelView.setText(label);
		labelView.setTextColor(Color.WHITE);
		labelView.setTypeface(null, Typeface.BOLD);
		labelLayout.addView(labelView);
		
		LinearLayout addLayout = new LinearLayout(ctx);
		// Raw numbers in LayoutParams are pixels: the add row is 300 px high and the icon is 110
		// by 110 px.
		RelativeLayout.LayoutParams addLayoutParams =
		new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    300);
		addLayout.setLayoutParams(addLayoutParams);
		addLayout.setOrientation(LinearLayout.HORIZONTAL);
		addLayout.setPadding(10, 20, 10, 20);
		
		ImageView add = new ImageView(ctx);
		LinearLayout.LayoutParams addImgParams =
		new LinearLayout.LayoutParams(
		    110,
		    110);
		addImgParams.gravity = Gravity.CENTER_VERTICAL;
		add.setLayoutParams(addImgParams);
		add.setImageDrawable(ctx.getApplicationContext().getResources().getDrawable(R.drawable.plus));
		
		TextView addTxt = new TextView(ctx);
		LinearLayout.LayoutParams addTxtParams =
		new LinearLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.WRAP_CONTENT);
		addTxtParams.leftMargin = 20;
		addTxtParams.gravity = Gravity.CENTER_VERTICAL;
		addTxt.setLayoutParams(addTxtParams);
		addTxt.setText(ctx.getResources().getString(R.string.wo_form_material_add));
		addTxt.setTextAppearance(ctx, R.style.formElementLabel);
		
		addLayout.addView(add);
		addLayout.addView(addTxt);
		
		// In read-only mode the add row gets no listener and is also left out of the layout
		// further down.
		if (!readOnly) {
			addLayout.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					v.setBackgroundResource(R.drawable.list_selector_even);
					// -1 requests a new picture
					if (callback != null)
						callback.callbackCall(-1);
				}
			});
		}

		ls2 = new ListView(ctx);
		ls2.setAdapter(null);
		lvAdapter = new FormPictureListAdapter(ctx, pictureList);
		ls2.setAdapter(lvAdapter);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0);
		params2.weight = 1.0f;
		ls2.setLayoutParams(params2);
		

		if (!readOnly) {
			Log.e("MFPictureList", "Set List click!");
			// Item clicks are wired only when editable; the position passed matches the index in
			// pictureList.
			ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					Log.e("MFPictureList", "List click!:"+view);
					if (callback != null)
						callback.callbackCall(position);
				}
			});
		}
		elementUI.addView(labelLayout);
		if (!readOnly) {
			elementUI.addView(addLayout);
		}
		ViewUtils.setListViewHeightBasedOnChildren(ls2);
		elementUI.addView(ls2);
		
		return elementUI;
	}

	public void refreshUI() {
		// Returns early if genUI has not run yet, since the adapter and list view do not exist
		// then.
		if (lvAdapter == null)
			return;
		lvAdapter.updatePictureList(pictureList);
		lvAdapter.notifyDataSetChanged();
		ViewUtils.setListViewHeightBasedOnChildren(ls2);
		ls2.requestFocus();
	}
	
	public ArrayList<MFPicture> getPictureList() {
		return pictureList;
	}

	public void setPictureList(ArrayList<MFPicture> pictureList) {
		this.pictureList = pictureList;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
