/*
 * Same contract as the SignaturePad screen, using a GestureOverlayView: OK stores a bitmap of the
 * overlay's drawing cache in the static signBitmap and finishes with 1 or 0, and clear removes the
 * strokes.
 */
package com.jaltalio.mobile.android;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SignatureGestureActivity extends Activity {

	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signature);
        
		Button validateButton = (Button) findViewById(R.id.okButton);
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int res = saveSig();
				// As in saveSig, 1 equals RESULT_FIRST_USER and 0 equals RESULT_CANCELED.
				setResult(res);
				finish();
			}
		});

		Button clearButton = (Button) findViewById(R.id.clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GestureOverlayView gestureView = (GestureOverlayView) findViewById(R.id.signaturePad);
				// Any clear animation already running is cancelled before clear(true) fades out
				// the strokes.
				gestureView.cancelClearAnimation();
				gestureView.clear(true);
				
			}
		});
    }
    
    /**
     * Static, so the caller reads it after the activity has finished.
     */
    public static Bitmap signBitmap;
    
	public int saveSig() {
		int res = 0;
		try {
			GestureOverlayView gestureView = (GestureOverlayView) findViewById(R.id.signaturePad);
		    // The drawing cache must be enabled before getDrawingCache can return a bitmap; if it
		    // is still null, createBitmap throws, the catch logs it and the result stays 0.
		    gestureView.setDrawingCacheEnabled(true);
			signBitmap = Bitmap.createBitmap(gestureView.getDrawingCache());
		    Log.d("SignatureGestureActivity", "Signature Bitmap created : " + signBitmap);
			res = 1;
		} catch (Exception e) {
			Log.e("Gestures", "Error:", e);
		}
		return res;
	}
}
