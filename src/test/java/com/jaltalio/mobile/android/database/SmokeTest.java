package com.jaltalio.mobile.android.database;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.jaltalio.mobile.android.application.MframeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		MframeApplication app = (MframeApplication) RuntimeEnvironment.getApplication();
		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		assertEquals("", dh.getParamValue("x"));
		app.initMframeData();
	}
}
