/*
 * Shows the current work order's stored forms in two lists on a checkout screen: forms not yet
 * submitted and forms already submitted. Only forms with FORM_TYPE_ID above -1 are shown. onCreate
 * and onActivityResult both clear the two ListViews and call fillCheckoutLists, which loads each
 * form with its form data, form type and attached documents, then splits them by submit date.
 * Tapping a row stores that form as the application's current form before starting a child screen
 * for a result. A result code of 99 closes this screen and passes 99 on, while any other code
 * reloads both lists.
 */
package com.jaltalio.mobile.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.FormTypeView;
import com.jaltalio.mobile.android.view.adapter.StoredFormListAdapter;

import java.util.ArrayList;

public class WorkOrderCheckoutListActivity extends MframeBaseActivity {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Adapter for forms whose submit date is null, replaced with a new instance on every fill.
     */
    private StoredFormListAdapter formsToSubmitAdapter;
    /**
     * Adapter for forms that have a submit date, also rebuilt on every fill.
     */
    private StoredFormListAdapter submittedFormsAdapter;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setTitle("CHECKOUT LIST");
        setContentView(R.layout.work_order_checkout_list);

        // fill header : 
        fillHeader((RelativeLayout)findViewById(R.id.header));
        
        LinearLayout container = (LinearLayout)findViewById(R.id.woFormListLayout);
        ListView ls_formsToSubmit = (ListView) container.findViewById(R.id.ListView_formsToSubmit);
        // Adapters are cleared before filling, so if fillCheckoutLists fails before setting an
        // adapter, that list stays empty instead of showing old rows.
        ls_formsToSubmit.setAdapter(null);
        ListView ls_submittedForms = (ListView) container.findViewById(R.id.ListView_submittedForms);
        ls_submittedForms.setAdapter(null);
        
