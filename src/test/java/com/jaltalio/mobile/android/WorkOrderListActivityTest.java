package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.WorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderListActivityTest {

	private DatabaseHelper dh;
	private WorkOrderListActivity screen;

	@Before
	public void setUp() {
		dh = Screens.freshDb();
		dh.insertMfcService(new MfcService(11001, 0, 1, "Entretien chaudière", 0, "ENTRETIEN", "Entretien annuel", "", "N", "N", 1, "N", "N", 1));
		dh.insertOrUpdateLocation(new Location(0, 402, 1, "TILLEULS", "Résidence Les Tilleuls", "", "Avenue Louise", "150", "1050", "Ixelles", "BE", "", "", 0, "", 100));
		dh.insertOrUpdateLocation(new Location(0, 403, 1, "LAMBERT", "Boulangerie Lambert", "", "Chaussée de Wavre", "88", "1040", "Etterbeek", "BE", "", "", 0, "", 100));
		workOrder("WO-B", 0, 8, 402, 2);
		workOrder("WO-A", 0, 10, 403, 2);
		workOrder("WO-C", 0, 7, 402, 5); // finished
		workOrder("WO-D", 1, 9, 402, 2); // tomorrow
	}

	private void workOrder(String ref, int day, int hour, int locationId, int statusId) {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_YEAR, day);
		start.set(Calendar.HOUR_OF_DAY, hour);
		start.set(Calendar.MINUTE, 0);
		dh.insertWorkOrder(new WorkOrder(0, 0, 11001, start.getTime(), null, "Travaux " + ref, ref, locationId, 0, 0, statusId, ref, "",
				0, null, 0f, 0, 0, "", 0, 0, "", ""));
	}

	private void show() {
		screen = Robolectric.buildActivity(WorkOrderListActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The references of the work orders listed, as the list shows them. */
	private List<String> listed() {
		ListView list = (ListView) ((LinearLayout) screen.findViewById(R.id.taskListLayout)).getChildAt(0);
		List<String> refs = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			refs.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.refNumber)).getText().toString());
		return refs;
	}

	private String day() {
		return ((TextView) screen.findViewById(R.id.woDateDay)).getText().toString();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void workOrdersOfTheDayByStartTimeFilteredBySearch() {
		show();
		assertEquals("[WO-C, WO-B, WO-A]", listed().toString());

		click(R.id.imageSearch);
		((EditText) screen.findViewById(R.id.editTxt)).setText("wo-a");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[WO-A]", listed().toString());
		click(R.id.imageEndSearch);
		assertEquals("[WO-C, WO-B, WO-A]", listed().toString());
	}

	@Test
	public void pendingOnlySortedByPostCode() {
		dh.updateParamValue("wo_list_filter_pending_only", "Y");
		dh.updateParamValue("wo_list_sort_by", "POSTCODE");
		dh.updateParamValue("wo_list_sort_order", "DESC");
		show();
		assertEquals("[WO-B, WO-A]", listed().toString());
	}

	@Test
	public void startTimeDescending() {
		// on a new device the settings show the start time chosen and store only the order
		dh.updateParamValue("wo_list_sort_order", "DESC");
		show();
		assertEquals("[WO-A, WO-B, WO-C]", listed().toString());
	}

	@Test
	public void previousAndNextDay() {
		show();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
		String today = format.format(new Date());

		click(R.id.imageNextDay);
		assertEquals("[WO-D]", listed().toString());
		assertEquals(format.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)), day());

		click(R.id.imagePrevDay);
		click(R.id.imagePrevDay);
		assertEquals("[]", listed().toString());

		click(R.id.woDateDay);
		assertEquals(today, day());
		assertEquals("[WO-C, WO-B, WO-A]", listed().toString());
	}
}
