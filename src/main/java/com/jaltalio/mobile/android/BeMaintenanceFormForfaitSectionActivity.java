/*
 * Shows and saves one section of the current form, choosing the layout and fields by the section
 * id of the section selected in BeMaintenanceFormForfaitActivity. genSectionUI fills the views
 * from the form's FormData values, matched by field type id, and falls back to work order data
 * when a stored value is empty; a form with a submit date is shown read-only. Two of the sections
 * show editable lists, activities and materials, that dialogs change in memory through the shared
 * lists and adapters. On back, an editable form is saved on a background thread: genFormData reads
 * the same views and lists back into FormData rows and the database, then the handler closes the
 * progress dialog and finishes. genSectionUI and genFormData must agree on the section ids and
 * field type ids used.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.view.adapter.bemaintenance.BMMaterialListAdapter;
import com.jaltalio.mobile.android.view.adapter.bemaintenance.BMPersonActivityListAdapter;
import com.jaltalio.mobile.android.view.bemaintenance.BMActivityView;
import com.jaltalio.mobile.android.view.bemaintenance.BMMaterialView;
import com.jaltalio.mobile.android.view.model.MFAudio;
import com.jaltalio.mobile.android.view.model.MFPicture;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMMaterial;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * This activity is used to represent a part of a form.
 */
public class BeMaintenanceFormForfaitSectionActivity extends MframeBaseActivity implements Runnable {

    /**
     * Created only when the material section is built, so it stays null for other sections; this
     * is why the material dialogs check it for null. It is hidden while the material list has
     * entries.
     */
    private CheckBox noMaterial;
    /**
     * Date field of the first section; its text is stored unparsed as the field value on save.
     */
    private EditText mDateDisplay;
    /**
     * Assigned after the click listener on mDateDisplay is attached; the listener reads this field
     * only when clicked, by which time the dialog exists.
     */
    private DatePickerDialog dateDlg;
    /**
     * Created only for the activity section; createOrEditActivity and the delete action use it
     * without a null check.
     */
    private BMPersonActivityListAdapter lvAdapter;
    /**
     * Rebuilt from stored rows each time the activity section UI is generated, edited in place by
     * the dialogs, and written back one row per entry in genFormData.
     */
    private ArrayList<BMActivity> activities = new ArrayList<BMActivity>();
    private BMMaterialListAdapter matAdapter;
    /**
     * Same role as activities, for the material section and its own field type id.
     */
    private ArrayList<BMMaterial> materials = new ArrayList<BMMaterial>();

    final int PICTURE_ACTIVITY = 1;
    final int SIGN_ACTIVITY = 2;
    
    /**
     * Shown by onBackPressed before the save thread starts, and dismissed by handler once the save
     * ends.
     */
    private ProgressDialog pd;
    
    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and handleMessage runs on the UI thread even though run() sends from a
     * worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The message carries no data: its arrival only means genFormData has returned, so the
            // dialog can close and the screen can end.
            pd.dismiss();
            
            // goto previous screen
            BeMaintenanceFormForfaitSectionActivity.this.finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the activity based on the current form of the application.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getName is called at once, so a section must already be selected in the form activity
        // before this one starts.
        FormSection currentSection = BeMaintenanceFormForfaitActivity.getCurrentSection();
        setTitle(currentSection.getName());

