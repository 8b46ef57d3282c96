/*
 * Lets the user list, add, edit and delete the activity entries of the current form. Each entry is
 * stored as a form data entry with type field id 36 whose text holds six semicolon-separated
 * fields. onCreate parses those entries into the activities list shown by the adapter, and the
 * dialogs from the item click handler and createOrEditActivity change that list in memory only. On
 * back, unless the form has a submit date, run rewrites every id-36 entry in the form and the
 * database on a worker thread, then messages handler, which dismisses the progress dialog and
 * finishes with RESULT_OK.
 */
package com.jaltalio.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.view.adapter.bemaintenance.BMPersonActivityListAdapter;
import com.jaltalio.mobile.android.view.bemaintenance.BMActivityView;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class BeMaintenanceBMActivity extends MframeBaseActivity implements Runnable {

	/**
	 * Shown by onBackPressed while the worker thread stores the activities; dismissed by handler,
	 * or by onDestroy if the screen goes away first.
	 */
	private ProgressDialog pd;
	/**
	 * Rebuilt by fillData, changed by the edit and delete dialogs, and read by genFormData to
	 * write the entries back.
	 */
	private ArrayList<BMActivity> activities = new ArrayList<BMActivity>();
	private BMPersonActivityListAdapter lvAdapter;
	/**
	 * Set in onDestroy and checked by handler, so a store that finishes after the screen is
	 * destroyed does not dismiss or finish anything.
	 */
	private volatile boolean destroyed = false;

	public void onDestroy() {

		// The flag is set before dismissing so that a store message arriving afterwards is
		// ignored.
		destroyed = true;
		if (pd != null && pd.isShowing())
			pd.dismiss();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setTitle("Encodage des prestations");

		// The form is held by the application object, so this screen and the store step both work
		// on the same Form and its form data list.
		Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();

		ArrayList<FormData> formDatas = currentForm.getFormDatas();

		// The layout must be set before fillData, which looks up listLayout in it.
		setContentView(R.layout.form_activity_encoding);

		fillData(formDatas);

		fillHeader((RelativeLayout) findViewById(R.id.header));

	}

	protected void fillData(ArrayList<FormData> formDatas) {

		LinearLayout container = (LinearLayout) findViewById(R.id.listLayout);

		try {
			RelativeLayout poolLayout = new RelativeLayout(this);

			ListView listView = new ListView(this);
			listView.setAdapter(null);

			// read the activitys from the form data

			activities = new ArrayList<BMActivity>();

			// Only entries with type field id 36 become activities, and any whose data does not
			// split into exactly six parts is skipped without notice. The split limit of -1 keeps
			// trailing empty fields, so "a;b;;;;" yields six strings rather than two.
			for (FormData formData : formDatas)
				if (formData.getFormTypeFieldId() == 36) {

					Log.d("BeMaintenanceSectionActivity",
							"found activity formdata:" + formData.getFieldData());

					// split the activity data
					String[] strings = formData.getFieldData().split(";", -1);

					Log.d("BeMaintenanceSectionActivity",
							"split length:" + strings.length);

					if (strings.length == 6) {

						// create the actual activity object

						BMActivity activity = new BMActivity(strings);

						activities.add(activity);

					}

				}

			Log.d("BeMaintenanceSectionActivity",
					"activities size : " + activities.size());

			lvAdapter = new BMPersonActivityListAdapter(this, activities);

			// Tapping a row offers to edit or delete that activity.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The row view is cast to BMActivityView, and the activity taken from it is
					// the object that an edit changes in place.
					final BMActivity activity = ((BMActivityView) view)
							.getActivity();

					final int idx = position;

					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// edit activity
								createOrEditActivity(activity, false);
								break;

							// Delete removes the entry at the tapped position, hands the list to
							// the adapter and redraws; nothing is written to the database until
							// the store on back.
							case DialogInterface.BUTTON_NEGATIVE:
								// delete activity

								activities.remove(idx);

								lvAdapter.updateActivityList(activities);

								lvAdapter.notifyDataSetChanged();

								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							BeMaintenanceBMActivity.this);

					builder.setMessage(
							BeMaintenanceBMActivity.this
									.getResources()
									.getString(
											R.string.wo_bem_regie_list_el_action))
							.setPositiveButton(
									BeMaintenanceBMActivity.this
											.getResources()
											.getString(
													R.string.wo_bem_regie_list_el_edit),
									dialogClickListener)
							.setNegativeButton(
									BeMaintenanceBMActivity.this
											.getResources()
											.getString(
													R.string.wo_bem_regie_list_el_delete),
									dialogClickListener).show();

				}
			});

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Because a root is passed, inflate attaches the add button layout to poolLayout and
			// returns poolLayout itself, so the background, title lookup and click handler below
			// are applied to that container.
			View view = inflater.inflate(R.layout.add_btn_bottom, poolLayout);

			view.setBackgroundResource(R.drawable.list_selector_even);

			TextView text = (TextView) view.findViewById(R.id.title);

			text.setText(getResources().getString(R.string.wo_bem_regie_s2_add));

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					v.setBackgroundResource(R.drawable.list_selector_even);
					
					// A new activity is opened with isnew true, so it joins the list only when the
					// add button passes validation.
					createOrEditActivity(new BMActivity(),true);

				}
			});

			// poolLayout holds both the add button layout and the list view, and is then appended
			// to listLayout.
			listView.setAdapter(lvAdapter);
			poolLayout.addView(listView);
			container.addView(poolLayout);

		} catch (Exception e) {

			// Any failure while building the list is logged and shown as a toast, and the screen
			// stays open.
			Log.e("BeMaintenanceFormRegieSectionActivity", "Error:", e);

			Toast.makeText(this, "Error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();

		}

	}

	/**
	 * Shows a non-cancelable dialog holding the activity's own input view. On add, the input is
	 * read back into the object and validated; a non-empty message reopens this dialog for the
	 * same object and shows the message in a second dialog. When validation passes, isnew decides
	 * whether the object is appended, since an edited one is already in the list and only needs a
	 * redraw.
	 */
	private void createOrEditActivity(final BMActivity activity, final boolean isnew) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(getResources().getString(R.string.wo_bem_regie_s2_add_title));
		alert.setView(activity.genUI(this, isnew));

		alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s2_add_add),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						Log.d("BeMaintenanceSectionActivity", "new BMActivity");

						// The entered values are copied into the object before validation, so they
						// are kept in it even when validation fails.
						activity.fillFromUI();

						String validation = activity.validate();

						// An empty validation string means the activity is valid.
						if (!validation.equals("")) {

							// create and show the activity again

							createOrEditActivity(activity,isnew);

							// error
							AlertDialog.Builder alert = new AlertDialog.Builder(
									BeMaintenanceBMActivity.this);

							alert.setCancelable(false);
							alert.setTitle(getResources().getString(R.string.wo_bem_regie_s2_add_error));
							alert.setMessage(validation);

							alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s2_add_error_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									});

							alert.show();

							return;
						}

						if (isnew)
							activities.add(activity);

						lvAdapter.notifyDataSetChanged();

					}
				});

		alert.setNegativeButton(getResources().getString(R.string.wo_bem_regie_s2_add_cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// Canceled.
					}
				});

		alert.show();

	}

	/**
	 * Returns the data of the last entry with the given type field id, or "" when none matches.
	 */
	private String getFromFormData(ArrayList<FormData> formDatas,
			int formFieldTypeId) {
		String value = "";

		for (FormData formData : formDatas)
			if (formData.getFormTypeFieldId() == formFieldTypeId) {
				value = formData.getFieldData();
			}

		return value;

	}

	// store the activities in the background before leaving, unless the form was already submitted
	@Override
	public void onBackPressed() {

		Log.d("BeMaintenanceSectionActivity", "ONBACKPRESSED");

		Form currentForm = ((MframeApplication) getApplication())
				.getCurrentForm();

		// A form with a submit date is not rewritten; the screen simply closes.
		if (currentForm.getSubmitDate() == null) {

			// Indeterminate and not cancelable, so the user cannot leave while the thread stores;
			// handler dismisses it.
			pd = ProgressDialog
					.show(BeMaintenanceBMActivity.this, getResources()
							.getString(R.string.wo_dynaform_storewait_title),
							getResources().getString(
									R.string.wo_dynaform_storewait_message),
							true, false);
			// Storing runs on its own thread, since genFormData deletes and inserts database rows.
			Thread thread = new Thread(this);
			thread.start();
		} else
			finish();
	}

	@Override
	public void run() {
		genFormData();

		// The message goes to handler, which runs the dialog dismissal and finish on the thread
		// that created it.
		handler.sendEmptyMessage(0);
	}

	// generate the formdata
	public void genFormData() {

		BeMaintenanceFormRegieActivity.getCurrentSection();
		Form currentForm = ((MframeApplication) getApplication())
				.getCurrentForm();

		ArrayList<FormData> formDatas = currentForm.getFormDatas();

		// Old id-36 entries are removed from both the list and the database first, so each store
		// leaves one entry per current activity instead of adding duplicates; with an empty
		// activities list all of them are deleted and none created.
		deleteFormData(formDatas, 36);

		Log.d("BeMaintenanceSectionActivity", "activities size : "
				+ activities.size());

		for (BMActivity activity : activities) {

			createFormData(formDatas, activity.genFormData(36),
					currentForm.getId());

		}

	}

	/**
	 * Sets the form id, inserts the entry, stores the returned row id on it cast to int, then
	 * appends it to the in-memory list so both copies carry the same id.
	 */
	private void createFormData(ArrayList<FormData> formDatas,
			FormData formData, int formId) {
		formData.setFormId(formId);
		// insert into the database right away so the data is kept
		// even if the app crashes before the form is stored
		int formDataId = (int) (DatabaseHelper.getInstance(this)
				.insertFormData(formData));
		formData.setId(formDataId);
		formDatas.add(formData);

	}

	/**
	 * Removes every entry with the given type field id from the database and the list. The
	 * explicit iterator allows removal during the loop without a ConcurrentModificationException.
	 */
	private void deleteFormData(ArrayList<FormData> formDatas,
			int formTypeFieldId) {
		// remove db entry
		// remove from in-memory formdatas list

		DatabaseHelper dh = DatabaseHelper.getInstance(this);

		Log.e("BeMaintenanceSectionActivity-deleteFormData",
				"List size before: " + formDatas.size());

		for (Iterator<FormData> it = formDatas.iterator(); it.hasNext();) {
			FormData formData = it.next();

			if (formData.getFormTypeFieldId() == formTypeFieldId) {
				// delete from db
				dh.deleteFormData(formData.getId());
				// delete from in-memory list
				it.remove();
			}
		}

		Log.e("BeMaintenanceSectionActivity-deleteFormData",
				"List size after: " + formDatas.size());

	}

	// closes the activity on the UI thread once the background store is done
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If the activity was destroyed while the thread ran, the message is dropped.
			if (destroyed)
				return;
			pd.dismiss();

			// RESULT_OK tells the screen that started this one that the store finished.
			setResult(Activity.RESULT_OK);

			finish();

		}
	};
}
