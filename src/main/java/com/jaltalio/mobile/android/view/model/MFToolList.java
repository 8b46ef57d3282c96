/*
 * Builds a form field holding a variable-length list of tools, each an MFTool that shares this
 * element's id, flags, label, field values and tool names. Stored values come in one at a time
 * through setValue, and genFormData joins each tool's form data in list order. genUI shows a
 * label, an add row when editable, and a ListView whose adapter reads the same toolList. Tapping a
 * row offers edit or delete, and createOrEditTool shows a tool's own UI in a dialog, checking it
 * before it is saved. genUI must run before any dialog callback, because toolAdapter and ls2 are
 * only set there.
 */
package com.jaltalio.mobile.android.view.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;
import com.jaltalio.mobile.android.view.MFToolView;
import com.jaltalio.mobile.android.view.adapter.MFToolListAdapter;
import com.jaltalio.mobile.android.view.utils.ViewUtils;

import java.util.ArrayList;

public class MFToolList extends FormElement {

	private ArrayList<FormTypeFieldValue> fieldValues;
	private ArrayList<String> tools;
	private MFToolListAdapter toolAdapter;
	/**
	 * The single list that setValue, the add dialog and delete change, and that the adapter and
	 * genFormData read.
	 */
	private ArrayList<MFTool> toolList = new ArrayList<MFTool>();
	/**
	 * Kept as a field so dialog callbacks can resize the list after it changes.
	 */
	private ListView ls2;

	public MFToolList(int id, boolean mand, boolean readOnly, boolean hidden,String label,ArrayList<FormTypeFieldValue> fieldValues,ArrayList<String> tools) {
		super(id,mand,readOnly,hidden,label);
		this.fieldValues = fieldValues;
		this.tools = tools;
	}
	
	/**
	 * @return the fieldValues
	 */
	public ArrayList<FormTypeFieldValue> getFieldValues() {
		return fieldValues;
	}

	/**
	 * @param fieldValues the fieldValues to set
	 */
	public void setFieldValues(ArrayList<FormTypeFieldValue> fieldValues) {
		this.fieldValues = fieldValues;
	}

	/**
	 * Each call appends a tool and never replaces one, so two calls with the same value give two
	 * entries.
	 */
	@Override
	public void setValue(String value) {
		Log.e("MFToolList", "Add element:"+value);
		MFTool mater = new MFTool(this.elementId,this.mandatory,this.readOnly,this.hidden,this.label,this.fieldValues,this.tools);
		// Every tool gets this element's formTypeField before its value is applied.
		mater.setFormTypeField(formTypeField);
		mater.setValue(value);
		this.toolList.add(mater);
	}
	
	
	/**
	 * An empty toolList yields an empty result; the output order follows toolList.
	 */
	@Override
	public ArrayList<FormData> genFormData() {
		ArrayList<FormData> formDatas = new ArrayList<FormData>();
		for(MFTool material:this.toolList){
			formDatas.addAll(material.genFormData());
		}
		return formDatas;
	}

