/*
 * Lists financial codes by name, with an optional description, and inflates a fresh row through
 * the activity's inflater for each position.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.MfcFinancialCode;

import java.util.ArrayList;
import java.util.List;

public class WorkCodeListAdapter extends ArrayAdapter<MfcFinancialCode> {

    private Activity activity;
    
    private List<MfcFinancialCode> finCodeList;
    
    public WorkCodeListAdapter(Activity activity, int layoutId, ArrayList<MfcFinancialCode> finCodeList)
    {
    	super(activity, layoutId, finCodeList);
    	this.activity = activity;
    	// The same list is also given to the superclass; getCount, getItem and getView read this
    	// field.
    	this.finCodeList = finCodeList;    
    }
    
    @Override
    public int getCount()
    {
        return finCodeList.size();
    }

    @Override
    public MfcFinancialCode getItem(int position)
    {
        return finCodeList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The item id is just the position.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	MfcFinancialCode bean = finCodeList.get(position);
        View row;
        row = activity.getLayoutInflater().inflate(R.layout.fin_code_view, null);

        TextView tvName = (TextView) row.findViewById(R.id.codeName);
        TextView tvDescription = (TextView) row.findViewById(R.id.description);
        tvName.setText(bean.getName());
        // A null or empty description is hidden with INVISIBLE, which keeps its space in the row.
        if(bean.getDescription()!=null && !bean.getDescription().equals("")){
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(bean.getDescription());
        }else{
            tvDescription.setVisibility(View.INVISIBLE);
        }
        return row;
    }

}
