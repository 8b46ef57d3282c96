/*
 * Shows and edits one worker's timesheet for a Monday-to-Sunday week, stored in the local
 * database. onCreate reads feature flags and moves cal to the Monday of the remembered week, then
 * refreshList runs fillTimeSheets, which calls setLabels to build seven day buckets (creating
 * missing MwDay rows through getMwDay) and then sorts the week's lines into them with
 * addWorkerLine. Tapping a line or an empty day opens createOrEditLine, which stores the edited
 * line, its MwDay and its input widgets in fields. saveLine, deleteLineData, getTitleView and
 * onActivityResult later read those fields, so they only work after a dialog was built. The
 * prevalidate and validate buttons call lock, which attaches the week's lines to a new
 * MwTimeSheet.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.model.MwDay;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.MwTimeSheet;
import com.jaltalio.mobile.android.model.MwTimeSheetCalendarDay;
import com.jaltalio.mobile.android.model.MwTimeSheetCalendarWeek;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.util.GraphicsUtils;
import com.jaltalio.mobile.android.util.TimeUtils;
import com.jaltalio.mobile.android.util.UIUtils;
import com.jaltalio.mobile.android.view.AddWorkerAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.CustomAutoCompleteView;
import com.jaltalio.mobile.android.view.VehicleAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.VehicleAutoCompleteView;
import com.jaltalio.mobile.android.view.adapter.MwTimeSheetLineServiceListAdapter;
import com.jaltalio.mobile.android.view.adapter.StatusListAdapter;
import com.jaltalio.mobile.android.view.adapter.TimeSheetWeekListAdapter;
import com.jaltalio.mobile.android.view.adapter.VehicleListAdapter;
import com.jaltalio.mobile.android.view.adapter.decorator.SimpleDividerItemDecorator;
import com.jaltalio.mobile.android.view.callback.Callback;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

public class TimesheetWorkerActivity extends MframeBaseActivity {

    private static String TAG = TimesheetWorkerActivity.class.getName();

    /**
     * dayFormatter gives the dd/MM/yyyy text that every DATE_DAY filter uses, and getDayTimesheet
     * uses it to cut a date down to local midnight; dateFormatter and weekFormatter only feed
     * labels and log lines.
     */
    private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy");
    private final static SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy");
    private final static SimpleDateFormat weekFormatter = new SimpleDateFormat("ww");

    private TextView firstDayOfWeek;

    /**
     * Holds the seven day buckets in Monday-to-Sunday order; refreshList rebuilds it, the
     * RecyclerView adapter shows it, and fillTotalData and lock both walk it.
     */
    private ArrayList<MwTimeSheetCalendarDay> weekDays;
    private RecyclerView weekListView;
    private TimeSheetWeekListAdapter weekListAdapter;

    private TextView totalField;
    private ImageView prevWeek;
    private ImageView nextWeek;
    private ImageView exitLockedMode;

    private ImageView selectWorker;

    private AlertDialog checkinAlert;

    private RelativeLayout prevalidate;
    private RelativeLayout validate;
    private RelativeLayout totalLayout;
    private RelativeLayout locked;

    private TextView workerName;
    private TextView currentWeek;
    private TextView companyNr;

    /**
     * Apart from multiActivityMode and canApplyToAll, which refreshList sets, these flags are
     * fixed in onCreate from app features: teamEncoding and prevalActive stay true unless the
     * feature is "N", the rest become true only on "Y".
     */
    private boolean multiActivityMode = false;
    private boolean canValidate = false;
    private boolean prevalActive = true;
    private boolean canApplyToAll = false;
    private boolean tagLockedMode = false;
    private boolean teamEncoding = true;
    private boolean mustSelectActivity = false;

    /**
     * These three feature flags pick between decimal and h:mm hour entry and decide whether the
     * flex and journey-hour rows appear in the edit dialog; saveLine reads them again, so they
     * must not change while a dialog is open.
     */
    private boolean isHrTimeFormat = false;
    private boolean isFlexActive = false;
    private boolean isJourneyHrActive = false;

    /**
     * State of the line being edited: the line callback sets currentDay before opening a dialog,
     * createOrEditLine sets line and mwDay, and the save, delete, title and result handlers all
     * read these three fields.
     */
    private MwDay mwDay;
    private MwTimeSheetCalendarDay currentDay;
    private MwTimeSheetLine line;

    private MwTimeSheetLineServiceListAdapter servicesAdapter;

    /**
     * Always points at the Monday of the displayed week; onCreate snaps it there and prevWeek and
     * nextWeek move it by whole weeks only, so it stays on a Monday.
     */
    private Calendar cal;

    // Mobility fields
    private EditText vehicle;
    private EditText vehicleRef;
    private EditText vehicleKm;
    private EditText privateKm;
    private EditText fJourney;
    private EditText bJourney;
    /**
     * Vehicle chosen in the edit dialog; 0 means no vehicle, and any positive value locks the
     * mobility checkbox off.
     */
    private int vehicleId;
    private CheckBox mobIndChk;
    private CheckBox mealChk;
    private Spinner zone;
    private CheckBox pauseChk;
    private AlertDialog editLineDialog;

    private EditText finCode;
    private EditText address;
    private EditText hours;
    private EditText hoursTimeFormat;
    private EditText flexPlus;
    private EditText flexMinus;
    private EditText comment;
    private Spinner trfType;
    private LinearLayout flexHrLayout;
    private ListView codeList;

    /**
     * Set in createOrEditLine from the timesheet_editline_vehicle feature; saveLine writes the
     * vehicle, mobility, zone and meal values only when it is true, because only then were those
     * widgets filled.
     */
    private boolean editMobilityFields;
    /**
     * Activity services loaded once by refreshList; createOrEditLine reads its size, so it depends
     * on refreshList having run for a chosen worker first.
     */
    private ArrayList<MfcService> activities;
    /**
     * Shallow working copy of the edited line's activity sub-lines; onActivityResult adds and
     * removes entries here and then hands the list back to the line and the list adapter.
     */
    private ArrayList<MwTimeSheetLine> tslActivityList;

    /**
     * One bucket per weekday, rebuilt by setLabels on every refresh; addWorkerLine drops each
     * loaded line into the bucket whose day timestamp equals the line's.
     */
    private MwTimeSheetCalendarDay monTs;
    private MwTimeSheetCalendarDay tueTs;
    private MwTimeSheetCalendarDay wedTs;
    private MwTimeSheetCalendarDay thuTs;
    private MwTimeSheetCalendarDay friTs;
    private MwTimeSheetCalendarDay satTs;
    private MwTimeSheetCalendarDay sunTs;

    /**
     * Worker whose week is shown; null means none chosen, in which case fillTimeSheets falls back
     * to the driver, except in tag-locked mode where refreshList shows the locked overlay instead.
     */
    private MfcMobileWorker currentWorker;

    // Check in dropdown fields
    public CustomAutoCompleteView myAutoComplete;
    public ArrayAdapter<MfcMobileWorker> myAdapter;


    //to store suggestion entered
    public ArrayList<MfcMobileWorker> workers = new ArrayList<>();

    /**
     * Prints totals with up to two decimals and no trailing zeros, in the default locale's
     * separator: 42.5 gives "42.5", 40.0 gives "40" and 7.333 gives "7.33".
     */
    NumberFormat hrFormatter = new DecimalFormat("#0.##");

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.time_sheet_worker);
        activateNFC();

        // cal is only null on a fresh instance; it starts from the date the application remembered
        // from the last week change, or from today when none is stored.
        if (cal == null) {
            cal = Calendar.getInstance();
            if (((MframeApplication) getApplicationContext()).getCurrentTsDate() > 0) {
                cal.setTimeInMillis(((MframeApplication) getApplicationContext()).getCurrentTsDate());
            }
            // With Monday as first day, setting DAY_OF_WEEK to Monday moves to the Monday of the
            // same week: a Thursday goes back three days and a Sunday goes back six, never
            // forward.
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        }

        // canValidate turns on only when the local service table holds a row with this service id.
        ArrayList<MfcService> services = DatabaseHelper.getInstance(this).getMfcServices("where MFC_SERVICE_ID=11142");
        if (services.size() > 0) {
            Log.d(TAG, "I can Validate TimeSheets!!!");
            canValidate = true;
        }

        // getAppFeaturesValue is compared case-insensitively, so "n" and "N" both turn team
        // encoding off.
        if (DatabaseHelper.getInstance(this).getAppFeaturesValue("allow_team_timesheet_encoding").equalsIgnoreCase("N")) {
            teamEncoding = false;
        }
        if (DatabaseHelper.getInstance(this).getAppFeaturesValue("timesheet_tag_locked_mode").equalsIgnoreCase("Y")) {
            tagLockedMode = true;
        }
        if (DatabaseHelper.getInstance(this).getAppFeaturesValue("timesheet_prevalidation_active").equalsIgnoreCase("N")) {
            prevalActive = false;
        }

        if (DatabaseHelper.getInstance(this).getAppFeaturesValue("timesheet_activity_selection_mandatory").equalsIgnoreCase("Y")) {
            mustSelectActivity = true;
        }

        if (DatabaseHelper.getInstance(this).getAppFeaturesValue("timesheet_editline_hr_time_format").equalsIgnoreCase("Y")) {
            isHrTimeFormat = true;
        }
        if (DatabaseHelper.getInstance(this).getAppFeaturesValue("timesheet_editline_flex").equalsIgnoreCase("Y")) {
            isFlexActive = true;
        }
        if (DatabaseHelper.getInstance(this).getAppFeaturesValue("timesheet_editline_journeyhr").equalsIgnoreCase("Y")) {
            isJourneyHrActive = true;
        }

        this.locked = (RelativeLayout) findViewById(R.id.locked);
        this.workerName = (TextView) findViewById(R.id.workerName);

        this.companyNr = (TextView) findViewById(R.id.companyNr);

        this.currentWeek = (TextView) findViewById(R.id.currentWeek);
        this.firstDayOfWeek = (TextView) findViewById(R.id.firstDayOfWeek);

        this.totalField = (TextView) findViewById(R.id.totalField);
        this.totalLayout = (RelativeLayout) findViewById(R.id.totalLayout);

        this.weekDays = new ArrayList<>();
        this.weekListView = (RecyclerView)findViewById(R.id.weekList);
        this.weekListView.setHasFixedSize(true);

        this.weekListView.addItemDecoration(new SimpleDividerItemDecorator(this));

        // A day that is validated, or prevalidated while the user cannot validate, opens its lines
        // read-only; a null line means the day's add area was tapped and starts a new line for
        // that date instead.
        Callback lineCallback = new Callback() {
            @Override
            public void mwTimeSheetLineSelected(MwTimeSheetCalendarDay day, MwTimeSheetLine line) {
                Log.e("TSWeekListAdpt", "line selected:"+line);
                boolean modifiable = true;
                if (day.isValidated(null) || (day.isPreValidated(null) && !canValidate)) {
                    modifiable = false;
                }
                currentDay =day;
                if(line!=null) {
                    createOrEditLine(line, false, modifiable);
                }
                else
                    createNewLine(day.getDateDay());
            }
        };

        // The adapter gets weekDays while it is still empty and receives the flags' current
        // values; refreshList fills the list and notifies it afterwards.
        this.weekListAdapter = new TimeSheetWeekListAdapter(this, this.weekDays, new TimeSheetWeekListAdapter.OnItemClickListener() {
            @Override public void onItemClick(MwTimeSheetCalendarDay day) {
                Log.d("TimesheetCalendar", "onItemClick!");
            }
        }, canValidate, isHrTimeFormat,isFlexActive,lineCallback);
        this.weekListView.setAdapter(weekListAdapter);
        this.weekListView.setLayoutManager(new LinearLayoutManager(this));

        this.prevWeek = (ImageView) findViewById(R.id.prevWeek);
        this.nextWeek = (ImageView) findViewById(R.id.nextWeek);
        this.selectWorker = (ImageView) findViewById(R.id.selectWorker);
        this.exitLockedMode = (ImageView) findViewById(R.id.exit);

        // In tag-locked mode the worker picker is hidden and the exit button clears the worker, so
        // refreshList shows the locked overlay until handleTag finds a badge; without team
        // encoding the worker stays null and the driver's own sheet is shown.
        if (tagLockedMode) {
            this.selectWorker.setVisibility(View.GONE);
            this.exitLockedMode.setVisibility(View.VISIBLE);
            this.exitLockedMode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(1000);
                    exitLockedMode.startAnimation(animation1);
                    currentWorker = null;
                    refreshList();
                }
            });
        } else {
            this.exitLockedMode.setVisibility(View.GONE);
            if (teamEncoding) {
                this.selectWorker.setVisibility(View.VISIBLE);
                this.selectWorker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                        animation1.setDuration(1000);
                        selectWorker.startAnimation(animation1);
                        selectPerson();
                    }
                });
            } else {
                selectWorker.setVisibility(View.GONE);
                currentWorker = null;
            }
        }

        this.prevalidate = (RelativeLayout) findViewById(R.id.prevalidate);
        this.validate = (RelativeLayout) findViewById(R.id.validate);

        // Only visibility is set here; refreshList decides whether each button is active and
        // attaches or removes its click handler.
        if (!prevalActive) {
            this.prevalidate.setVisibility(View.GONE);
        } else {
            this.prevalidate.setVisibility(View.VISIBLE);
        }

        if (!canValidate) {
            this.validate.setVisibility(View.GONE);
        } else {
            this.validate.setVisibility(View.VISIBLE);
        }

        // Each navigation button fades from 30% to full opacity over one second as touch feedback
        // before the week changes.
        this.prevWeek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(1000);
                prevWeek.startAnimation(animation1);
                prevWeek();
            }
        });

        this.nextWeek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(1000);
                nextWeek.startAnimation(animation1);
                nextWeek();
            }
        });

        // Builds the first week view; in tag-locked mode with no worker this only shows the locked
        // overlay.
        refreshList();
    }

    @Override
    protected void handleTag(Tag myTag) {
        // Turns the tag id bytes into hex with two digits per byte: byte 0x0A gives "0a", byte -1
        // gives "ff"; the 0xFF mask stops the sign extension that would otherwise print
        // "ffffffff".
        byte[] id = myTag.getId();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < id.length; i++) {
            String hex = Integer.toHexString(0xFF & id[i]);
            if (hex.length() == 1)
                hexString.append('0');
            hexString.append(hex);
        }

        Log.d(TAG, "Test Contoso: " + hexString.toString());
        //Workaround: this tag id is mapped to a known badge id
        if (hexString.toString().equalsIgnoreCase("B05F9E59")) {
            hexString = new StringBuffer("8092DA7B");
        }
        Log.d(TAG, "TagManager.nfcScanned: " + hexString.toString().toUpperCase());

        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        // Tags are looked up by the upper-case hex string, so the lower-case digits from
        // toHexString must be upper-cased first.
        com.jaltalio.mobile.android.model.Tag tag = dh.getTag(hexString.toString().toUpperCase(), 1);
        Log.d(TAG, "Tag found for STR " + hexString.toString().toUpperCase());
        // Only a tag linked to a positive worker id switches the view; an unknown tag shows a
        // toast with its hex id, while a known tag whose worker row is missing changes nothing and
        // shows nothing.
        if (tag != null && tag.getMfcMobileWorkerId() > 0) {
            Log.d(TAG, "Found worker:" + tag.getMfcMobileWorkerId());
            MfcMobileWorker worker = dh.getMfcMobileWorker(tag.getMfcMobileWorkerId());
            if (worker != null) {
                worker.setBusinessTier(dh.getBusinessTier(worker.getBusinessTierId()));
                this.currentWorker = worker;
                this.refreshList();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.mf_ts_locked_badge_unknown) + ": " + hexString.toString().toUpperCase(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a message that cannot be dismissed by tapping outside; its OK button only closes it.
     */
    private void alert(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Builds a breadcrumb name by walking parent ERP ids upward from the assignment's own code,
     * then puts the location name in front: code "Paint" under parent "Site A" at location "Depot"
     * gives "Depot > Site A > Paint". It returns "notfound" when the assignment id has no row.
     */
    private String getMfcFinancialCodeFullName(int fcAssignmentId) {
        Log.d(TAG, "getMfcFinancialCodeFullName:" + fcAssignmentId);
        String subname = "";
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        FcAssignment fca = dh.getFcAssignmentByMframeId(fcAssignmentId);
        if (fca == null) return "notfound";

        MfcFinancialCode code = dh.getMfcFinancialCode(fca.getMfcFinancialCodeId());
        String parentErpId = fca.getParentErpId();

        if (code != null)
            subname += code.getName();
        // The walk stops when the parent id is null or empty, or when no assignment has that ERP
        // id; only the first matching assignment is followed at each level.
        while (parentErpId != null && !parentErpId.equals("")) {
            ArrayList<FcAssignment> parentFcaList = dh.getFcAssignments(" where ERP_ID='" + parentErpId + "'");
            if (parentFcaList.size() > 0) {
                MfcFinancialCode parentCode = dh.getMfcFinancialCode(parentFcaList.get(0).getMfcFinancialCodeId());
                subname = parentCode.getName() + " > " + subname;
                parentErpId = parentFcaList.get(0).getParentErpId();
            } else {
                parentErpId = null;
            }
        }
        if (subname != null && fca.getLocationId() > 0) {
            Location loc = dh.getLocationById(fca.getLocationId());
            if (loc != null)
                subname = loc.getName() + " > " + subname;
        }
        return subname;
    }

    private void fillTimeSheets() {
        DatabaseHelper dh = DatabaseHelper.getInstance(this);

        TeamMember driver = ((MframeApplication) getApplication()).getDriver();

        // With no worker chosen the driver's worker record is used, so the application's driver
        // must be set before this runs.
        if (this.currentWorker == null) {
            Log.d(TAG, "Worker is null. Current driver is:" + driver.getMfcMobileWorkerId());
            this.currentWorker = dh.getMfcMobileWorker(driver.getMfcMobileWorkerId());

            Log.d(TAG, "Found worker:" + this.currentWorker);
            if (this.currentWorker != null) {
                this.currentWorker.setBusinessTier(dh.getBusinessTier(currentWorker.getBusinessTierId()));
            }
        }
        // setLabels must run before the lines load, because it creates the seven day buckets that
        // addWorkerLine fills.
        this.setLabels();
        if (this.currentWorker != null) {
            String filter = this.genDateFilter();

            Log.d("TimesheetCalendar", "Looking for time sheet/lines for period:" + filter);
            // Lines with validation status 47 are left out; ordering by creation date and then _id
            // keeps the lines of each day in a stable order across refreshes.
            ArrayList<MwTimeSheetLine> mwTimeSheetLines = dh.getMwTimeSheetLines(filter + " and VALIDATION_STATUS_ID != 47 order by CREATION_DATE asc, _id");

            Log.d("TimesheetCalendar", "FOUND TIMESHEET LINES : " + mwTimeSheetLines.size());
            for (MwTimeSheetLine line : mwTimeSheetLines) {
                Log.d("TimesheetCalendar", "Found line " + line.getId() + ", TS_LINE_ID:" + line.getMwTimeSheetLineId()
                        + ", TS_ID:" + line.getMwTimeSheetId() + ", HR:" + line.getHrd()
                        + ", WORKER:" + line.getMfcMobileWorkerId() + ", IS_LOCKED:" + line.isLocked()
                        + ", CREATION_DATE:" + line.getCreationDate() + ", FC_ASSIGNMENT_ID:" + line.getFcAssignmentId()
                        + ", MFC_FINANCIAL_CODE_NAME:" + line.getMfcFinancialCodeName());
                Log.d("TimesheetCalendar", "CREATION_DATE:" + line.getCreationDate());
                // A positive timesheet id means the line was submitted; submitter id 1 and the
                // driver's own id only log, while any other submitter's worker and business tier
                // are loaded so the line can show who submitted it.
                if (line.getMwTimeSheetId() > 0) {
                    //Submitted by the system or by a worker?
                    line.setMwTimeSheet(dh.getMwTimeSheet(" where _id=" + line.getMwTimeSheetId()));
                    if (line.getMwTimeSheet() != null && line.getMwTimeSheet().getSubmittedByMwId() > 0) {
                        if (line.getMwTimeSheet().getSubmittedByMwId() == 1L) {
                            Log.d("TimesheetCalendar", "SYSTEM GENERATED TIMESHEET, VALIDATION_STATUS_ID=" + line.getValidationStatusId());
                        } else if (line.getMwTimeSheet().getSubmittedByMwId() == driver.getMfcMobileWorkerId()) {
                            Log.d("TimesheetCalendar", "MY OWN LOCKED TIMESHEET, VALIDATION_STATUS_ID=" + line.getValidationStatusId());
                        } else {
                            //If not system, look for the driver who submitted it
                            MfcMobileWorker worker = dh.getMfcMobileWorker(line.getMwTimeSheet().getSubmittedByMwId());
                            Log.d("TimesheetCalendar", "TIMESHEET SUBMITTED BY MW_ID:" + line.getMwTimeSheet().getSubmittedByMwId());
                            if (worker != null) {
                                worker.setBusinessTier(dh.getBusinessTier(worker.getBusinessTierId()));
                                line.getMwTimeSheet().setSubmittedByMw(worker);
                                Log.d("TimesheetCalendar", "TIMESHEET SUBMITTED BY " + line.getMwTimeSheet().getSubmittedByMw().getBusinessTier().getFullName() + ", VALIDATION_STATUS_ID=" + line.getValidationStatusId());
                            }
                        }
                    }
                } else {
                    Log.d("TimesheetCalendar", "MY OWN TIMESHEET, VALIDATION_STATUS_ID=" + line.getValidationStatusId());
                }
                // Every loaded line is tied to the worker being shown, and its service, cached
                // status and display code name are filled in before it goes into a bucket.
                line.setMfcMobileWorker(this.currentWorker);
                line.setMfcMobileWorkerId(this.currentWorker.getMfcMobileWorkerId());
                if (line.getMfcServiceId() > 0) {
                    line.setMfcService(dh.getMfcService(line.getMfcServiceId()));
                }
                line.setStatus(((MframeApplication) getApplication()).getStatusByMwStatusId(line.getMwStatusId()));
                // Lines with a financial-code assignment show the full breadcrumb; other lines
                // show their stored code name as is.
                if (line.getFcAssignmentId() > 0) {
                    line.setMfcFinancialCodeDisplayName(this.getMfcFinancialCodeFullName(line.getFcAssignmentId()));
                } else
                    line.setMfcFinancialCodeDisplayName(line.getMfcFinancialCodeName());
                addWorkerLine(line);
            }
        }
    }

    private MwTimeSheetLine getLine(MwTimeSheetCalendarDay day) {
        MwTimeSheet ts = new MwTimeSheet(0, -1, 1L, new Date());
        DatabaseHelper.getInstance(this).insertOrUpdateMwTimeSheet(ts);
        MwTimeSheetLine monLine = new MwTimeSheetLine();
        monLine.setDateDay(day.getDateDay());
        monLine.setMfcMobileWorker(currentWorker);
        monLine.setMfcMobileWorkerId(currentWorker.getMfcMobileWorkerId());
        monLine.setMfcFinancialCodeName("SAMPLECODE");
        monLine.setMwTimeSheetId(ts.getId());
        monLine.setMwStatusId(100444);
        monLine.setHrd(String.valueOf((new Random().nextInt(80)) / 10));
        DatabaseHelper.getInstance(this).insertOrUpdateMwTimeSheetLine(monLine);
        return monLine;
    }

    /**
     * Matches on exact equality of day timestamps, so a line is shown only when its DATE_DAY
     * equals a bucket's local-midnight value; a line matching none of the seven days is dropped
     * without notice.
     */
    public void addWorkerLine(MwTimeSheetLine line) {
        Log.e("MwTimeSheetCalendarWeek", "addLine:TS_LINE_ID:" + line.getMwTimeSheetLineId());
        if (line.getDateDay() == this.monTs.getDateDay()) {
            this.monTs.addLine(line);
        } else if (line.getDateDay() == this.tueTs.getDateDay()) {
            this.tueTs.addLine(line);
        } else if (line.getDateDay() == this.wedTs.getDateDay()) {
            this.wedTs.addLine(line);
        } else if (line.getDateDay() == this.thuTs.getDateDay()) {
            this.thuTs.addLine(line);
        } else if (line.getDateDay() == this.friTs.getDateDay()) {
            this.friTs.addLine(line);
        } else if (line.getDateDay() == this.satTs.getDateDay()) {
            this.satTs.addLine(line);
        } else if (line.getDateDay() == this.sunTs.getDateDay()) {
            this.sunTs.addLine(line);
        }
    }

    /**
     * Changing worker reloads the whole week, buttons and totals for the new person.
     */
    private void switchPerson(MfcMobileWorker worker) {
        this.currentWorker = worker;
        this.refreshList();
    }

    private void refreshList() {
        // In tag-locked mode with no badge read yet, the overlay covers the screen and nothing is
        // loaded.
        if (this.currentWorker == null && this.tagLockedMode) {
            locked.setVisibility(View.VISIBLE);
            return;
        }
        locked.setVisibility(View.GONE);
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        // Services of group type 3 are loaded once and reused on later refreshes;
        // multiActivityMode is true when at least one exists.
        if (this.activities == null) {
            this.activities = dh.getMfcServices("where MFC_GROUP_TYPE_ID=3");
        }
        Log.d(TAG, "Found activities:" + this.activities.size());
        this.multiActivityMode = (this.activities.size() > 0) ? true : false;

        // canApplyToAll is only ever switched on here, never back off, so one "Y" read keeps it on
        // for the life of the activity.
        if (dh.getAppFeaturesValue("timesheet_applytoall").equalsIgnoreCase("Y")) {
            this.canApplyToAll = true;
        }
        Log.d(TAG, "timesheet_applytoall activated:" + this.canApplyToAll);

        this.fillTimeSheets();

        // The day list is refilled in Monday-to-Sunday order after fillTimeSheets has created new
        // bucket objects, because the old entries point at the previous buckets.
        weekDays.clear();
        weekDays.add(monTs);
        weekDays.add(tueTs);
        weekDays.add(wedTs);
        weekDays.add(thuTs);
        weekDays.add(friTs);
        weekDays.add(satTs);
        weekDays.add(sunTs);
        weekListAdapter.setDayList(weekDays);
        weekListAdapter.notifyDataSetChanged();

        // Totals are computed from weekDays, so this has to follow the list rebuild above.
        fillTotalData();

        // Despite its name, this local MwTimeSheetCalendarWeek is not the RecyclerView adapter
        // field; it only groups the seven days so isPreValidable and isValidable can decide the
        // two action buttons.
        MwTimeSheetCalendarWeek weekListAdapter = new MwTimeSheetCalendarWeek();
        weekListAdapter.setMon(this.monTs);
        weekListAdapter.setTue(this.tueTs);
        weekListAdapter.setWed(this.wedTs);
        weekListAdapter.setThu(this.thuTs);
        weekListAdapter.setFri(this.friTs);
        weekListAdapter.setSat(this.satTs);
        weekListAdapter.setSun(this.sunTs);
        Log.d(TAG, "weekListAdapter.isPreValidable():" + weekListAdapter.isPreValidable());
        // Prevalidation is active only for a chosen worker and a week that is prevalidable;
        // otherwise the button is greyed and its handler removed so taps do nothing.
        if (this.currentWorker != null && weekListAdapter.isPreValidable()) {
            this.prevalidate.setBackgroundResource(R.color.mframeblue);
            this.prevalidate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(1000);
                    prevalidate.startAnimation(animation1);
                    lock(false);
                }
            });
        } else {
            this.prevalidate.setBackgroundResource(R.color.inactive);
            this.prevalidate.setOnClickListener(null);
        }

        // Validation also needs canValidate, so users without that service always see the validate
        // button inactive.
        if (this.currentWorker != null && weekListAdapter.isValidable() && canValidate) {
            this.validate.setBackgroundResource(R.color.mframeblue);
            this.validate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(1000);
                    validate.startAnimation(animation1);
                    lock(true);
                }
            });
        } else {
            this.validate.setBackgroundResource(R.color.inactive);
            this.validate.setOnClickListener(null);
        }
    }

    /**
     * Adds up each day's total as computed by MwTimeSheetCalendarWeek.getWorkerDayTotal, which
     * also receives canValidate; five days of 8.5 give 42.5 and a red background, while exactly 40
     * stays blue.
     */
    private void fillTotalData() {
        double total = 0;
        for (MwTimeSheetCalendarDay day : weekDays) {
            Log.d("TAG", "get total for day " + dateFormatter.format(day.getDateDay()));
            double tot = MwTimeSheetCalendarWeek.getWorkerDayTotal((MframeApplication) getApplicationContext(), day, this.canValidate);
            Log.d("TAG", "total for day " + dateFormatter.format(day.getDateDay()) + ":" + tot);
            total += tot;
        }
        Log.d("TAG", "Week total HR:" + total);
        totalField.setText(toTime(total));
        if (total > 40) {
            totalLayout.setBackgroundColor(Color.parseColor("#FF6666"));
        } else {
            totalLayout.setBackgroundResource(R.color.mframeblue);
        }
    }

    /**
     * In h:mm mode TimeUtils.doubleToTime formats the value; otherwise hrFormatter prints it as a
     * plain decimal.
     */
    private String toTime(double hr) {
        if (isHrTimeFormat) {
            return TimeUtils.doubleToTime(hr);
        } else {
            return "" + hrFormatter.format(hr);
        }
    }

    /**
     * Needs a chosen worker and cal on Monday; produces " where MFC_MOBILE_WORKER_ID=<id> AND
     * DATE_DAY in (...)" with seven quoted dd/MM/yyyy dates, Monday to Sunday, and callers append
     * further "and" clauses after it. Adding DAY_OF_YEAR handles month and year rollover.
     */
    private String genDateFilter() {
        //Get monday
        Calendar filterCal = Calendar.getInstance();
        filterCal.setTime(cal.getTime());
        String filter = " where MFC_MOBILE_WORKER_ID=" + this.currentWorker.getMfcMobileWorkerId();
        filter += " AND DATE_DAY in (" + "'" + dayFormatter.format(filterCal.getTime()) + "',";
        filterCal.add(Calendar.DAY_OF_YEAR, 1);
        filter += "'" + dayFormatter.format(filterCal.getTime()) + "',";
        filterCal.add(Calendar.DAY_OF_YEAR, 1);
        filter += "'" + dayFormatter.format(filterCal.getTime()) + "',";
        filterCal.add(Calendar.DAY_OF_YEAR, 1);
        filter += "'" + dayFormatter.format(filterCal.getTime()) + "',";
        filterCal.add(Calendar.DAY_OF_YEAR, 1);
        filter += "'" + dayFormatter.format(filterCal.getTime()) + "',";
        filterCal.add(Calendar.DAY_OF_YEAR, 1);
        filter += "'" + dayFormatter.format(filterCal.getTime()) + "',";
        filterCal.add(Calendar.DAY_OF_YEAR, 1);
        filter += "'" + dayFormatter.format(filterCal.getTime()) + "')";

        return filter;
    }

    private void setLabels() {

        Calendar lblCal = Calendar.getInstance();
        lblCal.setFirstDayOfWeek(Calendar.MONDAY);
        lblCal.setTime(cal.getTime());

        // The company number is shown only when it is non-null and non-empty; with no worker a
        // placeholder name is shown and the number hidden.
        if (this.currentWorker != null) {
            this.workerName.setText(this.currentWorker.getBusinessTier().getFullName());
            if (this.currentWorker.getBusinessTier().getCompanyNr() != null && !this.currentWorker.getBusinessTier().getCompanyNr().equals("")) {
                this.companyNr.setVisibility(View.VISIBLE);
                this.companyNr.setText(this.currentWorker.getBusinessTier().getCompanyNr());
            } else {
                this.companyNr.setVisibility(View.GONE);
            }
        } else {
            this.workerName.setText("-Choose worker first-");
            this.companyNr.setVisibility(View.GONE);
        }
        // The week number comes from weekFormatter's own calendar, so it follows the default
        // locale's week rules rather than lblCal's Monday setting.
        this.currentWeek.setText(getResources().getString(R.string.mf_ts_calendar_week_title) + " " + weekFormatter.format(lblCal.getTime()));
        this.firstDayOfWeek.setText(dateFormatter.format(lblCal.getTime()));

        // Each getDayTimesheet call may insert a missing MwDay row for the worker, so merely
        // showing a week creates day records for all seven dates.
        monTs = getDayTimesheet(lblCal.getTime());
        lblCal.add(Calendar.DAY_OF_WEEK, 1);
        tueTs = getDayTimesheet(lblCal.getTime());
        lblCal.add(Calendar.DAY_OF_WEEK, 1);
        wedTs = getDayTimesheet(lblCal.getTime());
        lblCal.add(Calendar.DAY_OF_WEEK, 1);
        thuTs = getDayTimesheet(lblCal.getTime());
        lblCal.add(Calendar.DAY_OF_WEEK, 1);
        friTs = getDayTimesheet(lblCal.getTime());
        lblCal.add(Calendar.DAY_OF_WEEK, 1);
        satTs = getDayTimesheet(lblCal.getTime());
        lblCal.add(Calendar.DAY_OF_WEEK, 1);
        sunTs = getDayTimesheet(lblCal.getTime());
    }

    /**
     * The new date is saved in the application so that reopening this screen returns to the same
     * week, since onCreate reads it back.
     */
    private void prevWeek() {
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        ((MframeApplication) getApplicationContext()).setCurrentTsDate(cal.getTimeInMillis());
        refreshList();
    }

    private void nextWeek() {
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        ((MframeApplication) getApplicationContext()).setCurrentTsDate(cal.getTimeInMillis());
        refreshList();
    }

    /**
     * Builds a worker picker dialog around an autocomplete field; the cancel button only closes
     * it, and the dialog is kept in checkinAlert so the item handler can hide the keyboard through
     * its focused view and dismiss it.
     */
    private void selectPerson() {
        AlertDialog.Builder checkinAlertBuilder;
        checkinAlertBuilder = new AlertDialog.Builder(this);
        checkinAlertBuilder.setNegativeButton(getResources().getString(R.string.mf_tw_checkin_cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        checkinAlert = checkinAlertBuilder.create();
        checkinAlert.setCancelable(false);
        checkinAlert.setTitle(getResources().getString(R.string.mf_ts_week_selectworker_title));
        checkinAlert.setMessage(getResources().getString(R.string.mf_ts_week_selectworker));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Create the adapter and set it to the AutoCompleteTextView
        this.myAutoComplete = new CustomAutoCompleteView(this);
        this.myAdapter = new ArrayAdapter<>(TimesheetWorkerActivity.this, android.R.layout.simple_dropdown_item_1line, this.workers);
        this.myAutoComplete.addTextChangedListener(new AddWorkerAutoCompleteChangeListener(TimesheetWorkerActivity.this, this.myAutoComplete, this.myAdapter, null));
        this.myAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Log.d("TeamMgrActivity", "WORKER SELECTED : " + arg2);
                // The chosen item is taken from the adapter at the tapped position and becomes the
                // current worker before the dialog closes.
                MfcMobileWorker selected = (MfcMobileWorker) arg0.getAdapter().getItem(arg2);
                TimesheetWorkerActivity.this.switchPerson(selected);
                //Hide the keyboard
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(checkinAlert.getCurrentFocus().getWindowToken(), 0);
                TimesheetWorkerActivity.this.checkinAlert.dismiss();
            }
        });

        this.myAutoComplete.setAdapter(this.myAdapter);
        layout.addView(this.myAutoComplete);

        checkinAlert.setView(layout);

        checkinAlert.show();
    }

    /**
     * When the line has activity sub-lines, hours are typed per activity in the list, so both hour
     * fields are disabled and greyed; with no sub-lines they are enabled again.
     */
    private void checkHoursEditText() {
        if (this.tslActivityList != null && this.tslActivityList.size() > 0) {
            this.hours.setEnabled(false);
            this.hoursTimeFormat.setEnabled(false);
            this.hours.setTextColor(Color.parseColor("#3f3f3f"));
            this.hoursTimeFormat.setTextColor(Color.parseColor("#3f3f3f"));
        } else {
            this.hours.setEnabled(true);
            this.hoursTimeFormat.setEnabled(true);
        }
    }

    /**
     * Needs currentWorker, currentDay and the line field already set, which createOrEditLine does
     * before calling this; a status with no icon id shows the "off" drawable.
     */
    private View getTitleView(final boolean toAdd) {
        View titleView = this.getLayoutInflater().inflate(R.layout.time_sheet_worker_edit_cell_title, null);

        TextView person = (TextView) titleView.findViewById(R.id.personName);

        person.setText(this.currentWorker.getBusinessTier().getFullName());

        TextView date = ((TextView) titleView.findViewById(R.id.date));
        date.setText(dayFormatter.format(new Date(currentDay.getDateDay())));
        //Status
        final ImageView workCode = (ImageView) titleView.findViewById(R.id.workCode);

        int iconId = ((MframeApplication) getApplication()).getStatusIconId(line.getMwStatusId());
        if (iconId > 0) {
            workCode.setImageDrawable(getResources().getDrawable(iconId));
        } else {
            workCode.setImageDrawable(getResources().getDrawable(R.drawable.off));
        }
        //Can open status change
        if (!currentDay.isValidated(null) && !currentDay.isPreValidated(null)) {
            workCode.setOnClickListener(new View.OnClickListener() {                // data capture not validated, should be editable cell
                public void onClick(View v) {
                    chooseWorkCode(line, toAdd);
                }
            });
        }
        return titleView;
    }

    /**
     * Does nothing without a chosen worker; otherwise it opens an editable dialog for a new line
     * on the given date.
     */
    private void createNewLine(long dateDay) {
        if (this.currentWorker == null)
            //No new line for all worker view
            return;
        MwTimeSheetLine tsLine = new MwTimeSheetLine();
        tsLine.setDateDay(dateDay);
        tsLine.setMfcMobileWorkerId(this.currentWorker.getMfcMobileWorkerId());
        TeamMember member = new TeamMember("", this.currentWorker.getBusinessTier().getCompanyNr());
        member.setMfcMobileWorkerId(this.currentWorker.getMfcMobileWorkerId());
        member.setFirstName(this.currentWorker.getBusinessTier().getFirstName());
        member.setLastName(this.currentWorker.getBusinessTier().getLastName());
        tsLine.setMfcMobileWorker(this.currentWorker);
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        ArrayList<MwStatus> statuses = dh.getMwStatuses();
        // Uses the status whose actual and master ids are equal and the master id is 13; if
        // several match the last one wins, and if none match the line has no status.
        for (MwStatus status : statuses) {
            if (status.getActualStatusId() == status.getMasterStatusId() && status.getMasterStatusId() == 13) {
                tsLine.setStatus(((MframeApplication) getApplication()).getStatus(status.getActualStatusId()));
                tsLine.setMwStatusId(status.getMwStatusId());
            }
        }
        // Default hours come from the timesheet_editline_default_hr feature when it is non-empty,
        // otherwise "8".
        if (!dh.getAppFeaturesValue("timesheet_editline_default_hr").equals("")) {
            tsLine.setHrd(dh.getAppFeaturesValue("timesheet_editline_default_hr"));
        } else {
            tsLine.setHrd("8");
        }
        this.createOrEditLine(tsLine, true, true);
    }

    private MwDay getMwDay(MwTimeSheetLine line) {
        return getMwDay(line.getMfcMobileWorkerId(), line.getDateDay());
    }

    /**
     * Returns the worker's day record, creating and saving it when missing; a new record takes
     * vehicle, vehicle ref, mobility flag, meal allowance and zone from the first row returned by
     * ordering that worker's days by DATE_DAY descending.
     */
    private MwDay getMwDay(int mfcMobileWorkerId, long day) {
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        MwDay mwDay = dh.getMwDay("where MFC_MOBILE_WORKER_ID=" + mfcMobileWorkerId + " and DATE_DAY='" + dayFormatter.format(day) + "'");
        Log.d(TAG, "MW_DAY existing? " + mwDay);
        if (mwDay == null) {
            Log.d(TAG, "MW_DAY does not exist. Create one...");
            MwDay existingMwDay = dh.getMwDay("where MFC_MOBILE_WORKER_ID=" + mfcMobileWorkerId + " order by DATE_DAY DESC");
            Log.d(TAG, "Found existingMwDay? " + existingMwDay);
            mwDay = new MwDay(0, 0, mfcMobileWorkerId, new Date(day), 0, "", "", 0, "", "", "Y", 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
            //Default values
            if (existingMwDay != null) {
                Log.d(TAG, "existingMwDay.getDateDay(): " + dayFormatter.format(existingMwDay.getDateDay()));
                Log.d(TAG, "existingMwDay.getMfcVehicleId(): " + existingMwDay.getMfcVehicleId());
                Log.d(TAG, "existingMwDay.getVehicleRef(): " + existingMwDay.getVehicleRef());
                Log.d(TAG, "existingMwDay.getMobilityComp(): " + existingMwDay.getMobilityComp());
                Log.d(TAG, "existingMwDay.getMealAllowance(): " + existingMwDay.getMealAllowance());
                Log.d(TAG, "existingMwDay.getTrfZone(): " + existingMwDay.getTrfZone());
                Log.d(TAG, "existingMwDay.getMobilityZoneId(): " + existingMwDay.getMobilityZoneId());
                mwDay.setMfcVehicleId(existingMwDay.getMfcVehicleId());
                mwDay.setVehicleRef(existingMwDay.getVehicleRef());
                mwDay.setMobilityComp(existingMwDay.getMobilityComp());
                mwDay.setMealAllowance(existingMwDay.getMealAllowance());
                mwDay.setTrfZone(existingMwDay.getTrfZone());
                mwDay.setMobilityZoneId(existingMwDay.getMobilityZoneId());
            }
            dh.insertOrUpdateMwDay(mwDay);
        }

        return mwDay;
    }

    public void createOrEditLine(MwTimeSheetLine aline, final boolean toAdd, boolean modifiable) {
        // The code name is captured before any edit, so the delete button still targets the line
        // as it was when the dialog opened.
        final String mfcFinancialCode = aline.getMfcFinancialCodeName();
        Log.d("TimesheetCalendarAct", "EDIT MwTimeSheetLine:" + aline.getId());
        this.line = aline;
        this.mwDay = getMwDay(aline);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setCustomTitle(getTitleView(toAdd));

        View dialogView = this.getLayoutInflater().inflate(R.layout.time_sheet_worker_edit_line, null);

        DatabaseHelper dh = DatabaseHelper.getInstance(this);

        Log.d("TimesheetCalendarAct", "aline.getMwStatusId():" + aline.getMwStatusId());
        Log.d("TimesheetCalendarAct", "aline.getStatus():" + aline.getStatus());

        LinearLayout workDetails = (LinearLayout) dialogView.findViewById(R.id.workDetails);
        LinearLayout location = (LinearLayout) dialogView.findViewById(R.id.location);

        this.finCode = (EditText) dialogView.findViewById(R.id.fincodeval);
        this.address = (EditText) dialogView.findViewById(R.id.addressval);

        // Lines whose status has master status id 11 hide the work-detail and location sections;
        // saveLine also lets such lines save without a code or activities.
        if (aline.getStatus() != null && aline.getStatus().getMwStatus().getMasterStatusId() == 11) {
            workDetails.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
        } else {
            workDetails.setVisibility(View.VISIBLE);
            location.setVisibility(View.VISIBLE);
        }

        if (aline.getFcAssignmentId() > 0) {
            this.finCode.setText(getMfcFinancialCodeFullName(aline.getFcAssignmentId()));
        } else {
            if (aline.getMfcFinancialCodeName() != null)
                this.finCode.setText(aline.getMfcFinancialCodeDisplayName());
        }

        if (aline.getAddress() != null) {
            this.address.setText(aline.getAddress());
        }

        if (!modifiable) {
            finCode.setEnabled(false);
            finCode.setFocusable(false);
            address.setEnabled(false);
            address.setFocusable(false);
        }

        //Open code selection
        if (modifiable) {
            this.finCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startNewActivityOpen = new Intent(TimesheetWorkerActivity.this, MfcFinancialCodeSelectionActivity.class);
                    startActivityForResult(startNewActivityOpen, 127);
                }
            });
        }

        //Hr
        this.hours = (EditText) dialogView.findViewById(R.id.hours);
        this.hoursTimeFormat = (EditText) dialogView.findViewById(R.id.hoursTimeFormat);
        // In h:mm mode the field is read-only text that opens a 24-hour picker; the picker starts
        // from the line's stored hours, so 7.75 opens at 7 h 45 min, and minutes under 10 are
        // zero-padded, as in "7:05".
        if (isHrTimeFormat) {
            this.hours.setVisibility(View.GONE);
            this.hoursTimeFormat.setVisibility(View.VISIBLE);
            this.hoursTimeFormat.setText(this.line.getHrdTimeFormat());
            this.hoursTimeFormat.setFocusable(false);
            this.hoursTimeFormat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Double hrd = Double.valueOf(line.getHrd());
                    int hours = hrd.intValue();
                    int minutes = Double.valueOf((hrd - hours) * 60).intValue();
                    TimePickerDialog mTimePicker = new TimePickerDialog(TimesheetWorkerActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            hoursTimeFormat.setText(selectedHour + ":" + (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute));
                        }
                    }, hours, minutes, true);
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });
        } else {
            // Decimal mode shows the raw hours string, selects it all on focus and puts the cursor
            // at its end.
            this.hours.setVisibility(View.VISIBLE);
            this.hoursTimeFormat.setVisibility(View.GONE);
            this.hours.setSelectAllOnFocus(true);
            this.hours.setImeOptions(EditorInfo.IME_ACTION_DONE);
            this.hours.setText(line.getHrd() == null ? "" : line.getHrd());
            this.hours.setSelection(this.hours.getText().length());
        }

        // Flex
        this.flexHrLayout = (LinearLayout) dialogView.findViewById(R.id.flexHrLayout);
        // Flex is edited through time pickers; choosing a plus value resets minus to "0:00" and
        // the reverse, so after any pick at most one of them is non-zero.
        if (isFlexActive) {
            this.flexHrLayout.setVisibility(View.VISIBLE);
            flexPlus = (EditText) dialogView.findViewById(R.id.flexPlus);
            flexPlus.setText(TimeUtils.doubleToTime(Double.valueOf(mwDay.getFlexPlus())));
            flexPlus.setFocusable(false);
            flexPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hours = Double.valueOf(mwDay.getFlexPlus()).intValue();
                    int minutes = Double.valueOf((mwDay.getFlexPlus() - hours) * 60).intValue();
                    TimePickerDialog mTimePicker = new TimePickerDialog(TimesheetWorkerActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            flexPlus.setText(selectedHour + ":" + (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute));
                            flexMinus.setText("0:00");
                        }
                    }, hours, minutes, true);
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });

            flexMinus = (EditText) dialogView.findViewById(R.id.flexMinus);
            flexMinus.setText(TimeUtils.doubleToTime(Double.valueOf(mwDay.getFlexMinus())));
            flexMinus.setFocusable(false);
            flexMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hours = Double.valueOf(mwDay.getFlexMinus()).intValue();
                    int minutes = Double.valueOf((mwDay.getFlexMinus() - hours) * 60).intValue();
                    TimePickerDialog mTimePicker = new TimePickerDialog(TimesheetWorkerActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            flexMinus.setText(selectedHour + ":" + (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute));
                            flexPlus.setText("0:00");
                        }
                    }, hours, minutes, true);
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });

        } else {
            this.flexHrLayout.setVisibility(View.GONE);
        }

        //Comment
        final TextView commentLbl = (TextView) dialogView.findViewById(R.id.commentLbl);
        this.comment = (EditText) dialogView.findViewById(R.id.comment);

        this.comment.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.comment.setText(line.getMwComment() == null ? "" : line.getMwComment());
        this.comment.setSelection(this.comment.getText().length());

        if (!modifiable) {
            hoursTimeFormat.setEnabled(false);
            hoursTimeFormat.setFocusable(false);
            this.hours.setEnabled(false);
            this.hours.setFocusable(false);
            this.comment.setEnabled(false);
            this.comment.setFocusable(false);
        }

        // For a line submitted under id 1, which fillTimeSheets logs as system generated, this
        // feature marks the comment label in red as mandatory; only the label changes here.
        if (modifiable && line.getMwTimeSheet() != null && line.getMwTimeSheet().getSubmittedByMwId() == 1L && dh.getAppFeaturesValue("timesheet_force_comment_on_hr_change_upwards").equalsIgnoreCase("Y")) {
            commentLbl.setTextColor(Color.RED);
            commentLbl.setText(getResources().getString(R.string.mf_ts_editcell_comment_mandatory));
        }

        /// Activities
        final LinearLayout activityLay = (LinearLayout) dialogView.findViewById(R.id.activity);

        // tslActivityList is a shallow clone of the line's sub-lines, while the list adapter gets
        // the line's own list; onActivityResult later points both at the clone.
        if (activities.size() > 0) {
            activityLay.setVisibility(View.VISIBLE);
            final TextView noActivityTxt = (TextView) dialogView.findViewById(R.id.noActivityTxt);
            this.tslActivityList = (ArrayList<MwTimeSheetLine>) line.getTslActivityList().clone();
            ImageButton editCodes = (ImageButton) dialogView.findViewById(R.id.imageEditMfcServiceList);
            if (!modifiable) {
                editCodes.setVisibility(View.GONE);
            } else {
                editCodes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startNewActivityOpen = new Intent(TimesheetWorkerActivity.this, ActivityTypeSelectionActivity.class);

                        // Joins the chosen service ids for the selection screen: ids 3 and 7 print
                        // as "[3, 7]" and the brackets are cut to give "3, 7"; an empty selection
                        // gives an empty string.
                        ArrayList<Integer> selected = new ArrayList<>();
                        for (MwTimeSheetLine service : tslActivityList) {
                            if (service.getMfcService() != null) {
                                selected.add(service.getMfcService().getMfcServiceId());
                            }
                        }
                        String listString = selected.toString();
                        listString = listString.substring(1, listString.length() - 1);
                        Bundle bun = new Bundle();
                        bun.putString("target", "passenger");
                        bun.putString("currentMfcServiceList", listString);
                        startNewActivityOpen.putExtras(bun);
                        startActivityForResult(startNewActivityOpen, 128);
                    }
                });
            }
            this.codeList = (ListView) dialogView.findViewById(R.id.listact);
            Log.d("TeamMgrActivity", "currentMfcServiceList size:" + tslActivityList.size());
            this.servicesAdapter = new MwTimeSheetLineServiceListAdapter(this, line.getTslActivityList(), modifiable);
            this.codeList.setAdapter(servicesAdapter);
            this.servicesAdapter.notifyDataSetChanged();
            // The list is sized to fit every row at 45 dp each, which also keeps every row a child
            // view that saveLine can read hours from by index.
            UIUtils.setListViewHeightBasedOnItems(this.codeList, GraphicsUtils.dpToPixel(this, 45));
            if (tslActivityList.size() > 0) {
                noActivityTxt.setVisibility(View.GONE);
            } else {
                noActivityTxt.setVisibility(View.VISIBLE);
            }
        } else {
            activityLay.setVisibility(View.GONE);
        }
        // Runs after tslActivityList is set for this line, since that decides whether the hour
        // fields stay editable.
        checkHoursEditText();
        //Mobility fields
        final LinearLayout mobLayout = (LinearLayout) dialogView.findViewById(R.id.mobLayout);
        vehicle = (EditText) dialogView.findViewById(R.id.vehicle);
        vehicle.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mobIndChk = (CheckBox) dialogView.findViewById(R.id.mobIndChk);
        zone = (Spinner) dialogView.findViewById(R.id.zone);
        mealChk = (CheckBox) dialogView.findViewById(R.id.mealChk);
        editMobilityFields = dh.getAppFeaturesValue("timesheet_editline_vehicle").equals("Y") ? true : false;
        //Vehicle edition
        if (editMobilityFields) {
            mobLayout.setVisibility(View.VISIBLE);
            Log.d("TimesheetActivity", "line.getVehicleRef():" + mwDay.getVehicleRef());

            this.vehicle.setText(mwDay.getVehicleRef());
            this.vehicleId = mwDay.getMfcVehicleId();

            if (modifiable) {
                // The vehicle field opens a picker over all vehicles; selecting one copies its
                // name and id into the edit dialog and locks the mobility checkbox off, while the
                // "not applicable" button clears the vehicle and re-enables that checkbox.
                this.vehicle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder vehicleAlertBuilder = new AlertDialog.Builder(TimesheetWorkerActivity.this);
                        vehicleAlertBuilder.setCancelable(false);
                        vehicleAlertBuilder.setTitle(TimesheetWorkerActivity.this.getResources().getString(R.string.mf_ts_editline_veh_title));
                        LinearLayout alertContent = (LinearLayout) TimesheetWorkerActivity.this.getLayoutInflater().inflate(R.layout.edit_vehicle, null);

                        DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetWorkerActivity.this);

                        String whereClause = " ";

                        ArrayList<MfcVehicle> vehicles = dh.getMfcVehicles(whereClause);

                        Log.d(TAG, "vehicles : " + vehicles.size());

                        TextView label = (TextView) alertContent.findViewById(R.id.nameLabel);
                        label.setText(TimesheetWorkerActivity.this.getResources().getString(R.string.mf_ts_editline_veh_msg));

                        final VehicleAutoCompleteView vehicleInput = (VehicleAutoCompleteView) alertContent.findViewById(R.id.vehicleval);
                        vehicleInput.setSingleLine(true);

                        final VehicleListAdapter adapter = new VehicleListAdapter(TimesheetWorkerActivity.this, R.layout.vehicle_view, vehicles);
                        vehicleInput.addTextChangedListener(new VehicleAutoCompleteChangeListener(TimesheetWorkerActivity.this, vehicleInput, adapter, ""));

                        // The current vehicle text is appended while the adapter is null, so no
                        // dropdown opens; a Handler message attaches the real adapter 200 ms
                        // later.
                        vehicleInput.append(vehicle.getText().toString());
                        vehicleInput.setAdapter((VehicleListAdapter) null);
                        vehicleInput.requestFocus();

                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                ((AutoCompleteTextView) msg.obj).setAdapter(adapter);
                            }
                        };

                        Message msg = handler.obtainMessage();
                        msg.obj = vehicleInput;

                        handler.sendMessageDelayed(msg, 200);

                        vehicleAlertBuilder.setView(alertContent);

                        vehicleAlertBuilder.setPositiveButton(TimesheetWorkerActivity.this.getResources().getString(R.string.mf_ts_editline_veh_na),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //Clear the vehicle
                                        vehicleInput.setText("");
                                        vehicle.setText("");
                                        vehicleId = 0;
                                        mobIndChk.setEnabled(true);
                                        mobIndChk.setFocusable(true);
                                    }
                                });

                        vehicleAlertBuilder.setNegativeButton(TimesheetWorkerActivity.this.getResources().getString(R.string.mf_tw_change_workcode_cancel),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Canceled.
                                    }
                                });

                        final AlertDialog vehicleAlert = vehicleAlertBuilder.create();

                        vehicleInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                    long arg3) {
                                MfcVehicle selected = (MfcVehicle) arg0.getAdapter().getItem(arg2);
                                vehicleInput.setText("");
                                vehicleInput.append(selected.getFullName());
                                vehicle.setText(selected.getFullName());
                                vehicleId = selected.getMfcVehicleId();

                                mobIndChk.setChecked(false);
                                mobIndChk.setEnabled(false);
                                mobIndChk.setFocusable(false);
                                vehicleAlert.dismiss();
                            }
                        });

                        //Show the dialog at the top
                        vehicleAlert.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                        vehicleAlert.show();
                        vehicleInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Forces the soft keyboard open so the vehicle search can be typed into
                        // right away.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });
            }

            //mobility indicator
            if (mwDay.getMobilityComp() != null && mwDay.getMobilityComp().equalsIgnoreCase("Y")) {
                mobIndChk.setChecked(true);
            } else {
                mobIndChk.setChecked(false);
            }
            if (this.vehicleId > 0) {
                mobIndChk.setEnabled(false);
                mobIndChk.setFocusable(false);
            }

            if (!modifiable) {
                mobIndChk.setEnabled(false);
                mobIndChk.setFocusable(false);
                vehicle.setEnabled(false);
                vehicle.setFocusable(false);
            }

            // Zones come from a string array resource; the saved zone index selects the spinner
            // entry, and a negative index keeps the default first entry.
            String[] zones = this.getResources().getStringArray(R.array.mf_ts_trf_zones);
            ArrayAdapter<String> zoneAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, zones);
            zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.zone.setAdapter(zoneAdapter);

            Log.d("TimesheetActivity", "line.getTrfZone():" + mwDay.getTrfZone());
            Log.d("TimesheetActivity", "line.getMobilityZoneId():" + mwDay.getMobilityZoneId());
            if (mwDay.getMobilityZoneId() >= 0)
                this.zone.setSelection(mwDay.getMobilityZoneId());

            //Meal allowance
            if (mwDay.getMealAllowance() != null && mwDay.getMealAllowance().equalsIgnoreCase("Y")) {
                mealChk.setChecked(true);
            } else {
                mealChk.setChecked(false);
            }
            if (!modifiable) {
                zone.setEnabled(false);
                zone.setFocusable(false);
                mealChk.setEnabled(false);
                mealChk.setFocusable(false);
            }
        } else {
            mobLayout.setVisibility(View.GONE);
        }
        //Pause
        final LinearLayout pauseLayout = (LinearLayout) dialogView.findViewById(R.id.pauseLayout);
        // pauseChk, vehicleRef, vehicleKm and privateKm are only bound when their features are
        // "Y"; saveLine checks the same features before reading them, and those checks must stay
        // in step.
        if (dh.getAppFeaturesValue("timesheet_editline_pause_taken").equals("Y")) {
            pauseLayout.setVisibility(View.VISIBLE);
            pauseChk = (CheckBox) dialogView.findViewById(R.id.pauseChk);
            if (mwDay.getPauseTaken() != null && mwDay.getPauseTaken().equalsIgnoreCase("Y")) {
                pauseChk.setChecked(true);
            } else {
                pauseChk.setChecked(false);
            }
        } else {
            pauseLayout.setVisibility(View.GONE);
        }
        //Vehicle Ref
        LinearLayout vehicleRefLayout = (LinearLayout) dialogView.findViewById(R.id.vehicleRefLayout);
        if (dh.getAppFeaturesValue("timesheet_editline_vehicle_ref").equals("Y")) {
            vehicleRefLayout.setVisibility(View.VISIBLE);
            this.vehicleRef = (EditText) dialogView.findViewById(R.id.vehicleRef);
            this.vehicleRef.setText(mwDay.getVehicleRef());
        } else {
            vehicleRefLayout.setVisibility(View.GONE);
        }
        //Vehicle KM
        LinearLayout vehicleKmLayout = (LinearLayout) dialogView.findViewById(R.id.vehicleKmLayout);
        if (dh.getAppFeaturesValue("timesheet_editline_vehicle_km").equals("Y")) {
            vehicleKmLayout.setVisibility(View.VISIBLE);
            this.vehicleKm = (EditText) dialogView.findViewById(R.id.vehicleKm);
            this.vehicleKm.setSelectAllOnFocus(true);
            this.vehicleKm.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Kilometre values are shown as the double's text, so zero appears as "0.0".
            this.vehicleKm.setText("" + mwDay.getVehicleKm());
            this.vehicleKm.setSelection(this.vehicleKm.getText().length());
        } else {
            vehicleKmLayout.setVisibility(View.GONE);
        }
        //Own car KM
        LinearLayout privateKmLayout = (LinearLayout) dialogView.findViewById(R.id.privateKmLayout);
        if (dh.getAppFeaturesValue("timesheet_editline_private_km").equals("Y")) {
            privateKmLayout.setVisibility(View.VISIBLE);
            this.privateKm = (EditText) dialogView.findViewById(R.id.privateKm);
            this.privateKm.setSelectAllOnFocus(true);
            this.privateKm.setImeOptions(EditorInfo.IME_ACTION_DONE);
            this.privateKm.setText("" + mwDay.getPrivateKm());
            this.privateKm.setSelection(this.privateKm.getText().length());
        } else {
            privateKmLayout.setVisibility(View.GONE);
        }

        // Journeys hour edition
        LinearLayout journeyHrLayout = (LinearLayout) dialogView.findViewById(R.id.journeyHrLayout);
        // Journey hours work like flex: read-only h:mm text opening a 24-hour picker that starts
        // from the stored value.
        if (isJourneyHrActive) {
            journeyHrLayout.setVisibility(View.VISIBLE);
            fJourney = (EditText) dialogView.findViewById(R.id.fJourney);
            fJourney.setText(TimeUtils.doubleToTime(Double.valueOf(mwDay.getForthJourneyHr())));
            fJourney.setFocusable(false);
            fJourney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Double hrd = Double.valueOf(mwDay.getForthJourneyHr());
                    int hours = hrd.intValue();
                    int minutes = Double.valueOf((hrd - hours) * 60).intValue();
                    TimePickerDialog mTimePicker = new TimePickerDialog(TimesheetWorkerActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            fJourney.setText(selectedHour + ":" + (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute));
                        }
                    }, hours, minutes, true);
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });

            bJourney = (EditText) dialogView.findViewById(R.id.bJourney);
            bJourney.setText(TimeUtils.doubleToTime(Double.valueOf(mwDay.getBackJourneyHr())));
            bJourney.setFocusable(false);
            bJourney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Double hrd = Double.valueOf(mwDay.getBackJourneyHr());
                    int hours = hrd.intValue();
                    int minutes = Double.valueOf((hrd - hours) * 60).intValue();
                    TimePickerDialog mTimePicker = new TimePickerDialog(TimesheetWorkerActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            bJourney.setText(selectedHour + ":" + (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute));
                        }
                    }, hours, minutes, true);
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });
        } else {
            journeyHrLayout.setVisibility(View.GONE);
        }
        //Cancel
        final Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        // Cancel only closes the dialog; nothing is written, and the line and day fields keep
        // pointing at this line until the next dialog replaces them.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlphaAnimation(0.3f, 1.0f).setDuration(1000);
                editLineDialog.dismiss();
            }
        });

        //Delete
        final Button delete = (Button) dialogView.findViewById(R.id.delete);
        if (modifiable) {
            // Deletes the stored rows for the line as it was when the dialog opened, then reloads
            // the week before closing.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlphaAnimation(0.3f, 1.0f).setDuration(1000);
                    deleteLineData(mfcFinancialCode);
                    refreshList();
                    editLineDialog.dismiss();
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }

        //Update
        final Button update = (Button) dialogView.findViewById(R.id.update);
        if (modifiable) {
            // saveLine returns false after showing a validation alert, and the dialog stays open
            // so the user can correct the input.
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlphaAnimation(0.3f, 1.0f).setDuration(1000);

                    if (saveLine(line.getStatus(), finCode.getText().toString(), address.getText().toString(), comment.getText().toString())) {
                        refreshList();
                        editLineDialog.dismiss();
                    }
                }
            });
        } else {
            update.setVisibility(View.GONE);
        }

        //New Line
        final Button newline = (Button) dialogView.findViewById(R.id.newline);
        if (modifiable) {
            // Saves the line, then opens a fresh line on the same date so several lines can be
            // entered for one day in a row.
            newline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlphaAnimation(0.3f, 1.0f).setDuration(1000);
                    if (saveLine(line.getStatus(), finCode.getText().toString(), address.getText().toString(), comment.getText().toString())) {
                        refreshList();
                        editLineDialog.dismiss();
                        createNewLine(line.getDateDay());
                    }
                }
            });
        } else {
            newline.setVisibility(View.GONE);
        }

        alert.setView(dialogView);
        // Kept in a field so the status chooser and the delete confirmation can close this dialog
        // from their own handlers.
        editLineDialog = alert.create();
        editLineDialog.show();
    }

    /**
     * Deletes this worker's unsubmitted rows for the day that share the line's creation date and
     * match either its assignment id or the bound code name; sub-lines saved by saveLine share
     * that creation date, so they go too. The bound name is read from line, while the argument
     * only appears in the log.
     */
    private void deleteLineData(String mfcFinancialCode) {
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        Log.d(TAG, "Delete data for fin code:" + mfcFinancialCode);
        String delStmt = "delete from MW_TIME_SHEET_LINE"
                + " where MFC_MOBILE_WORKER_ID=" + line.getMfcMobileWorkerId()
                + " and DATE_DAY ='" + dayFormatter.format(line.getDateDay()) + "'"
                + " and CREATION_DATE='" + line.getCreationDate() + "'"
                + " and (FC_ASSIGNMENT_ID=" + line.getFcAssignmentId()
                + " or MFC_FINANCIAL_CODE_NAME=?)"
                + " and (MW_TIME_SHEET_ID is null or MW_TIME_SHEET_ID=0);";

        Log.d(TAG, delStmt);
        String[] params = {line.getMfcFinancialCodeName()};
        dh.getWritableDatabase().execSQL(delStmt, params);
    }

    /**
     * Returns false and shows an alert when a code is missing for a status whose master id is not
     * 11, when both hour fields are empty, or when activities are mandatory, none are chosen and
     * the master id is not 11; otherwise it writes the lines and the day and returns true.
     */
    private boolean saveLine(Status status, String finCode, String address, String comment) {
        Log.d("TimesheetActivity", "update Time sheet line");
        Log.d("TimesheetActivity", "Comment is:" + comment);
        // The creation date is set once and then acts as the key deleteLineData uses to find this
        // line's rows again.
        if (line.getCreationDate() == 0) {
            line.setCreationDate(new Date().getTime());
        }
        if (!((status != null && status.getMwStatus().getMasterStatusId() == 11) || !finCode.equals(""))) {
            alert(getResources().getString(R.string.mf_ts_alert_error_title),
                    getResources().getString(R.string.mf_ts_alert_error_nofincode));
            return false;
        } else if ((hours.getText().toString().equals("") && hoursTimeFormat.getText().toString().equals(""))) {
            alert(getResources().getString(R.string.mf_ts_alert_error_title),
                    getResources().getString(R.string.mf_ts_alert_error_nohr));
            return false;
        } else if ((status == null || status.getMwStatus().getMasterStatusId() != 11) && mustSelectActivity && line.getTslActivityList().size() == 0) {
            alert(getResources().getString(R.string.mf_ts_alert_error_title),
                    getResources().getString(R.string.mf_ts_alert_error_noact));
            return false;
        } else {
            DatabaseHelper dh = DatabaseHelper.getInstance(this);

            // For a submitted line, the day's other lockable lines are copied as new unsubmitted
            // rows with fresh ids and a new creation date; for the edited line itself, only its
            // sub-lines that the edited version no longer contains are copied.
            if (this.line.getMwTimeSheetId() > 0) {
                //If modified line is not mine, copy all lines for the date and set modified hr for the touched line

                Log.d("TimesheetActivity", "Modified line is not mine. Check if other lines exist and copy them as well");
                ArrayList<MwTimeSheetLine> lines = currentDay.getMwTimeSheetLinesToLock(true);
                Log.d("TimesheetActivity", "Found lines:" + lines.size());
                for (MwTimeSheetLine exline : lines) {
                    long creationDate = new Date().getTime();
                    Log.d("TimesheetActivity", "Copy line:" + exline.getMwTimeSheetLineId());
                    if (exline.getMwTimeSheetLineId() > 0 && exline.getId() != line.getId()) {
                        exline.setMwTimeSheetLineId(0);
                        exline.setMwTimeSheetId(0);
                        exline.setId(0);
                        exline.setValidationStatusId(0);
                        exline.setCreationDate(creationDate);
                        dh.insertOrUpdateMwTimeSheetLine(exline);
                    } else {
                        //Copy sublines that are not part of the edited line
                        for (MwTimeSheetLine exSubLine : exline.getTslActivityList()) {
                            Log.d("TimesheetActivity", "Check subline:" + exSubLine.getMwTimeSheetLineId());
                            if (!line.containsLine(exSubLine.getId())) {
                                exSubLine.setMwTimeSheetLineId(0);
                                exSubLine.setMwTimeSheetId(0);
                                exSubLine.setId(0);
                                exSubLine.setValidationStatusId(0);
                                exSubLine.setCreationDate(creationDate);
                                dh.insertOrUpdateMwTimeSheetLine(exSubLine);
                            }
                        }
                    }
                }
            } else {
                //Delete current line
                deleteLineData(line.getMfcFinancialCodeName());
            }
            Log.d("TimesheetCalendarAct", "Update line " + line.getId());
            // The line is written with no id, no timesheet link and validation status 0, matching
            // the unsubmitted rows deleteLineData looks for next time.
            line.setMwTimeSheetLineId(0);
            line.setMwTimeSheetId(0);
            line.setId(0);
            line.setValidationStatusId(0);
            // Mobility values are taken from the dialog widgets; the vehicle name is written as
            // vehicle ref, but the vehicle-ref feature below overwrites it from its own field when
            // both are on.
            if (editMobilityFields) {
                mwDay.setVehicleRef(vehicle.getText().toString());
                mwDay.setMfcVehicleId(vehicleId);
                mwDay.setMobilityComp(mobIndChk.isChecked() ? "Y" : "N");
                Log.d("TimesheetCalendarAct", "zone.getSelectedItem().toString():" + zone.getSelectedItem().toString());
                // The zone is stored twice, as its display text and as its spinner position, which
                // createOrEditLine uses to reselect it.
                mwDay.setTrfZone(zone.getSelectedItem().toString());
                mwDay.setMobilityZoneId(zone.getSelectedItemPosition());
                mwDay.setMealAllowance(mealChk.isChecked() ? "Y" : "N");
            }
            if (isJourneyHrActive) {
                mwDay.setForthJourneyHr(TimeUtils.timeToDouble(fJourney.getText().toString()));
                mwDay.setBackJourneyHr(TimeUtils.timeToDouble(bJourney.getText().toString()));
            }
            // Other mobility fields
            if (dh.getAppFeaturesValue("timesheet_editline_pause_taken").equals("Y")) {
                mwDay.setPauseTaken(pauseChk.isChecked() ? "Y" : "N");
            }
            if (dh.getAppFeaturesValue("timesheet_editline_vehicle_ref").equals("Y")) {
                mwDay.setVehicleRef(vehicleRef.getText().toString());
            }
            // Empty kilometre fields leave the stored values unchanged.
            if (dh.getAppFeaturesValue("timesheet_editline_vehicle_km").equals("Y") && !"".equals(vehicleKm.getText().toString())) {
                mwDay.setVehicleKm(Double.valueOf(vehicleKm.getText().toString()));
            }
            if (dh.getAppFeaturesValue("timesheet_editline_private_km").equals("Y") && !"".equals(privateKm.getText().toString())) {
                mwDay.setPrivateKm(Double.valueOf(privateKm.getText().toString()));
            }

            // With activities, each sub-line takes its hours from the hrrep field of the list row
            // at the same index and copies the parent's code, assignment, address, comment, status
            // and creation date; the parent itself is not written in this branch.
            if (line.getTslActivityList().size() > 0 || line.getTslActivityIdList().size() > 0) {
                Log.d("TimesheetCalendarAct", "Create one line per service. Found services:" + line.getTslActivityList().size());
                for (int i = 0; i < line.getTslActivityList().size(); i++) {
                    MwTimeSheetLine srvline = line.getTslActivityList().get(i);
                    if (codeList != null && codeList.getChildAt(i) != null) {
                        EditText value = (EditText) this.codeList.getChildAt(i).findViewById(R.id.hrrep);
                        Log.d("TimesheetActivity", "FOUND VALUE AT INDEX " + i + " : " + value.getText().toString());
                        srvline.setHrd(value.getText().toString());
                    } else {
                        Log.d("TimesheetActivity", "NO VALUE FOUND AT INDEX " + i);
                    }
                    Log.d("TimesheetActivity", "save line.getFcAssignmentId() " + line.getFcAssignmentId());
                    srvline.setMfcFinancialCodeName(finCode);
                    srvline.setFcAssignmentId(this.line.getFcAssignmentId());
                    srvline.setAddress(address);
                    srvline.setMwComment(comment);
                    srvline.setMwStatusId(this.line.getMwStatusId());
                    srvline.setMwTimeSheetLineId(0);
                    srvline.setMwTimeSheetId(0);
                    srvline.setCreationDate(this.line.getCreationDate());
                    srvline.setId(0);
                    dh.insertOrUpdateMwTimeSheetLine(srvline);
                }
            } else {
                line.setMfcFinancialCodeName(finCode);
                this.line.setAddress(address);
                this.line.setMwComment(comment);
                // Without activities the single line is written, with h:mm input turned into a
                // decimal string through TimeUtils.timeToDouble.
                if (isHrTimeFormat) {
                    this.line.setHrd(TimeUtils.timeToDouble(hoursTimeFormat.getText().toString()) + "");
                } else {
                    this.line.setHrd(hours.getText().toString());
                }
                dh.insertOrUpdateMwTimeSheetLine(this.line);
            }
            if (isFlexActive) {
                this.mwDay.setFlexPlus(TimeUtils.timeToDouble(flexPlus.getText().toString()));
                this.mwDay.setFlexMinus(TimeUtils.timeToDouble(flexMinus.getText().toString()));
            }
            Log.d("TimesheetActivity", "Line MW_STATUS_ID " + line.getMwStatusId());
            // The day record is saved on every successful save, even when no mobility or flex
            // field is enabled.
            dh.insertOrUpdateMwDay(this.mwDay);
            return true;
        }
    }

    /**
     * Deep-copies a line and, recursively, its activity sub-lines with a fresh creation date; ids,
     * timesheet link, address and assignment are not copied, so the copy is unsubmitted.
     */
    private MwTimeSheetLine copyLine(MwTimeSheetLine currentLine) {
        MwTimeSheetLine newLine = new MwTimeSheetLine();
        newLine.setDateDay(currentLine.getDateDay());
        newLine.setMfcMobileWorkerId(currentLine.getMfcMobileWorkerId());
        newLine.setMfcMobileWorker(currentLine.getMfcMobileWorker());
        newLine.setMfcFinancialCodeName(currentLine.getMfcFinancialCodeName());
        newLine.setMwStatusId(currentLine.getMwStatusId());
        newLine.setHrd(currentLine.getHrd());
        newLine.setHri(currentLine.getHri());
        newLine.setStartTime(currentLine.getStartTime());
        newLine.setStopTime(currentLine.getStopTime());
        newLine.setMwComment(currentLine.getMwComment());
        newLine.setCreationDate(new Date().getTime());
        if (currentLine.getTslActivityList().size() > 0) {
            for (MwTimeSheetLine srvline : currentLine.getTslActivityList()) {
                newLine.getTslActivityList().add(copyLine(srvline));
            }
        }
        return newLine;
    }

    /**
     * For a line with activities only the sub-line rows are deleted by id; a plain line deletes
     * its own row.
     */
    private void delete(MwTimeSheetLine line) {
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        if (line.getTslActivityList().size() > 0) {
            for (MwTimeSheetLine serv : line.getTslActivityList()) {
                dh.deleteMwTimeSheetLine(serv.getId());
            }
        } else {
            dh.deleteMwTimeSheetLine(line.getId());
        }
    }

    /**
     * Asks for confirmation showing the worker name, code and hours ("0" when hours are null); on
     * confirm it deletes the rows, drops the line from currentDay, closes the edit dialog and
     * reloads the week.
     */
    public void deleteLine(final MwTimeSheetLine line) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.mf_ts_delete_title));

        String tsDetail = line.getMfcMobileWorker().getBusinessTier().getFirstName() + " " + line.getMfcMobileWorker().getBusinessTier().getLastName() +
                "\nCode :" + line.getMfcFinancialCodeName() + "\nHR :" + (line.getHrd() == null ? String.valueOf(0) : line.getHrd());

        alert.setMessage(String.format(getResources().getString(R.string.mf_ts_delete_msg), tsDetail));

        alert.setPositiveButton(getResources().getString(R.string.mf_ts_delete_validate),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        delete(line);
                        currentDay.getMwTimeSheetLines().remove(line);
                        editLineDialog.dismiss();
                        TimesheetWorkerActivity.this.refreshList();
                    }
                });

        alert.setNegativeButton(getResources().getString(R.string.mf_ts_delete_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

        alert.show();
    }

    public void applyToAll(MfcMobileWorker currentWorker, MwTimeSheetCalendarDay fromTs) {
    }

    /**
     * Copies the source day's own lines forward one day index at a time, ending with a refresh
     * once the index passes 4. Target days the user may not change are skipped, and a comment is
     * requested first when the target holds only proposed lines whose hours differ from the
     * source's.
     */
    public void applyDay(MwTimeSheetCalendarWeek tsWeek, MwTimeSheetCalendarDay fromTs, int dayIdx, boolean checkDefaultValueChange) {
        Log.d("TimesheetActivity", "Apply to day " + dayIdx);
        if (dayIdx > 4) {
            refreshList();
            return;
        }
        MwTimeSheetCalendarDay toTs = tsWeek.getDay(dayIdx);
        Log.d("PersonStatusActivity", "Apply data from " +
                dayFormatter.format(new Date(fromTs.getDateDay())) + " to " +
                dayFormatter.format(new Date(toTs.getDateDay())));

        boolean canBeCopied = false;

        // A validator may overwrite any day not yet validated, including prevalidated ones; other
        // users may only overwrite days that are neither validated nor prevalidated.
        if ((this.canValidate && !toTs.isValidated(null)) //Validator can modify a prevalidated day
                || (!this.canValidate && (!toTs.isValidated(null) && !toTs.isPreValidated(null)))) {
            canBeCopied = true;
        }

        if (fromTs.getDateDay() != toTs.getDateDay() && canBeCopied) {
            Log.d("TimesheetActivity", "Origin my own hr :" + MwTimeSheetCalendarWeek.getMyCurrentHr((MframeApplication) getApplicationContext(), fromTs, null));
            Log.d("TimesheetActivity", "Destination proposed hr :" + MwTimeSheetCalendarWeek.getProposedHr((MframeApplication) getApplicationContext(), toTs, null));

            // The hours are compared as doubles with !=, so any difference, however small,
            // triggers the comment prompt.
            if (toTs.getMwTimeSheetLines().size() > 0
                    && toTs.getMyMwTimeSheetLines(null).size() == 0
                    && checkDefaultValueChange
                    && MwTimeSheetCalendarWeek.getMyCurrentHr((MframeApplication) getApplicationContext(), fromTs, null) != MwTimeSheetCalendarWeek.getProposedHr((MframeApplication) getApplicationContext(), toTs, null)) {
                // Destination day has proposed lines only and the hours differ
                Log.d("TimesheetActivity", "Ask for a comment");
                // The chain continues from the dialog's buttons, so this call returns right away
                // and the next day is handled after the user answers.
                commentHrUpdate(tsWeek, fromTs, dayIdx, checkDefaultValueChange);
                return;
            } else {
                Log.d("TimesheetActivity", "No need to ask for a comment");
                copyDayData(tsWeek, fromTs, dayIdx, checkDefaultValueChange, "");
            }
        } else {
            applyDay(tsWeek, fromTs, dayIdx + 1, checkDefaultValueChange);
        }
    }

    /**
     * The message shows the target date and its first line's hours; applyDay calls this only when
     * that day has at least one line. The comment field is replaced with this dialog's own
     * EditText.
     */
    public void commentHrUpdate(final MwTimeSheetCalendarWeek tsWeek, final MwTimeSheetCalendarDay fromTs, final int currentIdx, final boolean checkDefaultValueChange) {
        // Ask for a comment
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.mf_ts_apply_all_title));

        LinearLayout custView = new LinearLayout(this);

        custView.setOrientation(LinearLayout.VERTICAL);
        custView.setPadding(10, 10, 10, 10);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        labelParams.setMargins(10, 10, 10, 10);

        final MwTimeSheetCalendarDay toTs = tsWeek.getDay(currentIdx);

        TextView labelView3 = new TextView(this);
        labelView3.setLayoutParams(labelParams);
        labelView3.setText(getResources().getString(R.string.mf_ts_apply_all_message, dayFormatter.format(new Date(toTs.getDateDay())), toTs.getMwTimeSheetLines().get(0).getHrd()));

        TextView labelView4 = new TextView(this);
        labelView4.setLayoutParams(labelParams);
        labelView4.setText(getResources().getString(R.string.mf_ts_calendar_comment));

        comment = new EditText(this);

        custView.addView(labelView3);
        custView.addView(labelView4);
        custView.addView(comment);

        alert.setView(custView);

        alert.setPositiveButton(getResources().getString(R.string.mf_ts_apply_all_update), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // Ignoring this day skips it and carries on with the next index without copying anything.
        alert.setNegativeButton(getResources().getString(R.string.mf_ts_apply_all_ignore), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                applyDay(tsWeek, fromTs, currentIdx + 1, checkDefaultValueChange);
            }
        });

        final AlertDialog dialog = alert.create();

        dialog.show();

        // The positive button's handler is replaced after show() so an empty comment leaves the
        // dialog open with an alert, instead of the automatic dismiss a DialogInterface listener
        // would trigger.
        Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;

                if (comment.getText().toString().equalsIgnoreCase("")) {
                    alert(getResources().getString(R.string.mf_ts_alert_error_title),
                            getResources().getString(R.string.mf_ts_apply_all_comment_mandatory));

                } else {
                    Log.d("TimesheetActivity", "update Time sheet line");
                    copyDayData(tsWeek, fromTs, currentIdx, checkDefaultValueChange, comment.getText().toString());
                    dialog.dismiss();
                }

            }
        });

    }

    /**
     * Deletes the target day's own lines, then re-dates the source day's own line objects in
     * place, clears their ids and writes them with the given comment, so the same objects are
     * re-dated again for each following day.
     */
    public void copyDayData(MwTimeSheetCalendarWeek tsWeek, MwTimeSheetCalendarDay fromTs, int currentIdx, boolean checkDefaultValueChange, String comment) {

        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        MwTimeSheetCalendarDay toTs = tsWeek.getDay(currentIdx);
        //Delete
        for (MwTimeSheetLine line : toTs.getMyMwTimeSheetLines(null)) {
            delete(line);
        }
        //Copy new data
        for (MwTimeSheetLine line : fromTs.getMyMwTimeSheetLines(null)) {
            line.setDateDay(toTs.getDateDay());
            line.setMwComment(comment);
            line.setId(0);
            dh.insertOrUpdateMwTimeSheetLine(line);
        }

        this.applyDay(tsWeek, fromTs, currentIdx + 1, checkDefaultValueChange);

    }

    /**
     * Offers only statuses linked to a work code, sorted by CustomComparator; with none it shows
     * an alert and stops. The first enabled row starts checked.
     */
    public void chooseWorkCode(final MwTimeSheetLine editedLine, final boolean toAdd) {
        final ListView statusListView = new ListView(this);
        statusListView.setItemsCanFocus(false);
        statusListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        statusListView.setSelector(android.R.color.transparent);

        ArrayList<Status> statusList = new ArrayList<>();

        for (Status status : ((MframeApplication) getApplication()).getStatusList()) {
            if (status.getMwStatus() != null && status.getMwStatus().getMfcWorkCodeId() > 0) {
                Log.d("PersonStatusActivity", "Add new status:" + status.getName() + ",MW_STATUS:" + status.getMwStatus().getMwStatusId() + ", STR_ID:" + status.getMwStatus().getStrId());
                statusList.add(status);
            }
        }
        if (statusList.size() == 0) {
            this.alert(getResources().getString(R.string.mf_ts_alert_error_title),
                    getResources().getString(R.string.mf_ts_alert_error_noworkcode));
            return;
        }

        Collections.sort(statusList, new CustomComparator());

        final StatusListAdapter statusAdapter = new StatusListAdapter(this, statusList, editedLine.getMwStatusId(), true);
        statusListView.setAdapter(statusAdapter);
        int selPosition = 0;
        while (!statusAdapter.isEnabled(selPosition)) {
            selPosition++;
        }
        statusListView.setItemChecked(selPosition, true);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        View separator = new View(this);
        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        separator.setBackgroundColor(Color.parseColor("#33B5E5"));

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        statusListView.setLayoutParams(p);
        content.addView(statusListView);

        alert.setView(content);

        // Build the title bar
        LinearLayout titleView = new LinearLayout(this);
        titleView.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setPadding(0, 0, 0, 10);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(getResources().getString(R.string.status_changeStatus));
        title.setTextColor(Color.WHITE);
        titleView.addView(title);

        alert.setCustomTitle(titleView);

        alert.setPositiveButton(getResources().getString(R.string.status_change), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.d("PersonStatusActivity", "statusListView.getCheckedItemPosition()" + statusListView.getCheckedItemPosition());
                Status selStatus = (Status) statusListView.getItemAtPosition(statusListView.getCheckedItemPosition());
                Log.d("TimesheetActivity", "Chosen status " + selStatus.getStatusId() + ", MW_STATUS:" + selStatus.getMwStatus().getMwStatusId());
                MwTimeSheetLine lineToEdit = editedLine;
                // A submitted line is not changed: a copy with the new status is added to the day
                // and edited instead. An unsubmitted line gets the new status in place.
                if (editedLine.getMwTimeSheetId() > 0) {
                    MwTimeSheetLine newLine = copyLine(editedLine);
                    newLine.setStatus(selStatus);
                    newLine.setMwStatusId(selStatus.getMwStatus().getMwStatusId());
                    TimesheetWorkerActivity.this.currentDay.getMwTimeSheetLines().add(newLine);
                    lineToEdit = newLine;
                } else {
                    editedLine.setStatus(selStatus);
                    editedLine.setMwStatusId(selStatus.getMwStatus().getMwStatusId());
                }

                // A status with master id 11 clears the code and assignment, matching the dialog
                // that hides those fields for such statuses.
                if (selStatus.getMwStatus().getMasterStatusId() == 11) {
                    lineToEdit.setMfcFinancialCodeName(null);
                    lineToEdit.setFcAssignmentId(0);
                }
                // The edit dialog is closed and rebuilt for the edited line so its sections
                // reflect the new status; the rebuilt dialog is always editable.
                if (editLineDialog != null) {
                    editLineDialog.dismiss();
                }
                Log.d("TimesheetActivity", "Line new status " + line.getMwStatusId());
                createOrEditLine(lineToEdit, toAdd, true);
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.status_cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = alert.create();

        dialog.show();
    }

    /**
     * Orders statuses by master status id, highest first, then by actual status level, lowest
     * first; statuses with masters 13 and 11 list all 13s before any 11. Equal levels return -1,
     * never 0.
     */
    public class CustomComparator implements Comparator<Status> {

        @Override
        public int compare(Status s1, Status s2) {

            if (s1.getMwStatus().getMasterStatusId() > s2.getMwStatus().getMasterStatusId()) {
                return -1;
            } else if (s1.getMwStatus().getMasterStatusId() < s2.getMwStatus().getMasterStatusId()) {
                return 1;
            } else {
                if (s1.getMwStatus().getActualStatusLevel() > s2.getMwStatus().getActualStatusLevel()) {
                    return 1;
                } else
                    return -1;
            }
        }
    }

    /**
     * On confirm it creates a timesheet submitted by the driver, attaches every lockable line of
     * each day in weekDays to it, saves the timesheet again with its MwTimeSheetId cleared, and
     * reloads the week; cancelling writes nothing.
     */
    private void lock(boolean validation) {
        AlertDialog.Builder lockAlertBuilder = new AlertDialog.Builder(this);
        lockAlertBuilder.setCancelable(false);
        if (validation)
            lockAlertBuilder.setTitle(getResources().getString(R.string.mf_ts_lock_title));
        else
            lockAlertBuilder.setTitle(getResources().getString(R.string.mf_ts_prelock_title));

        lockAlertBuilder.setMessage(String.format(getResources().getString(R.string.mf_ts_lock_worker_msg)));

        lockAlertBuilder.setPositiveButton(getResources().getString(R.string.mf_ts_lock_validate),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetWorkerActivity.this);
                        TeamMember driver = ((MframeApplication) getApplication()).getDriver();
                        MwTimeSheet ts = new MwTimeSheet(0, -1, driver.getMfcMobileWorkerId(), new Date());
                        dh.insertOrUpdateMwTimeSheet(ts);
                        for (MwTimeSheetCalendarDay day : weekDays) {
                            Log.d("TimesheetActivity", "day.getMwTimeSheetLinesToLock(validation):" + day.getMwTimeSheetLinesToLock(validation).size());
                            for (MwTimeSheetLine line : day.getMwTimeSheetLinesToLock(validation)) {
                                lockLine(dh, ts, line, validation);
                            }
                        }
                        ts.setMwTimeSheetId(0);
                        dh.insertOrUpdateMwTimeSheet(ts);

                        refreshList();
                    }
                });

        lockAlertBuilder.setNegativeButton(getResources().getString(R.string.mf_ts_lock_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled
                    }
                });

        lockAlertBuilder.show();
    }

    /**
     * Sub-lines are locked one by one instead of the parent; a leaf already linked to a timesheet
     * gets its id cleared before being written under the new one, and gets validation status 48
     * for validation or 51 for prevalidation.
     */
    private void lockLine(DatabaseHelper dh, MwTimeSheet ts, MwTimeSheetLine line, boolean validation) {
        Log.d(TAG, "lock line _id=" + line.getId());
        Log.d(TAG, "line.getTslActivityList().size():" + line.getTslActivityList().size());
        Log.d(TAG, "line.isLocked():" + line.isLocked());
        if (line.getTslActivityList().size() > 0) {
            for (MwTimeSheetLine srv : line.getTslActivityList()) {
                lockLine(dh, ts, srv, validation);
            }
        } else {
            if (line.getMwTimeSheetId() > 0) {
                line.setId(0);
            }
            line.setMwTimeSheetId(ts.getId());
            if (validation)
                line.setValidationStatusId(48);
            else
                line.setValidationStatusId(51);
            dh.insertOrUpdateMwTimeSheetLine(line);
        }
    }

    /**
     * Formatting and re-parsing with dd/MM/yyyy cuts the time to local midnight, so 14:37 on a day
     * becomes 00:00 of that day, the value addWorkerLine compares. Without a worker the day gets
     * an unsaved placeholder record; on a parse or database error it logs and returns null.
     */
    private MwTimeSheetCalendarDay getDayTimesheet(Date selectedDay) {

        MwTimeSheetCalendarDay day_timeSheet;
        try {
            MwDay dayData = this.currentWorker != null ? getMwDay(this.currentWorker.getMfcMobileWorkerId(), selectedDay.getTime())
                    : new MwDay(0, 0, 0, new Date(selectedDay.getTime()), 0, "", "", 0, "", "", "Y", 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
            day_timeSheet = new MwTimeSheetCalendarDay(dayFormatter.parse(dayFormatter.format(selectedDay)).getTime(), dayData);
            return day_timeSheet;
        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception", e);
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + resultCode);

        // Result of the code picker: the chosen assignment id goes onto the line, and for a
        // positive id the breadcrumb replaces the returned code name before both it and the
        // address fill the open dialog.
        if (requestCode == 127) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();

                int fcAssignmentId = b.getInt("fcAssignmentId");
                String mfcFinancialCodeName = b.getString("mfcFinancialCodeName");
                if (fcAssignmentId > 0)
                    mfcFinancialCodeName = getMfcFinancialCodeFullName(fcAssignmentId);

                String addressStr = b.getString("address");
                line.setFcAssignmentId(fcAssignmentId);
                finCode.setText(mfcFinancialCodeName);
                address.setText(addressStr);
            }
        } else if (requestCode == 128) {

            Log.d(TAG, "return from work code edition page!:" + resultCode);
            if (resultCode == RESULT_OK) {

                Bundle b = data.getExtras();
                @SuppressWarnings("unused")
                String target = b.getString("target");

                // The ids come back as a list printed like "[3, 7]" and cut to "3, 7" for the SQL
                // IN clause.
                ArrayList<Integer> selected = b.getIntegerArrayList("selected_activities");
                String listString = selected.toString();
                listString = listString.substring(1, listString.length() - 1);
                DatabaseHelper dh = DatabaseHelper.getInstance(this);
                ArrayList<MfcService> mfcServiceList = dh.getMfcServices("where MFC_SERVICE_ID in(" + listString + ")");

                // Remove lines which contain service not in new list
                boolean hasSrvListChanged = false;
                // Sub-lines whose service is missing from the new selection, as judged by
                // MfcService.equals, are removed from the working list.
                Iterator<MwTimeSheetLine> i = tslActivityList.iterator();
                while (i.hasNext()) {
                    MwTimeSheetLine serv = i.next();
                    if (!mfcServiceList.contains(serv.getMfcService())) {
                        hasSrvListChanged = true;
                        i.remove();
                    }
                }

                // Add new services
                for (MfcService s : mfcServiceList) {
                    boolean found = false;
                    for (MwTimeSheetLine lineServ : tslActivityList) {
                        if (lineServ.getMfcService() != null && lineServ.getMfcService().equals(s)) {
                            found = true;
                            break;
                        }
                    }
                    // Each newly chosen service gets a sub-line that copies the parent's day,
                    // worker, code name and status.
                    if (!found) {
                        Log.d(TAG, "ADD SERVICE to line:" + line.getId());
                        hasSrvListChanged = true;
                        MwTimeSheetLine newLine = new MwTimeSheetLine();
                        newLine.setDateDay(line.getDateDay());
                        newLine.setMfcMobileWorkerId(line.getMfcMobileWorkerId());
                        newLine.setMfcMobileWorker(line.getMfcMobileWorker());
                        newLine.setMfcFinancialCodeName(line.getMfcFinancialCodeName());
                        newLine.setMwStatusId(line.getMwStatusId());
                        newLine.setMfcServiceId(s.getMfcServiceId());
                        newLine.setMfcService(s);
                        tslActivityList.add(newLine);
                    }
                }
                // When the set of services changed, the line's hours are split evenly, rounded to
                // one decimal, with the last service taking the remainder: 8 hours over three
                // services gives 2.7, 2.7 and 2.6. A non-numeric decimal entry counts as 0, and 0
                // hours skips the split.
                if (hasSrvListChanged && tslActivityList.size() > 0) {//Split hr on services
                    Double hoursVal;
                    if (isHrTimeFormat) {
                        hoursVal = TimeUtils.timeToDouble(hoursTimeFormat.getText().toString());
                    } else {
                        try {
                            hoursVal = Double.valueOf(hours.getText().toString());
                        } catch (Exception e) {
                            hoursVal = 0.0;
                        }
                    }
                    if (hoursVal > 0) {
                        Log.d(TAG, "HR to split :" + hoursVal.toString());
                        Double unitHr = (double) hoursVal / tslActivityList.size();
                        Double unitRoundHr = (double) Math.round(unitHr * 10) / 10;
                        Double affectedHrs = 0.0;
                        Log.d(TAG, "Round HR value per service :" + unitRoundHr.toString());
                        for (MwTimeSheetLine service : tslActivityList) {
                            // Once another full share would pass the total, or on the last
                            // service, that service gets the rounded remainder and the loop ends.
                            if (hoursVal < affectedHrs + unitRoundHr
                                    || service == tslActivityList.get(tslActivityList.size() - 1)) {
                                Log.d(TAG, "Affected remaining to service :" + ((double) Math.round((hoursVal - affectedHrs) * 10) / 10) + "");
                                service.setHrd(((double) Math.round((hoursVal - affectedHrs) * 10) / 10) + "");
                                break;
                            }
                            service.setHrd(unitRoundHr.toString());
                            Log.d(TAG, "Affected to service :" + unitRoundHr.toString().replaceAll(",", "."));
                            affectedHrs += unitRoundHr;
                            Log.d(TAG, "Total affected :" + affectedHrs.toString().replaceAll(",", "."));
                        }
                    }
                }
                // Hour fields are re-enabled or disabled for the new list, which then replaces
                // both the line's sub-lines and the adapter's data before the list is resized to
                // fit.
                checkHoursEditText();
                line.setTslActivityList(tslActivityList);
                servicesAdapter.setTimeSheetLineServiceList(tslActivityList);

                servicesAdapter.notifyDataSetChanged();
                UIUtils.setListViewHeightBasedOnItems(this.codeList, GraphicsUtils.dpToPixel(this, 45));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
