/*
 * Inflates a row for one FormSection that shows its name and a status icon: a check when the
 * section is filled, a cross when it is not, or no visible icon when read-only.
 */
package com.jaltalio.mobile.android.view.bemaintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormSection;

public class FormSectionView extends LinearLayout {

    TextView formName;
    private FormSection formSection;

    public FormSectionView(Context context) {
        super(context);

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.bemaintenance_regie_sections_listitem, this);
    }

    public void populateFrom(Context context, FormSection f, boolean readOnly) {
        formSection = f;
        // The view's id becomes the section's id, so a click handler can tell which section was
        // tapped from the view id alone.
        setId(f.getFormSectionId());
        TextView titleView = (TextView)findViewById(R.id.title);
        titleView.setText(f.getName());
        ImageView statusView = (ImageView)findViewById(R.id.status);
        // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned with rows that
        // do show an icon.
        if(readOnly) {
            statusView.setVisibility(View.INVISIBLE);
        }else {
            // When not read-only, the icon is set again on every populate, so a recycled row does
            // not keep the previous section's check or cross.
            statusView.setImageDrawable( (f.isFilled()) ? context.getResources().getDrawable(R.drawable.check_icon) : context.getResources().getDrawable(R.drawable.cross_icon) );
        }
    }

    public FormSection getFormSection() {
        return formSection;
    }

    public void setFormSection(FormSection formSection) {
        this.formSection = formSection;
    }
}
