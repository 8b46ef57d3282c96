package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.FormTypeView;
import com.jaltalio.mobile.android.view.adapter.FormTypeListAdapter;
import com.jaltalio.mobile.android.view.adapter.StoredFormListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class WorkOrderFormListActivity extends MframeBaseActivity
{
	private FormTypeListAdapter formTypesAdapter;
	private StoredFormListAdapter storedFormsAdapter;
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.wo_reporting_title));
		
		setContentView(R.layout.work_order_form_list);
		// Fill Header
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		fillHeader(header);

        fillMainMenu(5);
		LinearLayout container = (LinearLayout) findViewById(R.id.woFormListLayout);

		try
		{
			// Populate List of form types
			ListView ls_formTypes = (ListView) container.findViewById(R.id.ListView_formTypes);
			ls_formTypes.setAdapter(null);
			ListView ls_storedForms = (ListView) container.findViewById(R.id.ListView_storedForms);
			ls_storedForms.setAdapter(null);
			// Without a current work order nothing here can be loaded, so the activity closes at
			// once.
			WorkOrder workOrder = ((MframeApplication) getApplication()).getCurrentWorkOrder();
			if( workOrder == null )
			{
			    Log.d("WOFormListActivity", "WorkOrder is null, finish activity");
			    finish();
			    return;
			}
			
			DatabaseHelper dh = DatabaseHelper.getInstance(this);
			ArrayList<FormType> m_formTypes = dh.getFormTypes(workOrder.getMfcServiceId());
			// For service 11082 the configured list is replaced by at most one type chosen from
			// the work order status. A status matching none of the branches leaves the list empty.
			if( workOrder.getMfcServiceId() == 11082 ) 
			{
			    // cas particulier ce service dispose qu'un formulaire dont le type est défini selon le statut
		        m_formTypes.clear();
		        if( workOrder.getStatusId() == 100080 ) 
		            m_formTypes.add( dh.getFormType(525) ) ; 
		        else if( workOrder.getStatusId() == 100100 ) 
                    m_formTypes.add( dh.getFormType(527) ) ;
		        else if( workOrder.getStatusId() == 100081 ) 
                    m_formTypes.add( dh.getFormType(528) ) ;
		        else if( workOrder.getStatusId() == 100082 ) 
                    m_formTypes.add( dh.getFormType(529) ) ;
			}
			
			// populate title of found FormType
			for( FormType ft : m_formTypes )
			{
			    // The NLS string for the title id replaces the description. The existing
			    // description is passed as the fallback argument.
			    ft.setDescription( MframeUtils.getStrValue(dh, ft.getTitleStrId(), ft.getDescription()) );
			}
			
			// get list of stored forms for actual work-order
			ArrayList<Form> m_storedForms = dh.getForms(workOrder.getId());
			
			Log.d("WOFormListActivity", "Found form types for MFC_SERVICE_ID " + workOrder.getMfcServiceId() + " : " + m_formTypes.size());
			Log.d("WOFormListActivity", "Found stored forms for WORK_ORDER_ID " + workOrder.getId() + " : " + m_storedForms.size());
		
			// si un seul formulaire est configuré pour ce service
			// et que le technicien n'a pas rempli ce formulaire 
			// alors on lance directement la saisie du formulaire
			if( m_formTypes.size() == 1 && m_storedForms.size() == 0) 
			{
				// try to create a new form from formtype
				Form currentForm = createNewForm(dh, m_formTypes, 0, m_storedForms);
				((MframeApplication) getApplication()).setCurrentForm(currentForm);
				Intent startNewActivityOpen = new Intent(this, WorkOrderFormTabFragmentActivity.class);
				// Only type 484 gets its own activity in this path. Types 2 to 4 open the generic
				// tab activity here, unlike the stored-form path below.
				if (currentForm.getFormTypeId() == 484) {

					startNewActivityOpen = new Intent(this, OCEFormSAVActivity.class);
				}
				startActivityForResult(startNewActivityOpen, 0);
				// fermeture de cette activité
				finish();
			} 
			// Cas ONESHOT ou Quick Checkout:
			// si un seul formulaire est configuré pour ce service
			// et que le technicien a déjà rempli ce formulaire 
			// alors on lance directement la saisie du formulaire
			else if( (workOrder.getMfcService().isOneShot() || workOrder.getMfcService().isQuickCheckout())
			        && m_formTypes.size() == 1 
			        && m_storedForms.size() > 0 
			        && workOrder.getMfcServiceId() != 11082 ) // cas particulier pour 11082
			{
			    // At this point m_storedForms has not yet been stripped of type -1 forms, so index
			    // 0 is whichever form getForms returned first, whatever its type.
			    Form currentForm = m_storedForms.get(0) ;
	            ((MframeApplication) getApplication()).setCurrentForm(currentForm);
	            Intent startNewActivityOpen = new Intent(this, WorkOrderFormTabFragmentActivity.class);
	            if (currentForm.getFormTypeId() == 2)
	                startNewActivityOpen = new Intent(this, BeMaintenanceFormRegieActivity.class);
	            else if (currentForm.getFormTypeId() == 3)
	                startNewActivityOpen = new Intent(this, BeMaintenanceFormCombustionActivity.class);
	            else if (currentForm.getFormTypeId() == 4)
	                startNewActivityOpen = new Intent(this, BeMaintenanceFormForfaitActivity.class);
	            else if (currentForm.getFormTypeId() == 484)
	                startNewActivityOpen = new Intent(this, OCEFormSAVActivity.class);
	            startActivityForResult(startNewActivityOpen, 0);
	            // fermeture de cette activité
				finish();
			}
			formTypesAdapter = new FormTypeListAdapter(this, m_formTypes);
		
			ls_formTypes.setAdapter(formTypesAdapter);

			// Set onclick on FormTypeList element : create new form
			ls_formTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Form currentForm = null ;
					// This assumes FormTypeListAdapter builds FormTypeView rows; any other view
					// type throws ClassCastException.
					int formTypeId = ((FormTypeView) view).getFormType().getFormTypeId() ;

					// gestion particulière flux BE:
					// un formulaire BE dont le type est 'non renseigné'
					// prend le type choisi
					if( formTypeId >= 2 && formTypeId <= 4 )
					{
						// Forms are re-read from the database because m_storedForms has its type
						// -1 forms removed below, so it cannot be used to find an unset BE form.
						DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderFormListActivity.this);
						ArrayList<Form> m2_storedForms = dh.getForms( ( (MframeApplication) getApplication()).getCurrentWorkOrder().getId());
						// s'il existe un formulaire BE dont le type est 'non renseigné'
				        for( Form form : m2_storedForms )
                        {
					        // Type -1 marks a form with no type set. The loop does not stop at the
					        // first match, so every such form takes the chosen type and
					        // currentForm ends as the last one found.
					        if ( form.getFormTypeId() == -1) 
					        {	
					        	// Récupérer ce formulaire et le compléter avec le type fourni
					        	currentForm = form ;
					        	currentForm.setFormTypeId( formTypeId );
					        	currentForm.setFormType( dh.getFormType(currentForm.getFormTypeId()) );
					        	// mettre à jour form
					        	dh.updateForm( currentForm );
					        	
					        	// récupérer toutes les lignes du formulaire
					        	ArrayList<FormData> datas = dh.getFormDatas(form.getId());
					        	// Only fields 36 and 56 are rewritten. Type 2 gets field 36 and
					        	// types 3 and 4 get field 56, so the data follows the newly
					        	// assigned type.
					        	for( FormData fd : datas )
					        	{
						        	// Récupérer les lignes de champ 36 ou 56
					        		if( fd.getFormTypeFieldId() == 36 || fd.getFormTypeFieldId() == 56  )
					        		{	
					        			// définir le formTypeFieldId en fonction du formTypeId fourni 
					        			fd.setFormTypeFieldId( formTypeId==2?36:56 );
			        					// mettre à jour formData
					        			dh.updateFormData(fd);
					        		}
        						}
					        	
					        	// placer les formulaires dans le current
					        	currentForm.setFormDatas(datas);
			        		
					        	// Avant de lancer l'activité, mettre à jour la liste de formulaires
		        				m_storedForms.add( currentForm );
		        				// storedFormsAdapter is assigned later in onCreate, but it is set
		        				// by the time any click can arrive.
		        				storedFormsAdapter.updateStoredFormList(m_storedForms);
		        				storedFormsAdapter.notifyDataSetChanged();
					        }
                        }
					        	
					}
					
					// sinon créer un nouveau formulaire
					if( currentForm == null )
					{
						// try to create a new form from formtype
						currentForm = createNewForm(DatabaseHelper.getInstance(WorkOrderFormListActivity.this), m_formTypes, position, m_storedForms);
                    }
					((MframeApplication) getApplication()).setCurrentForm(currentForm);
					// Mettre à jour le current work order avec le form
					( (MframeApplication) getApplication()).updateCurrentWorkOrder();
					
					// Lancer l'activité selon le type du formulaire
					if( formTypeId == 2 )
			        {
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, BeMaintenanceFormRegieActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
			        }
					else if( formTypeId == 3 )
			        {
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, BeMaintenanceFormCombustionActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
			        }
					else if( formTypeId == 4 )
			        {
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, BeMaintenanceFormForfaitActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
			        }
					else if( currentForm.getFormTypeId() == 484)
					{
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, OCEFormSAVActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
					}
					else 
					{
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, WorkOrderFormTabFragmentActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
					}
				}
			});

			// lister les formulaires déjà saisis
			// supprimer les formulaires de type non renseigné
	        Iterator<Form> it = m_storedForms.iterator() ;
            while ( it.hasNext() )
            {
                Form storedForm = it.next() ;
                // Type -1 forms are dropped from the displayed list only and stay in the database,
                // where the form-type click handler can adopt them.
                if (storedForm.getFormTypeId() == -1) {
                    it.remove(); 
                } else {
                // Récupérer les formDatas correspondant au form
                storedForm.setFormDatas(dh.getFormDatas(storedForm.getId()));
                Log.e("WOFormListActivity", "STORED FORM : " + storedForm.getId() + " has " + storedForm.getFormDatas().size() + " FORM_DATA");
                Log.e("WOFormListActivity", "FORM_TYPE_ID=" + storedForm.getFormTypeId());
                FormType ft = dh.getFormType(storedForm.getFormTypeId()) ;
                // ajouter la description issue du couple référentiel dont l'id correspond au NLS de formType 
    			ft.setDescription( MframeUtils.getStrValue(dh, ft.getTitleStrId(), ft.getDescription()) );
                storedForm.setFormType( ft );
                Log.e("WOFormListActivity", "FORM_TYPE=" + storedForm.getFormType());
                // populate form with attached docs
                MframeUtils.populateFormAttachedDocs(dh, storedForm);
            }
        }
			storedFormsAdapter = new StoredFormListAdapter(this, m_storedForms);
			ls_storedForms.setAdapter(storedFormsAdapter);

			// Set onclick on StoredFormList element : open stored form
			ls_storedForms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Récupérer le form stocké et l'attribuer comme formulaire courant
                    Form currentForm = ( (FormTypeView) view).getStoredForm();
                    
                    ((MframeApplication) getApplication()).setCurrentForm(currentForm);

					// Lancer l'activité selon le type du formulaire
                    int formTypeId = ((FormTypeView) view).getFormType().getFormTypeId();
					// Types 2 to 4 are routed by the clicked row's FormType, while type 484 is
					// checked on the stored form itself.
					if( formTypeId == 2 )
			        {
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, BeMaintenanceFormRegieActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
			        }
					else if( formTypeId == 3 )
			        {
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, BeMaintenanceFormCombustionActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
			        }
					else if( formTypeId == 4 )
			        {
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, BeMaintenanceFormForfaitActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
			        }
					else if (currentForm.getFormTypeId() == 484)
					{
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, OCEFormSAVActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
					}
					else
					{
						// vers l'activité de saisie de données
						Intent startNewActivityOpen = new Intent(WorkOrderFormListActivity.this, WorkOrderFormTabFragmentActivity.class);
						startActivityForResult(startNewActivityOpen, 0);
					}
				}
			});

			// delete form on long click
			ls_storedForms.setLongClickable(true);

            ls_storedForms.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
				{
					// pop a dialog proposing to delete a form
					final Form form = ((FormTypeView) v).getStoredForm() ; // get storedForm of selected object in list 
					// The dialog removes the entry by this index, so m_storedForms must stay in
					// the same order as the adapter's rows.
					final int idx = position ;
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								// delete form and its data
								DatabaseHelper.getInstance(WorkOrderFormListActivity.this).deleteFormAndData(form.getId()) ;
								// delete form from current workorder
								m_storedForms.remove(idx);
								((MframeApplication) getApplication()).updateCurrentWorkOrder();
								// Update formList (displayed)
								storedFormsAdapter.updateStoredFormList(m_storedForms) ;
								storedFormsAdapter.notifyDataSetChanged() ;
								Log.e("WOFormListActivity", "Form&data deleted");
	                            // Cas particulier du service 81 : plus aucun formulaire, on quitte
	                            if( ( (MframeApplication) getApplication()).getCurrentWorkOrder().getMfcServiceId() == 81
	                                    && m_storedForms.size() == 0)
	                            {
	                                finish();
	                            }
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								//No button clicked
								break;
							}
						}
					};
					
					// if form is not submitted
					if( form.getSubmitDate() == null )
					{
						// ask to delete the form
						AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderFormListActivity.this);
						builder.setMessage(getResources().getString(R.string.wo_reporting_delete))
						.setPositiveButton(getResources().getString(R.string.wo_reporting_delete_yes), dialogClickListener)
						.setNegativeButton(getResources().getString(R.string.wo_reporting_delete_no), dialogClickListener).show();
					}
					
					// Returning true consumes the long click, so the short-click handler does not
					// also open the form.
					return true;
				}
			});
		}
		catch(Exception e)
		{
			// Any failure during setup is logged and shown as a toast. The activity stays open
			// with whatever was already bound.
			Log.e("WOFormListActivity", "Error:", e);
			Toast.makeText(this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("MframeBaseActivity", "onActivityResult:" + resultCode);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inserts a new form for the current work order, appends it to m_storedForms and refreshes the
	 * list. A position of -1 creates a form with type -1 and no FormType attached.
	 */
	private Form createNewForm(DatabaseHelper dh, ArrayList<FormType> m_formTypes, int position, ArrayList<Form> m_storedForms) {
        Form currentForm = new Form();
        // The creation date comes from SyncService's system time rather than the device clock.
        currentForm.setCreationDate(new Date( SyncService.getCurrentSysDate()));
        if( position == -1 ) currentForm.setFormTypeId(-1);
        else
        {
            currentForm.setFormTypeId(m_formTypes.get(position).getFormTypeId());
            currentForm.setFormType( dh.getFormType(currentForm.getFormTypeId()) );
        }
        
		currentForm.setWorkOrderId(((MframeApplication) getApplication()).getCurrentWorkOrder().getId());
		long res = dh.insertForm(currentForm);
		// The long row id from insertForm is narrowed to int; ids above Integer.MAX_VALUE would
		// wrap.
		currentForm.setId((int)res);
		
        // Avant de lancer l'activité, mettre à jour la liste de formulaires
        m_storedForms.add( currentForm );
        
        // Mettre à jour le current work order avec le form
		( (MframeApplication) getApplication()).updateCurrentWorkOrder();
		// Mettre à jour la liste des formulaires à l'affichage
		if (storedFormsAdapter != null)
		{
			// The adapter is still null when this runs from the auto-launch in onCreate, because
			// it is created afterwards.
			storedFormsAdapter.updateStoredFormList(m_storedForms);
			storedFormsAdapter.notifyDataSetChanged();
		}

		Log.e("WOFormListActivity", "insert Form res: " + res);
		return currentForm;
	}
}
