package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.LocationCategory;
import com.jaltalio.mobile.android.model.MfcCustomer;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.model.WoMobileWorker;
import com.jaltalio.mobile.android.model.WorkOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public long updateWoMobileWorker(WoMobileWorker woMobileWorker) {
        ContentValues cv = new ContentValues();
        
        cv.put("MFC_MOBILE_WORKER_ID", woMobileWorker.getMfcMobileWorkerId());
        cv.put("DESCRIPTION", woMobileWorker.getDescription());
        if (woMobileWorker.getPlanStartTime() != null) {
        	cv.put("PLAN_START_TIME", formatter.format(woMobileWorker.getPlanStartTime()));
        }
        if (woMobileWorker.getPlanEndTime() != null) {
        	cv.put("PLAN_END_TIME", formatter.format(woMobileWorker.getPlanEndTime()));
        }
        cv.put("ERP_ID", woMobileWorker.getErpId());
        cv.put("ORDER_NUM", woMobileWorker.getOrderNum());
        cv.put("STATUS_ID", woMobileWorker.getStatusId());

        Log.d("DatabaseHelper", "WOMID " + woMobileWorker.getWoMobileWorkerId());

        SQLiteDatabase db = this.getWritableDatabase();
        long res = db.update("wo_mobile_worker", cv, "_id=?", new String[] { String.valueOf(woMobileWorker.getId()) });

        return res;
    }
    
    public void deleteWoMobileWorker(String woMobileWorkerId) {
    	int count = deleteObjects("wo_mobile_worker", "WO_MOBILE_WORKER_ID=?", new String[] {woMobileWorkerId});
        Log.d("DatabaseHelper", "Deleted wo_mobile_worker : " + count);
    }
    
    /*
     * Clean up the database. 
     */
    public void cleanData(int timeFrameBefore) {
    	Log.e("DatabaseHelper", "clean data before:" + timeFrameBefore + " days");
    	SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

    	Calendar cal = Calendar.getInstance();
    	
    	cal.add(Calendar.DATE, -timeFrameBefore);
    	
    	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");

    	String filter = " where wo_mobile_worker.WO_MOBILE_WORKER_ID is null " +
    						"and (work_order.PLAN_END_TIME < '" + dateFormatter.format(cal.getTime()) + " 00:00:00' " +
    							"or (work_order.PLAN_END_TIME is null and " +
    								"work_order.PLAN_START_TIME < '" + dateFormatter.format(cal.getTime()) + " 00:00:00'))";
    	
    	ArrayList<WorkOrder> m_workOrders = getWorkOrdersByDateFilter(filter, "");
    	
    	// first delete the wo mobile workers of the work orders to clean
    	for (WorkOrder wo : m_workOrders) {
    		if (wo.getWoMobileWorker() != null) {
    			deleteWoMobileWorker(String.valueOf(wo.getWoMobileWorker().getWoMobileWorkerId()));
    		}
    	}
    	
		Log.e("DatabaseHelper", "found WO to clean:" + m_workOrders.size());
    	for (WorkOrder wo : m_workOrders) {
			Log.e("DatabaseHelper", "WO plan_start_time:" + wo.getPlanStartTime().toString());

    		// delete the wo
    		deleteWorkOrder(String.valueOf(wo.getWorkOrderId()));
    		
            // delete location
            if (getWorkOrders("where LOCATION_ID = " + wo.getLocationId()).size() == 0) {
        		Log.e("DatabaseHelper", "delete location & business tier:" + wo.getLocationId());
                deleteLocation(wo.getLocationId());
            }
            
            // get all forms of a wo
            ArrayList<Form> forms = getForms(wo.getId());
    		Log.e("DatabaseHelper", "forms to delete:" + forms.size());

			for (Form form : forms) {
    			deleteFormAndData(form.getId());
    		}
    		
    		// get all attached docs of a wo
            ArrayList<AttachedDoc> attachedDocs = getWOAttachedDocs(wo.getWorkOrderId());
            
            // loop over attached docs and remove from local fs and database
    		for (AttachedDoc doc : attachedDocs) {
    			deleteAttachedDoc(doc.getAttachDocId(), true);
    		}   			
    	}
    }

    public BusinessTier getBusinessTier(int business_tier_id) {
        BusinessTier businessTier = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT CONTACT_ID as _id, FIRST_NAME, LAST_NAME, COMPANY_NAME, COMPANY_NR, PHONE, FAX, MOBILE, EMAIL " +
                "from business_tier where CONTACT_ID = " + business_tier_id, new String[] {});

        if (cur != null){
            if (cur.moveToFirst()) {
                businessTier = new BusinessTier(cur.getInt(cur.getColumnIndex("_id")), cur.getString(cur.getColumnIndex("FIRST_NAME")),
                        cur.getString(cur.getColumnIndex("LAST_NAME")), cur.getString(cur.getColumnIndex("COMPANY_NAME")),
                        cur.getString(cur.getColumnIndex("COMPANY_NR")), cur.getString(cur.getColumnIndex("PHONE")),
                        cur.getString(cur.getColumnIndex("FAX")), cur.getString(cur.getColumnIndex("MOBILE")), cur.getString(cur.getColumnIndex("EMAIL")));
            }
        }

        cur.close();

        return businessTier;
    }

    public long insertBusinessTier(BusinessTier businessTier) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("CONTACT_ID", businessTier.getBusinessTierId());
        cv.put("FIRST_NAME", businessTier.getFirstName());
        cv.put("LAST_NAME", businessTier.getLastName());
        cv.put("COMPANY_NAME", businessTier.getCompanyName());
        cv.put("COMPANY_NR", businessTier.getCompanyNr());
        cv.put("PHONE", businessTier.getPhone());
        cv.put("FAX", businessTier.getFax());
        cv.put("MOBILE", businessTier.getMobile());
        cv.put("EMAIL", businessTier.getEmail());

        long res;

        if (getBusinessTier(businessTier.getBusinessTierId()) == null) {
            res = db.insert("business_tier", "CONTACT_ID", cv);
        } else {
            res = db.update("business_tier", cv, "CONTACT_ID=?", new String[] { String.valueOf(businessTier.getBusinessTierId()) });
        }

        return res;
    }
    
    public void deleteBusinessTier(int businessTierId) {
        int count = deleteObjects("business_tier", "CONTACT_ID=?", new String[] {String.valueOf(businessTierId)});
        Log.d("DatabaseHelper", "Deleted business tier : " + count);
    }

    public ArrayList<LocationCategory> getLocationCategories() {
        ArrayList<LocationCategory> locationcats = new ArrayList<LocationCategory>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT LOCATION_CATEGORY_ID as _id, SHORT_NAME, NAME, MFC_CUSTOMER_ID, MF_CUSTOMER_ID " +
                "from location_category", new String[] {});

        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Log.d("DatabaseHelper", "Location category " + cur.getInt(cur.getColumnIndex("_id")));

            LocationCategory locCat = new LocationCategory(cur.getInt(cur.getColumnIndex("_id")), cur.getString(cur.getColumnIndex("SHORT_NAME")),
            		cur.getString(cur.getColumnIndex("NAME")), cur.getInt(cur.getColumnIndex("MFC_CUSTOMER_ID")), cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")));
            locationcats.add(locCat);

            cur.moveToNext();
        }

        cur.close();

        return locationcats;
    }

    public LocationCategory getLocationCategory(int location_category_id) {
        LocationCategory locationCat = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT LOCATION_CATEGORY_ID as _id, SHORT_NAME, NAME, MFC_CUSTOMER_ID, MF_CUSTOMER_ID " +
                "from location_category where LOCATION_CATEGORY_ID = " + location_category_id, new String[] {});

        if (cur != null){
            if (cur.moveToFirst()) {
                locationCat = new LocationCategory(cur.getInt(cur.getColumnIndex("_id")), cur.getString(cur.getColumnIndex("SHORT_NAME")),
                		cur.getString(cur.getColumnIndex("NAME")), cur.getInt(cur.getColumnIndex("MFC_CUSTOMER_ID")), cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")));
            }
        }

        cur.close();

        return locationCat;
    }

    public long insertLocationCategory(LocationCategory locationCat) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("LOCATION_CATEGORY_ID", locationCat.getLocationCategoryId());
        cv.put("SHORT_NAME", locationCat.getShortName());
        cv.put("NAME", locationCat.getName());
        cv.put("MFC_CUSTOMER_ID", locationCat.getMfcCustomerId());
        cv.put("MF_CUSTOMER_ID", locationCat.getMfCustomerId());

        long res;

        if (getLocationCategory(locationCat.getLocationCategoryId()) == null) {
            res = db.insert("location_category", "LOCATION_CATEGORY_ID", cv);
        } else {
            res = db.update("location_category", cv, "LOCATION_CATEGORY_ID=?", new String[] { String.valueOf(locationCat.getLocationCategoryId()) });
        }

        return res;
    }

    public ArrayList<Location> getLocations(String whereClause) {
        ArrayList<Location> locations = new ArrayList<Location>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT _id as _id, LOCATION_ID, LOCATION_CATEGORY_ID, ID_STRING, SHORT_NAME, NAME, STREET_NAME, STREET_NR, POSTCODE, CITY, COUNTRY, " +
        		"WGS84_LATITUDE, WGS84_LONGITUDE, BUSINESS_TIER_ID, ERP_ID, STATUS_ID " +
        		"from location " + whereClause, new String[] {});

        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Location location = new Location(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("LOCATION_ID")), 
            		cur.getInt(cur.getColumnIndex("LOCATION_CATEGORY_ID")), cur.getString(cur.getColumnIndex("SHORT_NAME")), cur.getString(cur.getColumnIndex("NAME")),
            		cur.getString(cur.getColumnIndex("ID_STRING")), cur.getString(cur.getColumnIndex("STREET_NAME")), cur.getString(cur.getColumnIndex("STREET_NR")),
            		cur.getString(cur.getColumnIndex("POSTCODE")), cur.getString(cur.getColumnIndex("CITY")), cur.getString(cur.getColumnIndex("COUNTRY")),
            		cur.getString(cur.getColumnIndex("WGS84_LATITUDE")), cur.getString(cur.getColumnIndex("WGS84_LONGITUDE")),
            		cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")), cur.getString(cur.getColumnIndex("ERP_ID")), cur.getInt(cur.getColumnIndex("STATUS_ID")));
            locations.add(location);

            cur.moveToNext();
        }

        cur.close();

        return locations;
    }
    
    public Location getLocationById(int id) {
    	return getLocation(" where _id = " + id);
    }
    
    public Location getLocationByMFrameId(int mframeId) {
        return getLocation(" where LOCATION_ID = " + mframeId);
    }

    public Location getLocation(String whereClause) {
        Location location = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT _id as _id, LOCATION_ID, LOCATION_CATEGORY_ID, ID_STRING, SHORT_NAME, NAME, STREET_NAME, STREET_NR, POSTCODE, CITY, COUNTRY, " +
        		"WGS84_LATITUDE, WGS84_LONGITUDE, BUSINESS_TIER_ID, ERP_ID, STATUS_ID " +
        		"from location " + whereClause, new String[] {});

        if (cur != null){
            if (cur.moveToFirst()) {
                location = new Location(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("LOCATION_ID")), 
                		cur.getInt(cur.getColumnIndex("LOCATION_CATEGORY_ID")), cur.getString(cur.getColumnIndex("SHORT_NAME")), cur.getString(cur.getColumnIndex("NAME")),
                		cur.getString(cur.getColumnIndex("ID_STRING")), cur.getString(cur.getColumnIndex("STREET_NAME")), cur.getString(cur.getColumnIndex("STREET_NR")),
                		cur.getString(cur.getColumnIndex("POSTCODE")), cur.getString(cur.getColumnIndex("CITY")), cur.getString(cur.getColumnIndex("COUNTRY")),
                		cur.getString(cur.getColumnIndex("WGS84_LATITUDE")), cur.getString(cur.getColumnIndex("WGS84_LONGITUDE")), 
                		cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")), cur.getString(cur.getColumnIndex("ERP_ID")), cur.getInt(cur.getColumnIndex("STATUS_ID")));
            }
        }

        cur.close();

        return location;
    }
    
    public long insertOrUpdateLocation(Location location) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("LOCATION_ID", location.getLocationId());
        cv.put("LOCATION_CATEGORY_ID", location.getLocationCategoryId());
        cv.put("SHORT_NAME", location.getShortName());
        cv.put("NAME", location.getName());
        cv.put("ID_STRING", location.getLocationIdString());
        cv.put("STREET_NAME", location.getStreetName());
        cv.put("STREET_NR", location.getStreetNr());
        cv.put("POSTCODE", location.getPostCode());
        cv.put("CITY", location.getCity());
        cv.put("COUNTRY", location.getCountry());
        cv.put("WGS84_LATITUDE", String.valueOf(location.getWgs84Latitude()));
        cv.put("WGS84_LONGITUDE", String.valueOf(location.getWgs84Longitude()));
        cv.put("BUSINESS_TIER_ID", location.getBusinessTierId());
        cv.put("ERP_ID", location.getErpId());
        
        long res;

        if (location.getLocationId() != 0 && getLocationByMFrameId(location.getLocationId()) != null) {        	
			Log.e("DatabaseHelper", "update LOCATION " + cv);
            res = db.update("location", cv, "LOCATION_ID=?", new String[] { String.valueOf(location.getLocationId()) });
        } else {
			Log.e("DatabaseHelper", "create LOCATION " + cv);
        	res = db.insert("location", "_id", cv);
        	location.setId(Long.valueOf(res).intValue());
        }
        
        return res;
    }
    
    
    public long updateLocation(Location location) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("LOCATION_ID", location.getLocationId());
        cv.put("LOCATION_CATEGORY_ID", location.getLocationCategoryId());
        cv.put("SHORT_NAME", location.getShortName());
        cv.put("NAME", location.getName());
        cv.put("ID_STRING", location.getLocationIdString());
        cv.put("STREET_NAME", location.getStreetName());
        cv.put("STREET_NR", location.getStreetNr());
        cv.put("POSTCODE", location.getPostCode());
        cv.put("CITY", location.getCity());
        cv.put("COUNTRY", location.getCountry());
        cv.put("WGS84_LATITUDE", String.valueOf(location.getWgs84Latitude()));
        cv.put("WGS84_LONGITUDE", String.valueOf(location.getWgs84Longitude()));
        cv.put("BUSINESS_TIER_ID", location.getBusinessTierId());
        cv.put("ERP_ID", location.getErpId());
        
		Log.e("DatabaseHelper", "update LOCATION " + cv);
        long res = db.update("location", cv, "_id=?", new String[] { String.valueOf(location.getId()) });
        
        return res;
    }
    
    public void deleteLocation(int locationId) {
    	try {
    		Location loc = getLocationByMFrameId(locationId);
    		if (loc != null) {
		        Log.d("DatabaseHelper", "location : " + loc);
		        Log.d("DatabaseHelper", "business tier : " + loc.getBusinessTierId());
		
		        int count = deleteObjects("location", "LOCATION_ID=?", new String[] {String.valueOf(locationId)});
		        Log.d("DatabaseHelper", "Deleted location : " + count);
		
		        // delete business tier
				if (getLocations("where BUSINESS_TIER_ID = " + loc.getBusinessTierId()).size() == 0) {
					Log.e("DatabaseHelper", "delete business tier:" + loc.getBusinessTierId());
		        	deleteBusinessTier(loc.getBusinessTierId());
		        }
    		}
    	} catch (Exception e) {
    		Log.d("DatabaseHelper", "Delete location error", e);
    	}
    }

    public ArrayList<MfcVehicle> getMfcVehicles(String whereClause) {
        ArrayList<MfcVehicle> vehicles = new ArrayList<MfcVehicle>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT _id as _id, MFC_VEHICLE_ID, MFC_VEHICLE_CATEGORY_ID, COMPANY_NR, NUMBERPLATE, DESCRIPTION, ERP_ID, LAST_MW_EVENT_ID " +
        		"from mfc_vehicle " + whereClause, new String[] {});

        cur.moveToFirst();
        while (!cur.isAfterLast()) {
        	MfcVehicle vehicle = new MfcVehicle(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("MFC_VEHICLE_ID")), 
            		cur.getString(cur.getColumnIndex("COMPANY_NR")), cur.getString(cur.getColumnIndex("NUMBERPLATE")),
            		cur.getString(cur.getColumnIndex("DESCRIPTION")), cur.getInt(cur.getColumnIndex("MFC_VEHICLE_CATEGORY_ID")),
            		cur.getString(cur.getColumnIndex("ERP_ID")), cur.getInt(cur.getColumnIndex("LAST_MW_EVENT_ID")));
            vehicles.add(vehicle);

            cur.moveToNext();
        }

        cur.close();

        return vehicles;
    }
    
    public MfcVehicle getMfcVehicleById(int id) {
    	ArrayList<MfcVehicle> vehicles = getMfcVehicles(" where _id = " + id);
    	if (vehicles.size() > 0) {
    		return vehicles.get(0);
    	} else {
    		return null;
    	}
    }
    
    public MfcVehicle getMfcVehicleByMFrameId(int mframeId) {
        ArrayList<MfcVehicle> vehicles = getMfcVehicles(" where MFC_VEHICLE_ID = " + mframeId);
    	if (vehicles.size() > 0) {
    		return vehicles.get(0);
    	} else {
    		return null;
    	}
    }
    
    public long insertOrUpdateMfcVehicle(MfcVehicle vehicle) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("MFC_VEHICLE_ID", vehicle.getMfcVehicleId());
        cv.put("MFC_VEHICLE_CATEGORY_ID", vehicle.getMfcVehicleCategoryId());
        cv.put("COMPANY_NR", vehicle.getCompanyNr());
        cv.put("NUMBERPLATE", vehicle.getNumberplate());
        cv.put("DESCRIPTION", vehicle.getDescription());
        cv.put("ERP_ID", vehicle.getErpId());
        cv.put("LAST_MW_EVENT_ID", vehicle.getLastMwEventId());
        
        long res;

        if (vehicle.getId() != 0 && getMfcVehicleByMFrameId(vehicle.getMfcVehicleId()) != null) {   
			Log.e("DatabaseHelper", "update VEHICLE " + cv);
            res = db.update("mfc_vehicle", cv, "MFC_VEHICLE_ID=?", new String[] { String.valueOf(vehicle.getMfcVehicleId()) });
        } else {
			Log.e("DatabaseHelper", "create VEHICLE " + cv);
        	res = db.insert("mfc_vehicle", "_id", cv);
        	vehicle.setId(Long.valueOf(res).intValue());
        }
        
        return res;
    }
    
    public MfcCustomer getMfcCustomer(int mfcCustomerId) {
        MfcCustomer customer = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT MFC_CUSTOMER_ID as _id, BUSINESS_TIER_ID " +
                "from mfc_customer where MFC_CUSTOMER_ID = " + mfcCustomerId, new String[] {});

        if (cur != null){
            if (cur.moveToFirst()) {
            	customer = new MfcCustomer(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")));
            }
        }

        cur.close();

        return customer;
    }
}
