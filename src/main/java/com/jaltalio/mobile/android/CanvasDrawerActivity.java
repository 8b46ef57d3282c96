/*
 * Lets the user draw over a picture: the file named by the picturePath extra is decoded, turned by
 * its EXIF orientation and drawn as the background of a FabricView with a size 12 blue brush. Save
 * writes the canvas bitmap through MframeUtils.storePicture and finishes with RESULT_OK and the
 * new path in the picPath extra; cancel and the home button just finish.
 */
package com.jaltalio.mobile.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.agsw.FabricView.FabricView;
import com.jaltalio.mobile.android.util.GraphicsUtils;
import com.jaltalio.mobile.android.util.MframeUtils;

import java.io.IOException;

public class CanvasDrawerActivity extends MframeBaseActivity {

	private final static String TAG = CanvasDrawerActivity.class.getName();
	
	private String picturePath;
	
	private PointF dimensionStart;
	
	private PointF dimensionEnd;
	
	Button cancel;
	
	Button save;
	
	private FabricView fabricView;
	
	 @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.canvas_drawer);
		
		// Requires extras holding picturePath; getExtras() returns null when the intent carries
		// none.
		picturePath = getIntent().getExtras().getString("picturePath");

	    init();
	 }

	 private void init() {
	    
	    this.save = (Button) findViewById(R.id.okButton);
	    this.cancel = (Button) findViewById(R.id.cancelButton);
		this.fabricView = (FabricView) findViewById(R.id.fabricView);
		this.fabricView.setSize(12);
		
		try{
			
			int dimensions[] = GraphicsUtils.getScreenDimensions(this);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap b = BitmapFactory.decodeFile(picturePath, options);
			
			// rotate receives the EXIF orientation tag value, ORIENTATION_NORMAL when the tag is
			// absent, and stays 0 only if reading the EXIF data fails; that tag value is what
			// rotateBitmap gets.
			int rotate = 0;
			try {
				ExifInterface exif = new ExifInterface(picturePath);
				rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				Log.d("CanvasDrawActivity", "Exif orientation:"+rotate);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (b != null && rotate != 0) {
				if(rotate != 0){
					// rotate picture if so it renders normal
					b = GraphicsUtils.rotateBitmap(b, rotate);
				}
			}
			
			// The bitmap is drawn at the screen's full width and height from getScreenDimensions,
			// not at its own size.
			this.fabricView.drawImage(0, 0, dimensions[0], dimensions[1], b);
				
			
		}catch(Exception e){
			// A decode or draw failure is only logged; the canvas still opens and can be drawn on,
			// just without a background.
			Log.e("CanvasDrawActivity", "Error setting background", e);
		}
		
		this.fabricView.setColor(ContextCompat.getColor(this, R.color.mframeblue));
	    
		this.save.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	
	    	// store edits and close activity
	    	storeModifiedPicture();
	        finish();
	      }
	    });
	    
	    this.cancel.setOnClickListener(new View.OnClickListener() {
		      
	    	  @Override
	    	  public void onClick(View v) {
		        finish();
		      }
		    });

	 }
	 
	 private void storeModifiedPicture(){
		 Bitmap myPicture  = fabricView.getCanvasBitmap();
		 String path = MframeUtils.storePicture(myPicture, MframeUtils.MFRAME_STORAGE_PATH);
		 // The launching intent is reused as the result, so its picturePath extra goes back along
		 // with picPath.
		 Intent i = getIntent();
		 i.putExtra("picPath", path);
		 setResult(RESULT_OK, i);
		 finish();
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked
        	finish();
            return true;
            
        default:
            return super.onOptionsItemSelected(item);
        }
   	}
	 
	 @Override
	public void onResume(){
		 Log.e(TAG, "onResume");
		 super.onResume();
		
	 }
	 
	 @Override
	 public void onPause(){
		 super.onPause();
	 }
}
