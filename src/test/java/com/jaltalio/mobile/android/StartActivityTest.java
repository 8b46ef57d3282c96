package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.TagManager;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.stubs.server.MFrameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The program started as Android does: the launcher, the services it starts, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private MFrameServer server;

	@Before
	public void setUp() throws Exception {
		server = new MFrameServer(0).start();
		ReflectionHelpers.setStaticField(TeamMgrActivity.class, "lvAdapter", null);
		ReflectionHelpers.setField(Screens.app(), "mframeUrl", server.getUrl());
	}

	@After
	public void tearDown() {
		server.stop();
		SyncService.deactivateTracking();
		ReflectionHelpers.setStaticField(SyncService.class, "current", null);
		SyncService.started = false;
	}

	@Test
	public void startOpensTheHomeScreenWithTheDriverAndTheTeamAfterTheFirstSync() throws Exception {
		DatabaseHelper dh = Screens.freshDb();
		dh.updateParamValue("imei", "490154203237518");
		// the team kept from the last day
		TeamMember kept = new TeamMember("", "T002");
		kept.setMfcMobileWorkerId(102);
		kept.setFirstName("Marie");
		kept.setLastName("Leroy");
		dh.insertOrUpdatePassenger(kept);

		ActivityController<StartActivity> launcher = Start.launch();
		TeamMgrActivity home = Start.home(launcher);
		Start.runServices();

		// the settings fill the parameters still empty
		assertEquals("jdupont", dh.getParamValue("username"));
		assertEquals("DEMO", dh.getParamValue("customer_ref"));
		assertEquals("490154203237518", dh.getParamValue("imei"));
		assertEquals("1", dh.getParamValue("mfCustomerId"));
		assertEquals("101", dh.getParamValue("driverId"));
		// the first sync brought the statuses and the work orders
		assertEquals(4, dh.getWorkOrders("").size());
		assertEquals("Jean Dupont", ((TextView) home.findViewById(R.id.headerDriver)).getText().toString());
		assertEquals("En équipe", ((TextView) home.findViewById(R.id.headerStatus)).getText().toString());
		assertEquals("Jean Dupont", ((TextView) home.findViewById(R.id.driverInfo)).getText().toString());
		List<String> texts = Start.texts(home.findViewById(R.id.passengerList));
		assertTrue(texts.toString(), texts.contains("Marie Leroy"));

		// logged off, the app ends
		shadowOf(launcher.get()).receiveResult(home.getIntent(), 99, null);
		assertTrue(launcher.get().isFinishing());
	}

	@Test
	public void driversWorkCodeChosenOnTheTreeOfTheServersCodesReachesTheirEvents() throws Exception {
		DatabaseHelper dh = Screens.freshDb();
		TeamMember kept = new TeamMember("", "T002");
		kept.setMfcMobileWorkerId(102);
		dh.insertOrUpdatePassenger(kept);
		TeamMgrActivity home = Start.home(Start.launch());
		Start.runServices();

		// the server's app features: the driver's own code (not the team's) is chosen on the tree of the existing codes
		home.findViewById(R.id.myWorkCodePanel).performClick();
		Intent tree = shadowOf(home).getNextStartedActivity();
		Activity selection = Robolectric.buildActivity(MfcFinancialCodeSelectionActivity.class, tree).setup().get();
		ListView codes = (ListView) selection.findViewById(R.id.codeTree);
		assertEquals("[FC-001, Résidence Les Tilleuls, 2, FC-002, Boulangerie Lambert, FC-003, Dépôt Bruxelles]", Start.texts(codes).toString());
		codes.performItemClick(codes.getAdapter().getView(2, null, codes), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(home).receiveResult(tree, Activity.RESULT_OK, shadowOf(selection).getResultIntent());

		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		MwEvent work = dh.getMwEvents().get(0);
		assertEquals(23, work.getMwEventTypeId());
		assertEquals("DÉPÔT", work.getMfcFinancialCodeName());
		assertEquals(703, work.getFcAssignmentId());

		// the FCA choice of ERP-701 lists its two sub-assignments by their code's name
		Activity fca = Robolectric.buildActivity(FcaSelectionActivity.class, new Intent().putExtra("parentFcaErpId", "ERP-701")).setup().get();
		assertEquals("[[FC-001-1] - CHAUFFERIE, Résidence Les Tilleuls, [FC-001-2] - EAU CHAUDE, Résidence Les Tilleuls]",
				Start.texts(fca.findViewById(R.id.listact)).toString());
	}

	@Test
	public void codeTagAfterACodeChosenWithItsAssignmentStartsWorkOnTheTagsCodeWithoutThatAssignment() throws Exception {
		DatabaseHelper dh = Screens.freshDb();
		TeamMgrActivity home = Start.home(Start.launch());
		Start.runServices();

		// to work on Dépannage with its assignment 702, back to available
		home.onWorkCodeChange("DÉPANNAGE", 702, false);
		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		home.findViewById(R.id.imageWStatus).performClick();
		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();

		// Entretien's code tag, as the home screen hands it on: the team to work on Entretien, back to available
		TagManager.nfcScanned(home, null, "04D10000000601", false);
		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		home.findViewById(R.id.imageWStatus).performClick();
		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();

		ArrayList<MwEvent> events = dh.getMwEvents();
		MwEvent work = events.get(events.size() - 3); // then stop (24) and available (21)
		assertEquals(23, work.getMwEventTypeId());
		assertEquals("Entretien", work.getMfcFinancialCodeName());
		assertEquals(0, work.getFcAssignmentId());
		MwTimeSheetLine line = dh.getMwTimeSheetLine(" where MFC_FINANCIAL_CODE_NAME='Entretien' and MW_TIME_SHEET_LINE_ID=0"); // today's, not the server's
		assertEquals(0, line.getFcAssignmentId());
	}

	/** The screen that the home screen's main menu entry opens. */
	private static <T extends Activity> T menu(TeamMgrActivity home, int entry, Class<T> screen) {
		home.findViewById(R.id.mainMenu).findViewWithTag(entry).performClick();
		return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void driverAtWorkAndBackHasATimesheetLineWithItsHoursInTheThreeTimesheetScreens() throws Exception {
		Screens.freshDb();
		TeamMgrActivity home = Start.home(Start.launch());
		Start.runServices();

		// to work on the code chosen on the home screen, back (to available) two hours later
		home.onWorkCodeChange("ENTRETIEN", 0, false);
		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		home.findViewById(R.id.imageWStatus).performClick();
		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		assertEquals("Disponible", ((TextView) home.findViewById(R.id.headerStatus)).getText().toString());

		ListView day = (ListView) menu(home, 1, TimesheetActivity.class).findViewById(R.id.timeSheetLineList);
		View line = day.getAdapter().getView(0, null, day);
		assertEquals(1, day.getAdapter().getCount());
		assertEquals("Jean Dupont", ((TextView) line.findViewById(R.id.passenger_name)).getText().toString());
		assertEquals("ENTRETIEN", ((TextView) line.findViewById(R.id.workCode)).getText().toString());
		assertEquals("2.0", ((TextView) line.findViewById(R.id.hours)).getText().toString());

		int weekDay = TimesheetData.weekDay(0);
		ListView week = (ListView) menu(home, 2, TimesheetCalendarActivity.class).findViewById(R.id.weekList);
		View driver = week.getAdapter().getView(0, null, week);
		assertEquals("Jean Dupont", ((TextView) driver.findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) driver.findViewById(TimesheetData.DAY_CELLS[weekDay])).getText().toString());

		RecyclerView days = (RecyclerView) menu(home, 3, TimesheetWorkerActivity.class).findViewById(R.id.weekList);
		assertEquals("2", ((TextView) days.findViewHolderForAdapterPosition(weekDay).itemView.findViewById(R.id.hr)).getText().toString());
		// the line dialog has the vehicle part (the server's app feature)
		days.findViewHolderForAdapterPosition((weekDay + 1) % 7).itemView.findViewById(R.id.tsContainer).performClick(); // a day without lines
		assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mobLayout).getVisibility());
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void yesterdaysServerLinesShowTheValidatedOneLockedAndTheProposedHoursInTheCalendar() throws Exception {
		DatabaseHelper dh = Screens.freshDb();
		TeamMgrActivity home = Start.home(Start.launch());
		Start.runServices();

		// the validated line locks its day
		TimesheetActivity day = menu(home, 1, TimesheetActivity.class);
		day.findViewById(R.id.imagePrevDay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Jean Dupont, T001, Entretien, 4.0, Jean Dupont, T001, Dépôt, 3.5]", Start.texts(day.findViewById(R.id.timeSheetLineList)).toString());
		assertEquals(View.GONE, day.findViewById(R.id.imageAddLine).getVisibility());

		// the system's proposal counts under its code
		Screens.app().setCurrentTsMfcFinancialCode(dh.getDistinctMfcFinancialCodes(" where mfc.name='Dépôt'").get(0));
		int yesterday = TimesheetData.weekDay(-1);
		TimesheetCalendarActivity calendar = menu(home, 2, TimesheetCalendarActivity.class);
		if (yesterday == 6) calendar.findViewById(R.id.imagePrev).performClick();
		ListView week = (ListView) calendar.findViewById(R.id.weekList);
		assertEquals("3,5", ((TextView) week.getAdapter().getView(0, null, week).findViewById(TimesheetData.DAY_CELLS[yesterday])).getText().toString());
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void siteWorksSubAssignmentsChosenInItsEditReachTheServer() throws Exception {
		Screens.freshDb();
		TeamMgrActivity home = Start.home(Start.launch());
		Start.runServices();

		// the planned site works' overview edits the work order, whose sub-assignments are chosen among its assignment's
		Activity overview = overview(menu(home, 5, WorkOrderListActivity.class), "WO-1004");
		click(overview, "Modifier l'ordre de travail");
		Activity edit = Robolectric.buildActivity(WorkOrderFormTabFragmentActivity.class, lastStarted(overview)).setup().get();
		edit.findViewById(R.id.imageEditFcaList).performClick();
		Intent choice = lastStarted(edit);
		Activity fca = Robolectric.buildActivity(FcaSelectionActivity.class, choice).setup().get();
		ListView subs = (ListView) fca.findViewById(R.id.listact);
		assertEquals("[[FC-001-1] - CHAUFFERIE, Résidence Les Tilleuls, [FC-001-2] - EAU CHAUDE, Résidence Les Tilleuls]", Start.texts(subs).toString());
		for (int i = 0; i < 2; i++)
			subs.performItemClick(subs.getAdapter().getView(i, null, subs), i, i);
		fca.findViewById(R.id.confirm).performClick();
		shadowOf(edit).receiveResult(choice, Activity.RESULT_OK, shadowOf(fca).getResultIntent());
		edit.findViewById(R.id.create).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the next sync
		Start.runServices();

		for (HashMap<String, Object> wo : server.rows("WORK_ORDER"))
			if (wo.get("WORK_ORDER_ID").equals(1004))
				assertEquals("704,705", wo.get("SUB_FCA_ID_LIST"));
	}

	/** The overview of the listed work order whose reference starts so, opened from its row. */
	private static Activity overview(WorkOrderListActivity list, String reference) {
		ListView items = (ListView) ((LinearLayout) list.findViewById(R.id.taskListLayout)).getChildAt(0);
		int row = 0;
		while (!((WorkOrder) items.getAdapter().getItem(row)).getRefNumber().startsWith(reference))
			row++;
		items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
		return Robolectric.buildActivity(WorkOrderOverviewActivity.class, lastStarted(list)).setup().get();
	}

	/** The screen started last (Robolectric keeps the screens started in one queue). */
	private static Intent lastStarted(Activity screen) {
		Intent last = null;
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;)
			last = next;
		return last;
	}

	/** Clicks the row showing the text. */
	private static void click(Activity screen, String text) {
		WorkOrderMenuActivityTest.find(screen.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A signature drawn on the signature screen the checkout started last. */
	private static void sign(Activity checkout) {
		Intent sign = lastStarted(checkout);
		assertEquals(SignatureGestureActivity.class.getName(), sign.getComponent().getClassName());
		SignatureGestureActivity.signBitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
		shadowOf(checkout).receiveResult(sign, 1, null);
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void beMaintenanceWorkOrderMadeOnTheDeviceIsCheckedOutAndItsPersonsLinesReachTheServerOnceTheDayIsValidated() throws Exception {
		DatabaseHelper dh = Screens.freshDb();
		TeamMgrActivity home = Start.home(Start.launch());
		Start.runServices();

		// a new work order of the one-shot BeMaintenance maintenance opens the list of its forms
		WorkOrderListActivity list = menu(home, 5, WorkOrderListActivity.class);
		list.findViewById(R.id.btnView).performClick();
		ListView services = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		services.performItemClick(services.getAdapter().getView(0, null, services), 0, 0);
		Activity forms = Robolectric.buildActivity(WorkOrderFormListActivity.class, lastStarted(list)).setup().get();
		ListView types = (ListView) forms.findViewById(R.id.ListView_formTypes);
		assertEquals("[Bon de régie, Rapport de combustion, Bon de forfait]", Start.texts(types).toString());
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		Activity regie = Robolectric.buildActivity(BeMaintenanceFormRegieActivity.class, lastStarted(forms)).setup().get();
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		BeMaintenanceFormsTest.fillSections(regie, BeMaintenanceFormRegieSectionActivity.class, BeMaintenanceFormRegieSectionTabActivity.class, "", today);

		// left and opened again from the list: its overview's edit reaches its forms' list, and the regie form in its own screen
		Activity edited = overview(Robolectric.buildActivity(WorkOrderListActivity.class, new Intent()).setup().get(), "Entretien annuel de chaudière");
		click(edited, "Modifier l'ordre de travail");
		Intent formList = lastStarted(edited);
		assertEquals(WorkOrderFormListActivity.class.getName(), formList.getComponent().getClassName());
		forms = Robolectric.buildActivity(WorkOrderFormListActivity.class, formList).setup().get();
		types = (ListView) forms.findViewById(R.id.ListView_formTypes);
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		assertEquals(BeMaintenanceFormRegieActivity.class.getName(), lastStarted(forms).getComponent().getClassName());

		// the started work order's menu checks it out, signed by the technician and the customer
		Activity overview = overview(Robolectric.buildActivity(WorkOrderListActivity.class, new Intent()).setup().get(), "Entretien annuel de chaudière");
		click(overview, "Actions");
		Activity menu = Robolectric.buildActivity(WorkOrderMenuActivity.class, lastStarted(overview)).setup().get();
		click(menu, "Clôturer");
		Activity checkoutList = Robolectric.buildActivity(WorkOrderCheckoutListActivity.class, lastStarted(menu)).setup().get();
		ListView toSubmit = (ListView) checkoutList.findViewById(R.id.ListView_formsToSubmit);
		toSubmit.performItemClick(toSubmit.getAdapter().getView(0, null, toSubmit), 0, 0);
		Activity checkout = Robolectric.buildActivity(WorkOrderCheckoutActivity.class, lastStarted(checkoutList)).setup().get();
		click(checkout, "Signature du technicien");
		sign(checkout);
		click(checkout, "Signature du client");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the customer's name
		shadowOf(Looper.getMainLooper()).idle();
		sign(checkout); // a one-shot service's checkout ends with the customer's signature
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runServices();

		// its persons' lines in the day timesheet, validated, reach the server at the next sync
		TimesheetActivity day = menu(home, 1, TimesheetActivity.class);
		assertEquals("[Jean Dupont, T001, 5.0, Jean Dupont, T001, 3.0]", Start.texts(day.findViewById(R.id.timeSheetLineList)).toString());
		WorkOrder made = dh.getWorkOrders(" where MFC_SERVICE_ID=81").get(0);
		ArrayList<MwTimeSheetLine> lines = dh.getMwTimeSheetLines(" where WORK_ORDER_ID=" + made.getId());
		day.findViewById(R.id.imageValidate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Start.runServices();
		List<String> sent = new ArrayList<String>();
		for (MwTimeSheetLine line : lines) {
			int serverId = dh.getMwTimeSheetLine(" where _id=" + line.getId()).getMwTimeSheetLineId();
			for (HashMap<String, Object> row : server.rows("MW_TIME_SHEET_LINE"))
				if (row.get("MW_TIME_SHEET_LINE_ID").equals(serverId))
					sent.add(row.get("MFC_MOBILE_WORKER_ID") + " " + row.get("HRD") + " " + row.get("MFC_SERVICE_ID"));
		}
		assertEquals("[101 5.0 81, 101 3.0 81]", sent.toString());

		// the form and its signatures, sent once the work order is on the server
		int workOrderId = made.getWorkOrderId();
		HashMap<String, Object> form = server.rows("FORM").get(0);
		assertEquals(2, form.get("FORM_TYPE_ID"));
		assertEquals(workOrderId, form.get("WORK_ORDER_ID"));
		assertNotNull(form.get("DATE_ACKNOWLEDGED"));
		List<String> files = new ArrayList<String>();
		for (HashMap<String, Object> doc : server.rows("ATTACHED_DOC"))
			if (doc.get("WORK_ORDER_ID").equals(workOrderId))
				files.add((String) doc.get("NAME"));
		assertEquals("[tech_signature, signature]", files.toString());
	}
}
