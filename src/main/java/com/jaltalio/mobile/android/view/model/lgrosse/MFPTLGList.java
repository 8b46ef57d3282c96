/*
 * Keeps a list of MFPTLG entries for one form element and shows it as a list with an add row. Each
 * setValue call appends one parsed entry, and genFormData joins the entries' form data in list
 * order. genUI builds the view over the same list; adding or editing goes through the hosting
 * activity, while deleting happens here. After any change to the list, refreshUI must run to
 * update the rows and the header.
 */
package com.jaltalio.mobile.android.view.model.lgrosse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.WorkOrderFormTabFragmentActivity;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.view.adapter.lgrosse.MFPTLGListAdapter;
import com.jaltalio.mobile.android.view.lgrosse.MFPTLGView;
import com.jaltalio.mobile.android.view.model.FormElement;
import com.jaltalio.mobile.android.view.utils.ViewUtils;

import java.util.ArrayList;

public class MFPTLGList extends FormElement {

	/**
	 * The adapter built in genUI gets this same list, so changes made here show up after
	 * refreshUI.
	 */
	private ArrayList<MFPTLG> ptlgList = new ArrayList<MFPTLG>();
	/**
	 * headerLayout, ls2 and ptlgAdapter stay null until genUI has run.
	 */
	private RelativeLayout headerLayout;
	private ListView ls2;
	private MFPTLGListAdapter ptlgAdapter;

	public MFPTLGList(int elementId, boolean mandatory, boolean readOnly,
			boolean hidden, String label) {
		super(elementId, mandatory, readOnly, hidden, label);
	}

	/**
	 * Appends rather than replaces: each call parses v into a new entry with this element's id,
	 * flags, label and form type field, so calling it twice with the same value adds two entries.
	 */
	@Override
	public void setValue(String v) {
		Log.e("MFMaterialList", "Add element:" + v);
		MFPTLG ptlg = new MFPTLG(this.elementId,this.mandatory,
				this.readOnly, this.label);
		ptlg.setFormTypeField(formTypeField);
		ptlg.setValue(v);
		ptlgList.add(ptlg);
	}
	
	/**
	 * Adds the entry as given, without copying this element's settings onto it; call refreshUI
	 * afterwards to show it.
	 */
	public void addPtlg(MFPTLG ptlg) {
		ptlgList.add(ptlg);
	}

	public MFPTLG get(int idx) {
		return ptlgList.get(idx);
	}

	/**
	 * An empty list gives an empty result.
	 */
	@Override
	public ArrayList<FormData> genFormData() {
		ArrayList<FormData> formDatas = new ArrayList<FormData>();
		for (MFPTLG ptlg : ptlgList) {
			formDatas.addAll(ptlg.genFormData());
		}
		return formDatas;
	}

	@Override
	public View genUI(final Context ctx) {
		final LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);
		elementUI.setPadding(0, 0, 0, 10);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		inflater.inflate(R.layout.ptlg_list, elementUI);
		final TextView labelView = (TextView) elementUI.findViewById(R.id.label);
		labelView.setId(elementId);
		labelView.setText(label);
		labelView.setTextAppearance(ctx, R.style.formElementLabel);

		TextView addTxt = (TextView) elementUI.findViewById(R.id.addText);
		addTxt.setText(ctx.getResources().getString(R.string.wo_form_material_add));
		addTxt.setTextAppearance(ctx, R.style.formElementLabel);
		RelativeLayout addLayout = (RelativeLayout) elementUI.findViewById(R.id.addLayout);
		// The new entry is not put into ptlgList here; it goes to the hosting activity with isnew
		// set to true.
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.list_selector_even);
				MFPTLG mat = new MFPTLG(MFPTLGList.this.elementId,
						MFPTLGList.this.mandatory,
						MFPTLGList.this.readOnly, MFPTLGList.this.label);
				mat.setFormTypeField(formTypeField);
				createOrEditMaterial(ctx, mat, true, 0);

			}
		});
		
		headerLayout = (RelativeLayout) elementUI.findViewById(R.id.headerLayout);
		// The header shows only when there is at least one entry; refreshUI keeps this in step
		// after later changes.
		if (ptlgList.size() == 0) {
			headerLayout.setVisibility(View.GONE);
		}
		
		ls2 = new ListView(ctx);
		ls2.setAdapter(null);
		ptlgAdapter = new MFPTLGListAdapter(ctx, ptlgList);

		ls2.setAdapter(ptlgAdapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0);
		params.weight = 1.0f;
		ls2.setLayoutParams(params);
		
		ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int idx,
					long arg3) {
				// The adapter's rows must be MFPTLGView instances. idx is also the entry's index
				// in ptlgList, because ls2 has no header rows.
				final MFPTLG material = ((MFPTLGView) view).getPtlg();
 
				// set up the dialog and its buttons
				final int pos = idx;
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// edit
							createOrEditMaterial(ctx, material, false, pos);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// Removes the entry by position, then refreshUI redraws the rows and
							// height and hides the header once the list is empty.
							ptlgList.remove(pos);
							refreshUI();
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(
						ctx.getResources().getString(
								R.string.wo_bem_regie_list_el_action))
						.setPositiveButton(
								ctx.getResources().getString(
										R.string.wo_bem_regie_list_el_edit),
								dialogClickListener)
						.setNegativeButton(
								ctx.getResources().getString(
										R.string.wo_bem_regie_list_el_delete),
								dialogClickListener).show();
			}
		});
		
		// Runs after the adapter is set, so the height is based on the current rows.
		ViewUtils.setListViewHeightBasedOnChildren(ls2);
		elementUI.addView(ls2);

		return elementUI;
	}

	/**
	 * ctx must be the WorkOrderFormTabFragmentActivity hosting the form, or the cast throws
	 * ClassCastException.
	 */
	private void createOrEditMaterial(Context ctx, MFPTLG ptlg,
			boolean isnew, int idx) {
		// the hosting activity handles creating or editing the element
		((WorkOrderFormTabFragmentActivity) ctx).createOrEditPTLG(this, ptlg, isnew,
				idx);
	}

	/**
	 * Works only after genUI, because it uses ptlgAdapter and ls2.
	 */
	public void refreshUI() {
		ptlgAdapter.updateMaterialList(ptlgList);
		ptlgAdapter.notifyDataSetChanged();
		ViewUtils.setListViewHeightBasedOnChildren(ls2);
		ls2.requestFocus();
		if (ptlgList.size() == 0) {
			if (headerLayout != null) {
				headerLayout.setVisibility(View.GONE);
				return;
			}
		}
		headerLayout.setVisibility(View.VISIBLE);
	}


}
