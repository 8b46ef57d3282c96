package com.jaltalio.mobile.android.nfc.record;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface that represents a parsed record.
 * It's intended to display the content of the parsed record.
 *
 */
public interface ParsedNdefRecord {
    /**
     * Builds the view that shows this record's content inside the given parent.
     */
    View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset);
}
