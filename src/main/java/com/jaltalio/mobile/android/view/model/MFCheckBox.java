/*
 * Form element that wraps a CheckBox whose value is the string "true" or "false". The constructor
 * and setValue parse the value into selected, and genUI applies selected to a new CheckBox.
 * getUIValue reads the box back, so it needs genUI to have run.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.jaltalio.mobile.android.R;

/** Describes a checkbox UI element
 * @see FormElement
 */
public class MFCheckBox extends FormElement {

    /// The checkbox UI element
    private CheckBox chk;
    /// The checked state
    private boolean selected = false;

    public MFCheckBox(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label) {
        super(elementId, mandatory, readOnly, hidden, label);

        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // gives false.
        selected = Boolean.valueOf(value);
    }

    @Override
    public String getUIValue() {
        return String.valueOf(chk.isChecked());
    }

    @Override
    public View genUI(Context ctx) {
        // The checkbox
        chk = new CheckBox(ctx);
        chk.setButtonDrawable(R.drawable.checkbox);
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adds 10 dp of left padding, converted to pixels and rounded: density 2.0 gives
        // (int)(20.5) = 20 pixels.
        chk.setPadding(chk.getPaddingLeft() + (int)(10.0f * scale + 0.5f),chk.getPaddingTop(),chk.getPaddingRight(),chk.getPaddingBottom());
        chk.setChecked(selected);
        chk.setId(getElementId());
        chk.setText(getLabel());


        // A read-only box stays visible and shows its state but ignores taps.
        if (readOnly) {
            // Disable checkbox
            chk.setClickable(false);
        }

        // Hide this element ?
        if (hidden) chk.setVisibility(View.GONE);

        return chk;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setValue(String value) {
        // Keeps selected in step with value. genUI reads selected, so a value set after genUI does
        // not change an existing box.
        this.value = value;
        selected = Boolean.valueOf(value);
    }
}
