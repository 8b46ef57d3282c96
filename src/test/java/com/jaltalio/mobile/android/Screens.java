package com.jaltalio.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.stubs.server.MFrameServer;
import com.jaltalio.mobile.android.util.MframeUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/** What the screen tests share: a fresh database, the app, and waiting for background work. */
class Screens {

	static MframeApplication app() {
		return (MframeApplication) RuntimeEnvironment.getApplication();
	}

	/** A new database for the test (DatabaseHelper keeps its instance in a static). */
	static DatabaseHelper freshDb() {
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "dbInstance", null);
		return DatabaseHelper.getInstance(app());
	}

	/**
	 * The app's folder on the external storage, made. The app keeps the path it saw first
	 * (MframeUtils.MFRAME_STORAGE_PATH), while Robolectric gives each test another storage: it is set back.
	 */
	static File appStorage() {
		File dir = new File(MframeUtils.MFRAME_STORAGE_PATH);
		ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
		new File(MframeUtils.MFRAME_DOC_STORAGE_PATH).mkdirs();
		return dir;
	}

	/** Runs the main looper until the condition holds (work done on other threads posts back to it). */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first entry of the list that the field proposes, picked as a tap on it hands it on. */
	static void pickFirstProposed(AutoCompleteTextView field) {
		ListView proposed = new ListView(field.getContext());
		proposed.setAdapter(field.getAdapter());
		field.getOnItemClickListener().onItemClick(proposed, null, 0, 0);
	}

	/** The server replacement started on a free port, the app pointed at it and signed in with its data's account. */
	static MFrameServer server(DatabaseHelper dh) throws Exception {
		MFrameServer server = new MFrameServer(0).start();
		ReflectionHelpers.setField(app(), "mframeUrl", server.getUrl());
		dh.updateParamValue("username", "jdupont");
		dh.updateParamValue("password", "mframe");
		dh.updateParamValue("customer_ref", "DEMO");
		return server;
	}

	/**
	 * A new database with the person statuses in team (11), available (12) and at work (13), the driver 101
	 * Jean Dupont in team, and the workers 102 Marie Leroy and 103 Luc Martin (the home screen keeps its list's
	 * adapter in a static: it is reset).
	 */
	static DatabaseHelper team() {
		ReflectionHelpers.setStaticField(TeamMgrActivity.class, "lvAdapter", null);
		DatabaseHelper dh = freshDb();
		dh.insertStatus(new Status(11, "EQUIPE", "En équipe", 0, "status_team", "", "1"));
		dh.insertStatus(new Status(12, "DISPO", "Disponible", 0, "status_available", "", "2"));
		dh.insertStatus(new Status(13, "TRAVAIL", "Au travail", 0, "status_work", "", "3"));
		dh.insertMwStatus(new MwStatus(1, 1, 11, 1, 11, true, false, 0, 0, false, 0, 0, 0, 0, 0, 0));
		dh.insertMwStatus(new MwStatus(2, 1, 12, 1, 12, true, false, 21, 22, false, 0, 0, 0, 0, 0, 0));
		dh.insertMwStatus(new MwStatus(3, 1, 13, 1, 13, true, false, 23, 24, false, 0, 0, 0, 0, 0, 0));
		dh.updateParamValue("driverId", "101");
		dh.updateParamValue("driverFirstName", "Jean");
		dh.updateParamValue("driverLastName", "Dupont");
		dh.updateParamValue("currentStatus", "11");
		String[][] workers = { { "101", "Jean", "Dupont", "T001" }, { "102", "Marie", "Leroy", "T002" }, { "103", "Luc", "Martin", "T003" } };
		for (String[] w : workers) {
			int id = Integer.parseInt(w[0]);
			dh.insertBusinessTier(new BusinessTier(id + 100, w[1], w[2], "", w[3], "", "", "", ""));
			dh.insertMfcMobileWorker(new MfcMobileWorker(id, 1, w[1].toLowerCase(), id + 100, 0));
		}
		app().updateStatusList();
		return dh;
	}
}
