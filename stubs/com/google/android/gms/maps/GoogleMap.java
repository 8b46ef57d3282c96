/*
 * Stand-in for com.google.android.gms.maps.GoogleMap, written for this project: Google Play services
 * (maps) is an app on the device that these machines lack, and no served version is built on
 * android.support. This map draws nothing: it keeps its type, markers and camera position (target
 * and zoom), and logs what is done to it.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private int mapType;
	private boolean myLocationEnabled;
	private OnMarkerDragListener onMarkerDragListener;
	private List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;

	public void setMapType(int type) {
		Log.d("GoogleMap", "setMapType: " + type);
		this.mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	/*
	 * Nothing is drawn, so no marker is ever dragged: the listener is only kept
	 */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		this.onMarkerDragListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		Log.d("GoogleMap", "addMarker: " + marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		cameraZoom = update.zoom;
		Log.d("GoogleMap", "camera: " + cameraTarget + ", zoom " + cameraZoom);
	}

	/*
	 * Nothing to animate: the camera moves at once
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}
}
