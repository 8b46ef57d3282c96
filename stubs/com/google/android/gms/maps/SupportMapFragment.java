/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment, written for this project: Google Play
 * services (maps) is an app on the device that these machines lack, and no served version is built
 * on android.support. A support-v4 Fragment whose view is empty (the map draws nothing); it keeps
 * one GoogleMap and hands it at once to the callbacks given to getMapAsync.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (map == null) {
			map = new GoogleMap();
		}
		Log.d("SupportMapFragment", "map ready");
		callback.onMapReady(map);
	}
}
