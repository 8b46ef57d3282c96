package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.LinearLayout;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.callback.Callback;
import com.jaltalio.mobile.android.view.model.MFPicture;
import com.jaltalio.mobile.android.view.model.MFPictureList;

import java.io.File;

/**
 * The pictures tab of the BeMaintenance form sections: the pictures of the current form, a new one taken
 * with the camera, a picture's comment edited or the picture deleted. The section screen stores them
 * with the form.
 */
public class FormPictureListActivity extends MframeBaseActivity {

	private static final int TAKE_PICTURE_ACTIVITY = 1;
	private static final int EDIT_PICTURE_ACTIVITY = 2;

	private MFPictureList pictures;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_picture_list);

		Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		pictures = new MFPictureList(1, false, currentForm.getSubmitDate() != null, false,
				getResources().getString(R.string.wo_bem_regie_s3_tab_pictures), currentForm.getPictures());
		pictures.setCallback(new Callback() {
			@Override
			public void callbackCall(int id) {
				if (id < 0)
					takePicture();
				else
					editPicture(id);
			}
		});
		((LinearLayout) findViewById(R.id.linearLayout1)).addView(pictures.genUI(this));
	}

	private void takePicture() {
		String pictureFile = ((MframeApplication) getApplication()).getNextPictureFile();
		File photo = new File(MframeUtils.MFRAME_STORAGE_PATH + "/" + pictureFile);
		photo.getParentFile().mkdirs();
		Log.d("FormPictureListActivity", "PicturePath : " + photo.getPath());
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = FileProvider.getUriForFile(this, "com.jaltalio.mobile.android.provider", photo);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, TAKE_PICTURE_ACTIVITY);
		} catch (ActivityNotFoundException e) {
			Log.e("FormPictureListActivity", "Call failed", e);
		}
	}

	private void editPicture(final int index) {
		final Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		final MFPicture picture = currentForm.getPictures().get(index);
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					EditPictureActivity.setPicture(picture);
					startActivityForResult(new Intent(FormPictureListActivity.this, EditPictureActivity.class), EDIT_PICTURE_ACTIVITY);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					currentForm.getPictures().remove(index);
					MframeUtils.deleteFile(picture.getPath());
					pictures.refreshUI();
					break;
				}
			}
		};
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
				.setPositiveButton(getResources().getString(R.string.wo_bem_regie_list_el_edit), dialogClickListener)
				.setNegativeButton(getResources().getString(R.string.wo_bem_regie_list_el_delete), dialogClickListener).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		if (requestCode == TAKE_PICTURE_ACTIVITY && resultCode == RESULT_OK) {
			String pictureFile = ((MframeApplication) getApplication()).getPictureFile();
			currentForm.getPictures().add(new MFPicture(MFPicture.TYPE_PICTURE, MframeUtils.MFRAME_STORAGE_PATH + "/" + pictureFile));
			pictures.refreshUI();
		} else if (requestCode == EDIT_PICTURE_ACTIVITY) {
			EditPictureActivity.getPicture().setComment(EditPictureActivity.getPicture().getCommentUIValue());
			pictures.refreshUI();
		}
	}
}