	@Override
	public View genUI(final Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		 elementUI.setOrientation(LinearLayout.VERTICAL);
		 elementUI.setPadding(0, 0, 0, 10);
	     
		 //label element
		 TextView labelView = new TextView(ctx);
	     RelativeLayout.LayoutParams labelLayOutParams = new RelativeLayout.LayoutParams(
	    		 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     // -1 is the value of RelativeLayout.TRUE, turning the rule on.
	     labelLayOutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
	     labelView.setLayoutParams(labelLayOutParams);
	     labelView.setId(elementId);
	     labelView.setText(label);
	     labelView.setTextAppearance(ctx, R.style.formElementLabel);
	     
	     //"Add" element (could be seen on editable mode)
	     LinearLayout addLayout = new LinearLayout(ctx);
	     addLayout.setOrientation(LinearLayout.HORIZONTAL);
	     addLayout.setPadding(10, 10, 10, 10);
	     ImageView add = new ImageView(ctx);
	     add.setImageDrawable(ctx.getApplicationContext().getResources().getDrawable(R.drawable.plus));
	     TextView addTxt = new TextView(ctx);
	     LinearLayout.LayoutParams addTxtParams = new LinearLayout.LayoutParams(
	    		 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     addTxtParams.leftMargin = 20;
	     addTxtParams.gravity = Gravity.CENTER_VERTICAL;
	     addTxt.setLayoutParams(addTxtParams);
	     addTxt.setText(ctx.getResources().getString(R.string.wo_form_material_add));
	     addTxt.setTextAppearance(ctx, R.style.formElementLabel);
	     addLayout.addView(add);
	     addLayout.addView(addTxt);
	     addLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.list_selector_even);
				// The new tool is not in toolList yet; createOrEditTool with isnew true adds it
				// only once validation passes.
				MFTool tool = new MFTool(elementId,mandatory,readOnly,hidden,label,fieldValues,tools);
				tool.setFormTypeField(formTypeField);
				createOrEditTool(ctx, tool, true);
			}
		});

		//Display each tool in a ListView
		ls2 = new ListView(ctx);
	    ls2.setAdapter(null);
	    toolAdapter = new MFToolListAdapter(ctx,toolList);
		ls2.setAdapter(toolAdapter);
		// A zero height with weight 1 lets the list take the vertical space left in the vertical
		// parent.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
		params2.weight = 1;
		ls2.setLayoutParams(params2);

		Log.e("MFToolList","Set List click!");
		ls2.setOnItemClickListener(new OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?>  parent, 
	                                View                v,
	                                final int          position,
	                                long                id){
	        	Log.e("MFToolList","List click!:"+v);
	        	// In read-only mode rows can't be edited or removed.
	        	if(readOnly){
	        		return;
	        	}
	        	// Relies on the adapter building each row as an MFToolView.
	        	MFTool tool = ((MFToolView)v).getTool();
	           final int idx = position;
			   //dialog action choice
			   final MFTool mfTool = tool;
			   DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   // Edit passes isnew false, so the tool is changed in place and not appended
					   // again. Delete removes by the clicked position, then refreshes the adapter
					   // and list height.
					   switch (which){
						   case DialogInterface.BUTTON_POSITIVE:
							   //edit the selected tool
							   createOrEditTool(ctx, mfTool, false);
							   break;
						   case DialogInterface.BUTTON_NEGATIVE:
							   //remove the selected tool
							   toolList.remove(idx);
							   toolAdapter.updateToolList(toolList);
							   toolAdapter.notifyDataSetChanged();
							   ViewUtils.setListViewHeightBasedOnChildren(ls2);
							   break;
					   }
				   }
			   };
			   AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			   builder.setMessage(ctx.getResources().getString(R.string.wo_bem_regie_list_el_action))
					   .setPositiveButton(ctx.getResources().getString(R.string.wo_bem_regie_list_el_edit), dialogClickListener)
					   .setNegativeButton(ctx.getResources().getString(R.string.wo_bem_regie_list_el_delete), dialogClickListener).show();


	        }
	    });
	     
		 //parent view settings
	     elementUI.addView(labelView);
	     if(!this.readOnly){
	    	 elementUI.addView(addLayout);
	     }
	     ViewUtils.setListViewHeightBasedOnChildren(ls2);
		 elementUI.addView(ls2);
		 
		return elementUI;
	}

	//"Add" or "Edit" tool dialog
	   private void createOrEditTool(final Context ctx, final MFTool tool, final boolean isnew){
		   
		   AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		   
		   // Not cancelable, so only the buttons close the dialog.
		   alert.setCancelable(false);
		   alert.setTitle(ctx.getResources().getString(R.string.wo_form_material_add));
       
		   // The dialog shows a view newly generated from the tool's current values.
		   alert.setView(tool.genUI(ctx));
       
		   alert.setPositiveButton(ctx.getResources().getString(R.string.wo_form_material_add), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int whichButton) {
				   Log.d("MFMaterialList", "new MFMaterial");
				   // Saved before fillFromUI overwrites the tool, so the old value can be put back
				   // if validation fails.
				   String before = tool.getUIValue();
				   tool.fillFromUI();
				   //validate input before trying to add; on error reopen the dialog and show the message
				   String validation = tool.validate();
				   // An empty string means valid; any other text is the message to show.
				   if(!validation.equals("")){
					   // Must come before setValue(before): the reopened dialog builds its view
					   // from the values just typed.
					   createOrEditTool(ctx,tool,isnew);
					   //the dialog shows the values typed; the listed tool keeps its own until they are valid
					   tool.setValue(before);
					   // The error dialog opens on top of the reopened edit dialog; its OK button
					   // only closes it.
					   AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
				 		  alert.setCancelable(false);
				 		   alert.setTitle(ctx.getResources().getString(R.string.wo_bem_regie_s4_add_error));
				 		   alert.setMessage(validation);
				 		   alert.setPositiveButton(ctx.getResources().getString(R.string.wo_bem_regie_s4_add_error_ok), new DialogInterface.OnClickListener() {
				 			   public void onClick(DialogInterface dialog, int whichButton) {
				 			}});
				 		   alert.show();
				   } else {
					   // Only new tools are appended. Example: a new tool that fails once and then
					   // passes is added a single time, since the failed try added nothing and the
					   // reopened dialog still carries isnew true.
					   if(isnew) {
						   toolList.add(tool);
					   }
					   toolAdapter.updateToolList(toolList);
					   toolAdapter.notifyDataSetChanged();
					   ViewUtils.setListViewHeightBasedOnChildren(ls2);
					   ls2.requestFocus();
				   }
			  }
		  });
       
		  // Cancel changes nothing: fillFromUI runs only on the positive button, and a failed try
		  // has already restored the old value.
		  alert.setNegativeButton(ctx.getResources().getString(R.string.wo_bem_regie_s4_add_cancel), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int whichButton) {
			  }
		  });
		  alert.show();
		}

}
