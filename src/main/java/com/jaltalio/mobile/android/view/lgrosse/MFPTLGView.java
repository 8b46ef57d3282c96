/*
 * Inflates a PTLG list row from one MFPTLG and fills in its typo, total length and XYZ text, three
 * checkboxes for Y flags and the delivery date. It keeps that entry for getPtlg.
 */
package com.jaltalio.mobile.android.view.lgrosse;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.model.lgrosse.MFPTLG;

public class MFPTLGView extends LinearLayout {

    private MFPTLG ptlg;

    public MFPTLGView(Context context) {
        super(context);

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.ptlg_list_row, this);
    }

    /**
     * Every shown field is overwritten on each call, which is what lets the adapter reuse a row
     * for a different entry.
     */
    public void populateFrom(Context context, MFPTLG p) {
        ptlg = p;
        TextView typoView = (TextView)findViewById(R.id.typo);
        typoView.setText(p.getTypo());
        TextView totView = (TextView)findViewById(R.id.totLength);
        totView.setText(p.getTotlength());
        TextView xyzView = (TextView)findViewById(R.id.xyz);
        xyzView.setText(p.getXYZ());
        CheckBox arectView = (CheckBox)findViewById(R.id.arect);
        // A box is checked only for the exact string "Y"; "y", "N" or any other text leaves it
        // unchecked, and a null flag throws.
        arectView.setChecked(p.getAuventrect().equals("Y"));
        CheckBox deavView = (CheckBox)findViewById(R.id.deav);
        deavView.setChecked(p.getDemiauvent().equals("Y"));
        CheckBox extView = (CheckBox)findViewById(R.id.ext);
        extView.setChecked(p.getExtarriere().equals("Y"));
        TextView livrView = (TextView)findViewById(R.id.livr);
        livrView.setText(p.getDatelivraison());
    }

    public MFPTLG getPtlg() {
        return ptlg;
    }

    public void setPtlg(MFPTLG ptlg) {
        this.ptlg = ptlg;
    }
}
