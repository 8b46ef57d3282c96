/*
 * Supplies FormSectionView rows for a list of form sections. Each row shows the section with its
 * filled or unfilled status icon, and rows alternate between even and odd background selectors.
 */
package com.jaltalio.mobile.android.view.adapter.bemaintenance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.view.bemaintenance.FormSectionView;

import java.util.List;

/** Form Section custom row items
 * @see BaseAdapter
 */
public class FormSectionListAdapter extends BaseAdapter {

    /** Context */
    private Context context;
    /** Form section list */
    private List<FormSection> formSectionList;

    public FormSectionListAdapter(Context context, List<FormSection> formSectionList) {
        this.context = context;
        this.formSectionList = formSectionList;
    }

    @Override
    public int getCount() {
        return formSectionList.size();
    }

    @Override
    public Object getItem(int position) {
        return formSectionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so an id only stays tied to a section while the
        // list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormSectionView t;
        // Recycled rows are cast straight to FormSectionView, so the list this adapter feeds must
        // only hold rows that it created.
        if (convertView == null)    t = new FormSectionView(context);
        else                        t = (FormSectionView)convertView;

        // Passing false for readOnly means the status icon is always set, to a check or a cross
        // depending on whether the section is filled.
        t.populateFrom(context, (FormSection)getItem(position), false);

        // Set row striper
        if (position % 2 == 0)  t.setBackgroundResource(R.drawable.list_selector_even);
        else                    t.setBackgroundResource(R.drawable.list_selector_odd);

        return t;
    }
}
