/*
 * Lists vehicles as a company number with an optional numberplate and filters them by
 * case-insensitive substring match on the full name. Both list fields start as the list passed in;
 * the filter always searches vehicleBaseList and swaps its result into vehicleList. getCount,
 * getItem and getView read only vehicleList, so they follow the current filter.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.MfcVehicle;

import java.util.ArrayList;
import java.util.List;

public class VehicleListAdapter extends ArrayAdapter<MfcVehicle> {

    private Context ctx;
    
    /**
     * Currently visible entries; replaced by each filter result.
     */
    private List<MfcVehicle> vehicleList;

    /**
     * Unfiltered source that every filter pass searches.
     */
    private List<MfcVehicle> vehicleBaseList;

    private MfcVehicleFilter vehicleFilter;
    
    public VehicleListAdapter(Context ctx, int layoutId, ArrayList<MfcVehicle> vehicleList)
    {
    	 super(ctx, layoutId, vehicleList);
         this.ctx = ctx;
         this.vehicleBaseList = vehicleList;
         this.vehicleList = vehicleList;
    }

    @Override
    public int getCount()
    {
        return vehicleList.size();
    }

    @Override
    public MfcVehicle getItem(int position)
    {
        return vehicleList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so the same vehicle gets a different id when the filter changes.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	MfcVehicle bean = vehicleList.get(position);
        View row;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call without a parent, so the layout's root layout params
        // are not applied.
        row = inflater.inflate(R.layout.vehicle_view, null);

        TextView tvCompanyNr = (TextView) row.findViewById(R.id.companyNr);
        TextView tvNumberplate = (TextView) row.findViewById(R.id.numberplate);
        tvCompanyNr.setText(bean.getCompanyNr());
        // INVISIBLE keeps the numberplate's space, so rows keep the same layout when a vehicle has
        // no plate.
        if(bean.getNumberplate()!=null && !bean.getNumberplate().equals("")){
        	tvNumberplate.setVisibility(View.VISIBLE);
        	tvNumberplate.setText("("+bean.getNumberplate()+")");
        }else{
        	tvNumberplate.setVisibility(View.INVISIBLE);
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        if (vehicleFilter == null)
            vehicleFilter = new MfcVehicleFilter();

        return vehicleFilter;
    }

    /**
     * Per the Filter contract, performFiltering runs on a worker thread and publishResults runs on
     * the UI thread.
     */
    private class MfcVehicleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // An empty or null constraint restores the full base list.
            if (constraint == null || constraint.length() == 0) {
                results.values = vehicleBaseList;
                results.count = vehicleBaseList.size();
            }
            else {
                List<MfcVehicle> nPlanetList = new ArrayList<MfcVehicle>();

                for (MfcVehicle p : vehicleBaseList) {
                    // Both sides are uppercased, so typing "ab" matches any full name that
                    // contains "AB", "ab" or "Ab".
                    if (p.getFullName().toUpperCase().contains(constraint.toString().toUpperCase()))
                        nPlanetList.add(p);
                }

                results.values = nPlanetList;
                results.count = nPlanetList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the result list, then redraws the list from it.
            vehicleList  = (List<MfcVehicle>) results.values;
            notifyDataSetChanged();
        }
    }

}
