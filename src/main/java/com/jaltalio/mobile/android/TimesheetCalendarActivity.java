/*
 * Shows one Monday-to-Sunday week of timesheet lines for one financial code, or for all codes,
 * with one row per worker, daily totals, and buttons to pre-validate or validate the week.
 * onCreate builds the views and calls refreshList. refreshList works out the permissions and the
 * current code, then calls fillTimeSheets, which uses setLabels to rebuild the seven day templates
 * and then groups the stored lines into per-worker weeks before the adapter, totals and lock
 * buttons are refreshed. Editing goes through a chain of dialogs (createOrEditCell, then
 * createOrEditLine, chooseWorkCode or deleteLine) that share the fields currentDay, currentWorker,
 * line and editLineDialog. The shown week and the chosen code are also stored on the application
 * object, so they survive when the activity is recreated.
 */
package com.jaltalio.mobile.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.MwTimeSheet;
import com.jaltalio.mobile.android.model.MwTimeSheetCalendarDay;
import com.jaltalio.mobile.android.model.MwTimeSheetCalendarWeek;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.view.AddWorkerAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.CustomAutoCompleteView;
import com.jaltalio.mobile.android.view.WorkCodeAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.adapter.MwTimeSheetCalendarAdapter;
import com.jaltalio.mobile.android.view.adapter.MwTimeSheetLineServiceListAdapter;
import com.jaltalio.mobile.android.view.adapter.StatusListAdapter;
import com.jaltalio.mobile.android.view.adapter.TimeSheetCalendarEditCellAdapter;
import com.jaltalio.mobile.android.view.adapter.WorkCodeListAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimesheetCalendarActivity extends MframeBaseActivity {

	private static String TAG = TimesheetCalendarActivity.class.getName();
	
	/**
	 * One entry per worker for the shown week. It is cleared and rebuilt on every fillTimeSheets
	 * and kept sorted by WorkerComparator. The same list object is handed to weekAdapter.
	 */
	private List<MwTimeSheetCalendarWeek> timeSheetWeekList;
	
	private TextView weekLabel;
	private TextView yearLabel;
	private TextView finCode;
	private TextView fieldName;
	private TextView monLabel;
	private TextView monDateLabel;
	private TextView tueLabel;
	private TextView tueDateLabel;
	private TextView wedLabel;
	private TextView wedDateLabel;
	private TextView thuLabel;
	private TextView thuDateLabel;
	private TextView friLabel;
	private TextView friDateLabel;
	private TextView satLabel;
	private TextView satDateLabel;
	private TextView sunLabel;
	private TextView sunDateLabel;
	
	/**
	 * Empty day templates for the shown week, rebuilt by setLabels on each refresh. Every new
	 * per-worker row is built from these seven, so setLabels must run before any row is created.
	 */
	private MwTimeSheetCalendarDay monTs;
	private MwTimeSheetCalendarDay tueTs;
	private MwTimeSheetCalendarDay wedTs;
	private MwTimeSheetCalendarDay thuTs;
	private MwTimeSheetCalendarDay friTs;
	private MwTimeSheetCalendarDay satTs;
	private MwTimeSheetCalendarDay sunTs;
	/**
	 * Set to true by refreshList when the service row it looks for exists. Validators may edit
	 * pre-validated days and may use the validate button.
	 */
	private boolean canValidate = false;
	/**
	 * Comes from the app feature value timesheet_applytoall. It controls whether the apply-to-all
	 * footer shows in the cell dialog.
	 */
	private boolean canApplyToAll = false;
	/**
	 * True when the code picker's view-all button was used. Cell editing and both lock buttons are
	 * then disabled, and lines of every code are listed.
	 */
	private boolean viewAll = false;
	/**
	 * Recreated by each line or comment dialog. The dialog button handlers read whatever instance
	 * is current when they run.
	 */
	private EditText hours;
	private EditText comment;
	/**
	 * Set by createOrEditCell and read by the dialogs it opens (title, new lines, apply-to-all,
	 * reopening the cell).
	 */
	private MfcMobileWorker currentWorker;
	private MwTimeSheetCalendarDay currentDay;
	/**
	 * The open cell dialog. Child dialogs dismiss it before reopening the cell with fresh content.
	 */
	private AlertDialog editLineDialog;
	public ArrayAdapter<MfcMobileWorker> myAdapter;
	private ImageButton addPerson;
	private ImageButton imagePrevalidate;
	private ImageButton imageValidate;
	private ImageButton nextWeek;
	private ImageButton prevWeek;
	/**
	 * Format of the DATE_DAY column used in genDateFilter. getDayTimesheet also formats and then
	 * parses with it to drop the time of day.
	 */
	private static SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy");
	private static SimpleDateFormat dateDayFormatter = new SimpleDateFormat("dd/MM");
	private static SimpleDateFormat weekDayFormatter = new SimpleDateFormat("EEE", Locale.getDefault());
	/**
	 * Two-digit week-of-year number shown in the week label.
	 */
	private static SimpleDateFormat weekFormatter = new SimpleDateFormat("ww");
	/**
	 * The line being edited. It is replaced by createOrEditCell (single-line case) and by
	 * createOrEditLine, and the click handlers read it only when they fire.
	 */
	private MwTimeSheetLine line;
	private MwTimeSheetLineServiceListAdapter servicesAdapter;
	private MfcFinancialCode mfcFinancialCode;
	private Location location;
	private AlertDialog checkinAlert;
	public CustomAutoCompleteView myAutoComplete;
	public ArrayList<MfcMobileWorker> workers = new ArrayList<MfcMobileWorker>();
	/**
	 * Monday of the displayed week. prevWeek and nextWeek move it by whole weeks.
	 */
	private Calendar cal;
	private MwTimeSheetCalendarAdapter weekAdapter;
	private ListView weekListView;
	private ListView codeList;
	/**
	 * Formats totals with at most two decimals and no trailing zeros: 8.0 prints "8", 7.5 prints
	 * "7.5" and 7.333 prints "7.33".
	 */
	NumberFormat hrFormatter = new DecimalFormat("#0.##");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_sheet_calendar);
		
		// Restores the last week viewed if the application holds a positive time, then snaps to
		// Monday. With Monday as the first day of the week, a Wednesday moves back two days to the
		// Monday of the same week.
		if (cal == null){
			cal = Calendar.getInstance();
			if (((MframeApplication)getApplicationContext()).getCurrentTsDate()>0)
				cal.setTimeInMillis(((MframeApplication)getApplicationContext()).getCurrentTsDate());
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		}
		
		weekListView = (ListView) findViewById(R.id.weekList);
		timeSheetWeekList = new ArrayList<MwTimeSheetCalendarWeek>();
		
		// The adapter starts on an empty list with canValidate still false. refreshList fills the
		// list and passes the real flag.
		weekAdapter = new MwTimeSheetCalendarAdapter(this, timeSheetWeekList, canValidate);
		this.weekListView.setAdapter(weekAdapter);
		
		finCode = (TextView) findViewById(R.id.finCode);
		fieldName = (TextView) findViewById(R.id.fieldName);
		weekLabel = (TextView) findViewById(R.id.week);
		yearLabel = (TextView) findViewById(R.id.year);
		monLabel = (TextView) findViewById(R.id.mon);
		monDateLabel = (TextView) findViewById(R.id.monDate);
		tueLabel = (TextView) findViewById(R.id.tue);
		tueDateLabel = (TextView) findViewById(R.id.tueDate);
		wedLabel = (TextView) findViewById(R.id.wed);
		wedDateLabel = (TextView) findViewById(R.id.wedDate);
		thuLabel = (TextView) findViewById(R.id.thu);
		thuDateLabel = (TextView) findViewById(R.id.thuDate);
		friLabel = (TextView) findViewById(R.id.fri);
		friDateLabel = (TextView) findViewById(R.id.friDate);
		satLabel = (TextView) findViewById(R.id.sat);
		satDateLabel = (TextView) findViewById(R.id.satDate);
		sunLabel = (TextView) findViewById(R.id.sun);
		sunDateLabel = (TextView) findViewById(R.id.sunDate);
		prevWeek = (ImageButton) findViewById(R.id.imagePrev);
		nextWeek = (ImageButton) findViewById(R.id.imageNext);
		addPerson = (ImageButton) findViewById(R.id.imageAddPerson);
		// Adding a worker needs a chosen code, because the new row and its default lines take the
		// code name.
		addPerson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
				animation1.setDuration(1000);
				addPerson.startAnimation(animation1);
				if (mfcFinancialCode==null)
					alert(getResources().getString(R.string.mf_ts_alert_error_title), getResources().getString(R.string.mf_ts_alert_error_nofincode));
				else addPerson();
			}
		});
		imagePrevalidate = (ImageButton) findViewById(R.id.imagePreval);
		imageValidate = (ImageButton) findViewById(R.id.imageValidate);
		
		prevWeek.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
				animation1.setDuration(1000);
				prevWeek.startAnimation(animation1);
				prevWeek();
			}
		});
		nextWeek.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
				animation1.setDuration(1000);
				nextWeek.startAnimation(animation1);
				nextWeek();
			}
		});
		
		// First load. It resolves the code, loads the lines and sets up the lock buttons.
		refreshList();
	}

	/**
	 * Orders rows by the worker's inverted full name. Both workers must have a business tier
	 * loaded, which fillTimeSheets and the picker results are expected to provide.
	 */
	public class WorkerComparator implements Comparator<MwTimeSheetCalendarWeek>{
		@Override
    	public int compare(MwTimeSheetCalendarWeek w1, MwTimeSheetCalendarWeek w2){
			return w1.getWorker().getBusinessTier().getFullNameInv().compareTo(w2.getWorker().getBusinessTier().getFullNameInv());
    	}
	}
	
	/**
	 * Plain message dialog with a single OK button that does nothing except close it.
	 */
	private void alert(String title, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}
	
	/**
	 * setLabels runs first so the day templates match the current week before any row is built.
	 * The list is cleared before the early return, so with no code and no view-all the grid comes
	 * out empty.
	 */
	private void fillTimeSheets(){
		setLabels();
		DatabaseHelper dh = null;
		TeamMember driver = ((MframeApplication)getApplication()).getDriver();
		timeSheetWeekList.clear();
		if (this.mfcFinancialCode == null && !viewAll)
			return;
		dh = DatabaseHelper.getInstance(this);
		Log.d("TimesheetCalendar","Looking for time sheet/lines for period:"+genDateFilter());
		String finCodeFilter = "";
		// Matches the code name without regard to case. The name is quoted through sqlLiteral, so
		// a quote inside a name cannot end the literal.
		if (!viewAll)
			finCodeFilter = " and upper(MFC_FINANCIAL_CODE_NAME)=upper("+sqlLiteral(this.mfcFinancialCode.getName())+")";
		// Lines from the seven dates of the shown week, leaving out validation status 47.
		ArrayList<MwTimeSheetLine> mwTimeSheetLines = dh.getMwTimeSheetLines(genDateFilter()+finCodeFilter+" and VALIDATION_STATUS_ID != 47");
		Log.d("TimesheetCalendar", "FOUND TIMESHEET LINES : " + mwTimeSheetLines.size());
		for (MwTimeSheetLine line: mwTimeSheetLines){
			Log.d("TimesheetCalendar", "Found line "+line.getId()+", TS_LINE_ID:"+line.getMwTimeSheetLineId()+", TS_ID:"+line.getMwTimeSheetId()+", HR:"+line.getHrd()+", WORKER:"+line.getMfcMobileWorkerId()+", IS_LOCKED:"+line.isLocked());
			// A line attached to a timesheet gets that timesheet loaded. Submitter 1 and the
			// driver's own id only log. Any other submitter is loaded with its business tier and
			// attached, so the adapter can show who submitted it.
			if (line.getMwTimeSheetId()>0){
				line.setMwTimeSheet(dh.getMwTimeSheet(" where _id="+line.getMwTimeSheetId()));
				if (line.getMwTimeSheet()!=null && line.getMwTimeSheet().getSubmittedByMwId()>0){
					if (line.getMwTimeSheet().getSubmittedByMwId()==1){
						Log.d("TimesheetCalendar", "SYSTEM GENERATED TIMESHEET, VALIDATION_STATUS_ID="+line.getValidationStatusId());
					}
					else if (line.getMwTimeSheet().getSubmittedByMwId()== driver.getMfcMobileWorkerId()){
						Log.d("TimesheetCalendar", "MY OWN LOCKED TIMESHEET, VALIDATION_STATUS_ID="+line.getValidationStatusId());
					}
					else {
						MfcMobileWorker worker = dh.getMfcMobileWorker(line.getMwTimeSheet().getSubmittedByMwId());
						Log.d("TimesheetCalendar", "TIMESHEET SUBMITTED BY MW_ID:"+line.getMwTimeSheet().getSubmittedByMwId());
						if (worker!=null){
							worker.setBusinessTier(dh.getBusinessTier(worker.getBusinessTierId()));
							line.getMwTimeSheet().setSubmittedByMw(worker);
							Log.d("TimesheetCalendar", "TIMESHEET SUBMITTED BY "+line.getMwTimeSheet().getSubmittedByMw().getBusinessTier().getFullName()+", VALIDATION_STATUS_ID="+line.getValidationStatusId());
						}
					}
				}
			}
			else {
				Log.d("TimesheetCalendar", "MY OWN TIMESHEET, VALIDATION_STATUS_ID="+line.getValidationStatusId());
			}
			// Each line's worker is loaded again with its business tier, and the line is filed
			// under that worker's row, which is created on first sight.
			MfcMobileWorker worker = dh.getMfcMobileWorker(line.getMfcMobileWorkerId());
			worker.setBusinessTier(dh.getBusinessTier(worker.getBusinessTierId()));
			MwTimeSheetCalendarWeek tsWeek = getPersonWeek(worker);
			line.setMfcMobileWorker(worker);
			line.setMfcMobileWorkerId(worker.getMfcMobileWorkerId());
			tsWeek.addLine(line);
		}
	}

	/**
	 * Linear search by worker id, so there is at most one row per worker. A missing row is
	 * created, added and the list re-sorted.
	 */
	private MwTimeSheetCalendarWeek getPersonWeek(MfcMobileWorker worker) {
		for (MwTimeSheetCalendarWeek tsWeek: timeSheetWeekList){
			if (tsWeek.getWorker().getMfcMobileWorkerId()==worker.getMfcMobileWorkerId())
				return tsWeek;
		}
		MwTimeSheetCalendarWeek ts = createPersonTimeSheet(worker);
		return ts;
	}
	
	private MwTimeSheetCalendarWeek createPersonTimeSheet(MfcMobileWorker worker) {
		// The row is built from the current day templates, so it belongs to the week that
		// setLabels last laid out.
		MwTimeSheetCalendarWeek ts = new MwTimeSheetCalendarWeek(monTs, tueTs, wedTs, thuTs, friTs, satTs, sunTs);
		ts.setWorker(worker);
		timeSheetWeekList.add(ts);
		// Re-sorting after each insert keeps the list ordered by name without a separate sort at
		// the end of fillTimeSheets.
		Collections.sort(timeSheetWeekList, new WorkerComparator());
		return ts;
	}
	
	/**
	 * Adds an empty row for a worker picked in addPerson. The row exists only in memory.
	 * refreshList rebuilds rows from stored lines, so the worker stays only once lines are saved
	 * for them.
	 */
	private void addPersonTimeSheet(MfcMobileWorker worker) {
		createPersonTimeSheet(worker);
		this.weekAdapter.setTimeSheetWeekList(timeSheetWeekList);
		this.weekAdapter.notifyDataSetChanged();
	}
	
	private void refreshList(){
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		// The validator right depends only on whether a service row with this id exists locally.
		ArrayList<MfcService> services = dh.getMfcServices("where MFC_SERVICE_ID=11142");
		if (services.size()>0){
			Log.d(TAG, "I can Validate TimeSheets!!!");
			canValidate = true;
		}
		if (dh.getAppFeaturesValue("timesheet_applytoall").equalsIgnoreCase("Y"))
			canApplyToAll = true;
		Log.d(TAG, "timesheet_applytoall activated:"+canApplyToAll);
		this.weekAdapter.setCanValidate(this.canValidate);
		// Without a code and outside view-all, the code comes first from the application. Failing
		// that, it comes from the newest own line, meaning one with no timesheet or with a
		// timesheet submitted by the driver. A code is used only if a row with that name and a
		// non-empty erp_id exists. Location is reset so it matches the new code.
		if (this.mfcFinancialCode==null && !viewAll){
			MfcFinancialCode finCodeFromApp = ((MframeApplication)getApplicationContext()).getCurrentTsMfcFinancialCode();
			if (finCodeFromApp != null)
				this.mfcFinancialCode = finCodeFromApp;
			else {
				ArrayList<MwTimeSheetLine> lines = dh.getMwTimeSheetLines(" where MW_TIME_SHEET_ID is null or MW_TIME_SHEET_ID=0 or MW_TIME_SHEET_ID in (select _id from MW_TIME_SHEET where SUBMITTED_BY_MW_ID="+((MframeApplication)getApplication()).getDriver().getMfcMobileWorkerId()+") order by _id desc limit 1");
				if (lines.size()>0){
					ArrayList<MfcFinancialCode> codes = dh.getDistinctMfcFinancialCodes(" where upper(mfc.name)=upper("+sqlLiteral(lines.get(0).getMfcFinancialCodeName())+") and fca.erp_id is not null and fca.erp_id!=''");
					if (codes.size()>0)
						this.mfcFinancialCode = codes.get(0);
				}
			}
			this.location = null;
		}
		// Loads the location only when the code has a positive location id and none is cached.
		// Choosing a new code clears location so it gets reloaded here.
		if ((this.mfcFinancialCode!=null) && (this.mfcFinancialCode.getLocationId()>0) && (this.location == null)){
			this.location = dh.getLocationById(this.mfcFinancialCode.getLocationId());
		}
		fillTimeSheets();
		this.weekAdapter.setTimeSheetWeekList(timeSheetWeekList);
		this.weekAdapter.notifyDataSetChanged();
        
        // Each day total is summed by date over all rows. The values -1 and -2 are passed to
        // getDayTotal for the totTot and planTot fields instead of a date.
        TextView totField = (TextView)findViewById(R.id.monTot);
        fillTotalData(totField, timeSheetWeekList, monTs.getDateDay());        
        totField = (TextView)findViewById(R.id.tueTot);
        fillTotalData(totField, timeSheetWeekList, tueTs.getDateDay());        
        totField = (TextView)findViewById(R.id.wedTot);
        fillTotalData(totField, timeSheetWeekList, wedTs.getDateDay());        
        totField = (TextView)findViewById(R.id.thuTot);
        fillTotalData(totField, timeSheetWeekList, thuTs.getDateDay());        
        totField = (TextView)findViewById(R.id.friTot);
        fillTotalData(totField, timeSheetWeekList, friTs.getDateDay());        
        totField = (TextView)findViewById(R.id.satTot);
        fillTotalData(totField, timeSheetWeekList, satTs.getDateDay());        
        totField = (TextView)findViewById(R.id.sunTot);
        fillTotalData(totField, timeSheetWeekList, sunTs.getDateDay());        
        totField = (TextView)findViewById(R.id.totTot);
        fillTotalData(totField, timeSheetWeekList, -1);        
        totField = (TextView)findViewById(R.id.planTot);
        fillTotalData(totField, timeSheetWeekList, -2);
        
		// The pre-validate button is tinted blue with a listener when the adapter reports
		// something pre-validable. Otherwise it is greyed and its listener removed, so a stale
		// listener cannot run after the week or the code changes.
		if (this.weekAdapter.isPreValidable() && (!viewAll)){
			imagePrevalidate.getDrawable().setColorFilter(0xff33B5E5, Mode.MULTIPLY);
			imagePrevalidate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
					animation1.setDuration(1000);
					imagePrevalidate.startAnimation(animation1);
					if (mfcFinancialCode==null)
						alert(getResources().getString(R.string.mf_ts_alert_error_title), getResources().getString(R.string.mf_ts_alert_error_nofincode));
					else lock(false);
				}
			});
		}
		else {
			imagePrevalidate.getDrawable().setColorFilter(0xddcccccc, Mode.MULTIPLY);
			imagePrevalidate.setOnClickListener(null);
		}
		
		// Validating also needs canValidate. Both buttons stay disabled in view-all.
		if (this.weekAdapter.isValidable() && this.canValidate && (!viewAll) ){
			imageValidate.getDrawable().setColorFilter(0xff33B5E5, Mode.MULTIPLY);
			imageValidate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
					animation1.setDuration(1000);
					imageValidate.startAnimation(animation1);
					if (mfcFinancialCode==null)
						alert(getResources().getString(R.string.mf_ts_alert_error_title), getResources().getString(R.string.mf_ts_alert_error_nofincode));
					else lock(true);
				}
			});
		}
		else {
			imageValidate.getDrawable().setColorFilter(0xddcccccc, Mode.MULTIPLY);
			imageValidate.setOnClickListener(null);
		}
	}
	
	/**
	 * Wraps the text in single quotes and doubles any inside, so O'Neil becomes 'O''Neil'.
	 * String.valueOf turns null into the text null before quoting.
	 */
	private static String sqlLiteral(String value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Adds up getDayTotal over every row for one date or for the special value. An empty list
	 * shows "0".
	 */
	private void fillTotalData(TextView totalField, List<MwTimeSheetCalendarWeek> weekList, long dateDay){
		double total = 0;
		MframeApplication app = (MframeApplication)getApplication();
		for (MwTimeSheetCalendarWeek line: weekList){
			total += line.getDayTotal(app, dateDay, this.canValidate);
		}
		totalField.setText(""+this.hrFormatter.format(total));
	}
	
	/**
	 * Works on a copy so cal stays on Monday. For a Monday M it builds " where DATE_DAY in (M,
	 * M+1, ..., M+6)", each date quoted as dd/MM/yyyy. Calendar.add carries across month and year
	 * ends.
	 */
	private String genDateFilter(){
		Calendar filterCal = Calendar.getInstance();
		filterCal.setTime(cal.getTime());
		String filter = " where DATE_DAY in ('"+dayFormatter.format(filterCal.getTime())+"',";
		
		filterCal.add(Calendar.DAY_OF_YEAR, 1);
		filter += "'"+dayFormatter.format(filterCal.getTime())+"',";

		filterCal.add(Calendar.DAY_OF_YEAR, 1);
		filter += "'"+dayFormatter.format(filterCal.getTime())+"',";

		filterCal.add(Calendar.DAY_OF_YEAR, 1);
		filter += "'"+dayFormatter.format(filterCal.getTime())+"',";

		filterCal.add(Calendar.DAY_OF_YEAR, 1);
		filter += "'"+dayFormatter.format(filterCal.getTime())+"',";

		filterCal.add(Calendar.DAY_OF_YEAR, 1);
		filter += "'"+dayFormatter.format(filterCal.getTime())+"',";

		filterCal.add(Calendar.DAY_OF_YEAR, 1);
		filter += "'"+dayFormatter.format(filterCal.getTime())+"')";
		
		return filter;
	}
	
	/**
	 * Shows the code name, and the location name only when both code and location are known.
	 * Tapping the location repeats it in a dialog. In view-all the code label reads "*".
	 */
	private void setLabels() {
		if (this.mfcFinancialCode!=null)
			finCode.setText(this.mfcFinancialCode.getName());
		if ((this.mfcFinancialCode!=null) && (this.location!=null)){
			fieldName.setVisibility(View.VISIBLE);
			fieldName.setText(location.getName());
			fieldName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
					animation1.setDuration(1000);
					fieldName.startAnimation(animation1);
					alert(mfcFinancialCode.getName(), location.getName());
				}
			});
		} else {
			fieldName.setVisibility(View.GONE);
			if (this.viewAll)
				finCode.setText("*");
		}		
		// Tapping the code label always opens the code picker, whatever mode is shown.
		addFinCodeOnClickListener(finCode);
		Calendar lblCal = Calendar.getInstance();
		lblCal.setFirstDayOfWeek(Calendar.MONDAY);
		lblCal.setTime(cal.getTime());
		weekLabel.setText(getResources().getString(R.string.mf_ts_calendar_week_title)+" "+weekFormatter.format(lblCal.getTime()));
		TeamMember driver = ((MframeApplication)getApplication()).getDriver();
		// The header shows the driver's name and the year of the week's Monday.
		yearLabel.setText(driver.getFirstName()+" "+driver.getLastName()+" - "+String.valueOf(lblCal.get(Calendar.YEAR)));
		
		// Steps one day at a time from Monday. Each step builds the day template with the date at
		// midnight and sets that column's weekday name and dd/MM date.
		monTs = this.getDayTimesheet(lblCal.getTime());
		monLabel.setText(weekDayFormatter.format(lblCal.getTime()));
		monDateLabel.setText(dateDayFormatter.format(lblCal.getTime()));
		lblCal.add(Calendar.DAY_OF_WEEK, 1);
		tueTs = this.getDayTimesheet(lblCal.getTime());
		tueLabel.setText(weekDayFormatter.format(lblCal.getTime()));
		tueDateLabel.setText(dateDayFormatter.format(lblCal.getTime()));
		lblCal.add(Calendar.DAY_OF_WEEK, 1);
		wedTs = this.getDayTimesheet(lblCal.getTime());
		wedLabel.setText(weekDayFormatter.format(lblCal.getTime()));
		wedDateLabel.setText(dateDayFormatter.format(lblCal.getTime()));
		lblCal.add(Calendar.DAY_OF_WEEK, 1);
		thuTs = this.getDayTimesheet(lblCal.getTime());
		thuLabel.setText(weekDayFormatter.format(lblCal.getTime()));
		thuDateLabel.setText(dateDayFormatter.format(lblCal.getTime()));
		lblCal.add(Calendar.DAY_OF_WEEK, 1);
		friTs = this.getDayTimesheet(lblCal.getTime());
		friLabel.setText(weekDayFormatter.format(lblCal.getTime()));
		friDateLabel.setText(dateDayFormatter.format(lblCal.getTime()));
		lblCal.add(Calendar.DAY_OF_WEEK, 1);
		satTs = this.getDayTimesheet(lblCal.getTime());
		satLabel.setText(weekDayFormatter.format(lblCal.getTime()));
		satDateLabel.setText(dateDayFormatter.format(lblCal.getTime()));
		lblCal.add(Calendar.DAY_OF_WEEK, 1);
		sunTs = this.getDayTimesheet(lblCal.getTime());
		sunLabel.setText(weekDayFormatter.format(lblCal.getTime()));
		sunDateLabel.setText(dateDayFormatter.format(lblCal.getTime()));
    }

	/**
	 * Moves back one week and saves the time on the application, so reopening the screen returns
	 * to this week, then reloads.
	 */
	private void prevWeek(){
		cal.add(Calendar.WEEK_OF_YEAR, -1);
		((MframeApplication)getApplicationContext()).setCurrentTsDate(cal.getTimeInMillis());
		refreshList();
	}

	private void nextWeek(){
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		((MframeApplication)getApplicationContext()).setCurrentTsDate(cal.getTimeInMillis());
		refreshList();
	}

	/**
	 * Opens a worker search dialog. The listener is given the ids of workers already shown so they
	 * can be left out.
	 */
	private void addPerson() {
		AlertDialog.Builder checkinAlertBuilder = new AlertDialog.Builder(this);
		String alertText = "";

		checkinAlertBuilder.setNegativeButton(this.getResources().getString(R.string.mf_tw_checkin_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});

		checkinAlert = checkinAlertBuilder.create();
		checkinAlert.setCancelable(false);
		checkinAlert.setTitle(this.getResources().getString(R.string.mf_tw_checkin_manu_title));
		checkinAlert.setMessage(this.getResources().getString(R.string.mf_tw_checkin_manu_msg) + alertText);
		// Workers
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		myAutoComplete = new CustomAutoCompleteView(this);
		myAdapter = new ArrayAdapter<MfcMobileWorker>(this, android.R.layout.simple_dropdown_item_1line, workers);
		ArrayList<Integer> notIn = new ArrayList<Integer>();
		for (MwTimeSheetCalendarWeek personWeek: timeSheetWeekList)
			notIn.add(personWeek.getWorker().getMfcMobileWorkerId());
		// The id list [3, 7] becomes the text "(3, 7)", which can be used as an SQL IN list.
		myAutoComplete.addTextChangedListener(new AddWorkerAutoCompleteChangeListener(this, myAutoComplete, myAdapter, notIn.toString().replace("[", "(").replace("]", ")")));
		
		// Picking a worker adds an empty in-memory row for them and closes the dialog.
		myAutoComplete.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				Log.d("TeamMgrActivity", "WORKER SELECTED : "+arg2);
				MfcMobileWorker selected = (MfcMobileWorker) arg0.getAdapter().getItem(arg2);
				addPersonTimeSheet(selected);
				checkinAlert.dismiss();
			}
		});

		myAutoComplete.setAdapter(myAdapter);
		layout.addView(myAutoComplete);
		checkinAlert.setView(layout);
		checkinAlert.show();
	}

	/**
	 * Opens the code picker. It offers codes with a non-empty name and erp_id, pre-filled with the
	 * current code name.
	 */
	private void addFinCodeOnClickListener(final View editWorkCode){
		editWorkCode.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(final View v) {

				AlertDialog.Builder workCodeAlertBuilder = new AlertDialog.Builder(
						TimesheetCalendarActivity.this);
				workCodeAlertBuilder.setCancelable(false);
				workCodeAlertBuilder
						.setTitle(TimesheetCalendarActivity.this
								.getResources()
								.getString(
										R.string.mf_tw_change_workcode_title));
				LinearLayout alertContent = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.edit_fin_code, null);
				DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetCalendarActivity.this);
				ArrayList<MfcFinancialCode> finCodes = dh.getDistinctMfcFinancialCodes(" where mfc.name is not null and mfc.name!='' and fca.erp_id is not null and fca.erp_id!=''");
				Log.d("TeamMgrActivity", "finCodes : "+finCodes.size());
				TextView label = (TextView) alertContent
						.findViewById(R.id.nameLabel);
				label.setText(TimesheetCalendarActivity.this.getResources()
						.getString(R.string.mf_tw_change_workcode_msg));
				final CustomAutoCompleteView workCodeInput = (CustomAutoCompleteView) alertContent
						.findViewById(R.id.fincodeval);
				workCodeInput.setSingleLine(true);


				final WorkCodeListAdapter adapter = new WorkCodeListAdapter(TimesheetCalendarActivity.this, R.layout.fin_code_view, finCodes);
				workCodeInput.addTextChangedListener(new WorkCodeAutoCompleteChangeListener(TimesheetCalendarActivity.this, workCodeInput, adapter, "and fca.erp_id is not null and fca.erp_id!=''"));
				
				if (mfcFinancialCode != null)
					workCodeInput.append(mfcFinancialCode.getName());
				// The adapter is detached while the current name is appended, then attached 200 ms
				// later through a Handler on the UI thread, so the pre-filled text does not filter
				// against it.
				workCodeInput.setAdapter(null);
				workCodeInput.requestFocus();
				// Attach the adapter after a short delay
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						((AutoCompleteTextView) msg.obj).setAdapter(adapter);
					}
				};
				Message msg = handler.obtainMessage();
				msg.obj = workCodeInput;
				handler.sendMessageDelayed(msg, 200);
				workCodeAlertBuilder.setView(alertContent);
				workCodeAlertBuilder
						.setNegativeButton(
								TimesheetCalendarActivity.this
										.getResources()
										.getString(
												R.string.mf_tw_change_workcode_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});

				// View-all clears the code and location before refreshing, so fillTimeSheets lists
				// lines of every code. This choice is not saved on the application.
				workCodeAlertBuilder
				.setPositiveButton(
						TimesheetCalendarActivity.this
								.getResources()
								.getString(
										R.string.mf_tw_change_workcode_viewall),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								viewAll = true;
								mfcFinancialCode = null;
								location = null;
								refreshList();
							}
						});
				
				final AlertDialog workCodeAlert = workCodeAlertBuilder
						.create();
				// Places the dialog at the top of the screen, above the keyboard and the
				// suggestion drop-down.
				workCodeAlert.getWindow().getAttributes().gravity = Gravity.TOP
						| Gravity.CENTER_HORIZONTAL;
				// Picking a code clears location so refreshList loads the one for the new code. It
				// saves the code on the application, leaves view-all and reloads.
				workCodeInput
						.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								MfcFinancialCode selected = (MfcFinancialCode) arg0.getAdapter().getItem(arg2);
								Log.d("TeamMgrActivity", "selected fincode:"+selected);
								Log.d("TeamMgrActivity", "selected fincode:"+selected.getName());
								mfcFinancialCode = selected;
								location = null;
								((MframeApplication)getApplicationContext()).setCurrentTsMfcFinancialCode(mfcFinancialCode);
								viewAll = false;
								refreshList();
								workCodeAlert.dismiss();
							}
						});

				workCodeAlert.show();
			}
		});
	}
	
	private void checkHoursEditText() {
		hours.setEnabled(true);
	}
	

	/**
	 * Title for the cell and line dialogs. It needs currentWorker with a business tier, a non-null
	 * code and currentDay, so createOrEditCell must have run first.
	 */
	private View getTitleView(){
		View titleView = getLayoutInflater().inflate(R.layout.time_sheet_calendar_edit_cell_title, null);
		TextView person = (TextView)titleView.findViewById(R.id.personName);
		person.setText(currentWorker.getBusinessTier().getFullName());
		TextView codeName = (TextView)titleView.findViewById(R.id.codeName);
		codeName.setText(mfcFinancialCode.getName());
		TextView date = (TextView)titleView.findViewById(R.id.date);
		date.setText(dayFormatter.format(new Date(currentDay.getDateDay())));
		return titleView;
	}
	/**
	 * Opens the editor for one worker and one day, and does nothing in view-all. Which lines show
	 * depends on the day's state. A validated day shows its validated lines, read-only. A
	 * pre-validated day shows its pre-validated lines, read-only for non-validators, and
	 * validators see their own lines instead when any exist. Otherwise the day shows its own
	 * lines, or the proposed ones when it has none.
	 */
	public void createOrEditCell(final MwTimeSheetCalendarDay day, final MfcMobileWorker worker) {
		if (this.viewAll)
			return;
		this.currentDay = day;
		this.currentWorker = worker;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setCustomTitle(getTitleView());
		View dialogView = getLayoutInflater().inflate(R.layout.time_sheet_calendar_edit_cell, null);
		dialogBuilder.setView(dialogView);
		   	
		RecyclerView timeSheetLineList = (RecyclerView)dialogView.findViewById(R.id.timeSheetLineList);
		RelativeLayout oneLineLayout = (RelativeLayout)dialogView.findViewById(R.id.oneLineLayout);
		ImageView delLine = (ImageView)dialogView.findViewById(R.id.delLine);
		CheckBox applyToAll = (CheckBox)dialogView.findViewById(R.id.applyToAll);
		RelativeLayout footerLayout = (RelativeLayout)dialogView.findViewById(R.id.footerLayout);
		
		if (this.canApplyToAll)
			footerLayout.setVisibility(View.VISIBLE);
		else footerLayout.setVisibility(View.GONE);
		
		boolean locked = false;
		ArrayList<MwTimeSheetLine> m_timeSheetLineList = day.getMyMwTimeSheetLines(null);
		Log.d("TimesheetCalendar", "Edit day cell. isValidated:"+day.isValidated(null));
		Log.d("TimesheetCalendar", "Edit day cell. isPreValidated:"+day.isPreValidated(null));
		Log.d("TimesheetCalendar", "Edit day cell. canValidate:"+this.canValidate);
		if (day.isValidated(null)){
			locked = true;
			m_timeSheetLineList = day.getValidatedMwTimeSheetLines(null);
			Log.d("TimesheetCalendar", "Day is validated. Found lines:"+m_timeSheetLineList.size());
		}
		else if (day.isPreValidated(null)){
			m_timeSheetLineList = day.getPreValidatedMwTimeSheetLines(null);
			Log.d("TimesheetCalendar", "Day is prevalidated. Found lines:"+m_timeSheetLineList.size());
	        if (!this.canValidate)
	        	locked = true;
	        else {
	        	if (day.getMyMwTimeSheetLines(null).size()>0){
	        		m_timeSheetLineList = day.getMyMwTimeSheetLines(null);
	        		Log.d("TimesheetCalendar", "My custom lines prevails on pre validated ones. Found lines:"+m_timeSheetLineList.size());
	        	}
	        }
		}
		else {
			m_timeSheetLineList = day.getMyMwTimeSheetLines(null);
			Log.d("TimesheetCalendar", "Day is not (pre)validated. Found custom lines:"+m_timeSheetLineList.size());
			if (m_timeSheetLineList.size()==0){
				m_timeSheetLineList = day.getProposedMwTimeSheetLines(null);
				Log.d("TimesheetCalendar", "No custom data found. Found proposed lines:"+m_timeSheetLineList.size());
			}
		}
		Log.d("TimesheetCalendar", "Edit day cell. locked:"+locked);
		for (MwTimeSheetLine line: m_timeSheetLineList){
			Log.d("TimesheetCalendar", "Found line "+line.getId()+", TS_ID:"+line.getMwTimeSheetId()+", HR:"+line.getHrd()+", WORKER:"+line.getMfcMobileWorkerId()+", IS_LOCKED:"+line.isLocked());
		}
		// With nothing to show, a default 8-hour line is built for this worker and code and added
		// to the day in memory only. Its status is the last MwStatus whose actual and master ids
		// are equal and whose master id is 13. It is saved only if the cell is confirmed with OK.
		if (m_timeSheetLineList.size()==0){
			//Adding a new line
			MwTimeSheetLine tsLine = new MwTimeSheetLine();
			tsLine.setDateDay(day.getDateDay());
			tsLine.setMfcMobileWorkerId(currentWorker.getMfcMobileWorkerId());
			tsLine.setMfcMobileWorker(currentWorker);
			tsLine.setMfcFinancialCodeName(mfcFinancialCode.getName());
			DatabaseHelper dh = DatabaseHelper.getInstance(this);
			ArrayList<MwStatus> statuses = dh.getMwStatuses();
			for (MwStatus status: statuses){
				if ((status.getActualStatusId()==status.getMasterStatusId())&&(status.getMasterStatusId() == 13)){
					tsLine.setMwStatusId(status.getMwStatusId());
				}
			}
			
			tsLine.setHrd("8");
			
			day.getMwTimeSheetLines().add(tsLine);
			m_timeSheetLineList = day.getMyMwTimeSheetLines(null);
		}
		// One line shows in a fixed layout with icon, status, hours and comment. Two or more lines
		// show in the RecyclerView.
		if (m_timeSheetLineList.size()==1){
			oneLineLayout.setVisibility(View.VISIBLE);
			timeSheetLineList.setVisibility(View.GONE);
			ImageView workCode = (ImageView)dialogView.findViewById(R.id.workCode);
			// The click reads the field line when it fires. That field is set just below to this
			// single line.
			workCode.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
                	chooseWorkCode(line);	
            	}
			});
			this.line = (MwTimeSheetLine)m_timeSheetLineList.get(0);
			int iconId = ((MframeApplication)getApplication()).getStatusIconId(line.getMwStatusId());
			if (iconId >0){
				workCode.setImageDrawable(getResources().getDrawable(iconId));
			}
			else workCode.setImageDrawable(getResources().getDrawable(R.drawable.off));
			TextView statusName = (TextView)dialogView.findViewById(R.id.statusName);
			statusName.setText(((MframeApplication)getApplication()).getStatusName(line.getMwStatusId()));

			TextView hours = (TextView)dialogView.findViewById(R.id.hours);
			TextView comment = (TextView)dialogView.findViewById(R.id.comment);
			if ((this.line.getMwComment()!=null)&&(!this.line.getMwComment().equals("")))
				comment.setText(this.line.getMwComment());
			hours.setText(this.line.getHrd());
			// Pre-validated and validated days hide the delete icon and leave the row without a
			// tap handler, so they cannot be edited here.
			if (day.isValidated(null) || day.isPreValidated(null)){
				delLine.setVisibility(View.INVISIBLE);
			}
			else {
				delLine.setVisibility(View.VISIBLE);
				// Delete is greyed out for a line already attached to a timesheet with status 0 or
				// proposed, and for a validated line. Other lines can be deleted.
				if (((this.line.getValidationStatusId() == 0 || this.line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_PROPOSED) && this.line.getMwTimeSheetId() != 0 )
						|| this.line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_VALIDATED ){
					delLine.setOnClickListener(null);
					delLine.getDrawable().setColorFilter(0xddcccccc, Mode.MULTIPLY);
				}
				else {
					delLine.getDrawable().setColorFilter(0xff33B5E5, Mode.MULTIPLY);
					delLine.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							deleteLine(TimesheetCalendarActivity.this.line);
						}
					});
				}
				oneLineLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						createOrEditLine(TimesheetCalendarActivity.this.line, false);	
	            	}
				});
			}
		}
		else {
			oneLineLayout.setVisibility(View.GONE);
			timeSheetLineList.setVisibility(View.VISIBLE);
			TimeSheetCalendarEditCellAdapter lvAdapter;
			// The read-only flag groups as validated || (prevalidated && !canValidate), because &&
			// binds tighter than ||. This is the same rule as locked above.
			lvAdapter = new TimeSheetCalendarEditCellAdapter(this, m_timeSheetLineList, day.isValidated(null) || day.isPreValidated(null) && !this.canValidate);
			timeSheetLineList.setLayoutManager(new LinearLayoutManager(this));
			timeSheetLineList.setAdapter(lvAdapter);
		}
		
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Saves only when the day is not validated and is either not pre-validated or the
				// user can validate. The lines saved are the own lines, else the pre-validated
				// ones, else the proposed ones, so the confirmed view is what gets stored.
				if (!day.isValidated(null) && (TimesheetCalendarActivity.this.canValidate || !day.isPreValidated(null))){
					DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetCalendarActivity.this);
					ArrayList<MwTimeSheetLine> lines = day.getMyMwTimeSheetLines(null);
					Log.d("TimesheetCalendarAct", "Found my lines "+lines.size());
					if (lines.size()==0){
						lines = day.getPreValidatedMwTimeSheetLines(null);
						Log.d("TimesheetCalendarAct", "Found pre validated lines "+lines.size());
					}
					if (lines.size()==0){
						lines = day.getProposedMwTimeSheetLines(null);
						Log.d("TimesheetCalendarAct", "Found proposed lines "+lines.size());
					}
	
					for (MwTimeSheetLine line: lines){
						Log.d("TimesheetCalendarAct", "Update line "+line.getId());
						if (line.getMwTimeSheetId()>0){
							MwTimeSheet ts = dh.getMwTimeSheet(" where _id="+line.getMwTimeSheetId());
							Log.d("TimesheetCalendarAct", "Found timesheet:"+ts.getId());
							if (ts.getSubmittedByMwId() == 1){
								//System generated line: reset its ids so it is saved as a new line of mine
								Log.d("TimesheetCalendarAct", "Line is proposed one, make it mine");
								line.setDateDay(day.getDateDay());
								line.setMfcMobileWorkerId(currentWorker.getMfcMobileWorkerId());
								line.setMfcFinancialCodeName(mfcFinancialCode.getName());									
								line.setMwTimeSheetLineId(0);
								line.setMwTimeSheetId(0);
								line.setId(0);
							}
						}
						// insertOrUpdateMwTimeSheetLine receives the line after any id reset, so a
						// line whose ids were set to 0 is saved as a new row.
						dh.insertOrUpdateMwTimeSheetLine(line);
					}
		
					// Copies this day to the other weekdays through applyToAll, only when the
					// feature is on and the box is ticked.
					if (canApplyToAll && applyToAll.isChecked()){
						Log.d("TimesheetCalendarAct", "Apply to all is checked!");
						applyToAll(currentWorker, day);
					}
					
					refreshList();
				}
			}
		});
		// Cancel reloads from the database, which drops in-memory changes such as the default
		// 8-hour line or lines added through the line dialog.
		dialogBuilder.setNegativeButton(this.getResources().getString(R.string.mf_ts_editline_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				refreshList();
			}
		});
		
		ImageView addLineBtn = (ImageView)dialogView.findViewById(R.id.addLine);
		// A locked day hides both the add-line button and the apply-to-all box.
		if (locked){
			addLineBtn.setVisibility(View.INVISIBLE);
			applyToAll.setVisibility(View.INVISIBLE);
		}
		else {
			addLineBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
	        		animation1.setDuration(1000);
	        		addLineBtn.startAnimation(animation1);
	        		// Closes the cell first. The line dialog reopens the cell through
	        		// createOrEditCell once its add button is pressed.
	        		editLineDialog.dismiss();
					createNewLine(day.getDateDay());
				}
			});
		}
		// Kept in a field so the line, status and delete dialogs can close it before reopening.
		this.editLineDialog = dialogBuilder.create();
		this.editLineDialog.show();
	}

	/**
	 * Builds an unsaved line for the current day, worker and code, and opens the editor in add
	 * mode.
	 */
	private void createNewLine(long dateDay) {
		MwTimeSheetLine tsLine = new MwTimeSheetLine();
		tsLine.setDateDay(dateDay);
		tsLine.setMfcMobileWorkerId(currentWorker.getMfcMobileWorkerId());
		tsLine.setMfcMobileWorker(currentWorker);
		tsLine.setMfcFinancialCodeName(mfcFinancialCode.getName());
		createOrEditLine(tsLine, true);
	}
	
	/**
	 * Edits hours and comment for aline. Storing it in the field line lets the button handlers and
	 * getTitleView's caller see the same object.
	 */
	public void createOrEditLine(MwTimeSheetLine aline, final boolean toAdd) {
		Log.d("TimesheetCalendarAct", "EDIT MwTimeSheetLine:"+aline.getId());
		this.line = aline;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setCustomTitle(getTitleView());
				
		LinearLayout custView = new LinearLayout(this);				
		custView.setOrientation(LinearLayout.VERTICAL);
		custView.setPadding(10, 10, 10, 10);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		
		TextView labelView3 = new TextView(this);				
		labelView3.setLayoutParams(params1);
		labelView3.setText(getResources().getString(R.string.mf_ts_editline_hr));
		this.hours = new EditText(this);
		// Numeric keyboard that also accepts a decimal point, so values like 7.5 can be entered.
		this.hours.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		this.hours.setTextColor(Color.parseColor("#3f3f3f"));
		this.hours.setText(line.getHrd() == null? "": line.getHrd());
		this.hours.setSelection(this.hours.getText().length());
		
		View v = getLayoutInflater().inflate(R.layout.edit_mfc_services_cal, null);
		LinearLayout activityLay = (LinearLayout) v.findViewById(R.id.activity);
		
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		// The activity section shows only when at least one service of group type 3 exists.
		final ArrayList<MfcService> activities = dh.getMfcServices("where MFC_GROUP_TYPE_ID=3");
		if (activities.size() >0){
			activityLay.setVisibility(View.VISIBLE);
		}
		else {
			activityLay.setVisibility(View.GONE);
		}
		
		checkHoursEditText();
		
		TextView labelView4 = new TextView(this);				
		labelView4.setLayoutParams(params1);
		labelView4.setText(getResources().getString(R.string.mf_ts_calendar_comment));
		this.comment = new EditText(this);
		this.comment.setText(line.getMwComment() == null? "": line.getMwComment());
		this.comment.setSelection(this.comment.getText().length());
		
		// When the line's timesheet has submitter 1 and the feature
		// timesheet_force_comment_on_hr_change_upwards is Y, the comment label turns red with the
		// mandatory text. The update handler enforces this.
		if ((line.getMwTimeSheet()!=null) && (line.getMwTimeSheet().getSubmittedByMwId()==1L)
				&& dh.getAppFeaturesValue("timesheet_force_comment_on_hr_change_upwards").equalsIgnoreCase("Y")){
			labelView4.setTextColor(Color.RED);
			labelView4.setText(this.getResources().getString(R.string.mf_ts_editcell_comment_mandatory));
		}

		custView.addView(labelView3);
		custView.addView(this.hours);
		custView.addView(labelView4);
		custView.addView(this.comment);
		custView.addView(v);
		alert.setView(custView);
		if (toAdd)
			alert.setPositiveButton(
					this.getResources().getString(R.string.mf_ts_editline_add),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Log.d("TimesheetActivity", "add Time sheet line");
							DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetCalendarActivity.this);
							ArrayList<MwStatus> statuses = dh.getMwStatuses();
							for (MwStatus status: statuses){
								// A new line gets the same status as the default line in
								// createOrEditCell: the last MwStatus with equal actual and master
								// ids and master id 13.
								if ((status.getActualStatusId()==status.getMasterStatusId())&&(status.getMasterStatusId() == 13)){
									line.setMwStatusId(status.getMwStatusId());
								}
							}
							line.setHrd(hours.getText().toString());
							line.setMwComment(comment.getText().toString());
							// If the day has no own lines yet, its pre-validated or proposed lines
							// are copied first, so the day holds a full own set once the new line
							// is added. Nothing is written to the database until the cell's OK.
							if (currentDay.getMyMwTimeSheetLines(null).size()==0){
								makeCurrentDataMine(currentDay, dh, null);
							}
							currentDay.getMwTimeSheetLines().add(line);
							if (editLineDialog!=null)
								editLineDialog.dismiss();
							createOrEditCell(currentDay, currentWorker);
						}
					});
		else 
			alert.setPositiveButton(
					this.getResources().getString(R.string.mf_ts_editline_update),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Log.d("TimesheetActivity", "update Time sheet line");
							DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetCalendarActivity.this);
							// An empty comment shows an error and returns before the line is
							// changed.
							if ((line.getMwTimeSheet()!=null) && (line.getMwTimeSheet().getSubmittedByMwId()==1L)
									&& dh.getAppFeaturesValue("timesheet_force_comment_on_hr_change_upwards").equalsIgnoreCase("Y")){
								try {
									if (comment.getText().toString().equals("")){
										alert(getResources().getString(R.string.mf_ts_alert_error_title), getResources().getString(R.string.mf_ts_alert_error_hrchangecomment));
										return;
									}
								}catch (Exception e){
									Log.e(TAG,"Exception", e);
								}
							}
							// The same copy runs here but skips the line being edited, so it is
							// not duplicated beside its changed version.
							if (currentDay.getMyMwTimeSheetLines(null).size()==0){
								makeCurrentDataMine(currentDay, dh, line);
							}
							// A line already attached to a timesheet is left as it is. A copy with
							// the new hours and comment is added as an own line. A loose line is
							// changed in place.
							if (line.getMwTimeSheetId()>0){
								MwTimeSheetLine copiedLine = copyLine(line);
								copiedLine.setHrd(hours.getText().toString());
								copiedLine.setMwComment(comment.getText().toString());
								currentDay.getMwTimeSheetLines().add(copiedLine);
							}
							else {
								line.setHrd(hours.getText().toString());
								line.setMwComment(comment.getText().toString());
							}
							// Reopening the cell rebuilds the dialog from the day's lines, so the
							// change shows at once.
							editLineDialog.dismiss();
							createOrEditCell(currentDay, currentWorker);
						}
					});
		
		alert.setNegativeButton(this.getResources()
				.getString(R.string.mf_ts_editline_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		alert.show();
	}
	
	/**
	 * Copies the day's pre-validated lines into its own list, or its proposed lines when there are
	 * no pre-validated ones. Any line whose id equals edited's id is skipped. With edited null,
	 * every line is copied.
	 */
	private void makeCurrentDataMine(MwTimeSheetCalendarDay currentDay, DatabaseHelper dh, MwTimeSheetLine edited) {
		if (currentDay.getPreValidatedMwTimeSheetLines(null).size()>0){
			for (MwTimeSheetLine currentLine: currentDay.getPreValidatedMwTimeSheetLines(null)){
				if ((edited !=null) && (edited.getId()== currentLine.getId()))
					continue;
				else {
					currentDay.getMwTimeSheetLines().add(copyLine(currentLine));
				}
			}
		}
		else {
			for (MwTimeSheetLine currentLine: currentDay.getProposedMwTimeSheetLines(null)){
				if ((edited !=null) && (edited.getId()== currentLine.getId()))
					continue;
				else {
					MwTimeSheetLine newLine = copyLine(currentLine);
					currentDay.getMwTimeSheetLines().add(newLine);
				}
			}
		}
	}

	/**
	 * Copies date, worker, code name, status, hours and comment. It leaves out the ids, timesheet,
	 * validation status and lock flag, so the copy is a loose line.
	 */
	private MwTimeSheetLine copyLine(MwTimeSheetLine currentLine) {
		MwTimeSheetLine newLine = new MwTimeSheetLine();
		newLine.setDateDay(currentLine.getDateDay());
		newLine.setMfcMobileWorkerId(currentLine.getMfcMobileWorkerId());
		newLine.setMfcMobileWorker(currentLine.getMfcMobileWorker());
		newLine.setMfcFinancialCodeName(currentLine.getMfcFinancialCodeName());
		newLine.setMwStatusId(currentLine.getMwStatusId());
		newLine.setHrd(currentLine.getHrd());
		newLine.setMwComment(currentLine.getMwComment());
		return newLine;
	}

	/**
	 * After confirmation, deletes every line in all seven days of this worker's row by database
	 * id, then reloads.
	 */
	public void deletePerson(final MwTimeSheetCalendarWeek week) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(this.getResources().getString(R.string.mf_ts_delete_title));
		alert.setMessage(String.format(this.getResources().getString(R.string.mf_ts_delete_week_msg),week.getWorker().getBusinessTier().getFullName()));
		alert.setPositiveButton(this.getResources().getString(R.string.mf_ts_delete_validate),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							for (MwTimeSheetLine line: week.getDay(0).getMwTimeSheetLines()){
								delete(line);
							}
							for (MwTimeSheetLine line: week.getDay(1).getMwTimeSheetLines()){
								delete(line);
							}
							for (MwTimeSheetLine line: week.getDay(2).getMwTimeSheetLines()){
								delete(line);
							}
							for (MwTimeSheetLine line: week.getDay(3).getMwTimeSheetLines()){
								delete(line);
							}
							for (MwTimeSheetLine line: week.getDay(4).getMwTimeSheetLines()){
								delete(line);
							}
							for (MwTimeSheetLine line: week.getDay(5).getMwTimeSheetLines()){
								delete(line);
							}
							for (MwTimeSheetLine line: week.getDay(6).getMwTimeSheetLines()){
								delete(line);
							}
							refreshList();
						}
					});
		alert.setNegativeButton(this.getResources().getString(R.string.mf_ts_delete_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		alert.show();
	}

	/**
	 * Deletes by the line's id only, and does not touch any in-memory day list.
	 */
	private void delete(MwTimeSheetLine line) {
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		dh.deleteMwTimeSheetLine(line.getId());		
	}

	/**
	 * After confirmation, the line is removed from the database and from currentDay, the cell
	 * closed and the grid reloaded. The cell reopens only if the day still has own lines.
	 */
	public void deleteLine(final MwTimeSheetLine line) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(this.getResources().getString(R.string.mf_ts_delete_title));
		String tsDetail = line.getMfcMobileWorker().getBusinessTier().getFirstName()+" "+line.getMfcMobileWorker().getBusinessTier().getLastName()+"\n"+"Code :"+line.getMfcFinancialCodeName()+"\n"+"HR :"+(line.getHrd() == null? String.valueOf(0): line.getHrd());
		alert.setMessage(String.format(this.getResources().getString(R.string.mf_ts_delete_msg),tsDetail));
		alert.setPositiveButton(this.getResources().getString(R.string.mf_ts_delete_validate),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							delete(line);
							currentDay.getMwTimeSheetLines().remove(line);
							editLineDialog.dismiss();
							refreshList();
							if (currentDay.getMyMwTimeSheetLines(null).size()>0){
								createOrEditCell(currentDay, currentWorker);
							}
						}
					});
		alert.setNegativeButton(this.getResources().getString(R.string.mf_ts_delete_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();
	}

	/**
	 * Orders statuses by master id with the highest first, then by level with the lowest first.
	 * Masters 20 and 13 put 20 first. Equal masters with levels 1 and 2 put level 1 first.
	 */
	public class CustomComparator implements Comparator<Status>
    {
		@Override
    	public int compare(Status object1, Status object2){
			if (object1.getMwStatus().getMasterStatusId()>object2.getMwStatus().getMasterStatusId())
				return -1;
			if (object1.getMwStatus().getMasterStatusId()<object2.getMwStatus().getMasterStatusId())
				return 1;
			if (object1.getMwStatus().getActualStatusLevel()>object2.getMwStatus().getActualStatusLevel())
				return 1;
			else return -1;
    	}
    }
	
	/**
	 * Starts the weekday copy at index 0. The force-comment feature value decides whether a change
	 * of hours may ask for a comment.
	 */
	public void applyToAll(final MfcMobileWorker currentWorker, final MwTimeSheetCalendarDay fromTs){
		DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetCalendarActivity.this);
		MwTimeSheetCalendarWeek tsWeek = getPersonWeek(currentWorker);
		Log.d("TimesheetActivity", "Apply to all called");
		applyDay(tsWeek, fromTs, 0, dh.getAppFeaturesValue("timesheet_force_comment_on_hr_change_upwards").equalsIgnoreCase("Y"));
	}
	
	/**
	 * Walks weekday indexes 0 to 4 one at a time. The next step starts from copyDayData, from the
	 * comment dialog's ignore button, or by direct recursion. At index 5 it reloads and stops.
	 * With Wednesday (index 2) as the source, indexes 0, 1, 3 and 4 are handled and 2 is skipped.
	 */
	public void applyDay(MwTimeSheetCalendarWeek tsWeek, MwTimeSheetCalendarDay fromTs, int dayIdx, boolean checkDefaultValueChange){
		Log.d("TimesheetActivity", "Apply to day "+dayIdx);
		if (dayIdx> 4){
			refreshList();
			return;
		}
		boolean canBeCopied = false;
		MwTimeSheetCalendarDay toTs = tsWeek.getDay(dayIdx);
		Log.d("PersonStatusActivity", "Apply data from "+dayFormatter.format(new Date(fromTs.getDateDay()))+" to "+dayFormatter.format(new Date(toTs.getDateDay())));
		// Validators may overwrite any day that is not validated. Other users may overwrite only
		// days that are neither validated nor pre-validated.
		if (this.canValidate && !toTs.isValidated(null))
			canBeCopied = true;
		else if (!this.canValidate && !toTs.isValidated(null) && !toTs.isPreValidated(null))
			canBeCopied = true;
		
		if (fromTs.getDateDay()!=toTs.getDateDay() && canBeCopied){
			Log.d("TimesheetActivity", "Origin my own hr :"+MwTimeSheetCalendarWeek.getMyCurrentHr((MframeApplication)getApplicationContext(), fromTs, null));
			Log.d("TimesheetActivity", "Destination proposed hr :"+MwTimeSheetCalendarWeek.getProposedHr((MframeApplication)getApplicationContext(), toTs, null));

			// A comment is asked for only when the target has lines but none of its own, the
			// feature is on, and the source's own hours differ from the target's proposed hours.
			// The walk then waits on that dialog.
			if ((toTs.getMwTimeSheetLines().size()>0) &&
					(toTs.getMyMwTimeSheetLines(null).size()==0) &&
					(checkDefaultValueChange) &&
					(MwTimeSheetCalendarWeek.getMyCurrentHr((MframeApplication)getApplicationContext(), fromTs, null) != MwTimeSheetCalendarWeek.getProposedHr((MframeApplication)getApplicationContext(), toTs, null))){
				Log.d("TimesheetActivity", "Ask for a comment");
				commentHrUpdate(tsWeek, fromTs, dayIdx, checkDefaultValueChange);
				return;
			}
			else {
				Log.d("TimesheetActivity", "No need to ask for a comment");
				copyDayData(tsWeek, fromTs, dayIdx, checkDefaultValueChange, "");
			}
		}
		else applyDay(tsWeek, fromTs, dayIdx+1, checkDefaultValueChange);
	}
	
	/**
	 * Asks for a comment before overwriting one day. The message shows the target date and the
	 * hours of its first line. Ignore moves on to the next index without copying.
	 */
	public void commentHrUpdate(final MwTimeSheetCalendarWeek tsWeek, final MwTimeSheetCalendarDay fromTs, final int currentIdx, final boolean checkDefaultValueChange){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(this.getResources().getString(R.string.mf_ts_apply_all_title));
				
		LinearLayout custView = new LinearLayout(this);				
		custView.setOrientation(LinearLayout.VERTICAL);
		custView.setPadding(10, 10, 10, 10);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		params1.setMargins(10, 10, 10, 10);
		
		MwTimeSheetCalendarDay toTs = tsWeek.getDay(currentIdx);
		TextView labelView3 = new TextView(this);				
		labelView3.setLayoutParams(params1);
		labelView3.setText(this.getResources().getString(R.string.mf_ts_apply_all_message,dayFormatter.format(new Date(toTs.getDateDay())),toTs.getMwTimeSheetLines().get(0).getHrd()));
		TextView labelView4 = new TextView(this);				
		labelView4.setLayoutParams(params1);
		labelView4.setText(this.getResources().getString(R.string.mf_ts_calendar_comment));
		// Uses the shared comment field. The positive button's handler reads it when pressed.
		this.comment = new EditText(this);

		custView.addView(labelView3);
		custView.addView(labelView4);
		custView.addView(this.comment);
		alert.setView(custView);
		alert.setPositiveButton(
				this.getResources().getString(
						R.string.mf_ts_apply_all_update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alert.setNegativeButton(this.getResources()
				.getString(R.string.mf_ts_apply_all_ignore),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						applyDay(tsWeek, fromTs, currentIdx+1, checkDefaultValueChange);
					}
				});
		
		final AlertDialog dialog = alert.create();
	    dialog.show();
	    // Positive button handled here so the dialog stays open while the comment is empty
	    Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	    b.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            Boolean wantToCloseDialog = false;
	            if (comment.getText().toString().equalsIgnoreCase("")){
	    			alert(getResources().getString(R.string.mf_ts_alert_error_title), getResources().getString(R.string.mf_ts_apply_all_comment_mandatory));
	            }
	            else {
	            	Log.d("TimesheetActivity", "update Time sheet line");
					copyDayData(tsWeek, fromTs, currentIdx, checkDefaultValueChange, comment.getText().toString());
					dialog.dismiss();
	            }
	        }
	    });
	}
	
	/**
	 * Deletes the target day's own lines from the database. The source's own line objects are then
	 * updated in place with the target date, the given comment and id 0, and inserted, so each
	 * insert creates a new row. The walk continues with the next index.
	 */
	public void copyDayData(MwTimeSheetCalendarWeek tsWeek, MwTimeSheetCalendarDay fromTs, int currentIdx, boolean checkDefaultValueChange, String comment){
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		MwTimeSheetCalendarDay toTs = tsWeek.getDay(currentIdx);
		for (MwTimeSheetLine line: toTs.getMyMwTimeSheetLines(null))
			delete(line);
		for (MwTimeSheetLine line: fromTs.getMyMwTimeSheetLines(null)){
			MwTimeSheetLine newLine = line;
			newLine.setDateDay(toTs.getDateDay());
			newLine.setMwComment(comment);
			newLine.setId(0);
			dh.insertOrUpdateMwTimeSheetLine(newLine);
		}
		applyDay(tsWeek, fromTs, currentIdx+1, checkDefaultValueChange);
	}
	
	/**
	 * Offers the statuses that have a work code id above 0, sorted by CustomComparator, with the
	 * line's current status passed to the adapter.
	 */
	public void chooseWorkCode(final MwTimeSheetLine editedLine) {
		ListView statusListView = new ListView(this);
		statusListView.setItemsCanFocus(false);
		statusListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		statusListView.setSelector(android.R.color.transparent);
		
		ArrayList<Status> statusList = new ArrayList<Status>();
		for (Status status : ((MframeApplication)getApplication()).getStatusList()) {
			if (status.getMwStatus()!=null && status.getMwStatus().getMfcWorkCodeId()>0) {
				Log.d("PersonStatusActivity", "Add new status:"+status.getName()+",MW_STATUS:"+status.getMwStatus().getMwStatusId()+", STR_ID:"+status.getMwStatus().getStrId());
				statusList.add(status);
			}
		}
		
		Collections.sort(statusList, new CustomComparator());
		final StatusListAdapter statusAdapter = new StatusListAdapter(this, statusList, editedLine.getMwStatusId(), true);
		
		statusListView.setAdapter(statusAdapter);
		int i;
		// Checks the first position the adapter reports as enabled.
		for (i=0;!statusAdapter.isEnabled(i); i++);
		statusListView.setItemChecked(i,true);
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);			   	    
		alert.setCancelable(false);
		
	   	LinearLayout content = new LinearLayout(this);
	   	content.setOrientation(LinearLayout.VERTICAL);
	   	content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,1.0f));
	   	
		View separator = new View(this);
        separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,2));
        separator.setBackgroundColor(Color.parseColor("#33B5E5"));
	   	
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
                0,1.0f);
        statusListView.setLayoutParams(p);
        content.addView(statusListView);
		alert.setView(content);
		
		LinearLayout titleView = new LinearLayout(this);
		titleView.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setPadding(0, 0, 0, 10);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setText(this.getResources().getString(R.string.status_changeStatus));
		title.setTextColor(Color.WHITE);
		titleView.addView(title);
		alert.setCustomTitle(titleView);
		
		alert.setPositiveButton(this.getResources().getString(R.string.status_change),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					    Log.d("PersonStatusActivity", "statusListView.getCheckedItemPosition()"+statusListView.getCheckedItemPosition());
						Status selStatus = (Status)statusListView.getItemAtPosition(statusListView.getCheckedItemPosition());
						// For a line already in a timesheet, a new line with the chosen status is
						// saved and added to the day, leaving the original unchanged. A loose line
						// gets its status changed and is saved.
						if (editedLine.getMwTimeSheetId()>0){
							//line already attached to a timesheet: add a new line with the chosen status
							MwTimeSheetLine newLine = new MwTimeSheetLine();
							newLine.setDateDay(editedLine.getDateDay());
							newLine.setMfcMobileWorkerId(editedLine.getMfcMobileWorkerId());
							newLine.setMfcMobileWorker(editedLine.getMfcMobileWorker());
							newLine.setMfcFinancialCodeName(editedLine.getMfcFinancialCodeName());
							newLine.setMwStatusId(selStatus.getMwStatus().getMwStatusId());
							newLine.setHrd(editedLine.getHrd());
							newLine.setMwComment(editedLine.getMwComment());
							DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetCalendarActivity.this);
							dh.insertOrUpdateMwTimeSheetLine(newLine);
							currentDay.getMwTimeSheetLines().add(newLine);
						} else {
							//change the status of the line in place
							editedLine.setMwStatusId(selStatus.getMwStatus().getMwStatusId());
							DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetCalendarActivity.this);
							dh.insertOrUpdateMwTimeSheetLine(editedLine);
						}
						// The cell is closed, the grid reloaded and the cell reopened on the same
						// day and worker so the new status shows.
						editLineDialog.dismiss();
						refreshList();
						createOrEditCell(currentDay, currentWorker);
					}
				});
		alert.setNegativeButton(this.getResources().getString(R.string.status_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		AlertDialog dialog = alert.create();
		dialog.show();

	}
		
	/**
	 * Confirms, then creates a timesheet owned by the driver and dated now. Every line that
	 * getMwTimeSheetLinesToLock returns for each row and day is attached to it. The timesheet is
	 * saved once before the lines and once after its id is set to 0.
	 */
	private void lock(final boolean validation){
		AlertDialog.Builder lockAlertBuilder = new AlertDialog.Builder(this);
		lockAlertBuilder.setCancelable(false);

		if (validation)
			lockAlertBuilder.setTitle(this.getResources().getString(R.string.mf_ts_lock_title));
		else lockAlertBuilder.setTitle(this.getResources().getString(R.string.mf_ts_prelock_title));
		
		lockAlertBuilder.setMessage(String.format(this.getResources().getString(R.string.mf_ts_lock_msg),weekLabel.getText().toString()));
		lockAlertBuilder.setPositiveButton(this.getResources().getString(R.string.mf_ts_lock_validate),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						DatabaseHelper dh = DatabaseHelper.getInstance(TimesheetCalendarActivity.this);
						TeamMember driver = ((MframeApplication)getApplication()).getDriver();
						MwTimeSheet ts = new MwTimeSheet(0,-1,driver.getMfcMobileWorkerId(),new Date());
						// lockLine reads ts.getId() after this insert to attach the lines.
						dh.insertOrUpdateMwTimeSheet(ts);
						for (MwTimeSheetCalendarWeek sheet: timeSheetWeekList){
							for (MwTimeSheetLine line: sheet.getDay(0).getMwTimeSheetLinesToLock(validation)){
								lockLine(dh, ts, line, validation);
							}
							for (MwTimeSheetLine line: sheet.getDay(1).getMwTimeSheetLinesToLock(validation)){
								lockLine(dh, ts, line, validation);
							}
							for (MwTimeSheetLine line: sheet.getDay(2).getMwTimeSheetLinesToLock(validation)){
								lockLine(dh, ts, line, validation);
							}
							for (MwTimeSheetLine line: sheet.getDay(3).getMwTimeSheetLinesToLock(validation)){
								lockLine(dh, ts, line, validation);
							}
							for (MwTimeSheetLine line: sheet.getDay(4).getMwTimeSheetLinesToLock(validation)){
								lockLine(dh, ts, line, validation);
							}
							for (MwTimeSheetLine line: sheet.getDay(5).getMwTimeSheetLinesToLock(validation)){
								lockLine(dh, ts, line, validation);
							}
							for (MwTimeSheetLine line: sheet.getDay(6).getMwTimeSheetLinesToLock(validation)){
								lockLine(dh, ts, line, validation);
							}
						}
						ts.setMwTimeSheetId(0);
						dh.insertOrUpdateMwTimeSheet(ts);
						refreshList();
					}
				});
		lockAlertBuilder.setNegativeButton(this.getResources().getString(R.string.mf_ts_lock_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		lockAlertBuilder.show();
	}
	
	/**
	 * Lines already locked are skipped, which keeps their timesheet and status. Others get this
	 * timesheet, status 48 when validating or 51 when pre-validating, the lock flag, and are
	 * saved.
	 */
	private void lockLine(DatabaseHelper dh, MwTimeSheet ts, MwTimeSheetLine line, boolean validation){
		if (!line.isLocked()){
			line.setMwTimeSheetId(ts.getId());
			if (validation)
				line.setValidationStatusId(48);
			else line.setValidationStatusId(51);
			line.setLocked(true);
			dh.insertOrUpdateMwTimeSheetLine(line);
		}
		
	}
	

	/**
	 * Formatting and parsing with dd/MM/yyyy drops the time of day, so any time on a day becomes
	 * midnight of that day in the default time zone. This matches the dates used for the totals.
	 * It returns null if parsing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	private MwTimeSheetCalendarDay getDayTimesheet(Date selectedDay) {
		MwTimeSheetCalendarDay day_timeSheet;
		try {
			day_timeSheet = new MwTimeSheetCalendarDay(dayFormatter.parse(dayFormatter.format(selectedDay)).getTime(),null);
			return day_timeSheet;
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		return null;

	}
	
	/**
	 * The lifecycle methods only call super and log. The week and the code are kept on the
	 * application instead of in saved instance state.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("TeamMgrActivity", "onDestroy");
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
