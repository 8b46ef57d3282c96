package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

	private static void draw(View pad) {
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++)
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + i * 8, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 160, 90, 0));
	}

	@Test
	public void signatureDrawnOnThePadIsSaved() {
		SignatureActivity.signBitmap = null;
		Activity activity = Robolectric.buildActivity(SignatureActivity.class, new Intent()).setup().get();
		SignaturePad pad = (SignaturePad) activity.findViewById(R.id.signature_pad);
		draw(pad);
		assertFalse(pad.isEmpty());

		activity.findViewById(R.id.okButton).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertNotNull(SignatureActivity.signBitmap);
		assertEquals(pad.getWidth(), SignatureActivity.signBitmap.getWidth());
	}

	@Test
	public void clearEmptiesThePad() {
		Activity activity = Robolectric.buildActivity(SignatureActivity.class, new Intent()).setup().get();
		SignaturePad pad = (SignaturePad) activity.findViewById(R.id.signature_pad);
		draw(pad);
		activity.findViewById(R.id.clearButton).performClick();
		assertTrue(pad.isEmpty());
	}

	@Test
	public void gestureSignatureIsSaved() {
		SignatureGestureActivity.signBitmap = null;
		Activity activity = Robolectric.buildActivity(SignatureGestureActivity.class, new Intent()).setup().get();
		draw(activity.findViewById(R.id.signaturePad));

		activity.findViewById(R.id.okButton).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertNotNull(SignatureGestureActivity.signBitmap);
	}
}
