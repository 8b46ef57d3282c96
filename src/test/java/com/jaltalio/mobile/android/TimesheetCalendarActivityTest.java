package com.jaltalio.mobile.android;

import static com.jaltalio.mobile.android.TimesheetData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MwTimeSheet;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimesheetCalendarActivityTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	private static AlertDialog clickIn(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void weekShowsARowPerWorkerAndAnEditedCellIsStored() {
		worker(5, "Marc", "Leroy");
		worker(6, "Anne", "Dubois");
		Calendar monday = monday();
		MwTimeSheetLine marcMonday = line(5, monday, "C70", "8");
		line(5, plus(monday, 1), "C70", "4");
		line(6, plus(monday, 2), "C70", "7");
		line(6, monday, "OTHER", "3");
		app.setCurrentTsMfcFinancialCode(new MfcFinancialCode(0, 70, 1, "C70", "C70", ""));

		TimesheetCalendarActivity activity = Robolectric.buildActivity(TimesheetCalendarActivity.class).setup().get();

		ListView weekList = (ListView) activity.findViewById(R.id.weekList);
		assertEquals(2, weekList.getAdapter().getCount());
		View anne = weekList.getAdapter().getView(0, null, weekList);
		View marc = weekList.getAdapter().getView(1, null, weekList);
		assertEquals("Anne Dubois", ((TextView) anne.findViewById(R.id.name)).getText().toString());
		assertEquals("/", ((TextView) anne.findViewById(R.id.mon)).getText().toString());
		assertEquals("7", ((TextView) anne.findViewById(R.id.wed)).getText().toString());
		assertEquals("8", ((TextView) marc.findViewById(R.id.mon)).getText().toString());
		assertEquals("4", ((TextView) marc.findViewById(R.id.tue)).getText().toString());
		assertEquals("12", ((TextView) marc.findViewById(R.id.tot)).getText().toString());
		assertEquals("8", ((TextView) activity.findViewById(R.id.monTot)).getText().toString());
		assertEquals("19", ((TextView) activity.findViewById(R.id.totTot)).getText().toString());

		// Marc's monday: the cell, its line, new hours, then OK on the cell
		marc.findViewById(R.id.monLay).performClick();
		AlertDialog cell = ShadowAlertDialog.getLatestAlertDialog();
		cell.findViewById(R.id.oneLineLayout).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(edit).getView()).getChildAt(1)).setText("6");
		cell = clickIn(edit, AlertDialog.BUTTON_POSITIVE);
		clickIn(cell, AlertDialog.BUTTON_POSITIVE);

		assertEquals("6", dh.getMwTimeSheetLine(" where _id=" + marcMonday.getId()).getHrd());
		marc = weekList.getAdapter().getView(1, null, weekList);
		assertEquals("6", ((TextView) marc.findViewById(R.id.mon)).getText().toString());
		assertEquals("10", ((TextView) marc.findViewById(R.id.tot)).getText().toString());

		// Anne's empty tuesday: the line it proposes can be deleted
		weekList.getAdapter().getView(0, null, weekList).findViewById(R.id.tueLay).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delLine).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Anne Dubois"));
	}

	@Test
	public void theDriversSubmittedLinesShowUnderTheirWorkCodeThenAllCodes() {
		worker(5, "Marc", "Leroy");
		dh.updateParamValue("driverId", "5");
		app.setDriver();
		// as the sync stores them: the codes as the server names them, the driver's submitted sheet and its lines
		Calendar tuesday = plus(monday(), 1);
		MwTimeSheet sheet = new MwTimeSheet(0, 1201, 5, tuesday.getTime());
		dh.insertOrUpdateMwTimeSheet(sheet);
		for (String[] code : new String[][] { { "601", "Entretien", "4" }, { "603", "Dépôt", "3.5" } }) {
			MfcFinancialCode finCode = new MfcFinancialCode(0, Integer.parseInt(code[0]), 1, "", code[1], "");
			dh.insertOrUpdateMfcFinancialCode(finCode);
			dh.insertOrUpdateFcAssignment(new FcAssignment(0, 0, finCode.getId(), "N", null, null, 0, 0, 0, 0, "ERP-" + code[0], 1, "", 150));
			MwTimeSheetLine line = line(5, tuesday, code[1], code[2]);
			line.setMwTimeSheetId(sheet.getId());
			line.setValidationStatusId(MwTimeSheetLine.VALIDATION_STATUS_VALIDATED);
			dh.insertOrUpdateMwTimeSheetLine(line);
		}

		TimesheetCalendarActivity activity = Robolectric.buildActivity(TimesheetCalendarActivity.class).setup().get();

		// the code of the driver's last line
		ListView weekList = (ListView) activity.findViewById(R.id.weekList);
		assertEquals(1, weekList.getAdapter().getCount());
		assertEquals("3,5", ((TextView) weekList.getAdapter().getView(0, null, weekList).findViewById(R.id.tue)).getText().toString());

		// all codes
		activity.findViewById(R.id.finCode).performClick();
		clickIn(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("7.5", ((TextView) weekList.getAdapter().getView(0, null, weekList).findViewById(R.id.tue)).getText().toString());
	}

	@Test
	public void noWorkerIsAddedWithoutAWorkCode() {
		TimesheetCalendarActivity activity = Robolectric.buildActivity(TimesheetCalendarActivity.class).setup().get();

		activity.findViewById(R.id.imageAddPerson).performClick();

		assertEquals(activity.getString(R.string.mf_ts_alert_error_nofincode),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
