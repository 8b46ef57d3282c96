package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.WorkOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BeMaintenanceFormsTest {

	private final MframeApplication app = (MframeApplication) RuntimeEnvironment.getApplication();
	private final DatabaseHelper dh = DatabaseHelper.getInstance(app);

	@After
	public void resetDb() throws Exception {
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "dbInstance", null);
	}

	/** A work order and a new form of the BE type chosen, current in the app as the form list leaves them. */
	private Form newForm(int formTypeId) {
		dh.insertFormType(new FormType(formTypeId, 11001, 0, "BE", "BeMaintenance", 0, "", "", 1, "N"));
		WorkOrder wo = new WorkOrder(0, 1001, 11001, new Date(), null, "Chaudière [MFRAME]Contrôle annuel[/MFRAME]", "Entretien chaudière", 0, 0, 0, 2, "WO-1001", "",
				0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(wo);
		app.setCurrentWorkOrder(wo);
		Form form = new Form();
		form.setCreationDate(new Date());
		form.setFormTypeId(formTypeId);
		form.setFormType(dh.getFormType(formTypeId));
		form.setWorkOrderId(wo.getId());
		form.setId((int) dh.insertForm(form));
		app.setCurrentForm(form);
		app.updateCurrentWorkOrder();
		return form;
	}


	private static ListView sectionList(Activity form) {
		return (ListView) ((ViewGroup) form.findViewById(R.id.woFormListLayout)).getChildAt(0);
	}

	/** A click on the section at this position; returns the screen it starts. */
	private static <T extends Activity> T openSection(Activity form, int position, Class<T> screen) {
		ListView list = sectionList(form);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Back on a section screen: it stores the section, closes and hands its result to the form. */
	private static void closeSection(Activity form, final Activity section, Intent started) throws Exception {
		section.onBackPressed();
		Screens.idleUntil(section::isFinishing);
		if (form != null)
			shadowOf(form).receiveResult(started, shadowOf(section).getResultCode(), shadowOf(section).getResultIntent());
	}

	/** The status icons of the sections as the list shows them: V for a filled section, X for one to fill. */
	private static String shownStatus(Activity form) {
		ListView list = sectionList(form);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ImageView status = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.status);
			s.append(shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.check_icon ? "V" : "X");
		}
		return s.toString();
	}

	private static void edits(View v, ArrayList<EditText> found) {
		if (v instanceof EditText)
			found.add((EditText) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				edits(((ViewGroup) v).getChildAt(i), found);
	}

	private static AlertDialog clickAdd(Activity section) {
		((View) section.findViewById(R.id.btnView).getParent()).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The person dialog: date, technician, start time, hours, extra hours, km. */
	private static void addPerson(Activity section, String date, String name, String hours, String extra) {
		AlertDialog dialog = clickAdd(section);
		((TextView) dialog.findViewById(10)).setText(date);
		((TextView) dialog.findViewById(14)).setText("08:00");
		ArrayList<EditText> fields = new ArrayList<EditText>();
		edits(dialog.getWindow().getDecorView(), fields);
		fields.get(0).setText(name);
		fields.get(1).setText(hours);
		fields.get(2).setText(extra);
		fields.get(3).setText("25");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The material dialog: description, quantity, used, forecast. */
	private static void addMaterial(Activity section, String desc, String qty) {
		AlertDialog dialog = clickAdd(section);
		ArrayList<EditText> fields = new ArrayList<EditText>();
		edits(dialog.getWindow().getDecorView(), fields);
		fields.get(0).setText(desc);
		fields.get(1).setText(qty);
		fields.get(2).setText(qty);
		fields.get(3).setText(qty);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What is stored for the form, as the sync reads it: field type -> data (rows of a field joined by |). */
	private HashMap<Integer, String> stored(Form form) {
		HashMap<Integer, String> saved = new HashMap<Integer, String>();
		for (FormData d : dh.getFormDatas(form.getId()))
			saved.put(d.getFormTypeFieldId(), saved.containsKey(d.getFormTypeFieldId())
					? saved.get(d.getFormTypeFieldId()) + "|" + d.getFieldData() : d.getFieldData());
		return saved;
	}

	/** A ListView or CheckBox found in a screen's views. */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * The four sections of a regie or forfait form filled in their list's order: customer, persons (two, on the day), works (in tabs,
	 * showing first the works planned in the work order's description), materials.
	 */
	static void fillSections(Activity form, Class<? extends Activity> section, Class<? extends TabActivity> tabScreen, String plannedWorks, String day) throws Exception {
		Activity s1 = openSection(form, 0, section);
		((EditText) s1.findViewById(R.id.bemaintS1_1Val)).setText("Résidence Les Tilleuls");
		((CheckBox) s1.findViewById(R.id.chk2)).setChecked(true);
		closeSection(form, s1, s1.getIntent());

		Activity s2 = openSection(form, 1, section);
		addPerson(s2, day, "Jean Dupont", "4", "1");
		addPerson(s2, day, "Marc Petit", "3", "0");
		closeSection(form, s2, s2.getIntent());

		// the works section opens in tabs: the section and its pictures (Robolectric's tab host keeps the tabs' intents)
		TabActivity tabs = openSection(form, 2, tabScreen);
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		assertEquals(FormPictureListActivity.class.getName(), shadowOf(host.getSpecByTag("pictures")).getContentAsIntent().getComponent().getClassName());
		Activity s3 = Robolectric.buildActivity(section, shadowOf(host.getSpecByTag("form")).getContentAsIntent()).setup().get();
		assertEquals(plannedWorks, ((EditText) s3.findViewById(R.id.bemaintS3_1Val)).getText().toString());
		((EditText) s3.findViewById(R.id.bemaintS3_1Val)).setText("Brûleur nettoyé");
		closeSection(form, s3, tabs.getIntent());

		Activity s4 = openSection(form, 3, section);
		addMaterial(s4, "Vanne 3 voies", "2");
		closeSection(form, s4, s4.getIntent());
	}

	@Test
	public void regieFormIsFilledSectionBySectionAndStored() throws Exception {
		Form form = newForm(2);
		BeMaintenanceFormRegieActivity regie = Robolectric.buildActivity(BeMaintenanceFormRegieActivity.class, new Intent()).setup().get();
		assertEquals("XXXX", shownStatus(regie));
		fillSections(regie, BeMaintenanceFormRegieSectionActivity.class, BeMaintenanceFormRegieSectionTabActivity.class, "Contrôle annuel", "12/03/2024");

		assertEquals("VVVV", shownStatus(regie));
		HashMap<Integer, String> saved = stored(form);
		assertEquals("Résidence Les Tilleuls", saved.get(24));
		assertEquals("false", saved.get(32));
		assertEquals("true", saved.get(33));
		assertEquals("12/03/2024;Jean Dupont;4;1;08:00;25|12/03/2024;Marc Petit;3;0;08:00;25", saved.get(36));
		assertEquals("Brûleur nettoyé", saved.get(37));
		assertEquals("2;Vanne 3 voies;2;2", saved.get(38));
		assertEquals("false", saved.get(42));
	}

	@Test
	public void forfaitFormIsFilledSectionBySectionAndStored() throws Exception {
		Form form = newForm(4);
		BeMaintenanceFormForfaitActivity forfait = Robolectric.buildActivity(BeMaintenanceFormForfaitActivity.class, new Intent()).setup().get();
		fillSections(forfait, BeMaintenanceFormForfaitSectionActivity.class, BeMaintenanceFormForfaitSectionTabActivity.class, "Contrôle annuel", "12/03/2024");

		assertEquals("VVVV", shownStatus(forfait));
		HashMap<Integer, String> saved = stored(form);
		assertEquals("Résidence Les Tilleuls", saved.get(44));
		assertEquals("true", saved.get(53));
		assertEquals("12/03/2024;Jean Dupont;4;1;08:00;25|12/03/2024;Marc Petit;3;0;08:00;25", saved.get(56));
		assertEquals("Brûleur nettoyé", saved.get(57));
		assertEquals("2;Vanne 3 voies;2;2", saved.get(58));
		assertEquals("false", saved.get(62));
	}

	@Test
	public void combustionFormSectionsAreStoredUnderTheirOwnFields() throws Exception {
		Form form = newForm(3);
		BeMaintenanceFormCombustionActivity combustion = Robolectric.buildActivity(BeMaintenanceFormCombustionActivity.class, new Intent()).setup().get();
		ListView list = sectionList(combustion);
		assertEquals(8, list.getAdapter().getCount());

		BeMaintenanceFormCombustionSectionActivity persons = openSection(combustion, 1, BeMaintenanceFormCombustionSectionActivity.class);
		addPerson(persons, "12/03/2024", "Jean Dupont", "4", "1");
		closeSection(combustion, persons, persons.getIntent());
		BeMaintenanceFormCombustionSectionActivity materials = openSection(combustion, 3, BeMaintenanceFormCombustionSectionActivity.class);
		addMaterial(materials, "Gicleur", "1");
		closeSection(combustion, materials, materials.getIntent());
		// sections 5 to 8 have no screen
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		assertNull(shadowOf(combustion).getNextStartedActivityForResult());
		assertEquals("XVXVXXXX", shownStatus(combustion));

		HashMap<Integer, String> saved = stored(form);
		assertEquals("12/03/2024;Jean Dupont;4;1;08:00;25", saved.get(36));
		assertEquals("1;Gicleur;1;1", saved.get(38));
		assertEquals("false", saved.get(42));
		// as the checkout sees them
		ArrayList<FormSection> sections = BeMaintenanceFormCombustionActivity.getCheckedSections(app, form);
		assertEquals("false true false true", sections.get(0).isFilled() + " " + sections.get(1).isFilled() + " "
				+ sections.get(2).isFilled() + " " + sections.get(3).isFilled());
	}

	@Test
	public void sectionsLeftIncompleteAreShownAsSuchUntilFilled() throws Exception {
		// a forfait form stored with its customer and a person, reopened from the form list
		Form form = newForm(4);
		dh.insertFormData(new FormData(0, 0, 44, 0, form.getId(), "", "Résidence Les Tilleuls", ""));
		dh.insertFormData(new FormData(0, 0, 56, 0, form.getId(), "BMActivity", "12/03/2024;Jean Dupont;4;1;08:00;25", ""));
		dh.insertFormData(new FormData(0, 0, 62, 0, form.getId(), "", "false", ""));
		form.setFormDatas(dh.getFormDatas(form.getId()));
		BeMaintenanceFormForfaitActivity forfait = Robolectric.buildActivity(BeMaintenanceFormForfaitActivity.class, new Intent()).setup().get();
		assertEquals("VVXX", shownStatus(forfait));

		// no material used also fills the material section
		Activity materials = openSection(forfait, 3, BeMaintenanceFormForfaitSectionActivity.class);
		CheckBox noMaterial = find(materials.findViewById(R.id.listLayout), CheckBox.class);
		assertEquals(View.VISIBLE, noMaterial.getVisibility());
		noMaterial.setChecked(true);
		closeSection(forfait, materials, materials.getIntent());
		assertEquals("VVXV", shownStatus(forfait));
		assertEquals("true", stored(form).get(62));
	}

	@Test
	public void bmActivityScreenEditsThePersonsOfTheForm() throws Exception {
		Form form = newForm(2);
		dh.insertFormData(new FormData(0, 0, 36, 0, form.getId(), "BMActivity", "11/03/2024;Luc Martin;8;0;07:30;10", ""));
		form.setFormDatas(dh.getFormDatas(form.getId()));
		BeMaintenanceBMActivity screen = Robolectric.buildActivity(BeMaintenanceBMActivity.class,
				new Intent(app, BeMaintenanceBMActivity.class)).setup().get();
		ListView list = find(screen.findViewById(R.id.listLayout), ListView.class);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Luc Martin", ((TextView) row.findViewById(R.id.title)).getText().toString());

		// a person without hours is refused
		addPerson(screen, "12/03/2024", "Jean Dupont", "", "1");
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.wo_bem_regie_s2_add_error_3), shadowOf(error).getMessage().toString());
		assertEquals(1, list.getAdapter().getCount());
		addPerson(screen, "12/03/2024", "Jean Dupont", "4", "1");
		// the stored person deleted
		list.performItemClick(row, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());

		closeSection(null, screen, null);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("12/03/2024;Jean Dupont;4;1;08:00;25", stored(form).get(36));
	}
}
