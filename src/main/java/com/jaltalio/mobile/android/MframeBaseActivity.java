package com.jaltalio.mobile.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.util.Typefaces;

import java.text.SimpleDateFormat;

/**
 * The base of the app's screens: the header (driver, current status, date, sync state), the main menu,
 * the NFC foreground dispatch to handleTag(), and onDataChange() on the app's broadcasts.
 */
public class MframeBaseActivity extends FragmentActivity {

	public static final String MESSAGE_PROCESSED = "com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED";

	private static final SimpleDateFormat headerDateFormat = new SimpleDateFormat("EEEE dd/MM/yyyy");

	protected Handler mHandler = new Handler();

	private RelativeLayout header;
	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			Log.d("MframeBaseActivity", "Message received: " + type);
			if ("location_geocoded".equals(type))
				onLocationGeocoded();
			refreshHeader();
			onDataChange();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(MESSAGE_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(messageReceiver, filter);
		refreshHeader();
		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(messageReceiver);
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	/** Scanned tags come to this screen (foreground dispatch) and go to handleTag(). */
	protected void activateNFC() {
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter == null) {
			Log.d("MframeBaseActivity", "No NFC on this device");
			return;
		}
		Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		nfcPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null)
			handleTag(tag);
	}

	/** A tag scanned while this screen is shown. */
	protected void handleTag(Tag tag) {
		Log.d("MframeBaseActivity", "Tag ignored by " + getClass().getSimpleName());
	}

	/** Called on the app's broadcasts (team, status, work orders, sync...), to show the data again. */
	public void onDataChange() {
	}

	/** The address of a location was found. */
	protected void onLocationGeocoded() {
	}

	/** The logoff button of the header. */
	public void onLogoffPressed() {
		finish();
	}

	/** Fills the header: driver, current status, date and sync state. */
	public void fillHeader(RelativeLayout header) {
		this.header = header;
		if (header == null)
			return;
		header.findViewById(R.id.headerLogoff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogoffPressed();
			}
		});
		refreshHeader();
	}

	private void refreshHeader() {
		if (header == null)
			return;
		MframeApplication app = (MframeApplication) getApplication();
		TeamMember driver = app.getDriver();
		TextView driverName = (TextView) header.findViewById(R.id.headerDriver);
		driverName.setTypeface(Typefaces.get(getApplicationContext(), "fonts/roboto_regular.ttf"));
		driverName.setText(driver.getName());

		Status status = driver.getStatus();
		TextView statusName = (TextView) header.findViewById(R.id.headerStatus);
		ImageView statusImage = (ImageView) header.findViewById(R.id.headerStatusImage);
		statusImage.setVisibility(View.INVISIBLE);
		if (status != null) {
			statusName.setText(MframeUtils.getStrValue(this, status.getStrId(), status.getName()));
			int iconId = getResources().getIdentifier("drawable/" + status.getGraphicalSymbol() + "_small", null, getPackageName());
			if (iconId > 0) {
				statusImage.setImageResource(iconId);
				statusImage.setVisibility(View.VISIBLE);
			}
		} else {
			statusName.setText("");
		}

		((TextView) header.findViewById(R.id.headerDate)).setText(headerDateFormat.format(app.getCurrentDate()));
		((TextView) header.findViewById(R.id.headerSync)).setText(app.isSyncInProgress() ? R.string.header_sync_in_progress : R.string.header_sync_idle);
	}

	/**
	 * Fills the main menu; the selected entry is the screen shown. Each entry opens its screen.
	 */
	public void fillMainMenu(int selected) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.mainMenu);
		if (menu == null)
			return;
		menu.removeAllViews();
		addMenuEntry(menu, selected, 0, R.string.menu_team, TeamMgrActivity.class);
		addMenuEntry(menu, selected, 1, R.string.menu_timesheet, TimesheetActivity.class);
		addMenuEntry(menu, selected, 2, R.string.menu_timesheet_calendar, TimesheetCalendarActivity.class);
		addMenuEntry(menu, selected, 3, R.string.menu_timesheet_worker, TimesheetWorkerActivity.class);
		addMenuEntry(menu, selected, 5, R.string.menu_work_orders, WorkOrderListActivity.class);
	}

	private void addMenuEntry(LinearLayout menu, int selected, int index, int labelId, final Class screen) {
		TextView entry = new TextView(this);
		entry.setText(labelId);
		entry.setPadding(20, 10, 20, 10);
		entry.setSelected(index == selected);
		entry.setTag(index);
		if (index != selected) {
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MframeBaseActivity.this, screen).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			});
		}
		menu.addView(entry);
	}
}
