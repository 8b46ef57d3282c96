/*
 * Inflates the material list-row layout for one BMMaterial. It shows the description plus the
 * quantity, used and forecast values behind localized labels, and keeps the shown material for
 * getMaterial.
 */
package com.jaltalio.mobile.android.view.bemaintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMMaterial;

public class BMMaterialView extends LinearLayout {

    private BMMaterial material;

    /**
     * Inflation happens once per view, and populateFrom may be called repeatedly to fill the same
     * row again.
     */
    public BMMaterialView(Context context) {
        super(context);

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.bemaintenance_regie_s2_matlistitem, this);
    }

    public void populateFrom(Context context, BMMaterial m) {
        material = m;
        TextView titleView = (TextView)findViewById(R.id.title);
        titleView.setText(m.getDescription());
        TextView quantityView = (TextView)findViewById(R.id.quantity);
        // Label and value are joined with no separator, so any spacing between them has to come
        // from the string resource itself.
        quantityView.setText(getResources().getString(R.string.wo_bem_regie_s4_add_qty) + m.getQuantity());
        TextView usedView = (TextView)findViewById(R.id.used);
        usedView.setText(getResources().getString(R.string.wo_bem_regie_s4_add_used) + m.getUsed());
        TextView forecastView = (TextView)findViewById(R.id.forecast);
        forecastView.setText(getResources().getString(R.string.wo_bem_regie_s4_add_forecast) + m.getForecast());
    }

    public BMMaterial getMaterial() {
        return material;
    }

    public void setMaterial(BMMaterial material) {
        this.material = material;
    }
}
