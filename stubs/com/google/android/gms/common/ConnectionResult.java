/*
 * Stand-in for com.google.android.gms.common.ConnectionResult, written for this project: Google Play
 * services is an app on the device that these machines lack, and no served version is built on
 * android.support. Only the members the app calls: the SUCCESS code and the error code of a result.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	private int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
