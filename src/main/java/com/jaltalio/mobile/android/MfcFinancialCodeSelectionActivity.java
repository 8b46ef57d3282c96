package com.jaltalio.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.view.adapter.MfcFinancialCodeTreeAdapter;

import java.util.ArrayList;

import pl.openrnd.multilevellistview.ItemInfo;
import pl.openrnd.multilevellistview.MultiLevelListView;

/**
 * Choice of a work code in the tree of the financial code assignments (the parent of an assignment
 * is the one whose ERP id is its PARENT_ERP_ID). A click on a branch opens or closes it, a click on
 * a code returns it: fcAssignmentId, groupFcAssignmentId (the branch it stands in),
 * mfcFinancialCodeName and address.
 */
public class MfcFinancialCodeSelectionActivity extends MframeBaseActivity {

	private ArrayList<FcAssignment> codes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mfc_financial_code_selection);

		codes = DatabaseHelper.getInstance(this).getMfcFinancialCodesTree(
				" and fca.ERP_ID is not null and fca.ERP_ID!=''", new String[0]);
		Log.d("MfcFinancialCodeSelection", "codes: " + codes.size());

		final MfcFinancialCodeTreeAdapter adapter = new MfcFinancialCodeTreeAdapter(this);
		MultiLevelListView codeTree = (MultiLevelListView) findViewById(R.id.codeTree);
		codeTree.setAdapter(adapter);
		adapter.setDataItems(codes);

		codeTree.setOnItemClickListener(new MultiLevelListView.OnItemClickListener() {
			@Override
			public void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo) {
				FcAssignment code = (FcAssignment) item;
				adapter.setSelectedCode(code);
				adapter.notifyDataSetChanged();
				if (!itemInfo.isExpandable()) {
					validate(code);
				}
			}
		});
	}

	private void validate(FcAssignment code) {
		FcAssignment group = getParent(codes, code);
		Log.d("MfcFinancialCodeSelection", "selected fcAssignmentId:" + code.getFcAssignmentId()
				+ ", group:" + (group == null ? 0 : group.getFcAssignmentId()));

		Intent intent = getIntent();
		intent.putExtra("fcAssignmentId", code.getFcAssignmentId());
		intent.putExtra("groupFcAssignmentId", group == null ? 0 : group.getFcAssignmentId());
		intent.putExtra("mfcFinancialCodeName", code.getMfcFinancialCode().getName());
		intent.putExtra("address", code.getMfcFinancialCode().getAddress());
		setResult(RESULT_OK, intent);
		finish();
	}

	// the assignment of the tree under which the code stands
	private static FcAssignment getParent(ArrayList<FcAssignment> list, FcAssignment code) {
		for (FcAssignment fca : list) {
			if (fca.getChildren().contains(code))
				return fca;
			FcAssignment parent = getParent(fca.getChildren(), code);
			if (parent != null)
				return parent;
		}
		return null;
	}
}
