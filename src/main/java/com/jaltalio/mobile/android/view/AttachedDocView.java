/*
 * Builds, entirely in code, a horizontal row for one attached document: an icon chosen from the
 * document's content type, followed by its description in bold. The AttachedDoc is kept in a field
 * so callers can read it back from the row through getDoc.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.AttachedDoc;

public class AttachedDocView  extends LinearLayout{
	private AttachedDoc doc;

	public AttachedDoc getDoc() {
		return doc;
	}

	public void setDoc(AttachedDoc doc) {
		this.doc = doc;
	}

	public AttachedDocView(Context context, AttachedDoc doc) {
		super(context);
		
		this.doc = doc;
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setPadding(0, 6, 0, 6);
	
	
		// The same parameters are used for the icon and for its wrapper layout, so the 6px side
		// margins apply twice: once inside the wrapper and once around it.
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Params.setMargins(6, 0, 6, 0);
		
		
		getResources();
		LinearLayout iconStatus = new LinearLayout(context);
		iconStatus.setOrientation(LinearLayout.HORIZONTAL);
		ImageView ivLogo = new ImageView(context);
		// The content-type tests run in order and use substring matching, so the first hit wins. A
		// type containing "xls" or "vnd.ms-excel" shows the spreadsheet icon, then "pdf", then
		// "doc" or "word". A null type, or one matching none of these (for example "image/png"),
		// falls through to the link icon.
		if (doc.getContentType() != null && (doc.getContentType().contains("xls") || doc.getContentType().contains("vnd.ms-excel"))){
			ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.doc_xls));
		}
		else if (doc.getContentType() != null &&doc.getContentType().contains("pdf")){
			ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.doc_pdf));
		}
		else if (doc.getContentType() != null &&(doc.getContentType().contains("doc") || doc.getContentType().contains("word"))){
			ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.doc_doc));
		}
		else{
			ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.doc_url));
		}
	
		iconStatus.addView(ivLogo, Params);
		
		this.addView(iconStatus, Params);
	
		// Lets the description take the full width of its panel, so a long name wraps inside the
		// row instead of overflowing it.
		LinearLayout.LayoutParams Params2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	
		LinearLayout PanelV = new LinearLayout(context);
		PanelV.setOrientation(LinearLayout.VERTICAL);
		PanelV.setGravity(Gravity.BOTTOM);
		TextView textName = new TextView(context);
		textName.setTextSize(16.0f);
		textName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		textName.setText(doc.getDescription());
		PanelV.addView(textName, Params2);
		
		// The text panel itself wraps its content, with 2px margins above and below.
		LinearLayout.LayoutParams Params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Params3.setMargins(0, 2, 0, 2);
		this.addView(PanelV,Params3);
	}
}
