package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.connectivity.MFrameConnectService;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.FieldType;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.stubs.server.MFrameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderFormTabFragmentActivityTest {

	private DatabaseHelper dh;
	private MframeApplication app;
	private Form form;
	private WorkOrder wo;

	/** Work order 1001 of a quick-checkout service, its form 101 (works done, mandatory) started. */
	@Before
	public void setUp() {
		dh = Screens.freshDb();
		app = Screens.app();
		dh.updateParamValue("driverId", "101");
		dh.insertFieldType(new FieldType(2, "EDIT_TEXT", "LEFT", "STRING", "", "255", ""));
		dh.insertFieldType(new FieldType(15, "PTLG_LIST", "LEFT", "STRING", "", "4000", ""));
		dh.insertMfcService(new MfcService(11001, 0, 1, "Entretien chaudière", 0, "ENTRETIEN", "", "", "N", "Y", 1, "N", "N", 1));
		dh.insertFormType(new FormType(101, 11001, 0, "Rapport d'intervention", "", 0, "", "", 1, "N"));
		dh.insertFormTypeField(new FormTypeField(10102, 0, 101, 2, "TRAVAUX", "1", "LEFT", "STRING", "", "255", "Travaux", 0, "", "Y", "N", "N"));
		wo = new WorkOrder(0, 1001, 11001, new Date(), null, "", "Entretien chaudière", 0, 0, 0, 3, "WO-1001", "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(wo);
		app.setCurrentWorkOrder(wo);
		form = new Form(0, 0, wo.getId(), 101, 0, new Date(), null, null);
		form.setId((int) dh.insertForm(form));
		app.setCurrentForm(form);
	}

	/** The form's fields once the fragment built them. */
	private static ViewGroup fields(Activity tabs) throws Exception {
		final LinearLayout container = (LinearLayout) tabs.findViewById(R.id.linearLayout1);
		Screens.idleUntil(() -> container.getChildCount() > 0);
		return (ViewGroup) container.getChildAt(0);
	}

	@Test
	public void formFilledInTheTabsIsSubmittedThenSentBySync() throws Exception {
		Activity tabs = Robolectric.buildActivity(WorkOrderFormTabFragmentActivity.class, new Intent()).setup().get();
		((EditText) ((ViewGroup) fields(tabs).getChildAt(0)).getChildAt(1)).setText("Brûleur nettoyé");
		tabs.findViewById(R.id.checkoutBtn).performClick();

		Intent checkout = shadowOf(tabs).getNextStartedActivity();
		assertEquals(WorkOrderCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
		Robolectric.buildActivity(WorkOrderCheckoutActivity.class, checkout).setup();
		assertNotNull(dh.getForm(form.getId()).getSubmitDate());
		assertEquals(5, dh.getWorkOrderById(wo.getId()).getStatusId());

		MFrameServer server = Screens.server(dh);
		try {
			final CountDownLatch done = new CountDownLatch(1);
			Intent sync = new Intent(app, MFrameConnectService.class).putExtra("receiver", new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle data) {
					done.countDown();
				}
			});
			Robolectric.buildService(MFrameConnectService.class, sync).create().startCommand(0, 1);
			assertTrue(done.await(60, TimeUnit.SECONDS));

			assertEquals(1001, server.rows("FORM").get(0).get("WORK_ORDER_ID"));
			assertEquals("Brûleur nettoyé", server.rows("FORM_DATA").get(0).get("FIELD_DATA"));
			assertEquals(8, server.rows("MW_EVENT").get(0).get("MW_EVENT_TYPE_ID"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void anAudioCommentKeepsItsFileWhenTheFormIsStoredAgain() throws Exception {
		File audio = new File(Screens.appStorage(), "comment.3gp");
		audio.createNewFile();
		AttachedDoc doc = new AttachedDoc();
		doc.setWorkOrderId(wo.getId());
		doc.setFormId(form.getId());
		doc.setName("audio");
		doc.setFilePath(audio.getPath());
		dh.insertAttachedDoc(doc);
		ActivityController<WorkOrderFormTabFragmentActivity> tabs = Robolectric.buildActivity(WorkOrderFormTabFragmentActivity.class, new Intent()).setup();
		fields(tabs.get());
		tabs.pause().stop();
		assertTrue(audio.exists());
		assertEquals(audio.getPath(), dh.getFormAttachedDocs(form.getId()).get(0).getFilePath());
	}

	@Test
	public void workOrderEditedWhereNoServiceIsAnActivityIsSaved() {
		MfcFinancialCode code = new MfcFinancialCode(0, 120, 1, "P1", "Chantier", "");
		dh.insertOrUpdateMfcFinancialCode(code);
		dh.insertOrUpdateFcAssignment(new FcAssignment(0, 20, code.getId(), null, null, null, 0, 0, 0, 0, "P1", 1, "", 0));
		wo.setFcAssignmentId(20);
		Activity tabs = Robolectric.buildActivity(WorkOrderFormTabFragmentActivity.class, new Intent().putExtra("mode", "editwo")).setup().get();
		tabs.findViewById(R.id.create).performClick();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void subAssignmentShownByItsCode() {
		MfcFinancialCode code = new MfcFinancialCode(0, 121, 1, "P1.1", "Terrassement", "");
		dh.insertOrUpdateMfcFinancialCode(code);
		dh.insertOrUpdateFcAssignment(new FcAssignment(0, 21, code.getId(), null, null, null, 0, 0, 0, 0, "P1.1", 1, "P1", 0));
		wo.setSubFcaIdList("21");
		Activity tabs = Robolectric.buildActivity(WorkOrderFormTabFragmentActivity.class, new Intent()).setup().get();
		ListView subFca = (ListView) tabs.findViewById(R.id.listfca);
		assertEquals("TERRASSEMENT", ((TextView) subFca.getAdapter().getView(0, null, subFca)).getText().toString());
	}

	@Test
	public void defaultTechnicianIsStoredWithTheDriversId() throws Exception {
		dh.insertFieldType(new FieldType(14, "WORKER", "LEFT", "STRING", "", "255", ""));
		dh.insertFormTypeField(new FormTypeField(10114, 0, 101, 14, "TECHNICIEN", "2", "LEFT", "STRING", "", "255", "Technicien", 0, "#{current_user}", "N", "N", "N"));
		dh.updateParamValue("driverFirstName", "Jean");
		dh.updateParamValue("driverLastName", "Dupont");
		dh.insertBusinessTier(new BusinessTier(201, "Jean", "Dupont", "", "T001", "", "", "", ""));
		dh.insertMfcMobileWorker(new MfcMobileWorker(101, 1, "jdupont", 201, 0));
		ActivityController<WorkOrderFormTabFragmentActivity> controller = Robolectric.buildActivity(WorkOrderFormTabFragmentActivity.class, new Intent()).setup();
		fields(controller.get());

		controller.pause().stop();
		String technician = null;
		for (FormData data : dh.getFormDatas(form.getId()))
			if (data.getFormTypeFieldId() == 10114)
				technician = data.getFieldData();
		assertEquals("Jean Dupont;101", technician);
	}

	/** Configures in PTLGConfiguratorActivity the item the tab screen hands it; the result comes back through a parcel, as Android brings it. */
	private void configure(Activity tabs, int typo, String length) {
		Intent started = shadowOf(tabs).getNextStartedActivity();
		Activity configurator = Robolectric.buildActivity(PTLGConfiguratorActivity.class, started).setup().get();
		((Spinner) configurator.findViewById(R.id.ptlgTypo)).setSelection(typo);
		((EditText) configurator.findViewById(R.id.ptlgTotLength)).setText(length);
		((CheckBox) configurator.findViewById(R.id.ptlgAuventRect)).setChecked(true);
		configurator.findViewById(R.id.ptlgOk).performClick();
		Parcel parcel = Parcel.obtain();
		shadowOf(configurator).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		shadowOf(tabs).receiveResult(started, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
	}

	@Test
	public void ptlgItemConfiguredAndStoredWithTheForm() throws Exception {
		dh.insertFormTypeField(new FormTypeField(10115, 0, 101, 15, "PTLG", "2", "LEFT", "STRING", "", "4000", "Éléments", 0, "", "N", "N", "N"));
		dh.insertFormData(new FormData(0, 0, 10115, 0, form.getId(), "PTLG", "M1;500;10;70;0;N;N;N;01/01/2024", "2"));
		form.setFormDatas(dh.getFormDatas(form.getId()));
		ActivityController<WorkOrderFormTabFragmentActivity> controller = Robolectric.buildActivity(WorkOrderFormTabFragmentActivity.class, new Intent()).setup();
		Activity tabs = controller.get();
		ViewGroup ptlgField = (ViewGroup) fields(tabs).getChildAt(1);
		ListView items = (ListView) ptlgField.getChildAt(ptlgField.getChildCount() - 1);

		// the stored item edited: typology M3 (its Y 330), new length, rectangular awning
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		configure(tabs, 2, "650");
		// a new item
		tabs.findViewById(R.id.addLayout).performClick();
		configure(tabs, 1, "300");
		assertEquals(2, items.getAdapter().getCount());

		controller.pause().stop();
		StringBuilder stored = new StringBuilder();
		for (FormData data : dh.getFormDatas(form.getId()))
			if (data.getFormTypeFieldId() == 10115)
				stored.append(data.getFieldData()).append('|');
		assertEquals("M3;650;10;330;0;Y;N;N;01/01/2024|M2;300;0;180;0;Y;N;N;|", stored.toString());
	}
}
