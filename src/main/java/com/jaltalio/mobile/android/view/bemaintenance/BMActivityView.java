/*
 * Inflates the list-row layout for one BMActivity and fills in its title, date, start time, hours,
 * extra hours and mobility kilometres. It keeps a reference to the shown activity so that code
 * holding the row can read it back through getActivity.
 */
package com.jaltalio.mobile.android.view.bemaintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;

public class BMActivityView extends LinearLayout {

    private BMActivity activity;

    /**
     * The layout is inflated once into this LinearLayout. populateFrom only looks up and updates
     * its child TextViews, which lets a recycled row be filled again.
     */
    public BMActivityView(Context context) {
        super(context);

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.bemaintenance_regie_s2_listitem, this);
    }

    /**
     * Stores the activity first. It then writes the name and date as they are, and each of the
     * other four fields behind its localized label.
     */
    public void populateFrom(Context context, BMActivity a) {
        activity = a;
        TextView titleView = (TextView)findViewById(R.id.title);
        titleView.setText(a.getName());
        TextView dateView = (TextView)findViewById(R.id.date);
        dateView.setText(a.getDate());
        TextView startTimeView = (TextView)findViewById(R.id.startTime);
        // Each labelled field is the resource string, one space, then the value: a label L and a
        // value V render as "L V".
        startTimeView.setText(getResources().getString(R.string.wo_bem_regie_s2_add_start) + " " + a.getStartTime());
        TextView hoursView = (TextView)findViewById(R.id.duration);
        hoursView.setText(getResources().getString(R.string.wo_bem_regie_s2_add_hr) + " " + a.getHours());
        TextView extraView = (TextView)findViewById(R.id.extra);
        extraView.setText(getResources().getString(R.string.wo_bem_regie_s2_add_extra) + " " + a.getExtraHours());
        TextView kmView = (TextView)findViewById(R.id.km);
        kmView.setText(getResources().getString(R.string.wo_bem_regie_s2_add_km) + " " + a.getMobilityKm());
    }

    public BMActivity getActivity() {
        return activity;
    }

    public void setActivity(BMActivity activity) {
        this.activity = activity;
    }
}
