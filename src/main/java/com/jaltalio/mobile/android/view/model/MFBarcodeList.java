/*
 * Form element for a list of barcodes stored as one semicolon-separated string. genUI splits the
 * current value into barcodeList and shows it in a ListView under a blue header, and getUIValue
 * joins the list back into one string. When the element is editable, tapping the add row calls the
 * registered Callback with -1, and tapping an entry offers to delete it after confirmation.
 * barcodeList is the shared model: addBarcode and deletions change it, and refreshUI pushes it to
 * the adapter and resizes the list.
 */
package com.jaltalio.mobile.android.view.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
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
import com.jaltalio.mobile.android.view.adapter.BarcodeListAdapter;
import com.jaltalio.mobile.android.view.callback.Callback;
import com.jaltalio.mobile.android.view.utils.ViewUtils;

import java.util.ArrayList;

/** Describes a barcode list UI
 * @see FormElement
 */
public class MFBarcodeList extends FormElement {

    /**
     * Backing model for both the ListView adapter and getUIValue; it starts empty and is filled
     * from value in genUI.
     */
    private ArrayList<String> barcodeList = new ArrayList<>();

    private BarcodeListAdapter lvAdapter;

    /**
     * Created in genUI, and refreshUI uses it, so refreshUI must not run before genUI.
     */
    private ListView ls2;

    private Callback callback;

    public MFBarcodeList(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label) {
        super(elementId, mandatory, readOnly, hidden, label);
    }

    @Override
    public View genUI(final Context ctx) {
        // Label layout
        LinearLayout elementUI = new LinearLayout(ctx);
        elementUI.setOrientation(LinearLayout.VERTICAL);
        elementUI.setPadding(0, 0, 0, 10);

        LinearLayout labelLayout = new LinearLayout(ctx);
        labelLayout.setOrientation(LinearLayout.VERTICAL);
        labelLayout.setPadding(5, 5, 5, 5);
        labelLayout.setBackgroundResource(R.color.mframeblue);

        TextView labelView = new TextView(ctx);
        RelativeLayout.LayoutParams labelViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        labelViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        labelView.setLayoutParams(labelViewParams);
        labelView.setId(this.elementId);
        labelView.setText(this.label);
        labelView.setTextColor(Color.WHITE);
        labelView.setTypeface(null, Typeface.BOLD);

        labelLayout.addView(labelView);

        // Add
        LinearLayout addLayout = new LinearLayout(ctx);
        // The add row has a fixed height of 200 pixels and its icon is 110 by 110 pixels; neither
        // size is scaled by screen density.
        RelativeLayout.LayoutParams addLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,200);
        addLayout.setLayoutParams(addLayoutParams);
        addLayout.setOrientation(LinearLayout.HORIZONTAL);
        addLayout.setPadding(10,20,10,20);

        ImageView add = new ImageView(ctx);
        LinearLayout.LayoutParams addImgParams = new LinearLayout.LayoutParams(110,110);
        addImgParams.gravity = Gravity.CENTER_VERTICAL;
        add.setLayoutParams(addImgParams);
        add.setImageDrawable(ctx.getApplicationContext().getResources().getDrawable(R.drawable.plus));

        TextView addTxt = new TextView(ctx);
        LinearLayout.LayoutParams addTxtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addTxtParams.leftMargin = 20;
        addTxtParams.gravity = Gravity.CENTER_VERTICAL;
        addTxt.setLayoutParams(addTxtParams);
        addTxt.setText(ctx.getResources().getString(R.string.wo_form_material_add));
        addTxt.setTextAppearance(ctx, R.style.formElementLabel);

        addLayout.addView(add);
        addLayout.addView(addTxt);

        if(!this.readOnly) {
            // The listener is attached only when the element is editable. A tap highlights the row
            // and passes -1 to the callback, and with no callback set the tap only changes the
            // background.
            addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundResource(R.drawable.list_selector_even);
                    if(callback != null)
                        callback.callbackCall(-1);
                }
            });
        }

        // Add list elements from string load
        if(value != null && value.length()>0) {
            // For example "A1;B2" gives the entries A1 and B2. String.split drops trailing empty
            // strings, so "A1;" gives only A1, while "A1;;B2" keeps an empty middle entry.
            String[] bcList = value.split(";");
            for (int i = 0; i < bcList.length; i++) {
                barcodeList.add(bcList[i]);
            }
        }

        ls2 = new ListView(ctx);

        ls2.setAdapter(null);

        lvAdapter = new BarcodeListAdapter(ctx, barcodeList);

        ls2.setAdapter(lvAdapter);
        // Zero height with weight 1 asks the vertical parent to give the list whatever space
        // remains.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params2.weight = 1.0f;
        ls2.setLayoutParams(params2);

        if(!readOnly) {
            Log.e("MFBarcodeList", "Set List click!");
            ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("MFBarcodeList", "List click!:" + view);
                    // The position is copied into a final local so the dialog listener can remove
                    // that same index later.
                    final int idx = position;

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button deletes; the negative button shares this
                            // listener and only lets the dialog close.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // remove(int) removes by index, and refreshUI then pushes the
                                    // shortened list to the adapter and resizes the view.
                                    barcodeList.remove(idx);
                                    refreshUI();
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder
                            .setMessage(ctx.getResources().getString(R.string.wo_bem_regie_list_el_action))
                            .setPositiveButton(ctx.getResources().getString(R.string.wo_bem_regie_list_el_delete), dialogClickListener)
                            .setNegativeButton(ctx.getResources().getString(R.string.mf_ts_editline_cancel), dialogClickListener)
                            .show();
                }
            });
        }

        // Add to layout
        elementUI.addView(labelLayout);
        // A read-only list shows the header and the entries but no add row.
        if(!readOnly)
            elementUI.addView(addLayout);

        // The height is set after the adapter is attached so that it reflects the loaded entries;
        // refreshUI repeats this after each change.
        ViewUtils.setListViewHeightBasedOnChildren(ls2);
        elementUI.addView(ls2);

        return elementUI;
    }

    /**
     * For example the entries A1 and B2 give "A1;B2", and an empty list gives an empty string,
     * which genUI reads back as no entries.
     */
    @Override
    public String getUIValue() {
        // Usual form value
        return TextUtils.join(";", barcodeList);
    }

    /** Refresh the displayed barcode list
     */
    public void refreshUI() {
        // Relies on lvAdapter and ls2 from genUI. The model is passed to the adapter again before
        // notifyDataSetChanged so the rows match barcodeList.
        lvAdapter.updateBarcodeList(barcodeList);
        lvAdapter.notifyDataSetChanged();
        ViewUtils.setListViewHeightBasedOnChildren(ls2);
        ls2.requestFocus();
    }

    /**
     * Changes only the model; call refreshUI afterwards for the new barcode to appear on screen.
     */
    public void addBarcode(String barcode) {
        barcodeList.add(barcode);
    }

    /** Get callback
     * @return The callback
     */
    public Callback getCallback() {
        return callback;
    }

    /** Set Callback
     * @param callback the callback
     */
    public void setCallback(Callback callback) {
        // Register this before the user taps the add row, because the click listener reads the
        // field at tap time.
        this.callback = callback;
    }
}
