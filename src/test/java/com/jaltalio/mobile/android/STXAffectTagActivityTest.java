package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.MwEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class STXAffectTagActivityTest {

	@Test
	public void tagGivenToAnObjectIsSubmittedAsAForm() throws Exception {
		DatabaseHelper dh = Screens.freshDb();
		dh.updateParamValue("driverId", "101");
		File storage = Screens.appStorage();
		Activity activity = Robolectric.buildActivity(STXAffectTagActivity.class,
				new Intent().putExtra("tagUID", "04564A8A973781")).setup().get();

		// the picture, taken by the camera app into the file given
		activity.findViewById(R.id.takePicture).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File picture = new File(storage, Screens.app().getPictureFile());
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

		((EditText) activity.findViewById(R.id.objectName)).setText("Extincteur hall");
		((EditText) activity.findViewById(R.id.comment)).setText("Contrôlé");
		activity.findViewById(R.id.checkoutBtn).performClick();

		assertTrue(activity.isFinishing());
		Form form = dh.getForms(120438).get(0);
		assertEquals(545, form.getFormTypeId());
		assertNotNull(form.getSubmitDate());
		ArrayList<FormData> data = dh.getFormDatas(form.getId());
		assertEquals("04564A8A973781", data.get(0).getFieldData());
		assertEquals("Extincteur hall", data.get(1).getFieldData());
		assertEquals("Contrôlé", data.get(2).getFieldData());
		AttachedDoc avatar = dh.getFormAttachedDocs(form.getId()).get(0);
		assertEquals(picture.getPath(), avatar.getFilePath());
		MwEvent submitted = dh.getMwEvents().get(0);
		assertEquals(8, submitted.getMwEventTypeId());
		assertEquals(form.getId(), submitted.getFormId());
	}
}
