package com.jaltalio.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BelgiumEidReadingActivityTest {

	@Test
	public void cardReadShowsTheHolderAndTheAddress() throws Exception {
		File dir = Screens.app().getFilesDir();
		FileOutputStream card = new FileOutputStream(new File(dir, "eid_card.properties"));
		card.write(("name=Dupont\nfirstName=Jean\ndateOfBirth=1980-05-12\nstreetAndNumber=Rue Haute 5\n"
				+ "zip=1000\nmunicipality=Bruxelles\nphoto=photo.jpg\n").getBytes(StandardCharsets.UTF_8));
		card.close();
		FileOutputStream photo = new FileOutputStream(new File(dir, "photo.jpg"));
		photo.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		photo.close();

		Robolectric.buildActivity(BelgiumEidReadingActivity.class, new Intent()).setup();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowToast.showedToast("Hello: Dupont Jean - 1980-05-12"));
		assertTrue(ShadowToast.showedToast("Address: Rue Haute 5 1000 Bruxelles"));
	}
}
