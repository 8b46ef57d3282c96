package com.jaltalio.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.view.adapter.FcAssignmentListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Choice of the sub-assignments of a financial code assignment (extras parentFcaErpId, and fcaList:
 * the FC_ASSIGNMENT_IDs already chosen, comma separated). Returns selected_fca, the ids checked.
 */
public class FcaSelectionActivity extends MframeBaseActivity {

	private ArrayList<FcAssignment> fcaList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_sheet_service_selection);

		Bundle b = getIntent().getExtras();
		Log.d("FcaSelectionActivity", "In FcaSelectionActivity - b:" + b);
		String parentFcaErpId = b.getString("parentFcaErpId");
		String selected = b.getString("fcaList");

		fcaList = DatabaseHelper.getInstance(this).getMfcFinancialCodesTree(" and fca.PARENT_ERP_ID=?",
				new String[] { parentFcaErpId });
		if (selected != null) {
			List<String> ids = Arrays.asList(selected.replace(" ", "").split(","));
			for (FcAssignment fca : fcaList) {
				fca.setChecked(ids.contains(String.valueOf(fca.getFcAssignmentId())));
			}
		}

		final FcAssignmentListAdapter adapter = new FcAssignmentListAdapter(this, fcaList);
		ListView listact = (ListView) findViewById(R.id.listact);
		listact.setAdapter(adapter);
		listact.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				CheckedTextView chkTxt = (CheckedTextView) v.findViewById(R.id.checkedTextView1);
				chkTxt.toggle();
				adapter.getItem(position).setChecked(!adapter.getItem(position).isChecked());
			}
		});

		findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> selected = new ArrayList<Integer>();
				for (FcAssignment fca : fcaList) {
					if (fca.isChecked())
						selected.add(fca.getFcAssignmentId());
				}
				Intent intent = getIntent();
				intent.putIntegerArrayListExtra("selected_fca", selected);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
