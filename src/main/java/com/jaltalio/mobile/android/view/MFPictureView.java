/*
 * Builds a row that shows one picture from local storage, reduced and turned upright, with its
 * comment in bold below. The constructor decodes the file at reduced size and reads the EXIF
 * orientation. It rotates the bitmap through GraphicsUtils when a real orientation is present. It
 * then adds the image in a 400px-high frame, followed by a text panel.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.util.GraphicsUtils;
import com.jaltalio.mobile.android.view.model.MFPicture;

import java.io.File;
import java.io.IOException;

public class MFPictureView  extends LinearLayout{
	private MFPicture picture;

	public MFPicture getPicture() {
		return picture;
	}

	public void setPicture(MFPicture picture) {
		this.picture = picture;
	}

	public MFPictureView(Context context, MFPicture latestPicture) {
		super(context);
		
		this.picture = latestPicture;
		Log.d("MFPictureView", "Picture url : " + picture.getPath());
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(0, 6, 0, 6);
		this.setGravity(1);		
		// Reused for both the image and its wrapper, so both are full width and 400px tall, with
		// 6px side margins.
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 400);
		Params.setMargins(6, 0, 6, 0);		
		
		LinearLayout iconStatus = new LinearLayout(context);
		iconStatus.setOrientation(LinearLayout.VERTICAL);
		ImageView ivPic = new ImageView(context);
		
		int exifRot = 0;
		// A sample size of 4 keeps one pixel in four along each side, so a 4000x3000 photo decodes
		// to 1000x750, a sixteenth of the pixels. RGB_565 uses 2 bytes per pixel instead of 4, and
		// dithering softens the banding that the fewer colour bits cause.
		int sampleSize = 4;
		
		 BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = sampleSize;
		
		String fname = new File(latestPicture.getPath()).getAbsolutePath();
		
		Log.e("MFPictureView","bitmap:"+fname );
		
		// decodeFile returns null when the file is missing or cannot be decoded. The image view is
		// then left empty rather than failing.
		Bitmap bmp = BitmapFactory.decodeFile(latestPicture.getPath(), opts);
		
		Log.e("MFPictureView","bitmap:"+latestPicture.getPath() + " - " + bmp );
		
		ExifInterface exif;
		// If the EXIF data cannot be read, the exception is only printed and exifRot stays 0, so
		// the bitmap is shown as decoded.
		try {
			exif = new ExifInterface(latestPicture.getPath());
			exifRot = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		    Log.d("CanvasDrawActivity", "Exif orientation:" + exifRot);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Rotation is skipped when decoding failed or when the orientation tag is absent or
		// undefined.
		if (bmp != null && exifRot != 0 && exifRot != ExifInterface.ORIENTATION_UNDEFINED) {
	       bmp = GraphicsUtils.rotateBitmap(bmp, exifRot);
	    }
		if (bmp != null)
			ivPic.setImageBitmap(bmp);
		
		iconStatus.addView(ivPic, Params);
		this.addView(iconStatus, Params);
	
		LinearLayout.LayoutParams Params2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	
		LinearLayout PanelV = new LinearLayout(context);
		PanelV.setOrientation(LinearLayout.VERTICAL);
		PanelV.setGravity(Gravity.BOTTOM);

		// The comment panel is always added, but it only holds a text view when the comment is
		// non-empty.
		if (picture.getComment() != null && picture.getComment().length()>0){
			TextView comment = new TextView(context);
			comment.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			comment.setText(picture.getComment());
			PanelV.addView(comment, Params2);
		}
		
		LinearLayout.LayoutParams Params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Params3.setMargins(0, 2, 0, 2);
		this.addView(PanelV,Params3);
	}
}