        // generate UI section
        Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
        ArrayList<FormData> formDatas = currentForm.getFormDatas();
        // The same submit date test is used in onBackPressed to decide whether anything is saved.
        if (currentForm.getSubmitDate() != null) {
            setContentView(genSectionUI(currentSection, formDatas, true));
        } else {
            setContentView(genSectionUI(currentSection, formDatas, false));
        }
        // The header is looked up in the layout just set, so each section layout must contain a
        // view with this id.
        RelativeLayout headerL = (RelativeLayout) findViewById(R.id.header);
        fillHeader(headerL);
    }

    /**
     * Create the UI for the section.
     * 
     * @param currentSection
     * @param formDatas
     * @param readOnly
     * @return the ui
     */
    protected View genSectionUI(FormSection currentSection, ArrayList<FormData> formDatas, boolean readOnly) {
        // root stays null when the section id matches none of the four branches, and null is
        // returned.
        View root = null;
        WorkOrder wo = ((MframeApplication) getApplication()).getCurrentWorkOrder();
        // Each field reads its stored value by field type id; an empty result takes a value from
        // the work order instead. genFormData writes back the same ids for this section.
        if (currentSection.getFormSectionId() == 5) { // Section 1:
            root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s1, null);
            EditText s1_1 = (EditText) root.findViewById(R.id.bemaintS1_1Val);
            // Example: with no FormData of id 44, getFromFormData returns "", and the field shows
            // the company name of the customer's business tier when both exist.
            String custName = getFromFormData(formDatas, 44);
            if (custName.equals("") && wo.getMfcCustomer() != null && wo.getMfcCustomer().getBusinessTier() != null)
                custName = wo.getMfcCustomer().getBusinessTier().getCompanyName();
            s1_1.setText(custName);
            EditText s1_2 = (EditText) root.findViewById(R.id.bemaintS1_2Val);
            String custAddr = getFromFormData(formDatas, 45);
            Location loc = wo.getLocation();
            // Only an empty stored address is replaced, and only when the work order has a
            // location with a full address.
            if (custAddr.equals("") && loc != null && loc.getFullAddress() != null)
                custAddr = loc.getFullAddress();
            s1_2.setText(custAddr);
            EditText s1_3 = (EditText) root.findViewById(R.id.bemaintS1_3Val);
            String custContact = getFromFormData(formDatas, 46);
            // Only the last name is checked for null before first and last name are joined with a
            // space.
            if (custContact.equals("") && loc != null && loc.getBusinessTier() != null
                    && loc.getBusinessTier().getLastName() != null)
                custContact = loc.getBusinessTier().getFirstName() + " " + loc.getBusinessTier().getLastName();
            s1_3.setText(custContact);
            EditText s1_4 = (EditText) root.findViewById(R.id.bemaintS1_4Val);
            // Restricts typing to digits; in read-only mode the key listener is later set to null,
            // which also blocks all input.
            s1_4.setKeyListener(DigitsKeyListener.getInstance());
            s1_4.setText(getFromFormData(formDatas, 47));
            mDateDisplay = (EditText) root.findViewById(R.id.bemaintS1_5Val);
            String value = getFromFormData(formDatas, 48);
            // Enabled but not focusable, so a tap fires the click listener and opens the picker
            // instead of the keyboard.
            mDateDisplay.setEnabled(true);
            mDateDisplay.setFocusable(false);
            // Today's date in dd/MM/yyyy, shown only when no value is stored for field 48.
            CharSequence strDate = DateFormat.format("dd/MM/yyyy", new Date().getTime());
            // The listener only shows the dialog; the chosen date comes back through the
            // OnDateSetListener below.
            mDateDisplay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d("MFSelectDate", "open date selector");
                    dateDlg.show();
                }
            });

            // Get the current date
            final Calendar cal = Calendar.getInstance();
            // The picker always opens on today's date, even when the field shows a different
            // stored date.
            cal.setTime(new Date());

            Log.d("MFSelectDate", "Date value : " + value);
            // A stored value is shown exactly as saved, without being parsed or reformatted.
            if (value != null && !value.equals("")) {
                mDateDisplay.setText(value);
            } else {
                mDateDisplay.setText(strDate);
            }

            // date picker initialised with the current date
            dateDlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                        int dayOfMonth) {
                    // monthOfYear is zero-based as the picker gives it, and Time.set takes the
                    // same zero-based month; day 5 with month index 2 formats as 05/03 followed by
                    // the year.
                    Time chosenDate = new Time();
                    chosenDate.set(dayOfMonth, monthOfYear, year);
                    long dtDob = chosenDate.toMillis(true);
                    // Uses the same dd/MM/yyyy pattern as the default text, so the field always
                    // holds one format when saved.
                    CharSequence strDate = DateFormat.format("dd/MM/yyyy", dtDob);

                    mDateDisplay.setText(strDate);
                }
            }, cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));

            dateDlg.setMessage(getResources().getString(R.string.wo_dynaform_date_selector));

            EditText s1_7 = (EditText) root.findViewById(R.id.bemaintS1_7Val);
            String custRef = getFromFormData(formDatas, 50);
            // Falls back to the customer's company number under the same conditions as the company
            // name above.
            if (custRef.equals("") && wo.getMfcCustomer() != null && wo.getMfcCustomer().getBusinessTier() != null)
                custRef = wo.getMfcCustomer().getBusinessTier().getCompanyNr();
            s1_7.setText(custRef);
            EditText s1_8 = (EditText) root.findViewById(R.id.bemaintS1_8Val);
            String requestFrom = getFromFormData(formDatas, 51);
            // Unlike the contact field, no null check is done on the names here, only on the
            // location and its business tier.
            if (requestFrom.equals("") && wo.getLocation() != null && wo.getLocation().getBusinessTier() != null)
                requestFrom = wo.getLocation().getBusinessTier().getFirstName() + " " 
                            + wo.getLocation().getBusinessTier().getLastName();
            s1_8.setText(requestFrom);
            CheckBox r1 = (CheckBox) root.findViewById(R.id.chk1);
            // A checkbox is checked only when the stored text equals "true"; a missing field gives
            // "" and leaves it unchecked.
            r1.setChecked(Boolean.valueOf(getFromFormData(formDatas, 52).equals("true")));
            CheckBox r2 = (CheckBox) root.findViewById(R.id.chk2);
            r2.setChecked(Boolean.valueOf(getFromFormData(formDatas, 53).equals("true")));
            CheckBox r3 = (CheckBox) root.findViewById(R.id.chk3);
            r3.setChecked(Boolean.valueOf(getFromFormData(formDatas, 54).equals("true")));
            CheckBox r4 = (CheckBox) root.findViewById(R.id.chk4);
            r4.setChecked(Boolean.valueOf(getFromFormData(formDatas, 55).equals("true")));
            // Setting key listeners to null blocks typing while keeping the text visible;
            // checkboxes are made non-clickable so their state cannot change.
            if (readOnly) {
                s1_1.setKeyListener(null);
                s1_2.setKeyListener(null);
                s1_3.setKeyListener(null);
                s1_4.setKeyListener(null);
                mDateDisplay.setKeyListener(null);
                s1_7.setKeyListener(null);
                s1_8.setKeyListener(null);
                r1.setClickable(false);
                r2.setClickable(false);
                r3.setClickable(false);
                r4.setClickable(false);
            }
        } else if (currentSection.getFormSectionId() == 8) { // Section 2
            // The list is built in code and added to the listLayout container of this layout.
            root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
            LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
            try {
                // poolLayout holds both the list and, when editable, the add button.
                RelativeLayout poolLayout = new RelativeLayout(this);
                ListView ls2 = new ListView(this);
                ls2.setAdapter(null);
                // A fresh list is built each time, so the activities field always reflects the
                // stored rows at creation.
                activities = new ArrayList<BMActivity>();
                for (FormData formData : formDatas) {
                    if (formData.getFormTypeFieldId() == 56) {
                        Log.d("BeMaintenanceSectionActivity", "found activity formdata:" + formData.getFieldData());
                        // The limit of -1 keeps trailing empty strings: "a;b;c;d;e;" gives 6
                        // elements, while the default split would drop the last empty one and give
                        // 5.
                        String[] strings = formData.getFieldData().split(";", -1);
                        Log.d("BeMaintenanceSectionActivity", "split length:" + strings.length);
                        // Rows of field 56 with any other element count are not shown, and because
                        // genFormData deletes every row of field 56 before writing back the list,
                        // they are not kept after a save.
                        if (strings.length == 6) { // only entries with exactly 6 elements are kept
                            BMActivity activity = new BMActivity(strings);
                            activities.add(activity);
                        }
                    }
                }

                Log.d("BeMaintenanceSectionActivity", "activities size : " + activities.size());
                // The adapter receives the same list object that the dialogs change.
                lvAdapter = new BMPersonActivityListAdapter(BeMaintenanceFormForfaitSectionActivity.this, activities);
                // In read-only mode no item listener or add button is set up, so the list can only
                // be viewed.
                if (!readOnly) {
                    ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, final int idx, long id) {
                            // The clicked row view is cast to BMActivityView, so the adapter must
                            // supply views of that type.
                            final BMActivity activity = ((BMActivityView) view).getActivity();
                            // One listener serves both buttons: positive edits the clicked object
                            // in place, negative deletes by the row position idx.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        createOrEditActivity(activity, false);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // idx is the position captured when the row was clicked;
                                        // the list is then passed to the adapter and the view
                                        // refreshed.
                                        activities.remove(idx);
                                        lvAdapter.updateActivityList(activities);
                                        lvAdapter.notifyDataSetChanged();
                                        break;

                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(BeMaintenanceFormForfaitSectionActivity.this);
                            builder.setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
                                    .setPositiveButton(getResources().getString(R.string.wo_bem_regie_list_el_edit),
                                            dialogClickListener)
                                    .setNegativeButton(getResources().getString(R.string.wo_bem_regie_list_el_delete),
                                            dialogClickListener).show();

                        }
                    });

                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // With a non-null root, inflate attaches the button layout to poolLayout and
                    // returns poolLayout itself, so the background, title lookup and click
                    // listener below apply to poolLayout.
                    View view = li.inflate(R.layout.add_btn_bottom, poolLayout);
                    view.setBackgroundResource(R.drawable.list_selector_even);
                    TextView text = (TextView) view.findViewById(R.id.title);
                    text.setText(getResources().getString(R.string.wo_bem_regie_s2_add));

                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            v.setBackgroundResource(R.drawable.list_selector_even);

                            // A new empty activity is appended to the list only after its dialog
                            // validates successfully.
                            createOrEditActivity(new BMActivity(), true);
                        }
                    });

                }

                // The adapter is set after the listeners, and the list is added to poolLayout
                // after the button layout.
                ls2.setAdapter(lvAdapter);
                poolLayout.addView(ls2);
                container.addView(poolLayout);
            } catch (Exception e) {
                Log.e("BeMaintenanceFormRegieSectionActivity", "Error:", e);
                Toast.makeText(this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (currentSection.getFormSectionId() == 6) { // Section 3
            // The remark field falls back to the work order description when nothing is stored for
            // field 57.
            root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s3, null);
            CheckBox r1 = (CheckBox) root.findViewById(R.id.chk1);
            r1.setChecked(Boolean.valueOf(getFromFormData(formDatas, 60).equals("true")));
            EditText s3_1 = (EditText) root.findViewById(R.id.bemaintS3_1Val);
            Log.d("BeMaintenanceSectionActivity", "Remark value : " + getFromFormData(formDatas, 57));
            String remark = getFromFormData(formDatas, 57);
            if (remark.equals(""))
                remark = ((MframeApplication) getApplication()).getCurrentWorkOrder().getMframeDescription();
            s3_1.setText(remark);
            if (readOnly) {
                s3_1.setKeyListener(null);
                r1.setClickable(false);
            }

        } else if (currentSection.getFormSectionId() == 7) { // Section 4
            // The material section reuses the list layout of the activity section, with its own
            // adapter and the noMaterial checkbox.
            root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
            LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
            try {
                RelativeLayout poolLayout = new RelativeLayout(this);
                ListView ls2 = new ListView(this);
                ls2.setAdapter(null);
                materials = new ArrayList<BMMaterial>();
                for (FormData formData : formDatas) {
                    if (formData.getFormTypeFieldId() == 58) {
                        Log.d("BeMaintenanceSectionActivity", "found material formdata:" + formData.getFieldData());
                        String[] strings = formData.getFieldData().split(";", -1);
                        Log.d("BeMaintenanceSectionActivity", "split length:" + strings.length);
                        // Same rule as the activities, with 4 parts per material; other rows of
                        // field 58 are dropped on the next save.
                        if (strings.length == 4) { // only entries with exactly 4 elements are kept
                            BMMaterial material = new BMMaterial(strings);
                            materials.add(material);
                        }
                    }
                }

                Log.d("BeMaintenanceSectionActivity", "materials size : " + materials.size());
                matAdapter = new BMMaterialListAdapter(BeMaintenanceFormForfaitSectionActivity.this, materials);
                if (!readOnly) {
                    ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, final int idx, long id) {
                            // The clicked row view is cast to BMMaterialView, so the adapter must
                            // supply views of that type.
                            final BMMaterial material = ((BMMaterialView) view).getMaterial();
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        createOrEditMaterial(material, false);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        materials.remove(idx);
                                        matAdapter.updateMaterialList(materials);
                                        // When the last material is deleted, the noMaterial
                                        // checkbox is shown again, unchecked.
                                        if (materials.size() == 0 && noMaterial != null) {
                                            noMaterial.setVisibility(View.VISIBLE);
                                            noMaterial.setChecked(false);
                                        }
                                        matAdapter.notifyDataSetChanged();
                                        break;

                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(BeMaintenanceFormForfaitSectionActivity.this);
                            builder.setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
                                    .setPositiveButton(getResources().getString(R.string.wo_bem_regie_list_el_edit),
                                            dialogClickListener)
                                    .setNegativeButton(getResources().getString(R.string.wo_bem_regie_list_el_delete),
                                            dialogClickListener).show();

                        }
                    });

                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.add_btn_bottom, poolLayout);
                    view.setBackgroundResource(R.drawable.list_selector_even);
                    TextView text = (TextView) view.findViewById(R.id.title);
                    text.setText(getResources().getString(R.string.wo_bem_regie_s4_add));

                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            v.setBackgroundResource(R.drawable.list_selector_even);
                            createOrEditMaterial(new BMMaterial(), true);
                        }
                    });
                }
                // Created even in read-only mode, since genFormData reads it for this section; its
                // state comes from field 62.
                noMaterial = new CheckBox(this);
                noMaterial.setText(getResources().getString(R.string.wo_bem_regie_s4_nomat));
                noMaterial.setChecked(Boolean.valueOf(getFromFormData(formDatas, 62).equals("true")));
                // INVISIBLE hides the checkbox but keeps the space it takes in the layout.
                if (materials.size() > 0) {
                    noMaterial.setVisibility(View.INVISIBLE);
                }

                poolLayout.addView(noMaterial);

                ls2.setAdapter(matAdapter);
                poolLayout.addView(ls2);
                container.addView(poolLayout);
            } catch (Exception e) {
                Log.e("BeMaintenanceFormForfaitSectionActivity", "Error:", e);
                Toast.makeText(this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
        return root;
    }

    /**
     * Shows a non-cancelable dialog with the activity's own editing view; on confirm, values are
     * copied into the object and validated, where an empty message means valid. On failure the
     * same dialog is opened again for the same object and an error alert is shown; on success a
     * new object is appended and the list refreshed. Cancel makes no change to the list.
     */
    private void createOrEditActivity(final BMActivity activity, final boolean isnew) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.wo_bem_regie_s2_add_title));
        alert.setView(activity.genUI(this, isnew));
        alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s2_add_add),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // get UI values & put them in the activity object
                        Log.d("BeMaintenanceSectionActivity", "new BMActivity");
                        // fillFromUI must run before validate so that the entered values are the
                        // ones checked.
                        activity.fillFromUI();

                        // validate the activity & display warning
                        String validation = activity.validate();
                        if (!validation.equals("")) {
                            // The editor is reopened first and the error alert shown after it, so
                            // the alert appears over the editor.
                            createOrEditActivity(activity, isnew);
                            AlertDialog.Builder alert = new AlertDialog.Builder(BeMaintenanceFormForfaitSectionActivity.this);
                            alert.setCancelable(false);
                            alert.setTitle(getResources().getString(R.string.wo_bem_regie_s2_add_error));
                            alert.setMessage(validation);
                            alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s2_add_error_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                            alert.show();
                        }
                        // If everything is ok, add it & reload listview
                        else {
                            // An edited object is already in the list, so only a new one is
                            // appended before the refresh.
                            if (isnew)
                                activities.add(activity);
                            lvAdapter.notifyDataSetChanged();
                        }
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
     * Same flow as createOrEditActivity for materials, and it also keeps the noMaterial checkbox
     * in step with the list.
     */
    private void createOrEditMaterial(final BMMaterial material, final boolean isnew) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.wo_bem_regie_s4_add_title));
        // Unlike the activity editor, genUI here takes no flag for new objects.
        alert.setView(material.genUI(this));
        alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s4_add_add),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // get UI values & put them in the material object
                        Log.d("BeMaintenanceSectionActivity", "new BMActivity");
                        material.fillFromUI();

                        // validate the material & display warning
                        String validation = material.validate();
                        if (!validation.equals("")) {
                            createOrEditMaterial(material, isnew);
                            AlertDialog.Builder alert = new AlertDialog.Builder(BeMaintenanceFormForfaitSectionActivity.this);
                            alert.setCancelable(false);
                            alert.setTitle(getResources().getString(R.string.wo_bem_regie_s4_add_error));
                            alert.setMessage(validation);
                            alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s4_add_error_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                            alert.show();
                        }
                        // If everything is ok, add it & reload listview
                        else {
                            if (isnew)
                                materials.add(material);
                            // After a successful save the list is not empty, so noMaterial is
                            // hidden and unchecked, keeping it from being saved as checked beside
                            // materials.
                            if (materials.size() > 0 && noMaterial != null) {
                                noMaterial.setVisibility(View.INVISIBLE);
                                noMaterial.setChecked(false);
                            }
                            matAdapter.notifyDataSetChanged();
                        }
                    }
                });

        alert.setNegativeButton(getResources().getString(R.string.wo_bem_regie_s4_add_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
        alert.show();
    }

    /**
     * Scans the whole list, so when several rows share the id the last one wins: rows "A" then "B"
     * for one id give "B". Returns "" when none match, which the callers' equals("") fallbacks
     * depend on.
     */
    private String getFromFormData(ArrayList<FormData> formDatas, int formFieldTypeId) {
        String value = "";
        for (FormData formData : formDatas) {
            if (formData.getFormTypeFieldId() == formFieldTypeId) {
                value = formData.getFieldData();
            }
        }
        return value;
    }

    @Override
    public void onBackPressed() {
        // Back is handled here instead of in the parent so the section is saved before the screen
        // closes.
        Log.d("BeMaintenanceSectionActivity", "ONBACKPRESSED");

        Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
        // Only a form without a submit date is saved; a submitted form is closed without writing
        // anything.
        if (currentForm.getSubmitDate() == null) {
            // The progress dialog is indeterminate and not cancelable, so the user waits until
            // handler dismisses it.
            pd = ProgressDialog.show(BeMaintenanceFormForfaitSectionActivity.this,
                    getResources().getString(R.string.wo_dynaform_storewait_title),
                    getResources().getString(R.string.wo_dynaform_storewait_message), true, false);
            // The activity itself is the Runnable, so the new thread runs run() below.
            Thread thread = new Thread(this);
            thread.start();
        } else {
            finish();
        }
    }

    @Override
    public void run() {
        // The message is sent only after genFormData returns, so the screen closes only once the
        // data is written.
        genFormData();
        handler.sendEmptyMessage(0);
    }

    /**
     * Generates the FormData objects based on the UI of the section.
     */
    public void genFormData() {
        // Reads the views and lists that genSectionUI built for the same section id; each value
        // goes into the in-memory FormData list and the database.
        FormSection currentSection = BeMaintenanceFormForfaitActivity.getCurrentSection();
        Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
        ArrayList<FormData> formDatas = currentForm.getFormDatas();

        if (currentSection.getFormSectionId() == 5) { // Section 1
            // Get values and store them in FormData :
            EditText s1_1 = (EditText) findViewById(R.id.bemaintS1_1Val);
            // Each call updates the matching row or inserts a new one, both in the list and in the
            // database.
            createOrUpdateFormData(formDatas, currentForm.getId(), 44, s1_1.getText().toString());
            EditText s1_2 = (EditText) findViewById(R.id.bemaintS1_2Val);
            createOrUpdateFormData(formDatas, currentForm.getId(), 45, s1_2.getText().toString());
            EditText s1_3 = (EditText) findViewById(R.id.bemaintS1_3Val);
            createOrUpdateFormData(formDatas, currentForm.getId(), 46, s1_3.getText().toString());
            EditText s1_4 = (EditText) findViewById(R.id.bemaintS1_4Val);
            createOrUpdateFormData(formDatas, currentForm.getId(), 47, s1_4.getText().toString());
            EditText s1_5 = (EditText) findViewById(R.id.bemaintS1_5Val);
            createOrUpdateFormData(formDatas, currentForm.getId(), 48, s1_5.getText().toString());
            EditText s1_7 = (EditText) findViewById(R.id.bemaintS1_7Val);
            createOrUpdateFormData(formDatas, currentForm.getId(), 50, s1_7.getText().toString());
            EditText s1_8 = (EditText) findViewById(R.id.bemaintS1_8Val);
            createOrUpdateFormData(formDatas, currentForm.getId(), 51, s1_8.getText().toString());
            CheckBox chk1 = (CheckBox) findViewById(R.id.chk1);
            createOrUpdateFormData(formDatas, currentForm.getId(), 52, String.valueOf(chk1.isChecked()));
            CheckBox chk2 = (CheckBox) findViewById(R.id.chk2);
            createOrUpdateFormData(formDatas, currentForm.getId(), 53, String.valueOf(chk2.isChecked()));
            CheckBox chk3 = (CheckBox) findViewById(R.id.chk3);
            createOrUpdateFormData(formDatas, currentForm.getId(), 54, String.valueOf(chk3.isChecked()));
            CheckBox chk4 = (CheckBox) findViewById(R.id.chk4);
            createOrUpdateFormData(formDatas, currentForm.getId(), 55, String.valueOf(chk4.isChecked()));

        } else if (currentSection.getFormSectionId() == 8) { // Section 2
            // Every stored row of this field is deleted before one row per list entry is inserted,
            // so deletions and edits from the dialogs are reflected; inserting first would make
            // the delete remove the new rows too.
            deleteFormData(formDatas, 56);
            Log.d("BeMaintenanceSectionActivity", "activities size : " + activities.size());
            for (BMActivity activity : activities) {
                // Each activity builds its own FormData for field 56, which createFormData links
                // to the form and inserts.
                createFormData(formDatas, activity.genFormData(56), currentForm.getId());
            }
        } else if (currentSection.getFormSectionId() == 6) { // Section 3
            CheckBox chk1 = (CheckBox) findViewById(R.id.chk1);
            createOrUpdateFormData(formDatas, currentForm.getId(), 60, String.valueOf(chk1.isChecked()));
            EditText s3_1 = (EditText) findViewById(R.id.bemaintS3_1Val);
            // After the fields, storeAttachedDocs rewrites the attached document records of the
            // form.
            createOrUpdateFormData(formDatas, currentForm.getId(), 57, s3_1.getText().toString());

            // remove old doc and insert them again
            storeAttachedDocs();

        } else if (currentSection.getFormSectionId() == 7) { // Section 4
            // Same delete-then-insert rewrite as the activity section, for field 58.
            deleteFormData(formDatas, 58);
            Log.d("BeMaintenanceSectionActivity", "materials size : " + materials.size());
            for (BMMaterial material : materials) {
                createFormData(formDatas, material.genFormData(58), currentForm.getId());
            }
            // Stored as "true" or "false", the form read back by genSectionUI when it checks the
            // box.
            createOrUpdateFormData(formDatas, currentForm.getId(), 62, String.valueOf(noMaterial.isChecked()));
        }

    }

    /*
     * ************************************************** Helper functions
     * **************************************************
     */

    /**
     * Creates or update the value of FormData
     * 
     * @param formDatas
     * @param formId the id of the form (from db)
     * @param formFieldTypeId the id of the fieldtype
     * @param value the value that is set for this fieldtype
     */
    private void createOrUpdateFormData(ArrayList<FormData> formDatas, int formId, int formFieldTypeId,
            String value) {
        // Every row with the field type id is updated, not just the first; when none exists, one
        // row is created with an empty field name, added to the list and inserted.
        DatabaseHelper dh = DatabaseHelper.getInstance(this);

        boolean exists = false;
        for (FormData formData : formDatas) {
            if (formData.getFormTypeFieldId() == formFieldTypeId) {
                exists = true;
                formData.setFieldData(value);
                dh.updateFormData(formData);
            }
        }
        if (!exists) {
            FormData formData = new FormData();
            formData.setFormTypeFieldId(formFieldTypeId);
            formData.setFieldName("");
            formData.setFieldData(value);
            formDatas.add(formData);
            // The formId is set after the object is added, which is fine since the list holds the
            // same object that is inserted.
            formData.setFormId(formId);
            long res2 = dh.insertFormData(formData);
            // The insert result is only logged and is not stored on the object.
            Log.e("BeMaintenanceSectionActivity-createOrUpdateFormData", "insert FormData res: " + res2);

        }

    }

    /**
     * Creates the FormData for given formId
     * 
     * @param formDatas
     * @param formData
     * @param formId
     */
    private void createFormData(ArrayList<FormData> formDatas, FormData formData, int formId) {
        // The row id returned by the insert is cast to int and stored, so deleteFormData can later
        // remove this row by id.
        formData.setFormId(formId);
        int formDataId = (int) DatabaseHelper.getInstance(this).insertFormData(formData);
        formData.setId(formDataId);
        formDatas.add(formData);

    }

    /**
     * Delete the FormData for given formTypeFieldId
     * 
     * @param formDatas
     * @param formTypeFieldId
     */
    private void deleteFormData(ArrayList<FormData> formDatas, int formTypeFieldId) {
        // Each matching row is deleted from the database by its id and then from the list.
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        Log.e("BeMaintenanceSectionActivity-deleteFormData", "List size before: " + formDatas.size());
        Iterator<FormData> it = formDatas.iterator();
        while (it.hasNext()) {
            FormData formData = it.next();
            if (formData.getFormTypeFieldId() == formTypeFieldId) {
                dh.deleteFormData(formData.getId());
                // Removing through the iterator lets the list shrink while it is being traversed
                // without a ConcurrentModificationException.
                it.remove();
            }
        }
        Log.e("BeMaintenanceSectionActivity-deleteFormData", "List size after: " + formDatas.size());
    }

    /**
     * Gather the pictures and audio comments from currentForm and put them in the database
     */
    protected void storeAttachedDocs() {
        // Deletes every stored document record of the form except signatures, then inserts one
        // record for each current picture and audio comment, so the stored records always match
        // the form's lists after a save.
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
        ArrayList<AttachedDoc> formAttachedDocs = dh.getFormAttachedDocs(currentForm.getId());

        for (AttachedDoc doc : formAttachedDocs) {
            // do not remove the signatures!!!
            if (doc.getName().contains("signature"))
                continue;
            // The flag passed on delete is false when a current picture or audio comment still
            // uses the same path, since that path is inserted again below.
            boolean deleteFile = true;
            for (MFPicture picture : currentForm.getPictures()) {
                if (picture.getPath().equals(doc.getFilePath())) {
                    deleteFile = false;
                }
            }
            for (MFAudio audio : currentForm.getAudiocomments()) {
                if (audio.getPath().equals(doc.getFilePath())) {
                    deleteFile = false;
                }
            }
            dh.deleteAttachedDoc(doc.getId(), deleteFile);
        }

        // Pictures are stored under the name "picture" with their comment as description.
        for (MFPicture picture : currentForm.getPictures()) {
            AttachedDoc doc = new AttachedDoc();
            // Each record is linked to both the work order and the form.
            doc.setWorkOrderId(currentForm.getWorkOrderId());
            doc.setFormId(currentForm.getId());
            doc.setName("picture");
            doc.setDescription(picture.getComment());
            doc.setFilePath(picture.getPath());
            long res3 = dh.insertAttachedDoc(doc);
            Log.e("WorkOrderFormActivity-storeForm", "insert AttachedDoc res: " + res3);
        }

        // Audio comments are stored under the name "audio" with no description.
        for (MFAudio audio : currentForm.getAudiocomments()) {
            AttachedDoc doc = new AttachedDoc();
            doc.setWorkOrderId(currentForm.getWorkOrderId());
            doc.setFormId(currentForm.getId());
            doc.setName("audio");
            doc.setFilePath(audio.getPath());
            long res3 = dh.insertAttachedDoc(doc);
            Log.e("WorkOrderFormActivity-storeForm", "insert AttachedDoc res: " + res3);
        }

    }

}
