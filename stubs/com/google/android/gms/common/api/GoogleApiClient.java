/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient, written for this project: Google
 * Play services is an app on the device that these machines lack. Here nothing has to be reached:
 * connect() marks the client connected and calls onConnected of its callbacks at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private Context context;
		private List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/*
		 * Kept for the callers; connecting never fails here
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			Log.d("GoogleApiClient", "build with " + apis);
			return new GoogleApiClient(context, callbacks);
		}
	}

	private Context context;
	private List<ConnectionCallbacks> callbacks;
	private boolean connected = false;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public void connect() {
		Log.d("GoogleApiClient", "connect");
		connected = true;
		for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
			callback.onConnected(null);
		}
	}

	public void disconnect() {
		Log.d("GoogleApiClient", "disconnect");
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Context getContext() {
		return context;
	}
}
