/*
 * Shows work orders as WorkOrderView rows in alternating even and odd backgrounds, and filters
 * them by a case-insensitive substring of description plus reference number. workOrderBaseList
 * holds the full list and workOrderList the visible one. The filter searches the base list and
 * publishes into workOrderList. updateWorkOrderList resets both lists to a new source.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.view.WorkOrderView;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderListAdapter extends BaseAdapter implements Filterable {

    private Context context;

    /**
     * Passed to each new WorkOrderView; recycled views keep the mode they were created with.
     */
    private String displayMode;

    private List<WorkOrder> workOrderList;

    private List<WorkOrder> workOrderBaseList;

    private WorkOrderFilter  workOrderFilter;

    public WorkOrderListAdapter(Context context, List<WorkOrder> workOrderList, String displayMode) {
        this.context = context;
        this.workOrderBaseList = workOrderList;
        this.workOrderList = workOrderList;
        this.displayMode = displayMode;
    }

    /**
     * Replacing both lists drops any active filter; this method does not call
     * notifyDataSetChanged.
     */
    public void updateWorkOrderList(List<WorkOrder> workOrderList) {
        this.workOrderBaseList = workOrderList;
        this.workOrderList = workOrderList;
    }

    @Override
    public int getCount() {
        return this.workOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.workOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WorkOrderView workOrderView;

        // Reuses convertView when given, which assumes every row passed back is a WorkOrderView.
        if (convertView == null) {
            workOrderView = new WorkOrderView(context, this.displayMode);
        } else {
            workOrderView = (WorkOrderView) convertView;
        }
        // Repopulated on every call because a recycled view still shows its previous order.
        workOrderView.populateFrom(context, (WorkOrder) getItem(position));

        // Set on every call, because a recycled view may carry the other parity; positions 0 and 2
        // use the even selector, 1 and 3 the odd one.
        if (position % 2 == 0) {
            workOrderView.setBackgroundResource(R.drawable.list_selector_even);
        } else {
            workOrderView.setBackgroundResource(R.drawable.list_selector_odd);
        }

        return workOrderView;
    }

    @Override
    public Filter getFilter() {

        if (workOrderFilter == null) {
            workOrderFilter = new WorkOrderFilter();
        }

        return workOrderFilter;
    }

    private class WorkOrderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // An empty or null constraint restores the full base list.
            if (constraint == null || constraint.length() == 0) {
                results.values = workOrderBaseList;
                results.count = workOrderBaseList.size();
            }
            else {
                List<WorkOrder> nPlanetList = new ArrayList<WorkOrder>();

                for (WorkOrder p : workOrderBaseList) {
                    // Description and reference number are joined before matching, so a match can
                    // span the join: a description ending in "AB" with reference "12" matches
                    // "B1".
                    if ((p.getDescription()+p.getRefNumber()).toUpperCase().contains(constraint.toString().toUpperCase()))
                        nPlanetList.add(p);
                }

                results.values = nPlanetList;
                results.count = nPlanetList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the result list and redraws; getCount and getView then read the filtered
            // entries.
            workOrderList  = (List<WorkOrder>) results.values;
            notifyDataSetChanged();
        }
    }

}
