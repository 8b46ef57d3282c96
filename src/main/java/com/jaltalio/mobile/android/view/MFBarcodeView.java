/*
 * Shows one barcode string as a row inside a vertical layout and keeps the string so getBarcode
 * can return it.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MFBarcodeView  extends LinearLayout{
	private String barcode;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String bc) {
		this.barcode = bc;
	}

	public MFBarcodeView(Context context, String bar) {
		super(context);
		
		this.barcode = bar;
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(0, 6, 0, 6);
		// Gravity value 1 is CENTER_HORIZONTAL, so the inner row is centred across the width.
		this.setGravity(1);
		LinearLayout dataLayout = new LinearLayout(context);
		dataLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView barcodeView = new TextView(context);
		barcodeView.setText(bar);
		dataLayout.addView(barcodeView);
		// The inner row has a fixed height of 150px, whatever the text size, with 2px margins
		// above and below.
		LinearLayout.LayoutParams Params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 150);
		Params3.gravity = Gravity.CENTER_VERTICAL;
		Params3.setMargins(0, 2, 0, 2);
		this.addView(dataLayout,Params3);
	}
}
