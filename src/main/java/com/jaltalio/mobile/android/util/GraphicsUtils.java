/*
 * Converts density-independent sizes to pixels, reads the screen size and loads image files as
 * bitmaps sized to a request. decodeSampledBitmapFromUri drives the loading path. It reads the
 * EXIF orientation and decodes only the bounds. It then picks a sample size with
 * calculateInSampleSize2, decodes, turns the result upright with rotateBitmap, and scales, or
 * crops and scales, to the final size. Sampling during decode keeps memory low before the exact
 * resize, and calculateInSampleSize offers a separate power-of-two and pixel-cap rule.
 */
package com.jaltalio.mobile.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class GraphicsUtils {
	
	private static final String TAG = "GraphicsUtils";

	
	public static int dpToPixel(Context ctx, int dpVal){
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		int pixels = (int) (dpVal * scale + 0.5f);
		return pixels;
	}
	
	public static int[] getScreenDimensions(Context ctx) {
		// The third slot is never set and stays 0; width and height also stay 0 when the window
		// manager is missing or the lookup throws.
		int[] screenDimension = new int[] {0, 0, 0};
		try {
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                display.getMetrics(displaymetrics);
                screenDimension[0] = displaymetrics.widthPixels;
                screenDimension[1] = displaymetrics.heightPixels;
			}
		} catch (Exception e) {
		}		
		return screenDimension;
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
				
	        // The loop doubles the sample size while both halves, divided by it, still exceed the
	        // request; for 4000x3000 requested at 800x600 the halves 2000 and 1500 give 2, then 4,
	        // and stop since 375 is not above 600.
	        final int heightRatio = height / 2;
	        final int widthRatio = width / 2;

	        //Choose the biggest power of 2 keeping both half dimensions above the requested ones
	        for(; (heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth; inSampleSize *= 2) {
				
			}
	        
	        //Calculate a value that ensure a content width or height no bigger than around 2x the requested dimensions
	        long totalPixels = width * height / inSampleSize;
	        // The cap keeps doubling until the sampled pixel count is at most twice the requested
	        // area: 12,000,000 / 4 = 3,000,000 against 960,000 halves to 1,500,000 (size 8), then
	        // 750,000 (size 16).
	        long totalReqPixelsCap = reqWidth * reqHeight * 2; //(Force size around 2x the real requested size)
	       	
	        while (totalPixels > totalReqPixelsCap) {
	            totalPixels /= 2;
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
	
	public static Bitmap rotateBitmap(Bitmap bitmapToTransform, int orientation)
	{
    	
		Bitmap transformedBitmap = null;
		Matrix matrix = new Matrix();
        // Cases follow the EXIF orientation values 1 to 8; 1 and any value outside that range
        // return the input bitmap itself.
        switch (orientation) {
	        case 1:
	        	return bitmapToTransform;
	        case 2:
	        	//Flip horizontal
	            matrix.setScale(-1, 1);
	            break;
	        case 3:
	        	//Rotate 180°
	            matrix.setRotate(180);            
	            break;
	        case 4:
	        	//Rotate 180° + Flip
	        	matrix.setRotate(180);
	            matrix.postScale(-1, 1);
	            break;
	        case 5:
	        	//Rotate 90°
	        	matrix.setRotate(90);
	            //Flip
	            matrix.postScale(-1, 1);
	            break;
	        case 6:
	        	//Rotate 90°
	        	matrix.setRotate(90);
	            break;
	        case 7:
	        	//Rotate -90°
	        	matrix.setRotate(-90);
	            //Flip
	            matrix.postScale(-1, 1);
	            break;
	        case 8:
	        	//Rotate -90°
	            matrix.setRotate(-90);
	            break;
	        default:
	        	return bitmapToTransform;
        }
        
        try {
        	// The filtered copy applies the matrix, and the source is then recycled and unusable;
        	// if memory runs out, the source is kept and null is returned.
        	transformedBitmap = Bitmap.createBitmap(bitmapToTransform, 0, 0, bitmapToTransform.getWidth(), bitmapToTransform.getHeight(), matrix, true);
        	//Recycle the non transformed picture to lighten the memory
        	bitmapToTransform.recycle();        	
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        }
      
        return transformedBitmap;
    }

	public static Bitmap decodeSampledBitmapFromUri(String path, int requestedImageWidth, int requestedImageHeigth, boolean forceOutputPortrait) {
		
		Bitmap bm = null;
		int orientation = 0;			
		try {
			// If the EXIF read fails, orientation stays 0, which later skips rotation.
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
	    } catch (Exception e) {
	    	Log.e("FullScreenAct", "Error while decoding EXIF", e);
	    }
	    
	    try {
    		BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true; //Do not read the bm itself, but only informations
		    // This pass fills only outWidth and outHeight, so the sample size is chosen without
		    // allocating pixels.
		    BitmapFactory.decodeFile(path, options);
	        Log.d(TAG, "Scaled size before treatment : width:" + options.outWidth +", height:"+ options.outHeight + ", orientation:"+orientation);
	        
	        //Override either requestedWidth or requestedHeight if -1 is passed
	        if (requestedImageWidth < 0)
	        	requestedImageWidth = requestedImageHeigth * options.outWidth / options.outHeight;
	        else if (requestedImageHeigth < 0)
	        	requestedImageHeigth = requestedImageWidth * options.outHeight / options.outWidth;
	        
	        // By here a negative requested side has been derived from the other side and the image
	        // aspect: height 600 for a 4000x3000 image gives width 800.
	        int trfWidth = requestedImageWidth;
	        int trfHeight = requestedImageHeigth;
	      
	        
	        if (!forceOutputPortrait) {
		        // Orientations 5 to 8 turn the picture by 90 degrees, so the test is true when the
		        // upright picture is landscape; a 4000x3000 file with orientation 1 turns a
		        // 600x800 request into 800x600, while orientation 6 keeps 600x800.
		        if ((orientation >= 5 && orientation <= 8) != (options.outWidth > options.outHeight)) {
		        	//Invert size because it is really an horizontal picture
		        	Log.d(TAG, "Picture is landscape");
		        	trfWidth = requestedImageHeigth;
			    	trfHeight = requestedImageWidth;
				}
	        }
    			        
	        //Read to real final Bitmap and optimize memory
	        options.inSampleSize = calculateInSampleSize2(options, trfWidth, trfHeight);
	        options.inJustDecodeBounds = false;
	        bm = BitmapFactory.decodeFile(path, options);
	        
	        //Rotate result (must be done before scaling)
	        if (bm != null && orientation != 0 && orientation != ExifInterface.ORIENTATION_UNDEFINED) {
	        	// rotateBitmap recycles the decoded bitmap and returns null on low memory.
	        	bm = rotateBitmap(bm, orientation);
	        }
	        
	        // A null bitmap from decoding or rotation makes this call throw, so the method ends in
	        // the catch and returns null.
	        Log.d(TAG, "Scaled size after rotate and before treatment : width:" + bm.getWidth() +", height:"+ bm.getHeight());
	        if (!forceOutputPortrait) {
	        	bm = Bitmap.createScaledBitmap(bm, trfWidth, trfHeight, false);
	        } else {
	        	Float width = new Float(bm.getWidth());
				Float height = new Float(bm.getHeight());
				Float ratio = width/height;
				Log.d(TAG, "Ratio:"+ratio);
	        	// In portrait mode a wider-than-tall bitmap at least the requested size is cropped
	        	// to a centered strip of the requested proportions: 1000x750 requested at 300x400
	        	// gives width 750 / 400 * 300 = 562 from x = (1000 - 562) / 2 = 219.
	        	if (ratio > 1f && width >= requestedImageWidth && height >= requestedImageHeigth) {				    	
					//Crop a centered area matching the requested proportions
					int stickedTrfWidth = (int)(height/requestedImageHeigth*requestedImageWidth);
					int startX = (int)(width-stickedTrfWidth)/2;
					bm = Bitmap.createBitmap(bm, startX, 0, stickedTrfWidth, height.intValue());
				}
				bm = Bitmap.createScaledBitmap(bm, requestedImageWidth, requestedImageHeigth, false);
				
	        }	
        	Log.d(TAG, "Final image size : width:" + bm.getWidth() +", height:"+ bm.getHeight());
		   
			return bm;
	    } catch (Exception e) {
	        Log.e(TAG, "decodeSampledBitmapFromUri Exception", e);
	    }
	    return bm;
	}
	
	public static int calculateInSampleSize2(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    
	    int inSampleSizeFinal = 1;
	    Log.d("calculateInSampleSize2", "width:" + width );
	    Log.d("calculateInSampleSize2", "reqWidth:" + reqWidth );
	    Log.d("calculateInSampleSize2", "height:" + height );
	    Log.d("calculateInSampleSize2", "reqHeight:" + reqHeight );
	    
		// The ratio uses the shorter side: 4000x3000 requested at 800x600 gives round(3000 / 600)
		// = 5, which BitmapFactory rounds down to a power of two, and any result of 1 or less
		// decodes at full size.
		if (height > reqHeight || width > reqWidth) {
			
			if (width > height) {
				//Ratio = scale the original height to the wished height 
				inSampleSizeFinal = Math.round((float)height / (float)reqHeight);
				Log.d("calculateInSampleSize2", "width > height, inSampleSizeFinal:" + inSampleSizeFinal );
			} else {
				//Ratio = scale the original width to the wished width 
				inSampleSizeFinal = Math.round((float)width / (float)reqWidth);
				Log.d("calculateInSampleSize2", "width <= height, inSampleSizeFinal:" + inSampleSizeFinal );
			}
			
					
		}
		
	    return inSampleSizeFinal;
	}
	
}
