package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jaltalio.mobile.android.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderListSettingsActivityTest {

	private DatabaseHelper dh;

	@Before
	public void setUp() {
		dh = Screens.freshDb();
		// the spinners select as Android does (Robolectric's own selection hands no view to the listener)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void settingsChosenAreSavedToTheParameters() {
		Activity activity = Robolectric.buildActivity(WorkOrderListSettingsActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		((Spinner) activity.findViewById(R.id.sortBy)).setSelection(2);
		((Spinner) activity.findViewById(R.id.sortOrder)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.showPendingOnly).performClick();

		assertEquals("POSTCODE", dh.getParamValue("wo_list_sort_by"));
		assertEquals("DESC", dh.getParamValue("wo_list_sort_order"));
		assertEquals("Y", dh.getParamValue("wo_list_filter_pending_only"));
	}

	@Test
	public void savedSettingsAreShownAndCanBeUndone() {
		dh.updateParamValue("wo_list_sort_by", "END_TIME");
		dh.updateParamValue("wo_list_sort_order", "DESC");
		dh.updateParamValue("wo_list_filter_pending_only", "Y");
		Activity activity = Robolectric.buildActivity(WorkOrderListSettingsActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Spinner sortBy = (Spinner) activity.findViewById(R.id.sortBy);
		Spinner sortOrder = (Spinner) activity.findViewById(R.id.sortOrder);
		CheckBox pendingOnly = (CheckBox) activity.findViewById(R.id.showPendingOnly);
		assertEquals(1, sortBy.getSelectedItemPosition());
		assertEquals(1, sortOrder.getSelectedItemPosition());
		assertTrue(pendingOnly.isChecked());

		sortBy.setSelection(0);
		sortOrder.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pendingOnly.performClick();

		assertEquals("START_TIME", dh.getParamValue("wo_list_sort_by"));
		assertEquals("ASC", dh.getParamValue("wo_list_sort_order"));
		assertEquals("N", dh.getParamValue("wo_list_filter_pending_only"));
	}
}
