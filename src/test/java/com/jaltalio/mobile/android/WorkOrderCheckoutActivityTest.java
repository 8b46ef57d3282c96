package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AppFeatures;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.FieldType;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.WorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderCheckoutActivityTest {

	private DatabaseHelper dh;
	private MframeApplication app;
	private WorkOrder wo;
	private Form form;

	/** Work order 1002 of a quick-checkout service that asks the customer's information and signature, its form filled in with the works done (mandatory) or not. */
	private void form(String works) {
		Screens.appStorage();
		dh = Screens.freshDb();
		app = Screens.app();
		dh.updateParamValue("driverId", "101");
		dh.insertFieldType(new FieldType(2, "EDIT_TEXT", "LEFT", "STRING", "", "255", ""));
		dh.insertMfcService(new MfcService(11002, 0, 1, "Dépannage", 0, "DEPANNAGE", "", "", "N", "Y", 1, "Y", "Y", 2));
		dh.insertFormType(new FormType(101, 11002, 0, "Rapport d'intervention", "", 0, "", "", 1, "N"));
		dh.insertFormTypeField(new FormTypeField(10102, 0, 101, 2, "TRAVAUX", "1", "LEFT", "STRING", "", "255", "Travaux", 0, "", "Y", "N", "N"));
		wo = new WorkOrder(0, 1002, 11002, new Date(), null, "", "Dépannage four", 0, 0, 0, 3, "WO-1002", "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(wo);
		wo.setMfcService(dh.getMfcService(11002));
		app.setCurrentWorkOrder(wo);
		form = new Form(0, 0, wo.getId(), 101, 0, new Date(), null, null);
		form.setId((int) dh.insertForm(form));
		dh.insertFormData(new FormData(0, 0, 10102, 0, form.getId(), "TRAVAUX", works, "1"));
		form.setFormDatas(dh.getFormDatas(form.getId()));
		form.setFormType(dh.getFormType(101));
		app.setCurrentForm(form);
	}

	/** Presses a button of the dialog shown last: the click is handed on through the main looper. */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkoutWithCustomerInfoAndSignatureStoresTheFormAndEndsTheWorkOrder() {
		form("Thermocouple remplacé");
		Activity checkout = Robolectric.buildActivity(WorkOrderCheckoutActivity.class, new Intent()).setup().get();

		AlertDialog customer = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout info = (LinearLayout) shadowOf(customer).getView();
		((EditText) info.getChildAt(1)).setText("Marie Lambert");
		((EditText) info.getChildAt(4)).setText("marie.lambert@example.be");
		press(DialogInterface.BUTTON_POSITIVE);

		Intent sign = shadowOf(checkout).getNextStartedActivity();
		assertEquals(SignatureGestureActivity.class.getName(), sign.getComponent().getClassName());
		SignatureGestureActivity.signBitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
		shadowOf(checkout).receiveResult(sign, 1, null);

		HashMap<Integer, String> data = new HashMap<Integer, String>();
		for (FormData d : dh.getFormDatas(form.getId()))
			data.put(d.getFormTypeFieldId(), d.getFieldData());
		assertEquals("Marie Lambert", data.get(72));
		assertEquals("marie.lambert@example.be", data.get(73));
		ArrayList<AttachedDoc> docs = dh.getFormAttachedDocs(form.getId());
		assertEquals("signature", docs.get(0).getName());
		assertTrue(new File(docs.get(0).getFilePath()).exists());
		assertNotNull(dh.getForm(form.getId()).getSubmitDate());
		assertEquals(5, dh.getWorkOrderById(wo.getId()).getStatusId());
		MwEvent submitted = dh.getMwEvents().get(0);
		assertEquals(MframeApplication.ACTION_FORM_FILLED, submitted.getMwEventTypeId());
		assertEquals(form.getId(), submitted.getFormId());

		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, shadowOf(checkout).getResultCode());
	}

	@Test
	public void siteCheckWhoseFormNamesALocationRunsTheLocationCheck() {
		form("Contrôle fait");
		dh.insertAppFeatures(new AppFeatures(3, 1, "check_location_coordinates_on_form_submit", "Y"));
		// the site check (446) of a one-shot service, its location field filled in
		wo.setMfcService(new MfcService(11004, 0, 1, "Contrôle sur site", 0, "CONTROLE", "", "", "Y", "N", 1, "N", "N", 4));
		form.setFormTypeId(446);
		dh.insertFormData(new FormData(0, 0, 1946, 0, form.getId(), "LIEU_INTERVENTION", "Boulangerie Lambert;403", "2"));
		form.setFormDatas(dh.getFormDatas(form.getId()));
		Activity checkout = Robolectric.buildActivity(WorkOrderCheckoutActivity.class, new Intent()).setup().get();

		press(DialogInterface.BUTTON_POSITIVE);
		Intent check = shadowOf(checkout).getNextStartedActivity();
		assertEquals(CheckLocationActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(403, check.getIntExtra("locationId", 0));
	}

	@Test
	public void incompleteFormIsNotSubmitted() {
		form("");
		Activity checkout = Robolectric.buildActivity(WorkOrderCheckoutActivity.class, new Intent()).setup().get();

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("Travaux"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, shadowOf(checkout).getResultCode());
		assertNull(dh.getForm(form.getId()).getSubmitDate());
		assertEquals(3, dh.getWorkOrderById(wo.getId()).getStatusId());
	}

	@Test
	public void checkoutOfABeMaintenanceFormRecordsATimesheetLinePerActivity() {
		dh = Screens.team();
		app = Screens.app();
		dh.insertMfcService(new MfcService(81, 0, 1, "BeMaintenance", 0, "BEM", "", "", "N", "N", 1, "N", "N", 1));
		dh.insertFormType(new FormType(2, 81, 0, "Régie", "", 0, "", "", 1, "N"));
		wo = new WorkOrder(0, 1001, 81, new Date(), null, "", "Entretien chaudière", 0, 0, 0, 3, "WO-1001", "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(wo);
		app.setCurrentWorkOrder(wo);
		form = new Form(0, 0, wo.getId(), 2, 0, new Date(), null, null);
		form.setId((int) dh.insertForm(form));
		// a person of the regie form: date, technician (as the worker list writes him), hours, extra hours, start, km
		dh.insertFormData(new FormData(0, 0, 36, 0, form.getId(), "BMActivity", "12/03/2024;Luc Martin (T003);4;1;08:00;25", ""));
		form.setFormDatas(dh.getFormDatas(form.getId()));
		form.setFormType(dh.getFormType(2));
		app.setCurrentForm(form);
		Activity checkout = Robolectric.buildActivity(WorkOrderCheckoutActivity.class, new Intent()).setup().get();

		LinearLayout actions = (LinearLayout) checkout.findViewById(R.id.linearLayout1);
		actions.getChildAt(actions.getChildCount() - 1).performClick();

		ArrayList<MwTimeSheetLine> lines = dh.getMwTimeSheetLines("");
		assertEquals(1, lines.size());
		assertEquals(103, lines.get(0).getMfcMobileWorkerId());
		SimpleDateFormat time = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		assertEquals("12/03/2024 00:00", time.format(lines.get(0).getDateDay()));
		assertEquals("12/03/2024 08:00", time.format(lines.get(0).getStartTime()));
		assertEquals("12/03/2024 13:00", time.format(lines.get(0).getStopTime()));
		assertEquals("5.0", lines.get(0).getHrd());
		assertEquals(3, lines.get(0).getMwStatusId());
		assertEquals(wo.getId(), lines.get(0).getWorkOrderId());
	}

	@Test
	public void checkoutListSplitsFormsToSubmitFromSubmittedOnes() {
		form("Thermocouple remplacé");
		Form submitted = new Form(0, 0, wo.getId(), 101, 0, new Date(), null, null);
		submitted.setId((int) dh.insertForm(submitted));
		submitted.setSubmitDate(new Date());
		dh.updateForm(submitted);
		Activity list = Robolectric.buildActivity(WorkOrderCheckoutListActivity.class, new Intent()).setup().get();
		ListView toSubmit = (ListView) list.findViewById(R.id.ListView_formsToSubmit);
		ListView done = (ListView) list.findViewById(R.id.ListView_submittedForms);
		assertEquals(1, toSubmit.getAdapter().getCount());
		assertEquals(1, done.getAdapter().getCount());

		toSubmit.performItemClick(toSubmit.getAdapter().getView(0, null, toSubmit), 0, 0);
		assertEquals(WorkOrderCheckoutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(form.getId(), app.getCurrentForm().getId());
		done.performItemClick(done.getAdapter().getView(0, null, done), 0, 0);
		assertEquals(WorkOrderFormActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(submitted.getId(), app.getCurrentForm().getId());
	}
}
