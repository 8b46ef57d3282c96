package com.jaltalio.mobile.android.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.stubs.server.MFrameServer;
import com.jaltalio.mobile.android.util.MframeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The jobs that talk to the mFrame server, run against its replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MFrameSyncTest {

	private MFrameServer server;
	private MframeApplication app;
	private DatabaseHelper dh;

	@Before
	public void setUp() throws Exception {
		resetDb();
		server = new MFrameServer(0).start();
		app = (MframeApplication) RuntimeEnvironment.getApplication();
		Field url = MframeApplication.class.getDeclaredField("mframeUrl");
		url.setAccessible(true);
		url.set(app, server.getUrl());
		dh = DatabaseHelper.getInstance(app);
		dh.updateParamValue("username", "jdupont");
		dh.updateParamValue("password", "mframe");
		dh.updateParamValue("customer_ref", "DEMO");
		dh.updateParamValue("imei", "356938035643809");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		resetDb();
	}

	private static void resetDb() throws Exception {
		Field f = DatabaseHelper.class.getDeclaredField("dbInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts the service as Android does and waits for the result it hands its receiver. */
	private int run(Class<? extends IntentService> service) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final int[] code = {-1};
		Intent intent = new Intent(app, service).putExtra("receiver", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle data) {
				code[0] = resultCode;
				done.countDown();
			}
		});
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		assertTrue(service.getSimpleName() + " did not finish", done.await(60, TimeUnit.SECONDS));
		return code[0];
	}

	/** A form filled for the work order 1001 and submitted, with its event, as the checkout stores them. */
	private Form submitForm() {
		WorkOrder wo = new WorkOrder(0, 1001, 11001, new Date(), null, "", "Entretien chaudière", 0, 0, 0, 2, "WO-1001", "",
				0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(wo);
		Form form = new Form(0, 0, wo.getId(), 101, 0, new Date(), null, null);
		form.setId((int) dh.insertForm(form));
		form.setSubmitDate(new Date());
		dh.updateForm(form);
		dh.insertFormData(new FormData(0, 0, 10102, 0, form.getId(), "TRAVAUX", "Brûleur nettoyé", "3"));
		MwEvent event = new MwEvent("", 8, 101, 0, "", 0, 0, 0, 0, "");
		event.setFormId(form.getId());
		event.setWorkOrderId(wo.getId());
		event.setCreationDate(new Date().getTime());
		event.setGpsDate(new Date().getTime());
		dh.insertMwEvent(event);
		return form;
	}

	@Test
	public void syncSendsEventsAndFormsAndStoresWhatComesBack() throws Exception {
		Form form = submitForm();

		run(MFrameConnectService.class);

		assertEquals(0, dh.getMwEvents().size());
		Form sent = dh.getForm(form.getId());
		assertTrue(sent.getFormId() > 0);
		assertTrue(dh.getFormDatas(form.getId()).get(0).getFormDataId() > 0);
		List<HashMap<String, Object>> events = server.rows("MW_EVENT");
		assertEquals(1, events.size());
		assertEquals(8, events.get(0).get("MW_EVENT_TYPE_ID"));
		HashMap<String, Object> serverForm = server.rows("FORM").get(0);
		assertEquals(sent.getFormId(), serverForm.get("FORM_ID"));
		assertEquals(1001, serverForm.get("WORK_ORDER_ID"));
		assertEquals("Brûleur nettoyé", server.rows("FORM_DATA").get(0).get("FIELD_DATA"));

		assertEquals("Dépannage four", dh.getWorkOrderByMFrameId(1002).getShortDesc());
		assertEquals(4, dh.getWorkOrders("").size());
		assertEquals("Boulangerie Lambert", dh.getLocationByMFrameId(403).getName());
		assertEquals("mleroy", dh.getMfcMobileWorker(102).getLoginName());
		assertEquals("FC-002", dh.getMfcFinancialCodes(" where MFC_FINANCIAL_CODE_ID = 602").get(0).getRefNumber());
		assertEquals(102, dh.getTags(" where STR = '04A1B2C3D40002'").get(0).getMfcMobileWorkerId());
		assertEquals("1-ABC-123", dh.getMfcVehicleByMFrameId(901).getNumberplate());
		// the user's own lines only (a work order is listed once), planned as the app knows it; tags of whole bytes
		assertEquals(1, dh.getWoMobileWorkers(" where WORK_ORDER_ID = 1002").size());
		assertEquals(2, dh.getWoMobileWorkerByMFrameId(1052).getStatusId());
		assertEquals(1, dh.getTags(" where STR = '04B10000000402'").size());
		assertFalse(dh.getParamValue("lastSyncDate").isEmpty());

		// one notification a work order new to the device: 1002, 1003 and 1004, and 1001 newly assigned to a worker
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(4, shadowOf(nm).getAllNotifications().size());
		assertEquals(app.getString(R.string.wo_new_notif), shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void sentFormsAreAcknowledgedOnceTheirFilesAreSent() throws Exception {
		Form form = submitForm();
		File picture = new File(app.getFilesDir(), "picture.jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		dh.insertAttachedDoc(new AttachedDoc(0, 0, "picture", "Brûleur", picture.getPath(), form.getId(), form.getWorkOrderId(), 0, 0, 0, null, 0, null));

		run(MFrameConnectService.class);

		int docId = dh.getFormAttachedDocs(form.getId()).get(0).getAttachDocId();
		HashMap<String, Object> file = null;
		for (HashMap<String, Object> doc : server.rows("ATTACHED_DOC"))
			if (doc.get("ATTACH_DOC_ID").equals(docId))
				file = doc;
		assertEquals(dh.getForm(form.getId()).getFormId(), file.get("FORM_ID"));
		assertEquals(1001, file.get("WORK_ORDER_ID"));
		assertEquals("picture.jpg", file.get("FILE_NAME"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) file.get("DATA"));
		assertNotNull(dh.getForm(form.getId()).getDateSent());
		assertNotNull(server.rows("FORM").get(0).get("DATE_ACKNOWLEDGED"));
	}

	@Test
	public void wrongPasswordImportsNothing() throws Exception {
		dh.updateParamValue("password", "wrong");
		submitForm();

		run(MFrameConnectService.class);

		assertEquals(1, dh.getMwEvents().size());
		assertEquals(1, dh.getWorkOrders("").size());
		assertTrue(server.rows("MW_EVENT").isEmpty());
		assertEquals("", dh.getParamValue("lastSyncDate"));
	}

	@Test
	public void referenceDataSyncFillsStatusesAndFormTypes() throws Exception {
		assertEquals(0, run(MFrameRefDataConnectService.class));

		assertEquals("Disponible", dh.getStatus(12).getName());
		assertEquals(13, app.getStatusByMwStatusId(3).getStatusId());
		assertEquals("Rapport d'intervention", dh.getFormType(101).getName());
		assertEquals(20, dh.getFormTypeFields(101).size());
		assertEquals(3, dh.getFormTypeFieldValues(10105).size());
		assertEquals("Joint 3/4", dh.getFormTypeFieldValues(10109).get(0).getFieldValue()); // MFMaterial keeps the unit apart
	}

	@Test
	public void teamMemberIdentifiedByTag() throws Exception {
		run(MFrameRefDataConnectService.class);
		MfcFinancialCode code = new MfcFinancialCode(0, 601, 1, "FC-001", "Entretien", "");
		dh.insertOrUpdateMfcFinancialCode(code);
		app.setDefaultWorkCode(dh.getMfcFinancialCodes(" where MFC_FINANCIAL_CODE_ID = 601").get(0));
		TeamMember member = identify("04A1B2C3D40002");
		TeamMember unknown = identify("04FFFFFFFFFFFF");

		assertEquals(102, member.getMfcMobileWorkerId());
		assertEquals("Leroy", member.getLastName());
		assertEquals("T002", member.getCompanyNr());
		assertEquals(11, member.getStatus().getStatusId());
		assertEquals(102, dh.getPassengers().get(0).getMfcMobileWorkerId());
		assertFalse(app.getTeamMembers().contains(unknown));
		assertEquals(1, dh.getPassengers().size());
	}

	/** A tag scanned for a new team member, identified by the server as the team screen does it. */
	private TeamMember identify(String tagStr) throws Exception {
		TeamMember member = new TeamMember(tagStr, "");
		member.setIdentifying(true);
		app.addPassenger(member, true);
		new IdentificationTask(app, member, tagStr).execute();
		for (int i = 0; i < 300 && member.isIdentifying() && app.getTeamMembers().contains(member); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return member;
	}

	@Test
	public void supportRequestSendsCustomCodeReport() throws Exception {
		server.requestSupport("jdupont", "custom_code");

		run(MFrameConnectService.class);

		List<HashMap<String, Object>> reports = server.rows("SUPPORT_REPORT");
		for (int i = 0; i < 300 && reports.isEmpty(); i++) {
			Thread.sleep(100);
			reports = server.rows("SUPPORT_REPORT");
		}
		assertEquals(1, reports.size());
		assertEquals("custom_code", reports.get(0).get("SUPPORT_TYPE"));
		assertTrue((String) reports.get(0).get("DATA"), ((String) reports.get(0).get("DATA")).contains("Custom code has been executed"));
		assertEquals("done", server.rows("SUPPORT_REQUEST").get(0).get("STATE"));
	}

	@Test
	public void documentDownloadedAndStored() throws Exception {
		File stored = new File(MframeUtils.MFRAME_DOC_STORAGE_PATH + "/1102");
		stored.delete(); // the storage path is kept from the first test of the class
		dh.insertAttachedDoc(new AttachedDoc(0, 1102, "Plan d'accès", "", "docs/plan-acces.txt", 0, 1002, 0, 502, 403, "1", 0, "text/plain"));

		SyncService.syncMFrameDocumentData(app);

		assertTrue(stored.exists());
		assertArrayEquals(Files.readAllBytes(new File("stubs/com/jaltalio/mobile/android/stubs/server/docs/plan-acces.txt").toPath()),
				Files.readAllBytes(stored.toPath()));
	}
}
