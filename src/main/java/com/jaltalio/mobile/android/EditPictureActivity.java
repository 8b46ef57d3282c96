package com.jaltalio.mobile.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltalio.mobile.android.util.GraphicsUtils;
import com.jaltalio.mobile.android.view.model.MFPicture;

/**
 * Shows a picture of a form with its comment to edit. The caller hands the picture over with
 * setPicture() before starting the screen, and reads the comment entered from getPicture() when it ends.
 */
public class EditPictureActivity extends MframeBaseActivity {

	private static MFPicture picture;

	public static void setPicture(MFPicture p) {
		picture = p;
	}

	public static MFPicture getPicture() {
		return picture;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_picture);

		ImageView pictureView = (ImageView) findViewById(R.id.picture);
		try {
			int dimensions[] = GraphicsUtils.getScreenDimensions(this);
			Bitmap bmp = GraphicsUtils.decodeSampledBitmapFromUri(picture.getPath(), dimensions[0], dimensions[1] / 2, true);
			if (bmp != null)
				pictureView.setImageBitmap(bmp);
		} catch (Exception e) {
			Log.e("EditPictureActivity", "Error:", e);
		}

		LinearLayout commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		commentLayout.addView(picture.genCommentUI(this));

		Button ok = (Button) findViewById(R.id.okButton);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
