package com.jaltalio.mobile.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.Str;
import com.jaltalio.mobile.android.view.model.MFAudio;
import com.jaltalio.mobile.android.view.model.MFPicture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Helpers shared by the screens and services: settings, translated strings, app features, files.
 */
public class MframeUtils {

	/** Where the pictures and signatures taken by the app are stored. */
	public static final String MFRAME_STORAGE_PATH = Environment.getExternalStorageDirectory() + "/mframe";
	/** Where the documents downloaded from the mFrame server are stored. */
	public static final String MFRAME_DOC_STORAGE_PATH = MFRAME_STORAGE_PATH + "/docs";

	/** The app's settings file, in the assets. */
	private static final String PROPERTIES_FILE = "mframe.properties";
	/** The language of the app's strings in the mFrame reference data (the app is French). */
	private static final int MF_LANGUAGE_ID = 1;

	/** A value of the app's settings file, or null. */
	public static String getPropertyValue(Context ctx, String name) {
		Properties properties = new Properties();
		try {
			InputStream in = ctx.getAssets().open(PROPERTIES_FILE);
			properties.load(in);
			in.close();
		} catch (Exception e) {
			Log.e("MframeUtils", "Cannot read " + PROPERTIES_FILE + ": " + e.getMessage());
		}
		return properties.getProperty(name);
	}

	/** The translation of a string of the reference data, or the default value when there is none. */
	public static String getStrValue(DatabaseHelper dh, int strId, String defaultValue) {
		if (strId > 0) {
			Str str = dh.getStr(strId, MF_LANGUAGE_ID);
			if (str != null && str.getStr() != null && !str.getStr().equals(""))
				return str.getStr();
		}
		return defaultValue;
	}

	public static String getStrValue(Context ctx, int strId, String defaultValue) {
		return getStrValue(DatabaseHelper.getInstance(ctx), strId, defaultValue);
	}

	/** Whether an app feature (app_features TAG_NAME / TAG_VALUE "Y" or "N") is on, or the default when unset. */
	public static boolean evalAppFeature(String name, HashMap appFeatures, boolean defaultValue) {
		Object value = appFeatures != null ? appFeatures.get(name) : null;
		if (value == null || value.toString().trim().equals(""))
			return defaultValue;
		return value.toString().trim().equalsIgnoreCase("Y");
	}

	/** The customer reference as the server expects it. */
	public static String evalCustomerRef(String customerRef) {
		return customerRef == null ? "" : customerRef.trim();
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e("MframeUtils", "Cannot read the app version: " + e.getMessage());
			return "";
		}
	}

	public static boolean isGPSLocationActive(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkLocationActive(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** A date sent by the server in UTC, in the local time zone. */
	public static Date getDateFromUTC(Date date) {
		if (date == null)
			return null;
		return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
	}

	public static void deleteFile(String path) {
		if (path != null && !new File(path).delete())
			Log.d("MframeUtils", "File not deleted: " + path);
	}

	/** Stores the picture as a JPEG file in the folder, and returns its path, or null. */
	public static String storePicture(Bitmap picture, String folder) {
		File dir = new File(folder);
		dir.mkdirs();
		File file = new File(dir, "pic_" + new Date().getTime() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e("MframeUtils", "Cannot store the picture: " + e.getMessage());
			return null;
		}
	}

	/** Plays a short beep, and releases the tone generator once it is over. */
	public static void playBip(Activity activity) {
		final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toneGenerator.release();
			}
		}, 200);
	}

	/** Puts the form's stored attached documents back in it: pictures, audio comments and signatures. */
	public static void populateFormAttachedDocs(DatabaseHelper dh, Form form) {
		ArrayList<MFPicture> pictures = new ArrayList<MFPicture>();
		form.getAudiocomments().clear();
		for (AttachedDoc doc : dh.getFormAttachedDocs(form.getId())) {
			if ("picture".equals(doc.getName())) {
				MFPicture picture = new MFPicture(MFPicture.TYPE_PICTURE, doc.getFilePath());
				picture.setComment(doc.getDescription());
				pictures.add(picture);
			} else if ("audio".equals(doc.getName())) {
				form.getAudiocomments().add(new MFAudio(doc.getFilePath()));
			} else if ("tech_signature".equals(doc.getName())) {
				form.setCheckoutSignature(doc);
			} else if ("signature".equals(doc.getName())) {
				form.setCheckoutCustomerSignature(doc);
			}
		}
		form.setPictures(pictures);
	}
}