        fillCheckoutLists(ls_formsToSubmit, ls_submittedForms);
    }

    /**
     * Any exception here is caught, logged and shown as a toast, including one from a null current
     * work order. Lists already given an adapter keep it and the rest stay empty.
     */
    private void fillCheckoutLists(ListView ls_formsToSubmit, ListView ls_submittedForms) {
        try {
            // The work order comes from application-wide state, so an earlier screen must set it
            // before this activity starts.
            WorkOrder workOrder = ((MframeApplication) WorkOrderCheckoutListActivity.this.getApplication()).getCurrentWorkOrder();
            
            DatabaseHelper dh = DatabaseHelper.getInstance(this);
            
            // The where clause is built by joining the work order id into the string, and
            // FORM_TYPE_ID>-1 leaves out rows with a negative type id.
            ArrayList<Form> m_storedForms = dh.getForms(" where WORK_ORDER_ID="+workOrder.getId()+" and FORM_TYPE_ID>-1");

            ArrayList<Form> m_formsToSubmit = new ArrayList<Form> ();
            ArrayList<Form> m_submittedForms = new ArrayList<Form>();
            
            // split stored forms into forms to submit and submitted forms
            Log.d("WorkOrderFormListActivity", "Found stored forms for WORK_ORDER_ID "+workOrder.getId()+" : "+m_storedForms.size());
            // Each form needs further lookups for its form data, form type and attached documents,
            // so database calls grow with the number of stored forms.
            for (Form storedForm:m_storedForms) {
                // find the form_data for each form
                storedForm.setFormDatas(dh.getFormDatas(storedForm.getId()));
                Log.e("WorkOrderFormListActivity", "STORED FORM : "+storedForm.getId()+" has "+storedForm.getFormDatas().size()+" FORM_DATA");
                
                Log.e("WorkOrderFormListActivity", "FORM_TYPE_ID="+storedForm.getFormTypeId());
                storedForm.setFormType(dh.getFormType(storedForm.getFormTypeId()));
                Log.e("WorkOrderFormListActivity", "FORM_TYPE="+storedForm.getFormType());
                
                // get attachedDocs if any for stored form :
                MframeUtils.populateFormAttachedDocs(dh, storedForm);
                
                // Only a non-null submit date decides the list. A form with a submit date goes to
                // the submitted list even if it has no form data.
                if (storedForm.getSubmitDate() != null) {
                	m_submittedForms.add(storedForm);
                } else {
                	m_formsToSubmit.add(storedForm);
                }
            }
            
            formsToSubmitAdapter =  new StoredFormListAdapter(this, m_formsToSubmit);
            ls_formsToSubmit.setAdapter(formsToSubmitAdapter);
            // Row views are cast to FormTypeView, so these clicks rely on the adapter producing
            // FormTypeView rows.
            ls_formsToSubmit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // open the corresponding form with the specific FORM_DATAs
                    Form currentForm = ((FormTypeView) view).getStoredForm();
                    
                    ((MframeApplication) WorkOrderCheckoutListActivity.this.getApplication()).setCurrentForm(currentForm);

                    try {          
                        // Call CheckoutActivity
                        Intent startNewActivityOpen = new Intent(WorkOrderCheckoutListActivity.this, WorkOrderCheckoutActivity.class);
                        // Every form in this list opens the checkout screen whatever its type.
                        // Request code 0 is used for every launch, and onActivityResult looks only
                        // at the result code.
                        startActivityForResult(startNewActivityOpen, 0);
                    } catch (ActivityNotFoundException anfe) {
                        Log.e("WorkOrderMenuActivity", "Call CheckoutActivity failed", anfe);
                    }
                  
                }
            });

            submittedFormsAdapter =  new StoredFormListAdapter(this, m_submittedForms);
            ls_submittedForms.setAdapter(submittedFormsAdapter);
            ls_submittedForms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // open the corresponding form with the specific FORM_DATAs
                    Form currentForm = ((FormTypeView) view).getStoredForm();
                    
                    ((MframeApplication) WorkOrderCheckoutListActivity.this.getApplication()).setCurrentForm(currentForm);

                    // Form type id 2 opens the checkout screen and any other type id opens the
                    // regular form screen.
                    if (((FormTypeView) view).getFormType().getFormTypeId()==2) {
                        // it is a checkout form
                        // Call CheckoutActivity
                        Intent startNewActivityOpen = new Intent(WorkOrderCheckoutListActivity.this, WorkOrderCheckoutActivity.class);
                        startActivityForResult(startNewActivityOpen, 0);
                    } else {
                        // it is a regular form
                        // Call FormActivity
                        Intent startNewActivityOpen = new Intent(WorkOrderCheckoutListActivity.this, WorkOrderFormActivity.class);
                        startActivityForResult(startNewActivityOpen, 0);
                    }
                  
                }
            });

        } catch (Exception e) {
            Log.e("WorkOrderCheckoutListActivity", "Error:", e);
            // The toast shows the exception message, which reads as "null" for exceptions without
            // one.
            Toast.makeText(WorkOrderCheckoutListActivity.this, "Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 99 works as a close signal. This activity passes it to its own caller and finishes, so a
		// chain of screens that all handle 99 this way closes together.
		if (resultCode == 99) {
			setResult(99);
			finish();

		} else {	
			Log.d("WorkOrderCheckoutListActivity", "onActivityResult:" +resultCode);
			// REFRESHING
			
            LinearLayout container = (LinearLayout)findViewById(R.id.woFormListLayout);
            ListView ls_formsToSubmit = (ListView) container.findViewById(R.id.ListView_formsToSubmit);
            ls_formsToSubmit.setAdapter(null);
            ListView ls_submittedForms = (ListView) container.findViewById(R.id.ListView_submittedForms);
            ls_submittedForms.setAdapter(null);
            
			fillCheckoutLists(ls_formsToSubmit, ls_submittedForms);
		}


	}

	@Override
	public void onBackPressed() {
		Log.d("WorkOrderCheckoutListActivity", "ONBACKPRESSED");
		
		// Finishing without setResult gives the caller the default cancelled result, never 99.
		finish();
	}    
}
