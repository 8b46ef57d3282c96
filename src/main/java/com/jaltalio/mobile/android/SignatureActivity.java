/*
 * Captures a signature on a SignaturePad and hands it back through the static signBitmap. The OK
 * button stores the bitmap and finishes with result 1 on success or 0 on failure. The clear button
 * wipes the pad, and the pad's listener callbacks only log.
 */
package com.jaltalio.mobile.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureActivity extends MframeBaseActivity {

    private SignaturePad mSignaturePad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signature2);
        setTitle("Tech signature");

        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

                Log.d("SignatureActivity", "onStartSigning");

            }

            @Override
            public void onSigned() {

                Log.d("SignatureActivity", "onSigned");
            }

            @Override
            public void onClear() {

                Log.d("SignatureActivity", "onClear");
            }
        });

		Button validateButton = (Button) findViewById(R.id.okButton);
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is 1 (the value of RESULT_FIRST_USER) on success and 0 (the value of
				// RESULT_CANCELED) on failure, never RESULT_OK.
				int res = saveSig();
				setResult(res);
				finish();
			}
		});

		Button clearButton = (Button) findViewById(R.id.clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        mSignaturePad.clear();
			}
		});
	}


    /**
     * Static, so the caller can read it after this activity finishes; it keeps the last saved
     * signature until the next save replaces it.
     */
    public static Bitmap signBitmap;

	public int saveSig() {
		int res = 0;
		try {
            // res becomes 1 only when getSignatureBitmap returns without throwing.
            signBitmap = mSignaturePad.getSignatureBitmap();
            Log.d("SignatureActivity", "Signature Bitmap created : " + signBitmap);
            res=1;
		} catch (Exception e) {
			Log.e("Gestures", "Error:", e);
		}
		return res;
	}
}
