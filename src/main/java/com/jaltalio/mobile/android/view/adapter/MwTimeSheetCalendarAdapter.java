/*
 * Renders one row per worker week in a timesheet calendar, showing the name, seven day cells, the
 * week total, a comment and a delete control. fillCellData picks each cell's colour and text from
 * the day's timesheet lines by a fixed precedence. It also wires taps back to the hosting
 * activity, which is cast to TimesheetCalendarActivity. canValidate is passed to totals, comments
 * and line filtering, so the same data can show different hours depending on it. isPreValidable
 * and isValidable summarise the whole list.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.TimesheetCalendarActivity;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MwTimeSheetCalendarDay;
import com.jaltalio.mobile.android.model.MwTimeSheetCalendarWeek;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class MwTimeSheetCalendarAdapter extends BaseAdapter {

	/**
	 * Shared by all instances. "#0.##" drops trailing zeros and keeps at most two decimals, so 8.0
	 * shows as 8 and 7.333 as 7.33.
	 */
	private static NumberFormat hrFormatter = new DecimalFormat("#0.##");
	/**
	 * Used only to put the day's date into debug logs.
	 */
	private static SimpleDateFormat dayFormatter = new SimpleDateFormat(
			"dd/MM/yyyy");

	private Activity activity;
	private List<MwTimeSheetCalendarWeek> timeSheetWeekList;
	private boolean canValidate;

	public MwTimeSheetCalendarAdapter(Activity activity,
			List<MwTimeSheetCalendarWeek> timeSheetWeekList, boolean canValidate) {
		super();
		this.activity = activity;
		this.timeSheetWeekList = timeSheetWeekList;
		this.canValidate = canValidate;
	}

	/**
	 * Swaps in a new list without notifying, so the grid redraws only after notifyDataSetChanged.
	 */
	public void updateTimeSheetWeekList(
			List<MwTimeSheetCalendarWeek> timeSheetWeekList) {
		this.timeSheetWeekList = timeSheetWeekList;
	}

	public int getCount() {
		return timeSheetWeekList.size();
	}

	public Object getItem(int position) {
		return timeSheetWeekList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("MwTimeSheetWeekListAd", "getView : " + position);
		final MwTimeSheetCalendarWeek timeSheetLine = timeSheetWeekList
				.get(position);
		// A new row is inflated on every call and convertView is not reused, so no colour or
		// listener carries over from an earlier row.
		View v = activity.getLayoutInflater().inflate(
				R.layout.time_sheet_calendar_row, null);

		TextView name = (TextView) v.findViewById(R.id.name);
		if (timeSheetLine.getWorker() != null)
			name.setText(timeSheetLine.getWorker().getBusinessTier()
					.getFullName());
		else
			name.setText("unknown");

		// Day indices 0 to 6 fill the Monday to Sunday cells in that order.
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.monLay);
		TextView view = (TextView) v.findViewById(R.id.mon);
		TextView view1 = (TextView) v.findViewById(R.id.monMultiFlag);
		fillCellData(timeSheetLine, layout, view, view1,
				timeSheetLine.getDay(0), timeSheetLine.getWorker());

		layout = (RelativeLayout) v.findViewById(R.id.tueLay);
		view = (TextView) v.findViewById(R.id.tue);
		view1 = (TextView) v.findViewById(R.id.tueMultiFlag);
		fillCellData(timeSheetLine, layout, view, view1,
				timeSheetLine.getDay(1), timeSheetLine.getWorker());

		layout = (RelativeLayout) v.findViewById(R.id.wedLay);
		view = (TextView) v.findViewById(R.id.wed);
		view1 = (TextView) v.findViewById(R.id.wedMultiFlag);
		fillCellData(timeSheetLine, layout, view, view1,
				timeSheetLine.getDay(2), timeSheetLine.getWorker());

		layout = (RelativeLayout) v.findViewById(R.id.thuLay);
		view = (TextView) v.findViewById(R.id.thu);
		view1 = (TextView) v.findViewById(R.id.thuMultiFlag);
		fillCellData(timeSheetLine, layout, view, view1,
				timeSheetLine.getDay(3), timeSheetLine.getWorker());

		layout = (RelativeLayout) v.findViewById(R.id.friLay);
		view = (TextView) v.findViewById(R.id.fri);
		view1 = (TextView) v.findViewById(R.id.friMultiFlag);
		fillCellData(timeSheetLine, layout, view, view1,
				timeSheetLine.getDay(4), timeSheetLine.getWorker());

		layout = (RelativeLayout) v.findViewById(R.id.satLay);
		view = (TextView) v.findViewById(R.id.sat);
		view1 = (TextView) v.findViewById(R.id.satMultiFlag);
		fillCellData(timeSheetLine, layout, view, view1,
				timeSheetLine.getDay(5), timeSheetLine.getWorker());

		layout = (RelativeLayout) v.findViewById(R.id.sunLay);
		view = (TextView) v.findViewById(R.id.sun);
		view1 = (TextView) v.findViewById(R.id.sunMultiFlag);
		fillCellData(timeSheetLine, layout, view, view1,
				timeSheetLine.getDay(6), timeSheetLine.getWorker());

		RelativeLayout totLay = (RelativeLayout) v.findViewById(R.id.totLay);
		TextView tot = (TextView) v.findViewById(R.id.tot);

		// The week total takes the same canValidate flag that the cells use for their own totals.
		double total = timeSheetLine.getTotal(
				(MframeApplication) activity.getApplicationContext(),
				canValidate);

		tot.setText("" + hrFormatter.format(total));
		// A week over 40 hours gets a red total cell. Exactly 40 does not.
		if (total > 40) {
			totLay.setBackgroundColor(Color.parseColor("#FF6666"));

		}

		TextView comment = (TextView) v.findViewById(R.id.comment);

		comment.setText(timeSheetLine.getComment(null, canValidate));

		final RelativeLayout delLay = (RelativeLayout) v
				.findViewById(R.id.delLay);

		delLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A one-second fade from 30% to full opacity gives feedback before the week is
				// handed to the activity for deletion.
				Animation animation1 = new AlphaAnimation(0.3f, 1.0f);

				animation1.setDuration(1000);
				delLay.startAnimation(animation1);

				((TimesheetCalendarActivity) activity)
						.deletePerson(timeSheetLine);
			}
		});
		return v;
	}

	private void fillCellData(
			MwTimeSheetCalendarWeek timeSheetLine,
			final RelativeLayout cell,
			TextView txt,
			TextView multiFlag,
			final MwTimeSheetCalendarDay day,
			final MfcMobileWorker worker
			)
	{
		MframeApplication app = (MframeApplication) activity
				.getApplicationContext();


		Log.d("CalendarAdapter", "fillCellData for person "
				+ (timeSheetLine.getWorker() != null ? timeSheetLine.getWorker().getBusinessTier().getFullName() : "unknown")
				+ ", day:" + dayFormatter.format(day.getDateDay()));

	
		Log.d("CalendarAdapter",
				"found lines:" + day.getMwTimeSheetLines().size());
		Log.d("CalendarAdapter", "isMultiFinCode:" + day.isMultiFinCode());

		// States are tested in order and the first match wins: no lines (orange, "/"), multi fin
		// code, validated, pre-validated, then the remaining hours.
		if (day.getMwTimeSheetLines().size() == 0) {
			cell.setBackgroundResource(R.color.orange);
			txt.setText("/");

		} else if (day.isMultiFinCode()) {
			cell.setBackgroundColor(Color.parseColor("#1C9B92"));
			// This total uses String.valueOf rather than hrFormatter, so it is not trimmed to two
			// decimals.
			txt.setText(String.valueOf(MwTimeSheetCalendarWeek.getDayTotal(app,
					day, canValidate)));
		} else if (day.isValidated(null)) {
			cell.setBackgroundColor(Color.GRAY);
			txt.setText(""
					+ hrFormatter.format(MwTimeSheetCalendarWeek
							.getValidatedHr(app, day, null)));
		} else if (day.isPreValidated(null)
				&& (!canValidate || (day.getMyMwTimeSheetLines(null).size() == 0))) {
			// Pre-validated hours show only to a user who cannot validate, or who has no own lines
			// that day. Otherwise the day falls through so the user's own hours show.
			cell.setBackgroundColor(Color.parseColor("#bad0e1"));
			txt.setText(""
					+ hrFormatter.format(MwTimeSheetCalendarWeek
							.getPreValidatedHr(app, day, null)));
		} else {
			cell.setBackgroundColor(Color.TRANSPARENT);
			double dayTot;
			// The user's own hours take priority. With none, proposed hours show on light green.
			// Either value above 8, such as 8.5, turns the text red.
			if (day.getMyMwTimeSheetLines(null).size() > 0) {
				dayTot = MwTimeSheetCalendarWeek.getMyCurrentHr(app, day, null);
				txt.setText("" + hrFormatter.format(dayTot));
			}else {
				dayTot = MwTimeSheetCalendarWeek.getProposedHr(app, day,
						null);
				txt.setText("" + hrFormatter.format(dayTot));
				cell.setBackgroundColor(Color.parseColor("#CCE5CC"));
			}
			if (dayTot > 8) {
				txt.setTextColor(Color.parseColor("#FF6666"));

			}
		}
		// The badge shows the relevant line count when there is more than one line, or when a
		// single line gives a zero day total. So two lines show 2, and one line of 0 hours shows
		// 1.
		if (day.getRelevantLines(null,canValidate).size() > 1
				|| (day.getRelevantLines(null,canValidate).size() == 1 && MwTimeSheetCalendarWeek
						.getDayTotal(app, day, canValidate) == 0)) {
			multiFlag.setVisibility(View.VISIBLE);
			multiFlag.setText(""+day.getRelevantLines(null,canValidate).size());
		} else {
			multiFlag.setVisibility(View.GONE);
		}

		cell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A four-second fade, then the activity opens this day for this worker. day and
				// worker are final so the listener can capture them.
				Animation animation1 = new AlphaAnimation(0.3f, 1.0f);

				animation1.setDuration(4000);
				cell.startAnimation(animation1);

				((TimesheetCalendarActivity) activity).createOrEditCell(day,worker);

			}
		});

	}

	/**
	 * True as soon as any week qualifies, and false for an empty list. isValidable works the same
	 * way.
	 */
	public boolean isPreValidable() {
		for (MwTimeSheetCalendarWeek personWeek : timeSheetWeekList) {
			if (personWeek.isPreValidable()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isValidable() {
		for (MwTimeSheetCalendarWeek personWeek : timeSheetWeekList) {
			if (personWeek.isValidable()) {
				return true;
			}
		}
		return false;
	}

	public List<MwTimeSheetCalendarWeek> getTimeSheetWeekList() {
		return this.timeSheetWeekList;
	}

	public void setTimeSheetWeekList(
			List<MwTimeSheetCalendarWeek> timeSheetWeekList) {
		this.timeSheetWeekList = timeSheetWeekList;
	}

	public boolean isCanValidate() {
		return canValidate;
	}

	public void setCanValidate(boolean canValidate) {
		this.canValidate = canValidate;
	}

}
