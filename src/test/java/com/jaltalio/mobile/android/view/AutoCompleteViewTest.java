package com.jaltalio.mobile.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.view.adapter.VehicleListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutoCompleteViewTest {

	private ActivityController<Activity> controller;
	private Activity activity;
	private DatabaseHelper dh;

	@Before
	@After
	public void resetDb() throws Exception {
		Field f = DatabaseHelper.class.getDeclaredField("dbInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
		dh = DatabaseHelper.getInstance(activity);
	}

	// types the text, waits for the proposals, returns the names proposed (empty when no list is shown)
	private ArrayList<String> type(AutoCompleteTextView view, String text) throws Exception {
		if (view.getParent() == null) {
			activity.setContentView(view);
			controller.start().resume().visible().windowFocusChanged(true);
			// the window manager shows the window (Robolectric leaves the app hidden)
			view.getViewRootImpl().dispatchAppVisibility(true);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		view.requestFocus();
		view.setText(text);
		for (int i = 0; i < 200 && !view.isPopupShowing() && !text.isEmpty(); i++) {
			Thread.sleep(5);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		ArrayList<String> names = new ArrayList<String>();
		if (view.isPopupShowing()) {
			for (int i = 0; i < view.getAdapter().getCount(); i++)
				names.add(view.getAdapter().getItem(i).toString());
		}
		return names;
	}

	@Test
	public void workerProposesMatchingNames() throws Exception {
		dh.insertBusinessTier(new BusinessTier(11, "Jean", "Dupont", "", "", "", "", "", ""));
		dh.insertBusinessTier(new BusinessTier(12, "Marie", "Martin", "", "", "", "", "", ""));
		dh.insertMfcMobileWorker(new MfcMobileWorker(1, 1, "jdupont", 11, 0));
		dh.insertMfcMobileWorker(new MfcMobileWorker(2, 1, "mmartin", 12, 0));

		WorkerAutoCompleteView view = new WorkerAutoCompleteView(activity);
		ArrayAdapter<MfcMobileWorker> adapter = new ArrayAdapter<MfcMobileWorker>(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<MfcMobileWorker>());
		WorkerAutoCompleteChangeListener listener = new WorkerAutoCompleteChangeListener(activity, view, adapter);
		view.addTextChangedListener(listener);
		view.setAdapter(adapter);

		ArrayList<String> names = type(view, "upo");
		assertEquals(1, names.size());
		assertEquals("jdupont", listener.getWorkers().get(0).getLoginName());
		assertTrue(type(view, "").isEmpty());
	}

	@Test
	public void vehicleProposesMatchingNumbers() throws Exception {
		dh.insertOrUpdateMfcVehicle(new MfcVehicle(0, 5, "V-105", "1-ABC-123", "camionnette", 0, "", 0));
		dh.insertOrUpdateMfcVehicle(new MfcVehicle(0, 6, "V-206", "2-XYZ-987", "voiture", 0, "", 0));

		VehicleAutoCompleteView view = new VehicleAutoCompleteView(activity);
		VehicleListAdapter adapter = new VehicleListAdapter(activity, R.layout.vehicle_view, new ArrayList<MfcVehicle>());
		VehicleAutoCompleteChangeListener listener = new VehicleAutoCompleteChangeListener(activity, view, adapter, "");
		view.addTextChangedListener(listener);
		view.setAdapter(adapter);

		assertEquals(1, type(view, "xyz").size());
		assertEquals("V-206", listener.getVehicles().get(0).getCompanyNr());
		assertTrue(type(view, "").isEmpty());
	}

	@Test
	public void locationProposesMatchingNames() throws Exception {
		dh.insertOrUpdateLocation(new Location(0, 7, 0, "DEP", "Dépôt Nord", "", "", "", "", "", "", "", "", 0, "", 0));
		dh.insertOrUpdateLocation(new Location(0, 8, 0, "CHA", "Chantier Gare", "", "", "", "", "", "", "", "", 0, "", 0));

		LocationAutoCompleteView view = new LocationAutoCompleteView(activity);
		ArrayAdapter<Location> adapter = new ArrayAdapter<Location>(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<Location>());
		LocationAutoCompleteChangeListener listener = new LocationAutoCompleteChangeListener(activity, view, adapter);
		view.addTextChangedListener(listener);
		view.setAdapter(adapter);

		assertEquals(1, type(view, "gare").size());
		assertEquals("Chantier Gare", listener.getLocations().get(0).getName());
		assertTrue(type(view, "").isEmpty());
	}
}
