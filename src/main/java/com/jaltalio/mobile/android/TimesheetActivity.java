/*
 * Shows the time sheet lines of the application's current day and lets the user add, edit, copy,
 * paste and lock them. onDataChange is the central refresh: it reads the date from
 * MframeApplication, loads the day's locked sheet, lines and their services through
 * DatabaseHelper, wires the toolbar buttons for the locked or open state and hands the lines to
 * the list adapter; it runs on create, on resume and after each lock, copy or paste.
 * createOrEditLine builds a dialog whose activity codes are picked in
 * ActivityTypeSelectionActivity, and onActivityResult merges that pick into the shared
 * tslServiceList, splitting typed hours across new codes. Copied lines outlive reloads in their
 * own field until pasted onto another day.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.MwTimeSheet;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.MwTimeSheetLineService;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.timesheet.TimeSheetHelper;
import com.jaltalio.mobile.android.util.Typefaces;
import com.jaltalio.mobile.android.view.AddWorkerAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.CustomAutoCompleteView;
import com.jaltalio.mobile.android.view.WorkCodeAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.adapter.MwTimeSheetLineListAdapter;
import com.jaltalio.mobile.android.view.adapter.MwTimeSheetLineServiceListAdapter;
import com.jaltalio.mobile.android.view.adapter.WorkCodeListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TimesheetActivity extends MframeBaseActivity {

	private TextView dateDay;
	private ImageView lockButton;
	private ListView timeSheetLineList;
	private ImageView addButton;
	private ImageView copyButton;
	private ImageView pasteButton;

	/**
	 * Lines of the shown day; onDataChange assigns a new list on every reload rather than clearing
	 * this one, which is what lets the copy field keep the older entries.
	 */
	private ArrayList<MwTimeSheetLine> m_timeSheetLineList;
	/**
	 * Lines picked by copyLines, as a shallow clone that holds the same line objects, with their
	 * service lists, loaded at copy time. Null until the first copy; pasteLines empties it, so one
	 * copy pastes once.
	 */
	private ArrayList<MwTimeSheetLine> m_timeSheetLineList_copy;
	private MwTimeSheetLineListAdapter lvAdapter;

	/**
	 * Day sheet set by onDataChange, either loaded from the database or built fresh with id 0 when
	 * none of the day's lines is locked; an id above 0 is what marks the day locked.
	 */
	private MwTimeSheet day_timeSheet;
	/**
	 * Line open in the edit dialog; onActivityResult reads its id for the services it adds.
	 */
	private MwTimeSheetLine line;
	/**
	 * Worker picked in the new-line dialog's autocomplete; 0 means none picked, and the add button
	 * stores nothing then.
	 */
	private int selectedPersonId;

	private EditText hours;
	private ListView codeList;
	private MwTimeSheetLineServiceListAdapter servicesAdapter;
	/**
	 * Working copy of the edited line's services, a shallow clone of the line's own list, so
	 * additions and removals from the picker stay off the line until the update button compares
	 * the two lists.
	 */
	private ArrayList<MwTimeSheetLineService> tslServiceList;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_sheet);
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		fillHeader(header);
		fillMainMenu(1);

		Typeface tf = Typefaces.get(getApplicationContext(),
				"fonts/roboto_regular.ttf");
		dateDay = (TextView) findViewById(R.id.woDateDay);
		dateDay.setTypeface(tf);

		lockButton = (ImageView) findViewById(R.id.imageValidate);

		timeSheetLineList = (ListView) findViewById(R.id.timeSheetLineList);
		m_timeSheetLineList = new ArrayList<MwTimeSheetLine>();
		// onDataChange later hands the adapter each freshly loaded list through
		// updateTimeSheetLineList.
		lvAdapter = new MwTimeSheetLineListAdapter(this, m_timeSheetLineList,
				false);
		timeSheetLineList.setAdapter(lvAdapter);

		addButton = (ImageView) findViewById(R.id.imageAddLine);
		copyButton = (ImageView) findViewById(R.id.imageCopy);
		pasteButton = (ImageView) findViewById(R.id.imagePaste);

		// Loads the day here; onResume loads it again, so a first start queries twice.
		onDataChange();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("TeamMgrActivity", "onDestroy");
		// Releases background drawables and empties the view groups under the main layout once the
		// screen is gone.
		unbindDrawables(findViewById(R.id.mainLayout));
		lvAdapter = null;
	}

	/**
	 * Walks the view tree depth first: each background drops its callback to the view, and each
	 * group other than an AdapterView is emptied after its children are handled. AdapterView is
	 * skipped because it rejects removeAllViews.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs when ActivityTypeSelectionActivity returns, after onActivityResult, so the
		// line list is reread while the edit dialog stays open.
		onDataChange();
	}

	@Override
	public void onDataChange() {
		Log.d("TimesheetActivity", "onDataChanged");
		setDateControls();
		DatabaseHelper dh = DatabaseHelper.getInstance(this);

		Date selectedDay = ((MframeApplication) this.getApplication())
				.getCurrentDate();
		SimpleDateFormat filterFormat = new SimpleDateFormat("dd/MM/yyyy");
		String filter = " where DATE_DAY = '" + filterFormat.format(selectedDay)
				+ "'";

		m_timeSheetLineList = new ArrayList<MwTimeSheetLine>();
		ArrayList<MwTimeSheetLineService> m_timeSheetLineServiceList = new ArrayList<MwTimeSheetLineService>();

		// the day's time sheet, its DATE_DAY as DatabaseHelper stores it, holding the day's lines its lock locked
		// (a week's prevalidation also dates its sheet today, and locks none)
		day_timeSheet = dh.getMwTimeSheet(" where DATE_DAY like '" + new SimpleDateFormat("yyyy/MM/dd").format(selectedDay) + "%'"
				+ " and _id in (select MW_TIME_SHEET_ID from MW_TIME_SHEET_LINE" + filter + " and IS_LOCKED='Y')");
		// a line keeps its own DATE_DAY: lines of the day belong to no day time sheet (MW_TIME_SHEET_ID 0 until locked)
		if (day_timeSheet == null) day_timeSheet = new MwTimeSheet(0, 0, 0, selectedDay);
		Log.d("TimesheetActivity", "Day time sheet :" + day_timeSheet);

		// Only a sheet found in the database has an id above 0, so the day counts as locked when a
		// sheet dated that day is referenced by one of the day's locked lines.
		boolean isLocked = day_timeSheet.getId() > 0;

		if (day_timeSheet != null) {
			// load associated lines
			m_timeSheetLineList = dh.getMwTimeSheetLines(filter + " order by MFC_MOBILE_WORKER_ID, MW_TIME_SHEET_LINE_ID");
			// All services of the day's lines come from one query and are matched to their lines
			// in memory below.
			m_timeSheetLineServiceList = dh
					.getMwTimeSheetLineServices(" where MW_TIME_SHEET_LINE_ID in (select _id from MW_TIME_SHEET_LINE"
							+ filter + ")");
			Log.d("TimesheetActivity", "m_timeSheetLineList size :"
					+ m_timeSheetLineList.size());
			for (MwTimeSheetLine tsl : m_timeSheetLineList) {
				// Only lines with a worker get the worker, its business tier, the status and the
				// services attached; lines without one reach the adapter bare.
				if (tsl.getMfcMobileWorkerId() > 0) {
					Log.d("TimesheetActivity", "MfcMobileWorkerId :"
							+ tsl.getMfcMobileWorkerId());
					MfcMobileWorker worker = dh.getMfcMobileWorker(tsl
							.getMfcMobileWorkerId());
					BusinessTier bt = dh.getBusinessTier(worker
							.getBusinessTierId());
					TeamMember member = new TeamMember("", bt.getCompanyNr());
					member.setMfcMobileWorkerId(worker.getMfcMobileWorkerId());
					member.setFirstName(bt.getFirstName());
					member.setLastName(bt.getLastName());
					worker.setBusinessTier(bt);
					tsl.setMfcMobileWorker(worker);
					if (tsl.getMwStatusId() > 0) {
						tsl.setStatus(dh.getStatusForMwStatus(tsl
								.getMwStatusId()));
					}
					// Each service is checked against each line, so a day with L lines and S
					// services costs L×S comparisons.
					for (MwTimeSheetLineService serv : m_timeSheetLineServiceList) {
						if (serv.getMwTimeSheetLineId() == tsl.getId()) {
							tsl.getTslServiceList().add(serv);
						}
					}
				}
			}
			lockButton.setVisibility(View.VISIBLE);
			if (isLocked) {
				// locked: disable editing
				lockButton.setImageResource(R.drawable.locked);
				// An empty listener replaces any validate listener set on an earlier load of an
				// open day, so clicks do nothing.
				lockButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
				// A darker grey background marks the read-only state; the open state below uses a
				// lighter one.
				timeSheetLineList.setBackgroundColor(Color
						.parseColor("#D8D8D8"));
				addButton.setVisibility(View.GONE);
				addButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			} else {
				// Locking is offered only when the day has lines; an open day without lines hides
				// the lock button.
				if (m_timeSheetLineList.size() > 0) {
					lockButton.setImageResource(R.drawable.validate);
					lockButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AlertDialog.Builder lockAlertBuilder = new AlertDialog.Builder(
									TimesheetActivity.this);
							lockAlertBuilder.setCancelable(false);
							lockAlertBuilder.setTitle(getResources()
									.getString(R.string.mf_ts_lock_title));
							lockAlertBuilder.setMessage(String.format(
									getResources().getString(
											R.string.mf_ts_lock_msg), dateDay
											.getText()));
							lockAlertBuilder
									.setPositiveButton(
											getResources().getString(
													R.string.mf_ts_lock_validate),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													DatabaseHelper dh = DatabaseHelper
															.getInstance(TimesheetActivity.this);
													// The sheet is stored first so the lines below can
													// take its id as it stands after the store.
													dh.insertOrUpdateMwTimeSheet(day_timeSheet);
													// the day's lines in its time sheet, sent at the next sync
													for (MwTimeSheetLine tsl : m_timeSheetLineList) {
														// Lines already tied to a sheet, or already carrying
														// a validation status, keep them; only zero values
														// are filled in.
														if (tsl.getMwTimeSheetId() == 0) tsl.setMwTimeSheetId(day_timeSheet.getId());
														if (tsl.getValidationStatusId() == 0) tsl.setValidationStatusId(MwTimeSheetLine.VALIDATION_STATUS_PREVAL);
														tsl.setLocked(true);
														TimeSheetHelper.storeLine(dh, tsl);
													}
													// The reload reruns the lock query, which can now
													// reach the sheet through the locked lines and
													// switch the screen to the locked state.
													onDataChange();
												}
											});
							lockAlertBuilder
									.setNegativeButton(
											getResources().getString(
													R.string.mf_ts_lock_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											});

							lockAlertBuilder.show();
						}
					});
					timeSheetLineList.setBackgroundColor(Color
							.parseColor("#F5F5F5"));
				} else {
					lockButton.setVisibility(View.GONE);
				}
			}
		} else {
			lockButton.setVisibility(View.GONE);
			timeSheetLineList.setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
		// manage add button visibility
		addButton.setVisibility(isLocked ? View.GONE : View.VISIBLE);
		// Every reload replaces this listener. The worker pick is reset so an earlier choice is
		// not reused, and a fresh line has id 0, which opens createOrEditLine in add mode.
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// prepare new Time Sheet Line
				if (day_timeSheet == null) {
					createDayTimesheet();
				}
				// edit line with new element
				selectedPersonId = 0;
				createOrEditLine(new MwTimeSheetLine());
			}
		});
		// manage copy button visibility
		if (m_timeSheetLineList.size() > 0) {
			// Copy is offered on locked days too, so a validated day can serve as the source.
			copyButton.setVisibility(View.VISIBLE);
			copyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.setBackgroundResource(R.drawable.list_selector_even);
					copyLines();
				}
			});
		} else {
			copyButton.setVisibility(View.GONE);
		}
		// manage paste button visibility
		if (m_timeSheetLineList_copy != null
				&& m_timeSheetLineList_copy.size() > 0 && !isLocked) {
			// Paste needs a non-empty copy and an open day, so pasted lines never land in a locked
			// sheet.
			pasteButton.setVisibility(View.VISIBLE);
			pasteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.setBackgroundResource(R.drawable.list_selector_even);
					pasteLines();
				}
			});
		} else {
			pasteButton.setVisibility(View.GONE);
		}

		// The adapter gets the newly built list and the lock flag on every reload.
		lvAdapter.updateTimeSheetLineList(m_timeSheetLineList, isLocked);
		lvAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebinds the date arrows and the date label on each reload. These listeners only move the
	 * application's current date; they do not reload the list themselves.
	 */
	private void setDateControls() {
		// set the previous date arrow
		ImageButton prevDay = (ImageButton) findViewById(R.id.imagePrevDay);
		prevDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.list_selector_even);
				Log.d("TimesheetActivity", "PREV DAY SELECTED");
				((MframeApplication) TimesheetActivity.this.getApplication())
						.prevDay();
			}
		});

		// set the next date arrow
		ImageButton nextDay = (ImageButton) findViewById(R.id.imageNextDay);
		nextDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.list_selector_even);
				Log.d("TimesheetActivity", "NEXT DAY SELECTED");
				((MframeApplication) TimesheetActivity.this.getApplication())
						.nextDay();
			}
		});

		// Two-digit year for display, while the queries use four-digit formats.
		SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yy");
		Log.d("WorkOrderListActivity",
				"SET SELECTED DATE : "
						+ dayFormatter.format(((MframeApplication) this
								.getApplication()).getCurrentDate()));
		dateDay.setText(dayFormatter.format(((MframeApplication) this
				.getApplication()).getCurrentDate()));
		dateDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("WorkOrderListActivity", "CURRENT DAY SELECTED");
				((MframeApplication) TimesheetActivity.this.getApplication())
						.setDatetoday();
			}
		});
	}

	/**
	 * Stores the current day sheet and clears the worker pick.
	 */
	private void createDayTimesheet() {
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		Log.d("PersonStatusActivity", "create Timesheet for selected date");
		selectedPersonId = 0;
		dh.insertOrUpdateMwTimeSheet(day_timeSheet);
	}

	/**
	 * Snapshots the displayed lines into the copy field, then reloads so the paste button shows
	 * whenever the current day is open.
	 */
	private void copyLines() {
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		dh.getMwTimeSheetLines("");
		dh.getMwTimeSheetLineServices("");
		if (m_timeSheetLineList.size() > 0) {
			// Only the list is duplicated. The line objects are shared with the list just shown,
			// but the next onDataChange loads fresh objects, so later edits on screen do not reach
			// these.
			m_timeSheetLineList_copy = (ArrayList<MwTimeSheetLine>) m_timeSheetLineList
					.clone();
			for (MwTimeSheetLine line : m_timeSheetLineList_copy) {
				Log.d("PersonStatusActivity", "COPY LINE:" + line.getId());
				for (MwTimeSheetLineService service : line.getTslServiceList()) {
					Log.d("PersonStatusActivity",
							"COPY SERVICE:" + service.getMfcServiceId());
				}

			}
			Toast.makeText(this, "Timesheet lines were copied",
					Toast.LENGTH_LONG).show();
			onDataChange();
		} else {
			Toast.makeText(this, "No data to copy", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes every copied line and its services as rows of the current day, then discards the
	 * copy.
	 */
	private void pasteLines() {
		if (day_timeSheet == null) {
			createDayTimesheet();
		}
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		for (MwTimeSheetLine line : m_timeSheetLineList_copy) {
			Log.d("PersonStatusActivity", "PASTE LINE:" + line.getId());
			// Paste is offered only on open days, where the sheet id is 0, so pasted lines stay
			// unattached until the day is locked.
			line.setMwTimeSheetId(day_timeSheet.getId());
			line.setDateDay(day_timeSheet.getDateDay());
			// Both ids are zeroed, the same marker createOrEditLine treats as new, and validation
			// and lock are reset so the pasted line starts editable.
			line.setId(0);
			line.setMwTimeSheetLineId(0);
			line.setValidationStatusId(0);
			line.setLocked(false);
			dh.insertOrUpdateMwTimeSheetLine(line);
			for (MwTimeSheetLineService service : line.getTslServiceList()) {
				Log.d("PersonStatusActivity",
						"PASTE SERVICE:" + service.getMfcServiceId());
				service.setId(0);
				service.setMwTimeSheetLineServiceId(0);
				// Read after the line is stored, so the service points at whatever id that store
				// left on the line.
				service.setMwTimeSheetLineId(line.getId());
				dh.insertOrUpdateMwTimeSheetLineService(service);
			}
		}
		// Emptying the copy makes the paste button hide on the reload below.
		m_timeSheetLineList_copy = new ArrayList<MwTimeSheetLine>();
		onDataChange();
	}

	/**
	 * Builds the add or edit dialog by hand: worker field, hours, work code and the activity
	 * panel. A line with id 0 opens in add mode with a searchable worker field; any other line
	 * shows its worker read-only. The positive button differs by mode, and both modes end with
	 * broadcastPassengerUpdate.
	 */
	public void createOrEditLine(MwTimeSheetLine aline) {
		Log.d("TeamMgrActivity", "EDIT MwTimeSheetLine:" + aline.getId());
		this.line = aline;

		boolean isNew = (line.getId() == 0);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(getResources().getString(R.string.mf_ts_editline_title));

		final LinearLayout custView = new LinearLayout(this);
		custView.setOrientation(LinearLayout.VERTICAL);
		custView.setPadding(10, 10, 10, 10);

		TextView labelView = new TextView(this);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is the value of RelativeLayout.TRUE; the same params object is reused by all three
		// labels.
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		labelView.setLayoutParams(labelParams);
		labelView.setText(getResources().getString(
				R.string.mf_ts_editline_worker));
		labelView.setTextAppearance(this, R.style.formElementLabel);

		final CustomAutoCompleteView myAutoComplete = new CustomAutoCompleteView(
				this);
		if (isNew) {// set worker selection
			ArrayAdapter<MfcMobileWorker> myAdapter = new ArrayAdapter<MfcMobileWorker>(
					this,
					android.R.layout.simple_dropdown_item_1line,
					new ArrayList<MfcMobileWorker>());

			// The listener fills the empty adapter as the user types; picking an item below is the
			// only way selectedPersonId becomes non-zero.
			myAutoComplete
					.addTextChangedListener(new AddWorkerAutoCompleteChangeListener(
							this, myAutoComplete, myAdapter, null));
			// Add the ListView item click listener

			myAutoComplete
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Log.d("TeamMgrActivity", "WORKER SELECTED : "
									+ arg2);
							selectedPersonId = ((MfcMobileWorker) arg0
									.getAdapter().getItem(arg2))
									.getMfcMobileWorkerId();
						}
					});
			myAutoComplete.setAdapter(myAdapter);
		} else {
			myAutoComplete.setText(line.getMfcMobileWorker().toString());
			myAutoComplete.setEnabled(false);
			myAutoComplete.setTextColor(Color.WHITE);
		}

		TextView labelView2 = new TextView(this);
		labelView2.setLayoutParams(labelParams);
		labelView2.setText(getResources().getString(
				R.string.mf_ts_editline_workcode));
		labelView2.setTextAppearance(this, R.style.formElementLabel);

		// Only financial codes with a non-empty name are offered.
		ArrayList<MfcFinancialCode> finCodes = DatabaseHelper.getInstance(this)
				.getDistinctMfcFinancialCodes(
						" where mfc.name is not null and mfc.name!=''");

		final CustomAutoCompleteView workCodeInput = new CustomAutoCompleteView(
				this);
		workCodeInput.setSingleLine(true);
		final WorkCodeListAdapter adapter = new WorkCodeListAdapter(this,
				R.layout.fin_code_view, finCodes);
		workCodeInput.addTextChangedListener(new WorkCodeAutoCompleteChangeListener(
				this, workCodeInput, adapter, ""));
		workCodeInput
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The chosen code's name replaces the text; append leaves the cursor at
						// its end.
						MfcFinancialCode selected = ((MfcFinancialCode) arg0
								.getAdapter().getItem(arg2));
						workCodeInput.setText("");
						workCodeInput.append(selected.getName());
					}
				});
		// An existing line's code name goes in before any adapter is attached.
		if (line.getMfcFinancialCodeName() != null) {
			workCodeInput.append(line.getMfcFinancialCodeName());
		}
		// With no adapter yet, the preset text set above opens no suggestion list.
		workCodeInput.setAdapter((ArrayAdapter<MfcMobileWorker>) null);
		workCodeInput.requestFocus();

		// attach the work code adapter shortly after the initial text is set
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((AutoCompleteTextView) msg.obj).setAdapter(adapter);
			}
		};
		Message msg = handler.obtainMessage();
		msg.obj = workCodeInput;
		handler.sendMessageDelayed(msg, 200);

		TextView labelView3 = new TextView(this);
		labelView3.setLayoutParams(labelParams);
		labelView3.setText(getResources().getString(R.string.mf_ts_editline_hr));
		labelView3.setTextAppearance(this, R.style.formElementLabel);

		hours = new EditText(this);
		// Digits with a decimal point and no sign; the text is kept as a string in the line's hrd.
		hours.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		hours.setText(line.getHrd() == null ? "" : line.getHrd());

		View v = this.getLayoutInflater().inflate(R.layout.edit_mfc_services,
				null);
		LinearLayout activityLay = (LinearLayout) v.findViewById(R.id.activity);
		ArrayList<MfcService> activities = DatabaseHelper.getInstance(this)
				.getMfcServices("where MFC_GROUP_TYPE_ID=3");
		// Starts empty, so the hours field stays enabled when no activity services exist.
		tslServiceList = new ArrayList<MwTimeSheetLineService>();
		// show activity panel only if there are activity services
		if (activities.size() > 0) {
			// The panel shows only when some service has MFC_GROUP_TYPE_ID 3.
			activityLay.setVisibility(LinearLayout.VISIBLE);
			tslServiceList = (ArrayList<MwTimeSheetLineService>) line
					.getTslServiceList().clone();
			ImageButton editCodes = (ImageButton) v
					.findViewById(R.id.imageEditMfcServiceList);
			editCodes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent startNewActivityOpen = new Intent(
							TimesheetActivity.this,
							ActivityTypeSelectionActivity.class);
					// pass current list of MfcService as extra data
					ArrayList<Integer> selected = new ArrayList<Integer>();
					// The current picks travel as a comma list: ids [4, 9] become "4, 9" once the
					// brackets from List.toString are cut off.
					for (MwTimeSheetLineService service : tslServiceList) {
						selected.add(service.getService().getMfcServiceId());
					}
					String listString = selected.toString();
					listString = listString.substring(1, listString.length() - 1);
					Bundle bun = new android.os.Bundle();
					bun.putString("target", "passenger");
					bun.putString("currentMfcServiceList", listString);
					startNewActivityOpen.putExtras(bun);
					// Request code 0; the reply arrives in onActivityResult, which edits
					// tslServiceList while this dialog stays open.
					TimesheetActivity.this.startActivityForResult(
							startNewActivityOpen, 0);
				}
			});

			codeList = (ListView) v.findViewById(R.id.listact);
			Log.d("TeamMgrActivity", "currentMfcServiceList size:"
					+ tslServiceList.size());
			// The adapter starts on the line's own list; onActivityResult later switches it to
			// tslServiceList.
			servicesAdapter = new MwTimeSheetLineServiceListAdapter(this,
					line.getTslServiceList());
			codeList.setAdapter(servicesAdapter);
			servicesAdapter.notifyDataSetChanged();
		} else {
			activityLay.setVisibility(LinearLayout.GONE);
		}
		// Disables hours typing when the working list already has services.
		checkHoursEditText();

		custView.addView(labelView);
		custView.addView(myAutoComplete);
		custView.addView(labelView3);
		custView.addView(hours);
		custView.addView(labelView2);
		custView.addView(workCodeInput);
		custView.addView(v);
		alert.setView(custView);

		if (isNew) {
			alert.setPositiveButton(
					getResources().getString(R.string.mf_ts_editline_add),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Log.d("TimesheetActivity", "add Time sheet line");

							// With no worker picked only a toast shows; the dialog still closes
							// and nothing is stored.
							if (selectedPersonId == 0) {
								Toast.makeText(
										TimesheetActivity.this,
										getResources()
												.getString(
														R.string.mf_ts_editline_selworker),
										Toast.LENGTH_SHORT).show();
							} else {
								DatabaseHelper dh = DatabaseHelper
										.getInstance(TimesheetActivity.this);
								MwTimeSheetLine tsLine = new MwTimeSheetLine();
								// The add button is offered only on open days, where this id is 0.
								tsLine.setMwTimeSheetId(day_timeSheet.getId());
								tsLine.setDateDay(day_timeSheet.getDateDay());
								tsLine.setMfcMobileWorkerId(selectedPersonId);
								tsLine.setMfcFinancialCodeName(workCodeInput
										.getText().toString());
								ArrayList<MwStatus> statuses = dh
										.getMwStatuses();
								// The last status whose actual and master ids are both 13 wins;
								// with no match setMwStatusId is never called.
								for (MwStatus status : statuses) {
									if (status.getActualStatusId() == status
											.getMasterStatusId()
											&& status.getMasterStatusId() == 13) {
										tsLine.setMwStatusId(status
												.getMwStatusId());
									}
								}
								tsLine.setHrd(hours.getText().toString());
								dh.insertOrUpdateMwTimeSheetLine(tsLine);
								MwTimeSheetLineService serv;
								// Services are stored after the line and take its id; each one's
								// hours come from the adapter row at the same index when that row
								// exists.
								for (int i = 0; i < tslServiceList.size(); i++) {
									serv = tslServiceList.get(i);
									if (i < servicesAdapter.getCount()) {
										MwTimeSheetLine value = (MwTimeSheetLine) servicesAdapter.getItem(i);
										Log.d("TimesheetActivity",
												"FOUND VALUE AT INDEX " + i
														+ " : "
														+ value.getHrd());
										serv.setHrRep(value.getHrd());
									} else {
										Log.d("TimesheetActivity",
												"NO VALUE FOUND AT INDEX " + i);
									}
									serv.setMwTimeSheetLineId(tsLine.getId());
									dh.insertOrUpdateMwTimeSheetLineService(serv);
								}
								((MframeApplication) TimesheetActivity.this
										.getApplication())
										.broadcastPassengerUpdate();
							}
						}
					});
		} else {
			alert.setPositiveButton(
					getResources().getString(R.string.mf_ts_editline_update),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Log.d("TimesheetActivity", "update Time sheet line");
							line.setHrd(hours.getText().toString());
							line.setMfcFinancialCodeName(workCodeInput
									.getText().toString());
							DatabaseHelper dh = DatabaseHelper
									.getInstance(TimesheetActivity.this);
							dh.insertOrUpdateMwTimeSheetLine(line);
							boolean found = false;
							// Reconciles by id: each service the line had is stored again if the
							// working list still holds the same id, and deleted if not; working
							// entries with id 0 are inserted by the next loop.
							for (MwTimeSheetLineService serv : line
									.getTslServiceList()) {
								found = false;
								MwTimeSheetLineService newServ;
								for (int i = 0; i < tslServiceList.size(); i++) {
									newServ = tslServiceList.get(i);
									if (newServ.getId() > 0
											&& newServ.getId() == serv.getId()) {
										found = true;
										Log.d("TimesheetActivity",
												"Existing line should be updated:"
														+ newServ.getService()
																.getName()
														+ " / "
														+ newServ.getHrRep());
										if (i < servicesAdapter.getCount()) {
											MwTimeSheetLine value = (MwTimeSheetLine) servicesAdapter.getItem(i);
											Log.d("TimesheetActivity",
													"FOUND VALUE AT INDEX "
															+ i
															+ " : "
															+ value.getHrd());
											serv.setHrRep(value.getHrd());
										} else {
											Log.d("TimesheetActivity",
													"NO VALUE FOUND AT INDEX "
															+ i);
										}
										dh.insertOrUpdateMwTimeSheetLineService(newServ);
										break;
									}
								}
								if (!found) {
									Log.d("TimesheetActivity",
											"Existing line should be deleted:"
													+ serv.getService()
															.getName()
													+ " / " + serv.getHrRep());
									dh.deleteMwTimeSheetLineService(serv
											.getId());
								}
							}
							// Entries with id 0 came from the picker in onActivityResult and
							// become new rows.
							for (int i = 0; i < tslServiceList.size(); i++) {
								MwTimeSheetLineService newServ = tslServiceList
										.get(i);
								if (newServ.getId() == 0) {
									Log.d("TimesheetActivity",
											"Existing line should be added:"
													+ newServ.getService()
															.getName()
													+ " / "
													+ newServ.getHrRep());
									Log.d("TimesheetActivity",
											"MwTimeSheetLineId:"
													+ newServ
															.getMwTimeSheetLineId());
									if (i < servicesAdapter.getCount()) {
										MwTimeSheetLine value = (MwTimeSheetLine) servicesAdapter.getItem(i);
										Log.d("TimesheetActivity",
												"FOUND VALUE AT INDEX " + i
														+ " : "
														+ value.getHrd());
										newServ.setHrRep(value.getHrd());
									} else {
										Log.d("TimesheetActivity",
												"NO VALUE FOUND AT INDEX " + i);
									}
									dh.insertOrUpdateMwTimeSheetLineService(newServ);
								}
							}
							((MframeApplication) TimesheetActivity.this
									.getApplication()).broadcastPassengerUpdate();
						}
					});
		}
		// Cancel drops the dialog; the line's own service list is left as it was, since picker
		// changes went only to the cloned working list.
		alert.setNegativeButton(
				getResources().getString(R.string.mf_ts_editline_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();
	}

	/**
	 * Hours typing is disabled whenever the working list holds services and re-enabled when it is
	 * empty; called when the dialog is built and after each pick.
	 */
	private void checkHoursEditText() {
		if (tslServiceList.size() > 0) {
			hours.setEnabled(false);
			hours.setTextColor(Color.WHITE);
		} else {
			hours.setEnabled(true);
		}
	}

	/*
	 * CallBack for Selected code
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TimesheetActivity", "onActivityResult:" + resultCode);
		// Any OK result is handled, whatever the request code.
		if (resultCode == RESULT_OK) {
			// get the new service list update from checkbox list activity
			Log.d("TimesheetActivity", "return from work code edition page!:"
					+ resultCode);
			Bundle b = data.getExtras();
			b.getString("target");
			ArrayList<Integer> selected = b
					.getIntegerArrayList("selected_activities");
			// Same bracket trimming as the outgoing list, e.g. [4, 9] gives 4, 9 for the IN
			// clause.
			String listString = selected.toString();
			listString = listString.substring(1, listString.length() - 1);
			// load MfcService list from selected ids
			ArrayList<MfcService> mfcServiceList = DatabaseHelper
					.getInstance(this).getMfcServices(
							"where MFC_SERVICE_ID in(" + listString + ")");

			// if empty service previous size, the hours should later be split
			// between the activity codes
			boolean isServiceListEmpty = (tslServiceList.size() == 0);
			// iterate on current service list to remove from currently edited
			// tslServiceList the removed service
			for (Iterator<MwTimeSheetLineService> i = tslServiceList.iterator(); i
					.hasNext();) {
				MwTimeSheetLineService serv = i.next();
				// Services dropped in the picker leave the working list; the match relies on
				// MfcService.equals.
				if (!mfcServiceList.contains(serv.getService())) {
					i.remove();
				}
			}
			// iterate on MfcService list to avoid new line for already existing
			// ones
			for (MfcService s : mfcServiceList) {
				// Only services not already present get a new entry, so hours already set on kept
				// services stay.
				boolean found = false;
				for (MwTimeSheetLineService lineServ : tslServiceList) {
					if (lineServ.getService().equals(s)) {
						found = true;
						break;
					}
				}
				if (!found) {
					// add new service to selected line
					Log.d("TeamMgrActivity", "ADD SERVICE to line:"
							+ line.getId());
					// New entries have id 0 and hours "0"; the update button inserts entries with
					// id 0, and the add button sets their line id after storing the line.
					MwTimeSheetLineService newTslServ = new MwTimeSheetLineService(
							0, 0, line.getId(), s.getMfcServiceId(), "0");
					newTslServ.setService(s);
					tslServiceList.add(newTslServ);
				}
			}
			// if previous size is empty, split the HRS between the selected
			// entries
			if (isServiceListEmpty && tslServiceList.size() > 0) {
				// Hours are split only when the list was empty before this pick; text that does
				// not parse counts as 0 and skips the split.
				String hoursStr = hours.getText().toString();
				Double hoursVal = 0d;
				try {
					hoursVal = Double.valueOf(hoursStr);
				} catch (Exception e) {
				}
				if (hoursVal > 0) {
					Log.d("TeamMgrActivity",
							"HR to split :" + hoursVal.toString());
					// there are some hours to affect to the service
					int srvNbr = tslServiceList.size();
					// Each share is rounded to one decimal and the last service takes the
					// remainder. Example: 10 h over 3 services gives 3.333, rounded 3.3; the first
					// two get 3.3 each and the last gets 10 - 6.6 = 3.4. With 2 h the share rounds
					// up to 0.7, so the last gets 0.6.
					Double unitHr = hoursVal / srvNbr;
					Double unitRoundHr = ((double) Math.round(unitHr * 10)) / 10;
					Double affectedHrs = 0d;
					Log.d("TeamMgrActivity",
							"Round HR value per service :"
									+ unitRoundHr.toString());
					// loop on services to affect hours
					for (MwTimeSheetLineService service : tslServiceList) {
						// The loop also stops early when the next share would pass the total;
						// entries after that keep the "0" they were created with, since the split
						// only runs when every entry is new.
						if (hoursVal < (affectedHrs + unitRoundHr)
								|| service == tslServiceList.get(srvNbr - 1)) {
							// remaining hours affected to current service
							Log.d("TeamMgrActivity", "Affected remaining to service :"
									+ ((double)Math.round((hoursVal - affectedHrs)*10))/10);
							service.setHrRep(""+((double)Math.round((hoursVal - affectedHrs)*10))/10);
							break;
						}
						service.setHrRep(unitRoundHr.toString());
						Log.d("TeamMgrActivity",
								"Affected to service :"
										+ unitRoundHr.toString());
						affectedHrs += unitRoundHr;
						Log.d("TeamMgrActivity",
								"Total affected :" + affectedHrs.toString());
					}
				}
			}
			checkHoursEditText();
			// From here the adapter shows the working list, so its row indexes line up with
			// tslServiceList when the dialog saves.
			servicesAdapter.setTimeSheetLineServiceList(tslServiceList);
			servicesAdapter.notifyDataSetChanged();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
}
