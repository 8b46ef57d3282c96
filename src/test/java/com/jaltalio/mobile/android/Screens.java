package com.jaltalio.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.util.MframeUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/** What the screen tests share: a fresh database, the app, and waiting for background work. */
class Screens {

	static MframeApplication app() {
		return (MframeApplication) RuntimeEnvironment.getApplication();
	}

	/** A new database for the test (DatabaseHelper keeps its instance in a static). */
	static DatabaseHelper freshDb() {
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "dbInstance", null);
		return DatabaseHelper.getInstance(app());
	}

	/**
	 * The app's folder on the external storage, made. The app keeps the path it saw first
	 * (MframeUtils.MFRAME_STORAGE_PATH), while Robolectric gives each test another storage: it is set back.
	 */
	static File appStorage() {
		File dir = new File(MframeUtils.MFRAME_STORAGE_PATH);
		ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
		new File(MframeUtils.MFRAME_DOC_STORAGE_PATH).mkdirs();
		return dir;
	}

	/** Runs the main looper until the condition holds (work done on other threads posts back to it). */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
