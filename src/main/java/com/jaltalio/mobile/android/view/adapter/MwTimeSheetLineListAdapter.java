/*
 * Backs a list of timesheet lines, inflating a fresh row for each position. Each row shows a
 * status icon, the work code, the hours, the worker's name and company number, and the services
 * with their hours. When the sheet is not locked, the delete icon asks for confirmation. It then
 * removes the line's services and the line from the database and broadcasts a passenger update. A
 * long press hands the line to TimesheetActivity.createOrEditLine, so activity must be a
 * TimesheetActivity. updateTimeSheetLineList and setTimeSheetLineList only replace fields and do
 * not notify the list view.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.TimesheetActivity;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.MwTimeSheetLineService;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.util.Typefaces;

import java.util.ArrayList;
import java.util.List;

public class MwTimeSheetLineListAdapter extends BaseAdapter {

    private Activity activity;
    private List<MwTimeSheetLine> timeSheetLineList;
    /**
     * When true, rows are read-only: the delete icon is hidden and no long-press handler is
     * attached.
     */
    private boolean isLocked;

    public MwTimeSheetLineListAdapter(Activity activity, List<MwTimeSheetLine> timeSheetLineList, boolean isLocked) {
        this.activity = activity;
        this.timeSheetLineList = timeSheetLineList;
        this.isLocked = isLocked;
    }

    public void updateTimeSheetLineList(List<MwTimeSheetLine> timeSheetLineList, boolean isLocked) {
        this.timeSheetLineList = timeSheetLineList;
        this.isLocked = isLocked;
    }

    @Override
    public int getCount() {
        return timeSheetLineList.size();
    }

    @Override
    public Object getItem(int position) {
        return timeSheetLineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position, not the line's database id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d("MwTimeSheetLineListAd", "getView : " + position);

        // Get the data item for this position
        final MwTimeSheetLine timeSheetLine = timeSheetLineList.get(position);

        Typeface typeRobReg = Typefaces.get(activity.getApplicationContext(), "fonts/roboto_regular.ttf");

        Typeface typeRobLightItalic = Typefaces.get(activity.getApplicationContext(), "fonts/roboto_lightitalic.ttf");

        LayoutInflater li = activity.getLayoutInflater();
        // convertView is never reused; every call builds a new row, so listeners from another
        // position cannot carry over.
        View v = li.inflate(R.layout.time_sheet_line_view, null);
        // status for worker
        ImageView statusImg = (ImageView)v.findViewById(R.id.passenger_status);
        TextView workCode = (TextView) v.findViewById(R.id.workCode);
        TextView hours = (TextView) v.findViewById(R.id.hours);
        Status curSt = timeSheetLine.getStatus();
        int stRessourceId = 0;
        if (curSt != null) {
            // Looks up a drawable named after the status symbol with "_small" appended;
            // getIdentifier returns 0 when no such drawable exists, which triggers the offline
            // fallback below.
            stRessourceId = activity.getApplicationContext().getResources().getIdentifier("drawable/" + curSt.getGraphicalSymbol() + "_small", null, activity.getApplicationContext().getPackageName());
        }
        if (stRessourceId == 0)
            stRessourceId = R.drawable.offline;

        workCode.setTypeface(typeRobReg);
        workCode.setText(timeSheetLine.getMfcFinancialCodeName());
        // Null hours are shown as "0".
        hours.setText((timeSheetLine.getHrd() == null ? String.valueOf(0) : timeSheetLine.getHrd()));

        if (statusImg != null) {
            statusImg.setImageDrawable(activity.getApplicationContext().getResources().getDrawable(stRessourceId));
        }

        // name
        TextView name = (TextView) v.findViewById(R.id.passenger_name);
        name.setTypeface(typeRobReg);
        TextView info = (TextView) v.findViewById(R.id.passenger_info);
        info.setTypeface(typeRobLightItalic);
        // Without a worker, name and info keep whatever text the layout defines.
        if (timeSheetLine.getMfcMobileWorker() != null) {
            name.setText(timeSheetLine.getMfcMobileWorker().getFirstName() + " " + timeSheetLine.getMfcMobileWorker().getLastName());
            info.setText(timeSheetLine.getMfcMobileWorker().getCompanyNr());
        }

        // Services
        TextView mfcServices = (TextView) v.findViewById(R.id.mfcServices);
        mfcServices.setTypeface(typeRobReg);
        ArrayList<String> selected = new ArrayList<String>();
        for(MwTimeSheetLineService serv : timeSheetLine.getTslServiceList())
        {
            selected.add(serv.getService().toString() + " (" + serv.getHrRepStr() + ")");
        }
        // The List's toString is wrapped in brackets, which the substring strips: ["A (2)", "B
        // (0)"] prints as "[A (2), B (0)]" and shows as "A (2), B (0)"; an empty list "[]" shows
        // as "".
        mfcServices.setText(selected.toString().substring(1,selected.toString().length()-1));



        // delete button for the line
        ImageView imageDelLine = (ImageView) v.findViewById(R.id.imageDelLine);

        if (isLocked) {
            // INVISIBLE rather than GONE keeps the icon's space, so locked and unlocked rows line
            // up.
            imageDelLine.setVisibility(View.INVISIBLE);
        } else {
            imageDelLine.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // prepare the confirm alert
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setCancelable(false);
                    alert.setTitle(activity.getResources().getString(R.string.mf_ts_delete_title));


                    // prepare the line element detail
                    String tsDetail = "";

                    // name
                    if (timeSheetLine.getMfcMobileWorker() != null) {
                        tsDetail += timeSheetLine.getMfcMobileWorker().getFirstName() +
                                " " + timeSheetLine.getMfcMobileWorker().getLastName() + "\n";
                    }
                    // work code
                    tsDetail += "Code :" + timeSheetLine.getMfcFinancialCodeName() + "\n";
                    // hours
                    tsDetail += "HR :" + (timeSheetLine.getHrd() == null ? String.valueOf(0) : timeSheetLine.getHrd());

                    // The localized message takes one format argument, the multi-line detail built
                    // above.
                    alert.setMessage(String.format(
                            activity.getResources().getString(R.string.mf_ts_delete_msg),
                            tsDetail));

                    // On confirmation, each service row of the line is deleted by its local id,
                    // then the line itself, and a passenger update is broadcast; the adapter's own
                    // list is not changed here.
                    alert.setPositiveButton(activity.getResources().getString(R.string.mf_ts_delete_validate), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DatabaseHelper dh = DatabaseHelper.getInstance(activity);
                            // delete the service for the ts line
                            for(MwTimeSheetLineService serv : timeSheetLine.getTslServiceList()) {
                                dh.deleteMwTimeSheetLineService(serv.getId());
                            }
                            // delete the ts line
                            dh.deleteMwTimeSheetLine(timeSheetLine.getId());
                            ((MframeApplication)activity.getApplication()).broadcastPassengerUpdate();
                        }
                    });
                    // Cancel only dismisses the dialog; nothing is deleted.
                    alert.setNegativeButton(activity.getResources().getString(R.string.mf_ts_delete_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });

                    alert.show();
                    // end of the delete action
                }
            });

            // long click opens the line for editing
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((TimesheetActivity) activity).createOrEditLine(timeSheetLine);
                    // Returning true consumes the long press, so no regular click fires after it.
                    return true;
                }
            });
        }

        return v;
    }

    public List<MwTimeSheetLine> getTimeSheetLineList() {
        return timeSheetLineList;
    }

    public void setTimeSheetLineList(List<MwTimeSheetLine> timeSheetLineList) {
        this.timeSheetLineList = timeSheetLineList;
    }

}
