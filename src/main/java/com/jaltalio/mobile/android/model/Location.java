package com.jaltalio.mobile.android.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.location.LocationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A location of the mFrame customer (a point of interest stored in the location table),
 * or a position given by the tracking, with the known locations nearest to it.
 */
public class Location {
	// distance under which a known location is taken as near a position
	private static final float NEAREST_DISTANCE_METERS = 200;
	// age after which a tracked position is no longer current
	private static final long EXPIRY_MILLIS = 10 * 60 * 1000;

	private int id;
	private int locationId;
	private int locationCategoryId;
	private String shortName;
	private String name;
	private String locationIdString;
	private String streetName;
	private String streetNr;
	private String postCode;
	private String city;
	private String country;
	private float wgs84Latitude;
	private float wgs84Longitude;
	private int businessTierId;
	private String erpId;
	private int statusId;
	private BusinessTier businessTier;

	private float accuracy;
	private long fixTime;
	private ArrayList<Location> nearestLocations;

	public Location(int id, int locationId, int locationCategoryId, String shortName, String name,
			String locationIdString, String streetName, String streetNr, String postCode, String city,
			String country, String wgs84Latitude, String wgs84Longitude, int businessTierId, String erpId,
			int statusId) {
		this.id = id;
		this.locationId = locationId;
		this.locationCategoryId = locationCategoryId;
		this.shortName = shortName;
		this.name = name;
		this.locationIdString = locationIdString;
		this.streetName = streetName;
		this.streetNr = streetNr;
		this.postCode = postCode;
		this.city = city;
		this.country = country;
		this.wgs84Latitude = parseCoordinate(wgs84Latitude);
		this.wgs84Longitude = parseCoordinate(wgs84Longitude);
		this.businessTierId = businessTierId;
		this.erpId = erpId;
		this.statusId = statusId;
	}

	/** A position given by the tracking. */
	public Location(float wgs84Latitude, float wgs84Longitude, float accuracy, long fixTime) {
		this.wgs84Latitude = wgs84Latitude;
		this.wgs84Longitude = wgs84Longitude;
		this.accuracy = accuracy;
		this.fixTime = fixTime;
	}

	public Location(Location location) {
		this(location.id, location.locationId, location.locationCategoryId, location.shortName, location.name,
				location.locationIdString, location.streetName, location.streetNr, location.postCode, location.city,
				location.country, null, null, location.businessTierId, location.erpId, location.statusId);
		this.wgs84Latitude = location.wgs84Latitude;
		this.wgs84Longitude = location.wgs84Longitude;
		this.accuracy = location.accuracy;
		this.fixTime = location.fixTime;
		this.businessTier = location.businessTier;
		this.nearestLocations = location.nearestLocations;
	}

	private static float parseCoordinate(String value) {
		try {
			return value == null || value.equals("") ? 0 : Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Finds the known locations within NEAREST_DISTANCE_METERS of this position, the nearest first.
	 */
	public void findNearest(Context ctx) {
		ArrayList<Location> nearest = new ArrayList<Location>();
		final float[] distance = new float[1];
		final java.util.HashMap<Location, Float> distances = new java.util.HashMap<Location, Float>();
		for (Location loc : DatabaseHelper.getInstance(ctx).getLocations("")) {
			if (loc.getId() == id || (loc.wgs84Latitude == 0 && loc.wgs84Longitude == 0))
				continue;
			android.location.Location.distanceBetween(wgs84Latitude, wgs84Longitude, loc.wgs84Latitude, loc.wgs84Longitude, distance);
			if (distance[0] <= NEAREST_DISTANCE_METERS) {
				distances.put(loc, distance[0]);
				nearest.add(loc);
			}
		}
		Collections.sort(nearest, new Comparator<Location>() {
			@Override
			public int compare(Location l1, Location l2) {
				return Float.compare(distances.get(l1), distances.get(l2));
			}
		});
		Log.d("Location", "Nearest locations : " + nearest.size());
		nearestLocations = nearest;
	}

	/**
	 * Fills the address from the position, then tells the listener, or the screens when there is none.
	 */
	public void reverseGeocode(Context ctx, LocationService listener) {
		try {
			List<Address> addresses = new Geocoder(ctx).getFromLocation(wgs84Latitude, wgs84Longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				streetName = address.getThoroughfare();
				streetNr = address.getSubThoroughfare();
				postCode = address.getPostalCode();
				city = address.getLocality();
				country = address.getCountryCode();
			}
		} catch (Exception e) {
			Log.e("Location", "Reverse geocoding failed: " + e.getMessage());
		}
		if (listener != null)
			listener.onLocationGeocoded(this);
		else
			((MframeApplication) ctx.getApplicationContext()).broadcastLocationGeocoded();
	}

	/** The financial codes assigned to this location. */
	public ArrayList<MfcFinancialCode> getFinancialCodes(Context ctx) {
		return DatabaseHelper.getInstance(ctx).getDistinctMfcFinancialCodes(" where loc._id = " + id);
	}

	public boolean isExpired() {
		return fixTime > 0 && new Date().getTime() - fixTime > EXPIRY_MILLIS;
	}

	public String getFullAddress() {
		String address = "";
		if (streetName != null && !streetName.equals(""))
			address = address + streetName + " ";
		if (streetNr != null && !streetNr.equals(""))
			address = address + streetNr;
		if ((postCode != null && !postCode.equals("")) || (city != null && !city.equals("")))
			address = address.trim() + (address.equals("") ? "" : ", ") + (postCode != null ? postCode + " " : "") + (city != null ? city : "");
		return address.trim();
	}

	@Override
	public String toString() {
		return name;
	}

	public ArrayList<Location> getNearestLocations() {
		return nearestLocations;
	}

	public void setFixTime(long fixTime) {
		this.fixTime = fixTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public int getLocationCategoryId() {
		return locationCategoryId;
	}

	public void setLocationCategoryId(int locationCategoryId) {
		this.locationCategoryId = locationCategoryId;
	}

	public String getShortName() {
		return shortName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocationIdString() {
		return locationIdString;
	}

	public String getStreetName() {
		return streetName;
	}

	public String getStreetNr() {
		return streetNr;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public float getWgs84Latitude() {
		return wgs84Latitude;
	}

	public void setWgs84Latitude(float wgs84Latitude) {
		this.wgs84Latitude = wgs84Latitude;
	}

	public float getWgs84Longitude() {
		return wgs84Longitude;
	}

	public void setWgs84Longitude(float wgs84Longitude) {
		this.wgs84Longitude = wgs84Longitude;
	}

	public int getBusinessTierId() {
		return businessTierId;
	}

	public String getErpId() {
		return erpId;
	}

	public BusinessTier getBusinessTier() {
		return businessTier;
	}

	public void setBusinessTier(BusinessTier businessTier) {
		this.businessTier = businessTier;
	}
}
