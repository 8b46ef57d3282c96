/*
 * Supplies a multi-level list view with a tree of financial code assignments. isExpandable and
 * getSubObjects walk each assignment's children, and getViewForObject draws a row with an expand
 * or collapse icon, an indent based on the level, a label, a description and a child count. One
 * assignment can be held as the selection, and rows whose id matches it get a highlight
 * background.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FcAssignment;

import java.util.List;

import pl.openrnd.multilevellistview.ItemInfo;
import pl.openrnd.multilevellistview.MultiLevelListAdapter;

public class MfcFinancialCodeTreeAdapter extends MultiLevelListAdapter {
	
	Activity activity;
	private static String TAG = MfcFinancialCodeTreeAdapter.class.getName();
	private FcAssignment selectedCode;
	
	public MfcFinancialCodeTreeAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean isExpandable(Object object) {
		FcAssignment code = (FcAssignment) object;
		// A null or empty children list makes the assignment a leaf that cannot expand.
		return code.getChildren()!=null && code.getChildren().size()>0;
	}

	@Override
	public List<FcAssignment> getSubObjects(Object object) {
		return ((FcAssignment) object).getChildren();
	}

	@Override
	public View getViewForObject(Object object, View convertView,ItemInfo itemInfo) {
		FcAssignment code = (FcAssignment) object;
		// Each call inflates a new row and ignores convertView, so the icon, padding and
		// background are always set from scratch.
		View v = activity.getLayoutInflater().inflate(R.layout.mfc_financial_code_tree_view, null);
		RelativeLayout txtLayout = (RelativeLayout) v.findViewById(R.id.txtLayout);
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		TextView codeName = (TextView) v.findViewById(R.id.codeName);
		TextView description = (TextView) v.findViewById(R.id.description);
		TextView children = (TextView) v.findViewById(R.id.children);
		if(code.getChildren().size()>0){
			icon.setVisibility(View.VISIBLE);
			// The icon follows the expanded state that the list library reports for this item;
			// rows without children show no icon.
			icon.setImageResource(itemInfo.isExpanded() ? R.drawable.icon_collapse : R.drawable.icon_expand);
		}
		else{
			icon.setVisibility(View.GONE);
		}

		if(code.getFcLevel()>0){
			// indent by tree level, converted from dp to pixels
			final float scale = activity.getResources().getDisplayMetrics().density;			
			// The indent is level*20+33 dp, converted to pixels and rounded; level 2 on a
			// density-1.5 screen gives (40+33)*1.5+0.5 = 110.0, which truncates to 110. At level 0
			// or below the layout keeps its own padding.
			int dpAsPixels = (int) (((code.getFcLevel()*20)+33) * scale + 0.5f);
			txtLayout.setPadding(dpAsPixels, 0, 0, 0);
		}
		// The reference number is used as the label, and the name only when the reference is null;
		// an empty reference is still used as it is.
		String codeNameStr = code.getMfcFinancialCode().getRefNumber();
		if(codeNameStr==null){
			codeNameStr = code.getMfcFinancialCode().getName();
		}
		codeName.setText(codeNameStr);
		description.setText(code.getMfcFinancialCode().getDescription());
		if(code.getChildren().size()>0){
			children.setVisibility(View.VISIBLE);
			children.setText(String.valueOf(code.getChildren().size()));
		}
		else{
			children.setVisibility(View.GONE);
		}
		// The selection is compared by id, so an assignment with the same id taken from another
		// list still highlights; with no selection every row is transparent.
		if(selectedCode !=null && code.getFcAssignmentId()==selectedCode.getFcAssignmentId()){
			v.setBackgroundResource(R.color.mframeblue);
		}
		else{
			v.setBackgroundResource(android.R.color.transparent);
		}
		return v;
	}

	public FcAssignment getSelectedCode() {
		return selectedCode;
	}

	public void setSelectedCode(FcAssignment selectedCode) {
		// Only stores the selection; rows pick up the new highlight when the list redraws them.
		this.selectedCode = selectedCode;
	}


}
