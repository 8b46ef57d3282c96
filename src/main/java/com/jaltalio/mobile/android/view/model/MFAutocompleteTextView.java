/*
 * Form element that shows a label above an AutoCompleteTextView, which suggests display strings
 * from values while the form stores codes from fieldValues. The two lists are parallel:
 * values.get(i) is the label for fieldValues.get(i). genUI maps the stored code to its label for
 * display and must run before getUIValue. getUIValue maps the typed text back to a code and falls
 * back to the raw text when nothing matches.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;

import java.util.ArrayList;

/** Auto complete text form element
 * @see FormElement
 */
public class MFAutocompleteTextView extends FormElement {

    private boolean numeric = false;
    /**
     * Display strings offered as suggestions; they must line up index for index with fieldValues.
     */
    private ArrayList<String> values;
    /**
     * Stored codes, where fieldValues.get(i) is the code behind values.get(i).
     */
    private ArrayList<FormTypeFieldValue> fieldValues;
    private AutoCompleteTextView textView;

    public MFAutocompleteTextView(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label, ArrayList<FormTypeFieldValue> fieldValues, ArrayList<String> values) {
        super(elementId, mandatory, readOnly, hidden, label);

        this.fieldValues = fieldValues;
        this.values = values;
    }

    public ArrayList<FormTypeFieldValue> getFieldValues() {
        return fieldValues;
    }

    public void setFieldValues(ArrayList<FormTypeFieldValue> fieldValues) {
        this.fieldValues = fieldValues;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    /**
     * textView is created in genUI, so calling this before genUI fails on a null textView.
     */
    @Override
    public String getUIValue() {
        Log.e("MFAutocompleteTextView-getUIValue", "value: " + textView.getText().toString());
        String uiVal = textView.getText().toString();
        // Matching ignores case and goes through indexOf, so with duplicate labels the first one's
        // code wins. For example, values [Open, Closed] with codes [O, C] turn typed "closed" into
        // "C", while typed "Pending" is returned as is.
        for(String v: values) {
            if (v.toUpperCase().equals(uiVal.toUpperCase())) {
                return fieldValues.get(values.indexOf(v)).getFieldValue();
            }
        }

        return uiVal;
    }

    @Override
    public View genUI(Context ctx) {
        // Label layout
        LinearLayout elementUI = new LinearLayout(ctx);
        elementUI.setOrientation(LinearLayout.VERTICAL);

        TextView labelView = new TextView(ctx);
        RelativeLayout.LayoutParams labelViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        labelView.setLayoutParams(labelViewParams);
        labelView.setId(getElementId());
        labelView.setText(label);
        labelView.setTextAppearance(ctx,R.style.formElementLabel);

        // Text field
        textView = new AutoCompleteTextView(ctx);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        textView.setLayoutParams(textViewParams);
        textView.setId(getElementId());
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, values);
        textView.setAdapter(dataAdapter);
        // Digit-only input depends on the form type field's data type, compared case-insensitively
        // with "INTEGER".
        if (getFormTypeField().getDataType().toUpperCase().equals("INTEGER")) {
            textView.setKeyListener(DigitsKeyListener.getInstance());
        }

        // Maps the stored code back to its label. The loop does not stop at a match, so if several
        // entries carry the value, the last one's label is shown.
        boolean found = false;
        for(FormTypeFieldValue ftfv: fieldValues) {
            if(ftfv.getFieldValue().equals(getValue())) {
                found = true;
                textView.setText(values.get(fieldValues.indexOf(ftfv)));
            }
        }
        // An unknown code, or free text entered earlier, is displayed unchanged.
        if(!found) textView.setText(getValue());

        if (readOnly) {
            // Removing the key listener blocks typing while the current text stays visible.
            textView.setKeyListener(null);
        }

        // Add to layout
        elementUI.addView(labelView);
        elementUI.addView(textView);

        // Hide?
        if (hidden) elementUI.setVisibility(View.GONE);
        // A hidden element still builds its views so getUIValue keeps working; GONE only removes
        // it from the layout.
        return elementUI;
    }
}
