package com.jaltalio.mobile.android.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection, as reported to the mFrame server with each call.
 */
public class Connectivity {

	private static NetworkInfo getNetworkInfo(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context ctx) {
		NetworkInfo info = getNetworkInfo(ctx);
		return info != null && info.isConnected();
	}

	public static boolean isRoaming(Context ctx) {
		NetworkInfo info = getNetworkInfo(ctx);
		return info != null && info.isRoaming();
	}

	/** The type of the connection (WIFI, MOBILE/LTE...), or "NONE". */
	public static String getConnectionName(Context ctx) {
		NetworkInfo info = getNetworkInfo(ctx);
		if (info == null || !info.isConnected())
			return "NONE";
		String subtype = info.getSubtypeName();
		return info.getTypeName() + (subtype != null && !subtype.equals("") ? "/" + subtype : "");
	}
}
