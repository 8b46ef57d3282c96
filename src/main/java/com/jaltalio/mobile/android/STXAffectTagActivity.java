/*
 * Links a tag UID, received as the "tagUID" extra, to an object described by a name, a comment and
 * an optional photo. The photo comes from the camera app. The click handler takes a file name from
 * getNextPictureFile, and onActivityResult rebuilds the path from getPictureFile rather than
 * keeping the earlier path. On checkout, the screen writes a form with three field rows and, when
 * a photo was taken, an attached document. It then sets the submit date, reports a form event and
 * finishes with RESULT_OK. The form type 545, work order 120438 and field ids 2085 to 2087 are
 * fixed in the code.
 */
package com.jaltalio.mobile.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.util.GraphicsUtils;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.model.MFPicture;

import java.io.File;
import java.util.Date;

public class STXAffectTagActivity extends MframeBaseActivity {

    private TextView tagRef;
    private EditText objectName;
    private ImageView pictureView;
    private EditText comment;
    private RelativeLayout takePicture;
    private Button checkoutBtn;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    final int TAKE_PICTURE_ACTIVITY = 1;

    /**
     * Null when the intent has no extras, in which case tagRef shows empty text and the saved "Tag
     * ref" field is empty.
     */
    private String tagUID;
	/**
	 * Set only after a successful camera result; checkout attaches a document only when it is
	 * non-null.
	 */
	private MFPicture objectAvatar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle("Affecter un tag à un objet");
		setContentView(R.layout.stx_affect_tag);

        Bundle b = getIntent().getExtras();
        Log.d("STXAffectTagActivity", "In STXAffectTagActivity - b:" + b);
        if (b != null) {
            tagUID = (String) b.getSerializable("tagUID");
        }

        tagRef = (TextView) findViewById(R.id.tagRef);
        tagRef.setText(tagUID);
        objectName = (EditText) findViewById(R.id.objectName);
        pictureView = (ImageView) findViewById(R.id.picture);
        comment = (EditText) findViewById(R.id.comment);

        takePicture = (RelativeLayout) findViewById(R.id.takePicture);
        takePicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setBackgroundResource(R.drawable.list_selector_even);

                MframeApplication mfApplication = (MframeApplication) getApplication();
                String pictureFile = mfApplication.getNextPictureFile();
                // Full photo path, built as the storage path, then "/", then the next picture file
                // name.
                String picPath = MframeUtils.MFRAME_STORAGE_PATH + "/" + pictureFile;
                Log.e("STXAffectTagActivity", "PicturePath : " + picPath);
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT, the camera app writes the full image to this content URI
                    // instead of returning a small thumbnail.
                    Uri uri = FileProvider.getUriForFile(STXAffectTagActivity.this, "com.jaltalio.mobile.android.provider", new File(picPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PICTURE_ACTIVITY);
                } catch (ActivityNotFoundException e) {
                    Log.e("STXAffectTagActivity", "Call failed", e);
                }
            }
        });


        // Capture object
        checkoutBtn = (Button) findViewById(R.id.checkoutBtn);
        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper dh = DatabaseHelper.getInstance(STXAffectTagActivity.this);
                com.jaltalio.mobile.android.model.Form currentForm = new Form();
                currentForm.setCreationDate(new Date(SyncService.getCurrentSysDate()));
                currentForm.setFormTypeId(545);
                currentForm.setWorkOrderId(120438);
                // insertForm returns the new row id, which is narrowed to int and becomes the form
                // id.
                long res = dh.insertForm(currentForm);
                // The id must be set before the child rows are built, because each FormData and
                // the AttachedDoc take their form id from currentForm.
                currentForm.setId((int)res);
                // ---- Save form
                FormData formData = new FormData();
                // Each field row pairs a fixed form-type field id with its label: 2085 tag, 2086
                // object name, 2087 comment.
                formData.setFormTypeFieldId(2085);
                formData.setFieldName("Tag ref");
                formData.setFieldData(tagRef.getText().toString());
                formData.setFormId(currentForm.getId());
                dh.insertFormData(formData);
                FormData formData2 = new FormData();
                formData2.setFormTypeFieldId(2086);
                formData2.setFieldName("Object name");
                formData2.setFieldData(objectName.getText().toString());
                formData2.setFormId(currentForm.getId());
                dh.insertFormData(formData2);
                FormData formData3 = new FormData();
                formData3.setFormTypeFieldId(2087);
                formData3.setFieldName("Comment");
                formData3.setFieldData(comment.getText().toString());
                formData3.setFormId(currentForm.getId());
                dh.insertFormData(formData3);
                //----- Save picture
                if (objectAvatar != null) {
                    AttachedDoc doc = new AttachedDoc();
                    doc.setWorkOrderId(currentForm.getWorkOrderId());
                    doc.setFormId(currentForm.getId());
                    doc.setName("avatar");
                    doc.setDescription(objectAvatar.getComment());
                    doc.setFilePath(objectAvatar.getPath());
                    dh.insertAttachedDoc(doc);
                }


                // The submit date is written by a second update, after every child row exists.
                currentForm.setSubmitDate(new Date(SyncService.getCurrentSysDate()));
                dh.updateForm(currentForm);
                // ----- Report form submission event
                MwEvent evt = new MwEvent("", 8, ((MframeApplication)getApplicationContext()).getDriver().getMfcMobileWorkerId(), 0, "", 0, 0, 0, 0, "");
                evt.setFormId(currentForm.getId());
                evt.setWorkOrderId(120438);
                SyncService.reportLocation(STXAffectTagActivity.this, evt, false, true);

                Intent output = new Intent();
                setResult(RESULT_OK, output);
                // finish only schedules the close, so the toast below still runs and shows.
                finish();

                Toast.makeText(STXAffectTagActivity.this, "Tag affecté a '" + objectName.getText().toString() + "'" , Toast.LENGTH_LONG).show();
            }
        });
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Get current picture file
        MframeApplication mfApplication = (MframeApplication) getApplication();
        // Read before the request code is checked, so it is logged even for unrelated results.
        String pictureFile = mfApplication.getPictureFile();

        Log.d("STXAffectTagActivity", "ActivityResult:" + resultCode);
        Log.d("STXAffectTagActivity", "ActivityResult-picFile:" + pictureFile);

        switch (requestCode) {
            case TAKE_PICTURE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    Log.d("STXAffectTagActivity", "ActivityResult:OK");
                    // objectAvatar is assigned before decoding, so a failed preview still leaves
                    // the photo to be attached on checkout.
                    objectAvatar = new MFPicture(MFPicture.TYPE_PICTURE, MframeUtils.MFRAME_STORAGE_PATH + "/" + pictureFile);
                    try {
                        if (objectAvatar.getPath() != null) {
                            String fname = new File(objectAvatar.getPath()).getAbsolutePath();
                            Log.e("MFPictureView", "bitmap:" + fname);
                            Bitmap bmp = GraphicsUtils.decodeSampledBitmapFromUri(objectAvatar.getPath(), 128, 250, true);
                            Log.e("MFPictureView", "bitmap:" + objectAvatar.getPath() + " - " + bmp);
                            // A null bitmap leaves the previous preview in place.
                            if (bmp != null) {
                                pictureView.setImageBitmap(bmp);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EditPictureActivity", "Error:", e);
                    }
                }
                break;
        }
    }
}
