package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.WorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderFormListActivityTest {

	private DatabaseHelper dh;
	private MframeApplication app;
	private WorkOrder wo;

	@Before
	public void setUp() {
		dh = Screens.freshDb();
		app = Screens.app();
		dh.insertMfcService(new MfcService(11003, 0, 1, "Service après-vente", 0, "SAV", "", "", "N", "N", 1, "N", "N", 3));
		wo = new WorkOrder(0, 1003, 11003, new Date(), null, "", "SAV", 0, 0, 0, 3, "WO-1003", "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(wo);
		wo.setMfcService(dh.getMfcService(11003));
		app.setCurrentWorkOrder(wo);
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String opened(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachKindOfFormAndAStoredOneOpenTheirScreen() {
		int[] types = { 2, 3, 4, 484, 101 };
		Class[] screens = { BeMaintenanceFormRegieActivity.class, BeMaintenanceFormCombustionActivity.class,
				BeMaintenanceFormForfaitActivity.class, OCEFormSAVActivity.class, WorkOrderFormTabFragmentActivity.class };
		for (int i = 0; i < types.length; i++)
			dh.insertFormType(new FormType(types[i], 11003, 0, "Formulaire " + types[i], "Formulaire " + types[i], 0, "", "", i, "N"));
		Form stored = new Form(0, 0, wo.getId(), 484, 0, new Date(), null, null);
		stored.setId((int) dh.insertForm(stored));
		dh.insertFormData(new FormData(0, 0, 1941, 0, stored.getId(), "", "Boulangerie Lambert", "1"));

		Activity list = Robolectric.buildActivity(WorkOrderFormListActivity.class, new Intent()).setup().get();
		ListView formTypes = (ListView) list.findViewById(R.id.ListView_formTypes);
		for (int i = 0; i < types.length; i++) {
			click(formTypes, i);
			assertEquals(screens[i].getName(), opened(list));
			assertEquals(types[i], app.getCurrentForm().getFormTypeId());
		}
		assertEquals(6, dh.getForms(wo.getId()).size());

		click((ListView) list.findViewById(R.id.ListView_storedForms), 0);
		assertEquals(OCEFormSAVActivity.class.getName(), opened(list));
		assertEquals(stored.getId(), app.getCurrentForm().getId());
		assertEquals("Boulangerie Lambert", app.getCurrentForm().getFormDatas().get(0).getFieldData());
	}

	@Test
	public void singleFormTypeNotFilledYetOpensRightAway() {
		dh.insertFormType(new FormType(484, 11003, 0, "SAV OCE", "SAV OCE", 0, "", "", 1, "N"));

		Activity list = Robolectric.buildActivity(WorkOrderFormListActivity.class, new Intent()).setup().get();

		assertEquals(OCEFormSAVActivity.class.getName(), opened(list));
		assertTrue(list.isFinishing());
		assertEquals(484, dh.getForms(wo.getId()).get(0).getFormTypeId());
	}
}
