package com.jaltalio.mobile.android.view.callback;

import com.jaltalio.mobile.android.model.MwTimeSheetCalendarDay;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;

/** Generic callback class
 * Register your listener's callback to this class
 */
public class Callback {

    /** Default callback */
    public void callbackCall(int param) {}

    /**
     * Empty defaults, so a subclass overrides only the hooks it needs.
     */
    public void mwTimeSheetLineSelected(MwTimeSheetLine line){};

    public void mwTimeSheetLineSelected(MwTimeSheetCalendarDay day, MwTimeSheetLine line){};
}
