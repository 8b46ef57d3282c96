package com.jaltalio.mobile.android.rest;

import android.util.Log;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The REST calls to the mFrame server: the path is relative to the app's url (mframe.properties).
 * The request runs in the background, the handler gets the answer on the caller's thread.
 */
public class MframeRestClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		Log.d("MframeRestClient", "GET " + getAbsoluteUrl(url));
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return MframeApplication.getInstance().getMframeUrl() + relativeUrl;
	}
}
