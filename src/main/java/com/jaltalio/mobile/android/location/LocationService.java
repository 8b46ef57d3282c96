package com.jaltalio.mobile.android.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MwEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class LocationService {
	
	private static final String TAG = LocationService.class.getName();

    private final int TRACKING_AGGRESSIVE = 0;
    private final int TRACKING_SLOW_SPEED = 1;
 
    private LocationManager lm;
    private boolean activated = false;
    private int interval=0;
    private int satellites;
    private Location lastKnownLocation;
    private int TRACKING_TYPE=TRACKING_AGGRESSIVE;
    private int trackingAccuracyMeters = 20;
    
    private LocationResult locationResult;

    private Location mLastLocation;
    private long mLastKnownLocationTime;
    private double lastTrackingLat;
    private double lastTrackingLng;
    private long lastTrackingTimestamp;
    
    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask;
	
	private boolean moving = false;
	private int speed = 0;
    
    private long timeOfFirstStop=0;
    private long timeOfFirstSlow=0;
    
    private boolean isGPSFix=false;
    private long mLastLocationMillis = 0;
    
    private com.jaltalio.mobile.android.model.Location lastKnownMfLocation;
    
    public LocationService(int trackingFreq){
    	Log.d("MyLocation", "new MyLocation, interval : "+trackingFreq);
    	this.interval=trackingFreq;
    }
 
    
    
    /** Indicates whether GPS is enabled. */
	private boolean isGpsEnabled() {
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Indicates whether the network provider is enabled. */
	private boolean isNetworkEnabled() {
		return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
    
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
      	  
      	  if (location==null) return;
      	  
      	  mLastLocationMillis = SystemClock.elapsedRealtime();
      	  
      	  satellites = location.getExtras().getInt("satellites");
      		
      	  Log.d(TAG,"Got new location from GPS : "+location.getLatitude()+";"+location.getLongitude()+" - Satellites:"+satellites+" - Speed:"+location.getSpeed()+" - Accuracy:"+location.getAccuracy());

          Log.d(TAG,"Current tracking method is : "+ (TRACKING_TYPE==TRACKING_AGGRESSIVE ? "AGGRESSIVE" : TRACKING_TYPE==TRACKING_SLOW_SPEED ? "SLOW SPEED" : "NOT MOVING"));
          
          if( location.getSpeed()>=8f || location.getAccuracy()>30f ||  !isGPSFix){ //fast, inaccurate or no GPS fix
        	  if( TRACKING_TYPE!=TRACKING_AGGRESSIVE ){
        		  Log.d(TAG,"Switch to AGGRESSIVE tracking");
                  lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
                  TRACKING_TYPE=TRACKING_AGGRESSIVE;
        	  }
          }else{
        	  updateLastLocation(location);
        	  
          	  if( TRACKING_TYPE==TRACKING_SLOW_SPEED ){
          		  if( SystemClock.elapsedRealtime()-timeOfFirstSlow>1000*60 ){
                	  Log.d(TAG,"Switch to SLOW_SPEED tracking");
                      lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60*1000, 50, locationListenerGps);
                      timeOfFirstSlow=0;
          		  }
          	  }else{
          		  timeOfFirstSlow=SystemClock.elapsedRealtime();
          	  }
        	  
        	  TRACKING_TYPE=TRACKING_SLOW_SPEED;
          }
          
          if( location.getAccuracy()<=trackingAccuracyMeters ){
              mLastLocation=location;
              mLastKnownLocationTime = SyncService.getCurrentSysDate();
          }
      	  
      	  updateMovingStatus(location);
      	  
        }

        public void onProviderDisabled(String provider) {
      	  Log.d(TAG,"GPS has been disabled!");
      	  handleGPSDeactivation();
      	  
        }

        public void onProviderEnabled(String provider) {
      	  Log.d(TAG,"GPS has been enabled!");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
      	  if ( status == GpsStatus.GPS_EVENT_SATELLITE_STATUS ){
      		  int satellites = extras.getInt("satellites");
      		  Log.d(TAG,"Change of satellite status : "+satellites);
      	  }
        }
    };
    
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
      	  
      	  Log.d(TAG,"Got new location from NETWORK : "+location.getLatitude()+";"+location.getLongitude()+";"+location.getAccuracy()+";"+location.getSpeed()+";"+location.getAccuracy());
      	  
      	  if (location.getAccuracy()<=80 && location.getSpeed()<8f ){ //slow and accuracy within 80 metres
      		  moving=false;
      	  }else{
      		  moving=true;
      	  }
      	  
      	  Log.d(TAG,"Is moving?"+moving);
      	  Log.d(TAG,"isGpsEnabled?"+isGpsEnabled());
      	  Log.d(TAG,"isGPSFix?"+isGPSFix);
      	  
      	  if( moving==false || !isGpsEnabled() || !isGPSFix ){
        	  updateLastLocation(location);
      	  }
      	  
          if( location.getAccuracy()<=trackingAccuracyMeters ){
              mLastLocation=location;
              mLastKnownLocationTime = SyncService.getCurrentSysDate();
          }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    
    private class MyGPSListener implements GpsStatus.Listener {
		@Override
		public void onGpsStatusChanged(int event) {
			boolean currentStatusFix=isGPSFix;
			 switch (event) {
			      case GpsStatus.GPS_EVENT_FIRST_FIX:
			    	isGPSFix = true;
			        break;

			      case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			        // a fix counts as valid while GPS locations keep arriving
		    		  if( mLastLocation!=null ){
		    			  isGPSFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000;
		    		  }
			        break;

			      case GpsStatus.GPS_EVENT_STARTED:
			        isGPSFix = false;
			        break;

			      case GpsStatus.GPS_EVENT_STOPPED:
			        isGPSFix = false;
			        break;
			    }
			 
			if( isGPSFix != currentStatusFix ){
				((MframeApplication)SyncService.getCurrent().getApplication()).broadcastLocationUpdate();
			}
		}
    }
        
    
    
    public boolean activate(Context ctx,LocationResult result){
        Log.d(TAG,"Activate : "+result);
        locationResult=result;
        
        
        if (lm==null){
        	 lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        }
       
        String trackingMinAccuracy = DatabaseHelper.getInstance(ctx).getAppFeaturesValue("tracking_minimum_accuracy_meters");
        if( !trackingMinAccuracy.equals("") ){
        	trackingAccuracyMeters = Integer.valueOf(trackingMinAccuracy);
        }
        
        if( interval>-1 && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)){
      	 Log.i(TAG,"gps_enabled && interval>-1, calling GPS requestLocationUpdates");
      	 Log.i(TAG,"ENABLE GPS!");
		 
		 lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		
         final MyGPSListener gpsListener = new MyGPSListener(); // GpsStatus listeners are refused since Android 11: the GNSS status hands on
         lm.registerGnssStatusCallback(new GnssStatus.Callback() {
             public void onStarted() { gpsListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED); }
             public void onStopped() { gpsListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED); }
             public void onFirstFix(int ttffMillis) { gpsListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX); }
             public void onSatelliteStatusChanged(GnssStatus status) { gpsListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS); }
         }, mHandler);
        }
      
        if( interval>-1 && lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)){
      	  lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, locationListenerNetwork);
        }
        
        activated=true;
        return true;
    }
    
    private class GetCellLocationTask extends AsyncTask<Void, Void, Boolean>{
    	
    	private int cid;
    	private int lac;
    	
    	public GetCellLocationTask(int cid, int lac){
    		this.cid=cid;
    		this.lac=lac;
    	}
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d("LocationService","Get cell position...");
			Location cellLoc = RqsLocation(cid,lac);
			if( cellLoc!=null ){
				Log.d("LocationService","Cell lat : "+cellLoc.getLatitude());
				Log.d("LocationService","Cell lng : "+cellLoc.getLongitude());
				updateLastLocation(cellLoc);
			}
			return true;
		}
    	
    }
    
    public void updateInterval(int trackingFreq){
    	this.interval = trackingFreq;
    	
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	
		if( interval > 0 ){
			mHandler.postDelayed(mUpdateTimeTask, 60000);
		}
    }
    
    
    private Location RqsLocation(int cid, int lac){
  	  Location location=null;
  	    String urlmmap="http://www.google.com/glm/mmap";
  			
  		try {
  	    URL url = new URL(urlmmap);
  	    URLConnection conn = url.openConnection();
  	    HttpURLConnection httpConn = (HttpURLConnection) conn;
  	    httpConn.setRequestMethod("POST");
  	    httpConn.setDoOutput(true);
  	    httpConn.setDoInput(true);
  	    httpConn.connect();
  	    
  		OutputStream outputStream = httpConn.getOutputStream();
  		WriteData(outputStream, cid, lac);
   
  	      InputStream inputStream = httpConn.getInputStream();
  	      DataInputStream dataInputStream = new DataInputStream(inputStream); 
  	      
  	      dataInputStream.readShort();
  	      dataInputStream.readByte(); 
  	      int code = dataInputStream.readInt();
  	      if(code == 0){
  	          int myLatitude = dataInputStream.readInt();
  	          int myLongitude = dataInputStream.readInt();
  	          Log.d("LocationService", "myLatitude = " + myLatitude);
  	          Log.d("LocationService", "myLongitude = " + myLongitude);
  	          
  	          location = new Location("CELL");
  	          location.setLatitude(myLatitude/1e6F);
  	          location.setLongitude(myLongitude/1e6F);
  	          location.setAccuracy(1000f);
  	      }
  		} catch (IOException e) {
  		}
        return location;
  	}
      
    private  void WriteData(OutputStream out, int cid, int lac)throws IOException  
    {
         DataOutputStream dataOutputStream = new DataOutputStream(out);
         dataOutputStream.writeShort(21);
         dataOutputStream.writeLong(0);
         dataOutputStream.writeUTF("en");
         dataOutputStream.writeUTF("Android");
         dataOutputStream.writeUTF("1.0");
         dataOutputStream.writeUTF("Web");
         dataOutputStream.writeByte(27);
         dataOutputStream.writeInt(0);
         dataOutputStream.writeInt(0);        
         int addr = 3;
         dataOutputStream.writeInt(addr);                 
         dataOutputStream.writeUTF("");                                   
         dataOutputStream.writeInt(cid);
         dataOutputStream.writeInt(lac);                                                 
         dataOutputStream.writeInt(0);                                                         
         dataOutputStream.writeInt(0);
         dataOutputStream.writeInt(0);        
         dataOutputStream.writeInt(0);
         dataOutputStream.flush();
  
     }
       
    

    public void deactivate(){
  	  Log.i(TAG,"Tracking stopped, calling GPS removeUpdates");
  	  Log.i(TAG,"DISABLE GPS!");

  	  lm.removeUpdates(locationListenerGps);
  	  lm.removeUpdates(locationListenerNetwork);
  	  
  	  mHandler.removeCallbacks(mUpdateTimeTask);
  	  
  	  activated=false;
    }
    
	public int getSatellites() {
		return satellites;
	}	
  
	public void track(MwEvent tracking){
		mHandler.removeCallbacks(mUpdateTimeTask);
		
		lastTrackingTimestamp = new Date().getTime();
		
  		if( interval>0 ){
	      mUpdateTimeTask = new CheckTracking(tracking);
			mHandler.postDelayed(mUpdateTimeTask, 1*60000);
  		}
	}
	
	class CheckTracking implements Runnable{

		private MwEvent event;
		
		public CheckTracking(MwEvent event){
			this.event=event;
		}
		
		@Override
		public void run() {
			
			if( lastKnownMfLocation!=null && lastKnownMfLocation.isExpired() ){
				onLocationGeocoded(null);
			}
			
			long now=new Date().getTime();
			Log.d(TAG,"CheckTracking: now-lastTrackingTimestamp="+(now-lastTrackingTimestamp)+", interval:"+interval);
			
  			if( now-lastTrackingTimestamp>interval ){
  				Log.d(TAG,"Get last known position... mLastLocation:"+String.valueOf(mLastLocation));
  				Log.d(TAG,"Get last known position... lastTrackingLat:"+lastTrackingLat+",lastTrackingLng:"+lastTrackingLng);
        	  
  				if( mLastLocation!=null ) {
  					Log.d(TAG,"Send tracking event");
  					event.setCreationDate(mLastKnownLocationTime);
  					event.setGpsDate(mLastKnownLocationTime);
  					locationResult.gotLocation(mLastLocation,event);
  					lastTrackingTimestamp = mLastKnownLocationTime;
  					lastTrackingLat = mLastLocation.getLatitude();
  					lastTrackingLng = mLastLocation.getLongitude();
  					mLastLocation=null;
  				}
  				
  			}
  			
  			event.setMwEventTypeId(1);//DEVICE TRACKING
  			event.setMwEventId(0);
  			
  			mHandler.postDelayed(this, 1*30000);
			
		}
		
	}
	
	public boolean isActivated(){
		return this.activated;
	}

	public boolean isGPSFix(){
		return this.isGPSFix;
	}
	
	public boolean isMoving(){
		return this.moving;
	}
	
	public int getSpeed(){
		return this.speed;
	}
	
	
	private void updateLastLocation(Location location){
		
  		  if( location.getAccuracy()<=trackingAccuracyMeters ){
  			 if( new LocationUtility().isBetterLocation(location, lastKnownLocation) ){
      			  if( lastKnownLocation==null || location.distanceTo(lastKnownLocation)>50 ){
	      			  Log.d(TAG,"Update location : "+location.getLatitude()+";"+location.getLongitude()+";"+location.getAccuracy());
            		  
	      			  com.jaltalio.mobile.android.model.Location mf_location = new com.jaltalio.mobile.android.model.Location(
		      					  (float)location.getLatitude(), 
		      					  (float)location.getLongitude(), 
		      					  (float)location.getAccuracy(), 
		      					  location.getTime());
	      			  
	      			  mf_location.findNearest(SyncService.getCurrent());
	      			  mf_location.reverseGeocode(SyncService.getCurrent(),this);
      			  
	                  ((MframeApplication)(SyncService.getCurrent().getApplication())).updateLastLocation(mf_location);
      				lastKnownLocation = location;
      				return;
      			  }
      		  }
            	  if( ((MframeApplication)(SyncService.getCurrent().getApplication())).getCurrentLocation()!=null )
            		  ((MframeApplication)(SyncService.getCurrent().getApplication())).getCurrentLocation().setFixTime(location.getTime());
      	  }
	}
	
	public void onLocationGeocoded(com.jaltalio.mobile.android.model.Location mf_location){
		((MframeApplication)(SyncService.getCurrent().getApplication())).updateLastLocation(mf_location);
		
		lastKnownMfLocation = mf_location;
	}
	
	public com.jaltalio.mobile.android.model.Location getLastKnownMfLocation(){
		return lastKnownMfLocation;
	}
  
	private void updateMovingStatus(Location location){
		boolean newMovingStatus=false;
		
      	  if (location.getSpeed()>=8f ){
      		newMovingStatus=true;
      		speed=Double.valueOf(3.6*location.getSpeed()).intValue();
      	  }else{
      		speed=0;
      	  }
      	  
      	  if( newMovingStatus ){
      		  ((MframeApplication)SyncService.getCurrent().getApplicationContext()).broadcastSpeedUpdate(String.valueOf(speed));
      	  }
      	  
      	  if( moving!=newMovingStatus ){
      		  ((MframeApplication)SyncService.getCurrent().getApplicationContext()).broadcastLocationUpdate();
      	  }
      	  
      	  moving=newMovingStatus;
      	  
	}
	
	private void handleGPSDeactivation(){
      	  
      	  if( DatabaseHelper.getInstance(SyncService.getCurrent()).getAppFeaturesValue("tracking_send_gps_deactivated_event").equalsIgnoreCase("Y") ){
      		  MwEvent deactivateEvt = new MwEvent(
      				  "", 
      				  25, 
  					  ((MframeApplication)SyncService.getCurrent().getApplication()).getDriver().getMfcMobileWorkerId(), 
      				  0, 
      				  "", 
      				  0, 
      				  0, 0, 
      				  0, 
      				  "");
  	  		
      		  if( mLastLocation!=null ){
      			  locationResult.gotLocation(mLastLocation,deactivateEvt);
      			  lastTrackingTimestamp = new Date().getTime();
      			  lastTrackingLat = mLastLocation.getLatitude();
      			  lastTrackingLng = mLastLocation.getLongitude();
      			  mLastLocation=null;
      		  }else{
      			  locationResult.noLocation(deactivateEvt);
      		  }
      		  
      	  }
	}
	
	private Location getBestLocation(){
		Location gps_loc=null;
	    Location net_loc=null;

	    if( isGpsEnabled() && interval>-1)
	        gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        
	    if( isNetworkEnabled() )    
	        net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    
	    Log.d(TAG,"Last GPS location :"+gps_loc);
	    Log.d(TAG,"Last NETWORK location :"+net_loc);
	    
	    if ( gps_loc!=null && net_loc!=null ){
	    	Log.d(TAG,"GPS :"+gps_loc.getTime()+" - "+gps_loc.getAccuracy());
	    	Log.d(TAG,"NET :"+net_loc.getTime()+" - "+net_loc.getAccuracy());
	    	
	    	if( new LocationUtility().isBetterLocation(gps_loc, net_loc) ){
	    		 Log.d(TAG,"GPS is better");
	            return gps_loc;
	    	}else{
	    		 Log.d(TAG,"NET is better");
	    		 return net_loc;
	    	}
	    }
	    else if(gps_loc!=null){
	    	Log.d(TAG,"GPS ONLY :"+gps_loc.getTime()+" - "+gps_loc.getAccuracy());
	        return gps_loc;
	    }
	    else if(net_loc!=null){
	    	Log.d(TAG,"NET ONLY :"+net_loc.getTime()+" - "+net_loc.getAccuracy());
	        return net_loc;
	    }else{
	    	Log.d(TAG,"No position info available...");
	    	return null;
	    }
	    

	}
	
	
    public static class LocationResult{
        
    	private Context ctx;
        
        public LocationResult(Context ctx){
        	this.ctx=ctx;
        }
        
        public void gotLocation(Location location, MwEvent event){
        	
        	if( location==null || (location.getLatitude()==0 && location.getLongitude()==0) ){
        		noLocation(event);
        		return;
        	}
        	
        	event.setLocationProvider(location.getProvider());
        	
            event.setGpsStatus(String.valueOf(location.getAccuracy()));
            
        	int satellites = 0;
        	if( location.getExtras()!=null && location.getExtras().get("satellites")!=null )
        		satellites = (Integer)location.getExtras().get("satellites");
            
            event.setGpsSatellite(satellites);
            
            Log.d(TAG, "Got location : "+location.getLatitude()+" - "+location.getLongitude()+" ; Satellites : "+satellites+" ; Accuracy : "+event.getGpsStatus()+" ; MW_EVENT_TYPE_ID:"+event.getMwEventTypeId());

        	if( event.getMwEventTypeId()==1 && event.getCreationDate()==0 ){
        		event.setCreationDate(SyncService.getCurrentSysDate());
        	}
        	event.setGpsDate(location.getTime());
        		
        	double speedKnots=location.getSpeed()*3.6;
        	event.setGpsSpeed(String.valueOf((int) Math.round(speedKnots)));
        	
        	event.setGpsAltitude(location.getAltitude());
        	event.setGpsHeading(String.valueOf(location.getBearing()));
        	event.setWgs84Latitude(location.getLatitude());
        	event.setWgs84Longitude(location.getLongitude());

            if( event.getMwEventTypeId()==1 ){
            	MframeApplication app = (MframeApplication) ctx.getApplicationContext();
	      		
	      		app.getTeamMembers();
	            
	            event.setMfcMobileWorkerId(app.getDriver().getMfcMobileWorkerId());
            	DatabaseHelper.getInstance(ctx).insertMwEvent(event);
	     			     
            }else{
            	if( event.getMwEventId()==0 ){
	       			DatabaseHelper.getInstance(ctx).insertMwEvent(event);
            	}else{
            		DatabaseHelper.getInstance(ctx).updateMwEvent(event);
            	}
            }
            
            //sync the stored event
	        SyncService.getCurrent().syncMFrame(ctx);
        }
        public void noLocation(MwEvent event){
        	Log.d(TAG, "Got no location : "+event.getMwEventTypeId());
        	
        	if( event.getMwEventTypeId()==1 )
        		return;
        	
        	event.setGpsStatus("");
            event.setGpsSatellite(0);
            if( event.getCreationDate()==0 ) event.setCreationDate(SyncService.getCurrentSysDate());
            event.setGpsDate(SyncService.getCurrentSysDate());
            event.setGpsSpeed("0");
            event.setGpsAltitude(0d);
            event.setGpsHeading("0");
            event.setWgs84Latitude(0d);
            event.setWgs84Longitude(0d);
            
            if( event.getMwEventId()==0 ){
            	DatabaseHelper.getInstance(ctx).insertMwEvent(event);
        	}else{
	       		DatabaseHelper.getInstance(ctx).updateMwEvent(event);
	       	}        	

        }  
        
    }

  
}
