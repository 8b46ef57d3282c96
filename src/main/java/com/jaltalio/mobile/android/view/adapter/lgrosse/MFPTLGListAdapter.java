/*
 * Supplies MFPTLGView rows for a list of MFPTLG entries, logs list sizes and stripes rows with
 * even and odd selectors. The list can be swapped through updateMaterialList, and getCount,
 * getItem and getView then read from the new list.
 */
package com.jaltalio.mobile.android.view.adapter.lgrosse;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.lgrosse.MFPTLGView;
import com.jaltalio.mobile.android.view.model.lgrosse.MFPTLG;

import java.util.List;

/** PTLG custom row items
 * @see BaseAdapter
 */
public class MFPTLGListAdapter extends BaseAdapter {

    /** Context */
    private Context context;
    /** PTLG list */
    private List<MFPTLG> materialList;

    /**
     * The size is read for logging, so a null list fails here rather than later in getCount.
     */
    public MFPTLGListAdapter(Context context, List<MFPTLG> ptlgList) {
        this.context = context;
        Log.d("MFPTLGListAdapter","create:"+ptlgList.size());
        this.materialList = ptlgList;
    }

    /**
     * Only replaces the list reference; the caller has to call notifyDataSetChanged so the
     * ListView redraws with the new rows.
     */
    public void updateMaterialList(List<MFPTLG> ptlgList) {
        Log.d("MFPTLGListAdapter","updatePTLGList:"+ptlgList.size());
        this.materialList = ptlgList;
    }

    @Override
    public int getCount() {
        return materialList.size();
    }

    @Override
    public Object getItem(int position) {
        return materialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MFPTLGView t;
        // A recycled row is reused as an MFPTLGView, and populateFrom overwrites every field it
        // shows, so nothing from the previous entry remains visible.
        if (convertView == null)    t = new MFPTLGView(context);
        else                        t = (MFPTLGView)convertView;

        t.populateFrom(context, (MFPTLG)getItem(position));

        // Set row striper
        if (position % 2 == 0)  t.setBackgroundResource(R.drawable.list_selector_even);
        else                    t.setBackgroundResource(R.drawable.list_selector_odd);

        return t;
    }
}
