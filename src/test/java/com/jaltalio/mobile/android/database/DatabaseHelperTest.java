package com.jaltalio.mobile.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.MwTimeSheet;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.WorkOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private MframeApplication app;

	@Before
	@After
	public void resetInstance() throws Exception {
		Field instance = DatabaseHelper.class.getDeclaredField("dbInstance");
		instance.setAccessible(true);
		if (instance.get(null) != null)
			((DatabaseHelper) instance.get(null)).close();
		instance.set(null, null);
		app = (MframeApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void databaseIsCreatedWithItsVersion() {
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
		assertEquals(58, db.getVersion());
		Cursor cur = db.rawQuery("select name from sqlite_master where type='table' and name in "
				+ "('work_order','mw_event','form','form_data','parameter','passenger','MW_TIME_SHEET_LINE','MW_TIME_SHEET_DAY')", null);
		assertEquals(8, cur.getCount());
		cur.close();
	}

	@Test
	public void oldDatabaseIsUpgradedAndKeepsItsData() {
		// a database of an older version: no vehicle nor sub work codes on work orders, no status on locations,
		// events without work code assignment
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("MFrameDB"), null);
		old.execSQL("CREATE TABLE parameter (_id INTEGER PRIMARY KEY, NAME TEXT, VALUE TEXT);");
		old.execSQL("INSERT INTO parameter (NAME, VALUE) VALUES ('username', 'jdupont');");
		old.execSQL("CREATE TABLE work_order (_id INTEGER PRIMARY KEY, WORK_ORDER_ID INTEGER, MFC_SERVICE_ID INTEGER NOT NULL, PLAN_START_TIME TEXT, PLAN_END_TIME TEXT, REP_START_TIME TEXT, REP_DURATION TEXT, DESCRIPTION TEXT, ADDRESS TEXT, SHORT_DESC TEXT, STATUS_ID INTEGER NOT NULL, REF_NUMBER TEXT, LM_COMMENT TEXT, LOCATION_ID INTEGER, BUSINESS_TIER_ID INTEGER, MFC_CUSTOMER_ID INTEGER, UPDATE_FLAG INTEGER, STRUCTURED_DESC TEXT, FC_ASSIGNMENT_ID INTEGER);");
		old.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY, LOCATION_ID INTEGER, LOCATION_CATEGORY_ID INTEGER, ID_STRING TEXT, SHORT_NAME TEXT, NAME TEXT, STREET_NAME TEXT, STREET_NR TEXT, POSTCODE TEXT, CITY TEXT, COUNTRY TEXT, WGS84_LATITUDE TEXT, WGS84_LONGITUDE TEXT, ERP_ID TEXT, BUSINESS_TIER_ID INTEGER);");
		old.execSQL("CREATE TABLE form (_id INTEGER PRIMARY KEY, FORM_ID INTEGER, WORK_ORDER_ID INTEGER, FORM_TYPE_ID INTEGER, SUBMIT_DATE TEXT,CREATION_DATE TEXT, DATE_SENT TEXT, MW_EVENT_ID INTEGER);");
		old.execSQL("CREATE TABLE mw_event (_id INTEGER PRIMARY KEY, MW_EVENT_TYPE_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, WO_MOBILE_WORKER_ID INTEGER, GPS_STATUS TEXT, GPS_SATELLITE INTEGER, GPS_DATE TEXT, GPS_SPEED TEXT, GPS_ALTITUDE INTEGER, GPS_HEADING TEXT, WGS84_LATITUDE TEXT, WGS84_LONGITUDE TEXT, WORK_ORDER_ID INTEGER, ID_STRING TEXT, FORM_ID INTEGER);");
		old.setVersion(50);
		old.close();

		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		assertEquals(58, dh.getReadableDatabase().getVersion());
		assertEquals("jdupont", dh.getParamValue("username"));
		assertEquals(0, dh.getMwTimeSheetLineServices("").size());

		WorkOrder wo = new WorkOrder(0, 0, 7, new Date(), null, "Entretien", "Entretien", 0, 0, 0, 2, "WO-1", "",
				0, null, 0f, 0, 0, "", 0, 12, "", "31,32");
		dh.insertWorkOrder(wo);
		WorkOrder read = dh.getWorkOrderById(wo.getId());
		assertEquals(12, read.getMfcVehicleId());
		assertEquals("31,32", read.getSubFcaIdList());

		MwEvent event = new MwEvent("", 3, 5, 0, "", 44, 0, 0, 0, "");
		event.setMfcServiceIdList("7");
		dh.insertMwEvent(event);
		assertEquals(44, dh.getMwEvents().get(0).getFcAssignmentId());
		assertEquals("7", dh.getMwEvents().get(0).getMfcServiceIdList());
	}

	@Test
	public void missingParameterIsCreatedEmptyAndAnUpdateIsReadBack() {
		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		assertEquals("", dh.getParamValue("lastSyncDate"));
		Cursor cur = dh.getReadableDatabase().rawQuery("select VALUE from parameter where NAME='lastSyncDate'", null);
		assertEquals(1, cur.getCount());
		cur.close();

		assertEquals(1, dh.updateParamValue("lastSyncDate", "1700000000000"));
		assertEquals("1700000000000", dh.getParamValue("lastSyncDate"));
		// a parameter never read is created by its update
		dh.updateParamValue("customer_ref", "DEMO");
		assertEquals("DEMO", dh.getParamValue("customer_ref"));
	}

	@Test
	public void workOrdersToSendAreTheNewAndUpdatedOnesUntilTheServerHasThem() {
		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		WorkOrder fromServer = workOrder(120, "WO-120");
		WorkOrder updated = workOrder(121, "WO-121");
		WorkOrder created = workOrder(0, "WO-NEW");
		dh.insertWorkOrder(fromServer);
		dh.insertWorkOrder(updated);
		dh.insertWorkOrder(created);
		updated.setStatusId(3);
		dh.updateWorkOrder(updated, 1);

		assertEquals("[WO-121, WO-NEW]", refs(dh.getWorkOrdersToSend()));

		// acknowledgement of the new one, the updated one sent back by the server
		dh.updateWorkOrderMfId(created, 122);
		dh.insertWorkOrder(workOrder(121, "WO-121"));
		assertEquals("[]", refs(dh.getWorkOrdersToSend()));
		assertEquals(3, dh.getWorkOrders("").size());
		assertEquals(created.getId(), dh.getWorkOrderByMFrameId(122).getId());
	}

	@Test
	public void cleaningRemovesTheOldWorkOrdersOnly() {
		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		WorkOrder old = workOrder(0, "WO-OLD");
		old.setPlanStartTime(new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
		dh.insertWorkOrder(old);
		dh.insertWorkOrder(workOrder(0, "WO-NEW"));
		dh.cleanData(7);
		assertEquals("[WO-NEW]", refs(dh.getWorkOrders("")));
	}

	@Test
	public void eventsAreReadOldestFirstAtMostHundredAndAnAcknowledgedOneIsGone() {
		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		for (int i = 1; i <= 101; i++) {
			MwEvent event = new MwEvent("", 3, 5, 0, "", 0, 0, 0, 0, "");
			event.setCreationDate(i);
			event.setWgs84Latitude(50.85);
			event.setWgs84Longitude(4.35);
			dh.insertMwEvent(event);
		}
		ArrayList<MwEvent> events = dh.getMwEvents();
		assertEquals(100, events.size());
		assertEquals(1, events.get(0).getCreationDate());
		assertEquals(50.85, events.get(0).getWgs84Latitude(), 1e-9);
		assertEquals(4.35, events.get(0).getWgs84Longitude(), 1e-9);

		dh.deleteMwEvent(events.get(0).getMwEventId());
		events = dh.getMwEvents();
		assertEquals(100, events.size());
		assertEquals(2, events.get(0).getCreationDate());
		assertEquals(101, events.get(99).getCreationDate());
	}

	@Test
	public void formIsStoredWithItsDataAndMarkedSentByTheAcknowledgements() {
		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		WorkOrder wo = workOrder(120, "WO-120");
		dh.insertWorkOrder(wo);
		Form form = new Form(0, 0, wo.getId(), 4, 0, new Date(), null, null);
		form.setId((int) dh.insertForm(form));
		ArrayList<FormData> datas = dh.getFormDatas(form.getId());
		dh.createOrUpdateFormData(datas, form.getId(), 41, "Chaudière");
		dh.createOrUpdateFormData(datas, form.getId(), 42, "12");
		dh.createOrUpdateFormData(datas, form.getId(), 41, "Chaudière gaz");

		datas = dh.getFormDatas(form.getId());
		assertEquals(2, datas.size());
		assertEquals("Chaudière gaz", datas.get(0).getFieldData());
		assertEquals(42, datas.get(1).getFormTypeFieldId());
		assertEquals(1, dh.getWorkOrderById(wo.getId()).getFormsToSend());

		// submitted: sent with its event, then acknowledged with the server's ids
		form.setSubmitDate(new Date());
		dh.updateForm(form);
		assertEquals(0, dh.getWorkOrderById(wo.getId()).getFormsToSend());
		assertEquals(1, dh.getWorkOrderById(wo.getId()).getFormsSent());
		String toAck = " where FORM_ID>0 and DATE_SENT is null";
		assertTrue(dh.getForms(toAck).isEmpty());

		Form acked = dh.getForm(form.getId());
		acked.setFormId(900);
		dh.updateForm(acked);
		for (FormData fd : datas) {
			fd.setFormDataId(fd.getId() + 9000);
			dh.updateFormData(fd);
		}
		assertEquals(1, dh.getForms(toAck).size());
		assertTrue(dh.getFormDatas(" where FORM_ID = " + form.getId() + " and (FORM_DATA_ID is null or FORM_DATA_ID==0)").isEmpty());
		assertNotNull(dh.getForm(form.getId()).getSubmitDate());

		// the forms acknowledgement
		for (Form f : dh.getForms(" where FORM_ID = 900")) {
			f.setDateSent(new Date());
			dh.updateForm(f);
		}
		assertTrue(dh.getForms(toAck).isEmpty());
		assertNotNull(dh.getForm(form.getId()).getDateSent());
	}

	@Test
	public void timesheetLinesOfADayAndOfAWorker() {
		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		Calendar day = Calendar.getInstance();
		day.set(2024, Calendar.MARCH, 11, 8, 0);
		Calendar nextDay = (Calendar) day.clone();
		nextDay.add(Calendar.DAY_OF_YEAR, 1);
		MwTimeSheet ts = new MwTimeSheet(0, 0, 5, day.getTime());
		dh.insertOrUpdateMwTimeSheet(ts);
		MwTimeSheetLine first = line(ts, day, 5, "CODE-A", true);
		dh.insertOrUpdateMwTimeSheetLine(first);
		dh.insertOrUpdateMwTimeSheetLine(line(ts, day, 6, "CODE-B", false));
		dh.insertOrUpdateMwTimeSheetLine(line(ts, nextDay, 5, "CODE-C", false));

		SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
		ArrayList<MwTimeSheetLine> ofDay = dh.getMwTimeSheetLines(" where DATE_DAY in ('" + dayFormat.format(day.getTime()) + "')");
		assertEquals(2, ofDay.size());
		assertEquals(dayFormat.format(day.getTime()), dayFormat.format(new Date(ofDay.get(0).getDateDay())));
		assertTrue(ofDay.get(0).isLocked());
		assertFalse(ofDay.get(1).isLocked());
		assertEquals(3, dh.getMwTimeSheetLines(ts.getId()).size());
		assertEquals(2, dh.getPersonMwTimeSheetLines(ts.getId(), 5).size());

		// an update keeps the line, a delete removes it
		first.setHrd("7.5");
		dh.insertOrUpdateMwTimeSheetLine(first);
		assertEquals("7.5", dh.getMwTimeSheetLine(" where _id=" + first.getId()).getHrd());
		dh.deleteMwTimeSheetLine(first.getId());
		assertNull(dh.getMwTimeSheetLine(" where _id=" + first.getId()));
		assertEquals(2, dh.getMwTimeSheetLines(ts.getId()).size());
	}

	private static WorkOrder workOrder(int workOrderId, String ref) {
		return new WorkOrder(0, workOrderId, 7, new Date(), null, "Entretien", ref, 0, 0, 0, 2, ref, "",
				0, null, 0f, 0, 0, "", 0, 0, "", "");
	}

	private static String refs(ArrayList<WorkOrder> workOrders) {
		ArrayList<String> refs = new ArrayList<String>();
		for (WorkOrder wo : workOrders)
			refs.add(wo.getRefNumber());
		return refs.toString();
	}

	private static MwTimeSheetLine line(MwTimeSheet ts, Calendar day, int workerId, String code, boolean locked) {
		return new MwTimeSheetLine(0, 0, ts.getId(), 0, day.getTime(), 0, code, "", workerId, 0, "", "",
				day.getTimeInMillis(), day.getTimeInMillis() + 3600000, 0, 0, "", "", "1", 0, locked, 0, 0, 0);
	}
}
