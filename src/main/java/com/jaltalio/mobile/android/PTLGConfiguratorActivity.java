package com.jaltalio.mobile.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaltalio.mobile.android.view.model.lgrosse.MFPTLG;

import java.util.Calendar;

/**
 * Configures a PTLG item of a PTLG list (MFPTLGList): its typology (M1, M2, M3, which sets its Y), total
 * length, X and Z, options and delivery date. The item comes in the extra "ptlg" and goes back in the
 * same extra (WorkOrderFormTabFragmentActivity, request 102); no data when cancelled.
 */
public class PTLGConfiguratorActivity extends Activity {

	private MFPTLG ptlg;
	private Spinner typo;
	private EditText totLength;
	private EditText x;
	private EditText z;
	private CheckBox auventRect;
	private CheckBox demiAuvent;
	private CheckBox extArriere;
	private EditText livraison;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptlg_configurator);
		ptlg = (MFPTLG) getIntent().getSerializableExtra("ptlg");
		Log.d("PTLGConfiguratorActivity", "Configure PTLG : " + ptlg.getUIValue());

		typo = (Spinner) findViewById(R.id.ptlgTypo);
		typo.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "M1", "M2", "M3" }));
		typo.setSelection(ptlg.getTypoIndex());
		totLength = (EditText) findViewById(R.id.ptlgTotLength);
		totLength.setText(ptlg.getTotlength());
		x = (EditText) findViewById(R.id.ptlgX);
		x.setText(ptlg.getX());
		z = (EditText) findViewById(R.id.ptlgZ);
		z.setText(ptlg.getZ());
		auventRect = (CheckBox) findViewById(R.id.ptlgAuventRect);
		auventRect.setChecked(ptlg.getAuventrect().equals("Y"));
		demiAuvent = (CheckBox) findViewById(R.id.ptlgDemiAuvent);
		demiAuvent.setChecked(ptlg.getDemiauvent().equals("Y"));
		extArriere = (CheckBox) findViewById(R.id.ptlgExtArriere);
		extArriere.setChecked(ptlg.getExtarriere().equals("Y"));

		livraison = (EditText) findViewById(R.id.ptlgLivraison);
		livraison.setText(ptlg.getDatelivraison());
		livraison.setFocusable(false);
		Calendar cal = Calendar.getInstance();
		final DatePickerDialog dateDlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Time chosenDate = new Time();
				chosenDate.set(dayOfMonth, monthOfYear, year);
				livraison.setText(DateFormat.format("dd/MM/yyyy", chosenDate.toMillis(true)));
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		livraison.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dateDlg.show();
			}
		});

		findViewById(R.id.ptlgOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ptlg.setTypoIndex(typo.getSelectedItemPosition());
				ptlg.setTotlength(totLength.getText().toString());
				ptlg.setX(x.getText().toString());
				ptlg.setZ(z.getText().toString());
				ptlg.setAuventrect(auventRect.isChecked() ? "Y" : "N");
				ptlg.setDemiauvent(demiAuvent.isChecked() ? "Y" : "N");
				ptlg.setExtarriere(extArriere.isChecked() ? "Y" : "N");
				ptlg.setDatelivraison(livraison.getText().toString());
				Log.d("PTLGConfiguratorActivity", "PTLG configured : " + ptlg.getUIValue());
				Intent data = new Intent();
				data.putExtra("ptlg", ptlg);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.ptlgCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
