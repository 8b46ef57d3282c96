package com.jaltalio.mobile.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jaltalio.mobile.android.MframeWidget;
import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MframeApplicationTest {

	private MframeApplication app;
	private DatabaseHelper dh;

	@Before
	@After
	public void reset() throws Exception {
		Field instance = DatabaseHelper.class.getDeclaredField("dbInstance");
		instance.setAccessible(true);
		if (instance.get(null) != null)
			((DatabaseHelper) instance.get(null)).close();
		instance.set(null, null);
		SyncService.started = false;
		app = (MframeApplication) RuntimeEnvironment.getApplication();
		dh = DatabaseHelper.getInstance(app);
	}

	private void statuses() {
		dh.insertStatus(new Status(11, "EQUIPE", "En équipe", 0, "status_team", "", "1"));
		dh.insertStatus(new Status(13, "TRAVAIL", "Au travail", 0, "status_work", "", "3"));
		dh.insertMwStatus(new MwStatus(130, 1, 13, 1, 13, true, false, 3, 4, false, 0, 0, 0, 0, 0, 0));
	}

	@Test
	public void startReadsTheSavedDefaultsAndTeamBuildsTheStatusesAndStartsTheSync() {
		statuses();
		MfcFinancialCode code = new MfcFinancialCode(0, 70, 1, "C70", "Chantier Nord", "");
		dh.insertOrUpdateMfcFinancialCode(code);
		dh.insertOrUpdateFcAssignment(new FcAssignment(0, 300, code.getId(), "N", null, null, 0, 0, 0, 0, "", 0, "", 150));
		dh.updateParamValue("defaultFcAssignmentId", "300");
		dh.insertMfcService(new MfcService(10, 0, 0, "Entretien", 0, "ENT", "", "", "N", "N", 0, "N", "N", 1));
		dh.insertMfcService(new MfcService(11, 10, 0, "Chaudière", 0, "CHA", "", "", "N", "N", 0, "N", "N", 2));
		dh.updateParamValue("defaultMfcServiceIdList", "11");
		TeamMember marc = new TeamMember(0, 0, "Marc", "Leroy", "", "", "", 0, "", 0);
		marc.setStatus(new Status(13, "TRAVAIL", "Au travail", 0, "", "", ""));
		dh.insertOrUpdatePassenger(marc);
		dh.insertOrUpdatePassenger(new TeamMember(0, 0, "Anne", "Dubois", "", "", "", 0, "", 0));
		dh.updateParamValue("sysUpTime", "12345");

		app.initMframeData();

		assertEquals(300, app.getDefaultFcAssignmentId());
		assertEquals("Chantier Nord", app.getDefaultWorkCode().getName());
		assertEquals("Entretien", app.getDefaultMfcServiceList().get(0).getParent().getName());
		ArrayList<TeamMember> team = app.getTeamMembers();
		assertEquals("Dubois", team.get(0).getLastName());
		assertNull(team.get(0).getStatus());
		assertEquals(130, team.get(1).getStatus().getMwStatus().getMwStatusId());
		assertEquals(2, app.getStatusList().size());
		assertEquals("", dh.getParamValue("sysUpTime"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void widgetShowsTheDriverAndTheStatusSet() {
		statuses();
		dh.updateParamValue("driverFirstName", "Jean");
		dh.updateParamValue("driverLastName", "Dupont");
		dh.updateParamValue("currentStatus", "11");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(MframeWidget.class, R.layout.mframe_widget);
		View view = widgets.getViewFor(widgetId);
		assertEquals("En équipe", ((TextView) view.findViewById(R.id.widgetStatus)).getText().toString());

		app.setCurrentStatus(app.getStatus(13));
		shadowOf(Looper.getMainLooper()).idle();

		view = widgets.getViewFor(widgetId);
		assertEquals("Jean Dupont", ((TextView) view.findViewById(R.id.widgetDriver)).getText().toString());
		assertEquals("Au travail", ((TextView) view.findViewById(R.id.widgetStatus)).getText().toString());
		assertEquals("13", dh.getParamValue("currentStatus"));
	}
}
