package com.jaltalio.mobile.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * The fonts of the app's assets, loaded once each.
 */
public class Typefaces {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context ctx, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					cache.put(assetPath, Typeface.createFromAsset(ctx.getAssets(), assetPath));
				} catch (Exception e) {
					Log.e("Typefaces", "Could not get typeface '" + assetPath + "': " + e.getMessage());
					return Typeface.DEFAULT;
				}
			}
			return cache.get(assetPath);
		}
	}
}
