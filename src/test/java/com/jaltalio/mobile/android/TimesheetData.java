package com.jaltalio.mobile.android;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.Status;

import java.util.Calendar;

/** Data of the timesheet tests: a fresh database, the work status, workers and their lines. */
class TimesheetData {

	static final int WORK = 130;

	static MframeApplication app;
	static DatabaseHelper dh;

	/** A fresh database with the team (11) and work (13) statuses, as the start loads them. */
	static void reset() throws Exception {
		app = Screens.app();
		dh = Screens.freshDb();
		dh.insertStatus(new Status(11, "EQUIPE", "En équipe", 0, "status_team", "", "1"));
		dh.insertStatus(new Status(13, "TRAVAIL", "Au travail", 0, "status_work", "", "3"));
		dh.insertMwStatus(new MwStatus(110, 1, 11, 1, 11, true, false, 1, 2, false, 0, 0, 0, 0, 0, 0));
		dh.insertMwStatus(new MwStatus(WORK, 1, 13, 1, 13, true, false, 3, 4, false, 0, 0, 0, 0, 0, 7));
		app.updateStatusList();
	}

	static void worker(int id, String first, String last) {
		dh.insertBusinessTier(new BusinessTier(id + 1000, first, last, "", "N" + id, "", "", "", ""));
		dh.insertMfcMobileWorker(new MfcMobileWorker(id, 1, first.toLowerCase(), id + 1000, 0));
	}

	/** A line of the worker not yet in a time sheet (MW_TIME_SHEET_ID 0), as the timesheet screens write them. */
	static MwTimeSheetLine line(int workerId, Calendar day, String code, String hrd) {
		MwTimeSheetLine line = new MwTimeSheetLine(0, 0, 0, 0, day.getTime(), WORK, code, "", workerId, 0, "", "",
				0, 0, 0, 0, "", "", hrd, 0, false, 0, 1000L, 0);
		dh.insertOrUpdateMwTimeSheetLine(line);
		return line;
	}

	/** The monday of the current week, as the week screens compute it. */
	static Calendar monday() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return cal;
	}

	/** The week screens' day columns, monday first. */
	static final int[] DAY_CELLS = { R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat, R.id.sun };

	/** The day of the week (monday 0) of the day so many days from today. */
	static int weekDay(int fromToday) {
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 12 + fromToday) % 7;
	}

	static Calendar plus(Calendar day, int days) {
		Calendar cal = (Calendar) day.clone();
		cal.add(Calendar.DAY_OF_YEAR, days);
		return cal;
	}
}
