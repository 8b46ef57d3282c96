/*
 * Shows timesheet lines as list rows, each with a service name and an hours field. The rows come
 * either from a caller's list of lines or from service rows converted into lines. When the adapter
 * is editable, each keystroke in a row's hours field is written back into that row's line object.
 * The screen can then read the edited hours from the list returned by getTimeSheetLineServiceList.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.TimesheetCalendarActivity;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.MwTimeSheetLineService;

import java.util.ArrayList;
import java.util.List;

public class MwTimeSheetLineServiceListAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * The list is held by reference, not copied, so hours edits land in the caller's own line
	 * objects.
	 */
	private List<MwTimeSheetLine> timeSheetLineServiceList;
	private boolean editable;
	
	public MwTimeSheetLineServiceListAdapter(Activity activity, List<MwTimeSheetLine> timeSheetLineServiceList, boolean editable) {
		super();
		this.activity = activity;
		this.timeSheetLineServiceList = timeSheetLineServiceList;
		this.editable = editable;
	}
	
	/** The services of a line kept as MwTimeSheetLineService rows (day timesheet), editable. */
	public MwTimeSheetLineServiceListAdapter(Activity activity, ArrayList<MwTimeSheetLineService> services) {
		// Starts from an empty list, then the conversion on the next line replaces it.
		this(activity, new ArrayList<MwTimeSheetLine>(), true);
		setTimeSheetLineServiceList(services);
	}

	/** Each service row is shown as the line of its service with its hours. */
	public void setTimeSheetLineServiceList(ArrayList<MwTimeSheetLineService> services) {
		// Builds a new list, so the services list passed in is never changed; an empty input gives
		// zero rows.
		this.timeSheetLineServiceList = new ArrayList<MwTimeSheetLine>();
		for (MwTimeSheetLineService service : services) {
			MwTimeSheetLine serviceLine = new MwTimeSheetLine(service.getId(), null, service.getHrRepStr());
			serviceLine.setMfcService(service.getService());
			this.timeSheetLineServiceList.add(serviceLine);
		}
	}

	/**
	 * Only swaps the reference; nothing here calls notifyDataSetChanged, so the caller must
	 * refresh the list view.
	 */
	public void updateTimeSheetLineServiceList(List<MwTimeSheetLine> newTimeSheetLineServiceList) {
		this.timeSheetLineServiceList = newTimeSheetLineServiceList;
	}

	public int getCount() {
		return timeSheetLineServiceList.size();
	}

	public Object getItem(int position) {
		return timeSheetLineServiceList.get(position);
	}

	/**
	 * The position is the id, so ids aren't stable across list replacements.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MwTimeSheetLine timeSheetLineService = timeSheetLineServiceList.get(position);
		
		// A fresh row is inflated on every call and convertView is ignored, so watchers from
		// earlier rows never pile up on a reused EditText.
		View v = activity.getLayoutInflater().inflate(R.layout.time_sheet_line_service_view, null);

		TextView serviceName = (TextView) v.findViewById(R.id.serviceName);
		
		if(activity instanceof TimesheetCalendarActivity){
			serviceName.setTextColor(Color.parseColor("#3f3f3f"));
		}
		
		EditText hrRep = (EditText) v.findViewById(R.id.hrrep);
		hrRep.setImeOptions(EditorInfo.IME_ACTION_DONE);

		if (timeSheetLineService.getMfcService() != null)
			serviceName.setText(timeSheetLineService.getMfcService().toString());

		// The text is set before the watcher is attached, so filling in the field does not call
		// setHrd.
		hrRep.setText(String.valueOf(timeSheetLineService.getHrd()));
		
		if(editable){
			hrRep.setSelectAllOnFocus(true);
			// the hours typed are kept in the row's line, which the screen reads back
			hrRep.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					timeSheetLineService.setHrd(s.toString());
				}
			});
		}
		else{
			// Disabled and unfocusable, so read-only rows take no input and keep their hours.
			hrRep.setEnabled(false);
			hrRep.setFocusable(false);
		}

		return v;
	}

	public List<MwTimeSheetLine> getTimeSheetLineServiceList() {
		return timeSheetLineServiceList;
	}

	public void setTimeSheetLineServiceList(List<MwTimeSheetLine> timeSheetLineServiceList) {
		// Takes a List of lines, unlike the ArrayList-of-services overload that converts; the
		// static argument type decides which one runs.
		this.timeSheetLineServiceList = timeSheetLineServiceList;
	}
}
