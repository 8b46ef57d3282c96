package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.model.MFPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	private final MframeApplication app = (MframeApplication) RuntimeEnvironment.getApplication();

	private static String picture(String name) throws Exception {
		File file = new File(MframeUtils.MFRAME_STORAGE_PATH, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	private static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void formPicturesAreTakenCommentedAndDeleted() throws Exception {
		// on a device the storage path stays the same; here each test has its own external storage
		ShadowEnvironment.setExternalStorageDirectory(new File(MframeUtils.MFRAME_STORAGE_PATH).getParentFile().toPath());
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map) cache.get(null)).clear();
		Form form = new Form();
		String oldPath = picture("old.jpg");
		form.getPictures().add(new MFPicture(MFPicture.TYPE_PICTURE, oldPath));
		app.setCurrentForm(form);
		FormPictureListActivity activity = Robolectric.buildActivity(FormPictureListActivity.class).setup().get();
		ViewGroup ui = (ViewGroup) ((LinearLayout) activity.findViewById(R.id.linearLayout1)).getChildAt(0);
		ListView list = (ListView) ui.getChildAt(2);
		assertEquals(1, list.getAdapter().getCount());

		// added by the camera, which writes the file handed over
		ui.getChildAt(1).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.jaltalio.mobile.android.provider", output.getAuthority());
		String newPath = picture(app.getPictureFile());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(2, form.getPictures().size());
		assertEquals(newPath, form.getPictures().get(1).getPath());
		assertEquals(2, list.getAdapter().getCount());

		// commented
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertSame(form.getPictures().get(1), EditPictureActivity.getPicture());
		EditPictureActivity editor = Robolectric.buildActivity(EditPictureActivity.class, edit).setup().get();
		EditText comment = (EditText) ((ViewGroup) editor.findViewById(R.id.commentLayout)).getChildAt(0);
		comment.setText("Chaudière avant entretien");
		editor.findViewById(R.id.okButton).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		assertEquals("Chaudière avant entretien", form.getPictures().get(1).getComment());

		// deleted, with its file
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, form.getPictures().size());
		assertEquals(newPath, form.getPictures().get(0).getPath());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new File(oldPath).exists());
	}

	@Test
	public void pictureIsDrawnOnAndSaved() throws Exception {
		Intent intent = new Intent(app, CanvasDrawerActivity.class);
		intent.putExtra("picturePath", picture("draw.jpg"));
		intent.putExtra("destPath", MframeUtils.MFRAME_STORAGE_PATH + "/dest.jpg");
		CanvasDrawerActivity activity = Robolectric.buildActivity(CanvasDrawerActivity.class, intent).setup().get();
		View fabric = activity.findViewById(R.id.fabricView);
		long t = SystemClock.uptimeMillis();
		assertTrue(fabric.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertTrue(fabric.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0)));
		assertTrue(fabric.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 50, 0)));

		activity.findViewById(R.id.okButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String saved = shadowOf(activity).getResultIntent().getStringExtra("picPath");
		assertTrue(saved.startsWith(MframeUtils.MFRAME_STORAGE_PATH));
		assertTrue(new File(saved).length() > 0);
	}

	@Test
	public void drawingCancelledGivesNoPicture() throws Exception {
		Intent intent = new Intent(app, CanvasDrawerActivity.class);
		intent.putExtra("picturePath", picture("cancel.jpg"));
		CanvasDrawerActivity activity = Robolectric.buildActivity(CanvasDrawerActivity.class, intent).setup().get();
		activity.findViewById(R.id.cancelButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
