/*
 * A list row inflated from material_list_row that shows one material's name, unit and quantity.
 * populateFrom fills the texts and keeps the material for getMaterial.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.model.MFMaterial;

/** Custom view for a material in the list */
public class MFMaterialView extends LinearLayout{		
	/**
	 * Set by populateFrom or by setMaterial; setMaterial alone leaves the displayed texts
	 * unchanged.
	 */
	private MFMaterial material;

	public void populateFrom( Context context,  MFMaterial material) {
		this.material = material;
		
		TextView materialView = (TextView) findViewById(R.id.material);
		materialView.setText(material.getName());
		TextView unitView = (TextView) findViewById(R.id.unit);
		unitView.setText(material.getUnit());
		TextView qtyView = (TextView) findViewById(R.id.quantity);
		qtyView.setText(material.getQuantity());
	}
	
	/**
	 * The layout is inflated into this view, so populateFrom must be called after construction to
	 * find the material, unit and quantity views.
	 */
	public MFMaterialView(Context context) {
		super(context);
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.material_list_row, this);
	}

	public MFMaterial getMaterial() {
		return material;
	}

	public void setMaterial(MFMaterial material) {
		this.material = material;
	}
}
