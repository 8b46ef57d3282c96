/*
 * Holds the app-wide state of a mobile worker session (driver, passenger list, statuses, the day
 * being viewed, current work order and form, locations, default financial code and services) and
 * stores much of it as named parameters through DatabaseHelper. onCreate installs a crash handler,
 * fixes the server URL and starts a background HandlerThread. initMframeData must be called
 * afterwards to check the location table, restore defaults and passengers from stored parameters
 * and start SyncService. Statuses load lazily, and each load also rebuilds the driver from stored
 * parameters. Many setters write through to the database and announce the change by broadcasting a
 * MESSAGE_PROCESSED intent whose "type" extra names what changed.
 */
package com.jaltalio.mobile.android.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.HandlerThread;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.jaltalio.mobile.android.MframeWidget;
import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.locale.LocaleHelper;
import com.jaltalio.mobile.android.model.CheckinAtWork;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.util.MframeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class MframeApplication extends MultiDexApplication {
    /**
     * STATUS_* and ACTION_* values overlap: 11, 12 and 13 appear in both groups. A bare number
     * only has meaning when you know which group it is compared against.
     */
    public static final int STATUS_WORK = 13;
    public static final int STATUS_ACTIVE = 12;
    public static final int STATUS_INACTIVE = 11;
    public static final int STATUS_UNIDENTIFIED = 98;
    public static final int STATUS_NOTFOUND = 99;
    public static final int ACTION_TRACKING = 1;
    public static final int ACTION_START_DAY = 2;
    public static final int ACTION_START_WORK = 3;
    public static final int ACTION_END_WORK = 4;
    public static final int ACTION_END_DAY = 5;
    public static final int ACTION_START_WO = 6;
    public static final int ACTION_END_WO = 7;
    public static final int ACTION_FORM_FILLED = 8;
    public static final int ACTION_START_PAUSE = 9;
    public static final int ACTION_END_PAUSE = 10;

    public static final int ACTION_ALERT = 11;
    public static final int ACTION_HOLD_WO = 12;
    public static final int ACTION_REFUSE = 13;
    public static final int ACTION_GPS_DEACTIVATED = 25;


    private static final String LOG_TAG = MframeApplication.class.getSimpleName();
    /**
     * Shared static formatter with day/month/two-digit-year then hour:minute, used only to prefix
     * a work order's planned start in new-work-order notifications.
     */
    private static SimpleDateFormat formatter =  new SimpleDateFormat("dd/MM/yy HH:mm");
    /**
     * Changed only through setSyncInProgress, which also broadcasts network_status_change so
     * screens can redraw their sync indicator.
     */
    private boolean syncInProgress = false;
	/**
	 * Stays null until the first getStatusList call, which fills it through updateStatusList.
	 * Methods that read this field directly need that load to have happened.
	 */
	private ArrayList<Status> statuses;
    /**
     * The day the user is viewing. It starts as the moment onCreate ran and is moved in whole days
     * by changeDate, so its time-of-day part is kept.
     */
    private Date dateDay;
    private int lastScannedLocationId = 0;
    private int lastScannedMfcFinancialCodeId = 0;
    /**
     * Name produced by the most recent getNextPictureFile call; null until that is first called.
     */
    private String pictureFile;
    private Form currentForm;
    private WorkOrder currentWorkOrder;
    private String mframeUrl;
    /**
     * setDayStarted writes this to the "isDayStarted" parameter, but nothing in this class reads
     * the parameter back, so the flag starts false in every new process.
     */
    private boolean isDayStarted = false;
    /**
     * Null until setDriver runs, either through getDriver or as the last step of updateStatusList.
     */
    private TeamMember driver;
    /**
     * Kept sorted by TeamMemberComparator after every load or add done here. The list returned by
     * getTeamMembers is this same object.
     */
    private ArrayList<TeamMember> teamMembers = new ArrayList<TeamMember>();
    private Location currentLocation;
    private Location selectedLocation;
    /**
     * Zero means no default assignment. setDefaultFcAssignmentId stores "0" for that case, and
     * initMframeData treats "0" and empty alike.
     */
    private int defaultFcAssignmentId = 0;
    private MfcFinancialCode defaultMfcFinancialCode;
    private ArrayList<MfcService> defaultMfcServiceList = new ArrayList<MfcService>();

    private HandlerThread handlerThread;

    /**
     * Captured in onCreate before the custom handler replaces it, so the crash handler can pass
     * the exception on to the platform afterwards.
     */
    private Thread.UncaughtExceptionHandler androidDefaultUEH;

    /**
     * Logs the crash and queues a "send_logs_aftercrash" support request through SyncService. Only
     * then does it hand over to the captured default handler, which normally ends the process, so
     * the request must be issued first.
     */
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e("MFrameApplication", "Uncaught exception is: ", ex);
            HashMap supportRequest = new HashMap();
            supportRequest.put("support_type", "send_logs_aftercrash");
            SyncService.executeMFrameSupportService(MframeApplication.this, supportRequest);
            androidDefaultUEH.uncaughtException(thread, ex);
        }
    };
    
    /**
     * Public and assigned elsewhere; nothing in this class reads it.
     */
    public Class currentActivity;

    /**
     * Assigned in onCreate after super.onCreate. Any call to getInstance before that returns null.
     */
    private static MframeApplication instance;

    /** The running application (for the classes that have no context, as MframeRestClient). */
    public static MframeApplication getInstance() {
        return instance;
    }

    /**
     * Wraps the base context with LocaleHelper before onCreate, so resources resolved later use
     * the locale it sets up. These include notification titles and status names.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "fr"));
    }
    
    @Override
    public void onCreate() {
        Log.e("MframeApplication", "MframeApplication starts...");

        // setup handler for uncaught exception 
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);

        try {
            // Loading the class here runs AsyncTask's static initialisation on the main thread
            // during startup, before any background thread can touch it first.
            Class.forName("android.os.AsyncTask");
        } catch(ClassNotFoundException e1) {
            Log.e("MframeApplication", String.valueOf(e1.getMessage()));
        }
        super.onCreate();
        instance = this;
        dateDay = new Date();
        
        // Falls back to a built-in base URL when the "url" property is missing or empty.
        setMframeUrl();

        // Started once per process and never quit here; other components borrow its looper through
        // getHandlerThread.
        handlerThread = new HandlerThread("handlerThread");
        handlerThread.start();
    }

    /**
     * Order matters here. Passenger statuses are resolved through getStatus, which triggers the
     * lazy status load, which also rebuilds the driver. So after this call, statuses, driver,
     * defaults and passengers are all populated, and SyncService is started last.
     */
    public void initMframeData() {
	    //upgrade database for new location scheme
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        // Calls the helper's upgrade routine directly with both versions set to 0, so it runs on
        // every call whatever schema version is stored.
        dh.onUpgrade(dh.getWritableDatabase(), 0, 0);

        try {
            // The WHERE clause only keeps the result small; what matters is getColumnCount, which
            // reflects the table's columns even when no row matches.
            Cursor cur = dh.getWritableDatabase().rawQuery("select * from location where location_id=0;", new String[]{});
            Log.d("DatabaseHelper", "LOCATION table column count : " + cur.getColumnCount());
            Log.d("DatabaseHelper", "LOCATION cursor size : " + cur.getCount());
            int count = cur.getColumnCount();
            cur.close();
            // The recreated schema has 16 columns, so only a table with fewer than 14 is dropped
            // and rebuilt. Dropping discards every stored location. Any exception in this block is
            // swallowed and startup carries on.
            if (count < 14)
            {
                dh.getWritableDatabase().execSQL("DROP TABLE location;");
                dh.getWritableDatabase().execSQL("CREATE TABLE location " +
                        "(_id INTEGER PRIMARY KEY, " +
                        "LOCATION_ID INTEGER, " +
                        "LOCATION_CATEGORY_ID INTEGER, " +
                        "ID_STRING TEXT, " +
                        "SHORT_NAME TEXT, " +
                        "NAME TEXT, " +
                        "STREET_NAME TEXT, " +
                        "STREET_NR TEXT, " +
                        "POSTCODE TEXT, " +
                        "CITY TEXT, " +
                        "COUNTRY TEXT, " +
                        "WGS84_LATITUDE TEXT, " +
                        "WGS84_LONGITUDE TEXT, " +
                        "ERP_ID TEXT, " +
                        "BUSINESS_TIER_ID INTEGER, " +
                        "STATUS_ID INTEGER);");
            }
        }
        catch (Exception ex)
        {

        }

        String defaultFcAssignmentIdStr = dh.getParamValue("defaultFcAssignmentId");
        // A stored assignment id other than "" or "0" wins: for example "7" sets the id to 7 and
        // takes the financial code referenced by assignment 7. Otherwise the directly stored
        // financial code id is used.
        if (defaultFcAssignmentIdStr != null && ! defaultFcAssignmentIdStr.equals("") && !defaultFcAssignmentIdStr.equals("0")) {
            this.defaultFcAssignmentId = Integer.valueOf(defaultFcAssignmentIdStr);
            FcAssignment fca = dh.getFcAssignmentByMframeId(defaultFcAssignmentId);
            defaultMfcFinancialCode = dh.getMfcFinancialCode(fca.getMfcFinancialCodeId());
        } else {
            String mfcFinancialCodeId = dh.getParamValue("defaultMfcFinancialCodeId");
            Log.e("MframeApplication", "defaultMfcFinancialCodeId : " + mfcFinancialCodeId);
            // A stored "0" (written by setDefaultWorkCode(null)) passes this check, so
            // getMfcFinancialCode is asked for id 0.
            if (mfcFinancialCodeId != null && !mfcFinancialCodeId.equals("")) {
                defaultMfcFinancialCode = dh.getMfcFinancialCode(Integer.valueOf(mfcFinancialCodeId));
            }
        }

        // The stored value is a comma-separated id list such as "3, 8", as written by
        // setDefaultMfcServiceList, and is spliced into the IN clause. Empty or null leaves the
        // list empty.
        String mfcServiceList = dh.getParamValue("defaultMfcServiceIdList");
        Log.e("MframeApplication", "defaultMfcServiceIdList : " + mfcServiceList );
        defaultMfcServiceList = new ArrayList<MfcService>();
        if (mfcServiceList != null && !mfcServiceList.equals("")) {
            defaultMfcServiceList = DatabaseHelper.getInstance(this).getMfcServices("where MFC_SERVICE_ID in(" + mfcServiceList + ")");
        }
        // Must follow the service load, because it walks defaultMfcServiceList to attach parent
        // services.
        fillParentServices(dh);
        teamMembers = dh.getPassengers();
        Collections.sort(teamMembers, new TeamMemberComparator());
        for (TeamMember member : teamMembers) {
            Log.e("MframeApplication", "MEMBER "+member.getLastName()+", status:"+member.getStatusId());
            // getStatus returns null for an id with no matching status, so such a member ends up
            // with a null status.
            member.setStatus(getStatus(member.getStatusId()));
        }


        Log.e("MframeApplication", "!!!RESET SYSUPTIME!!!");
        dh.getParamValue("sysUpTime");
        // Clears the "sysUpTime" parameter to an empty string on every initialisation.
        dh.updateParamValue("sysUpTime", "");

        // SyncService.started is a static flag on the service; the service is started only when
        // that flag is false.
        boolean syncServStarted = SyncService.started;
        if (!syncServStarted) {
            Intent newinIntent = new Intent(this, SyncService.class);
            startService(newinIntent);
        }
        
    }

    /**
     * Only services with a parent id above 0 get a parent object. Others are left without one.
     */
    private void fillParentServices(DatabaseHelper dh) {
        for(MfcService current : defaultMfcServiceList) {
            if (current.getParentMfcServiceId() > 0) {
                current.setParent(dh.getMfcService(current.getParentMfcServiceId()));
            }
        }
    }

    /**
     * Builds a fresh TeamMember from stored parameters on every call, so anything held only on the
     * previous driver object, such as added declarations, is lost.
     */
    public void setDriver() {
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
        Log.d("TeamMgrActivity", "set driver LAST_NAME to:" + dh.getParamValue("driverLastName"));
        Log.d("TeamMgrActivity", "set driver FIRST_NAME to:" + dh.getParamValue("driverFirstName"));

        driver = new TeamMember("", "");

        String driverId = dh.getParamValue("driverId");
        // The mobile worker id is set only when "driverId" holds a value; otherwise the new driver
        // keeps the constructor's default.
        if(driverId !=null && !driverId.equals("")){
            driver.setMfcMobileWorkerId(Integer.valueOf(dh.getParamValue("driverId")));
        }

        driver.setLastName(dh.getParamValue("driverLastName"));
        driver.setFirstName(dh.getParamValue("driverFirstName"));
        driver.setWorkCode(dh.getParamValue("driverWorkCode"));
        driver.setCompanyNr(dh.getParamValue("driverNr"));

        String currentStatusId = dh.getParamValue("currentStatus");
        Log.d("MframeApplication", "currentStatusId : " + currentStatusId);
        // When no status is stored, "11" (the value of STATUS_INACTIVE) is written, but the
        // driver's status stays unset until the next setDriver call reads it back.
        if(!currentStatusId.equals("")){
            driver.setStatus(getStatus(Integer.valueOf(currentStatusId)));
        }else{
            dh.updateParamValue("currentStatus", "11");
        }

        Log.d("MframeApplication", "currentStatus : " + driver.getStatus());

        updateWidget();
	}
    
    public void setMframeUrl(){
    	mframeUrl = MframeUtils.getPropertyValue(this, "url");
    	if(mframeUrl == null || mframeUrl.equals(""))
    		mframeUrl = "http://app.example/";
    }
    
    

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(LOG_TAG, "terminated");
    }

    /**
     * With create true, the database row id returned by insertOrUpdatePassenger becomes the
     * passenger's id. With create false, the id is overwritten with 0, for example when a
     * passenger already carrying id 5 is added. The list is re-sorted afterwards.
     */
    public void addPassenger(TeamMember passenger, boolean create) {
        int id = 0;
        if (create)
        {
            id = Long.valueOf(DatabaseHelper.getInstance(this).insertOrUpdatePassenger(passenger)).intValue();
        }

        Log.e("MframeApplication", "added passenger:"+id);
        // getPassengers queries the database again here only to log the stored count.
        Log.e("MframeApplication", "passenger list size : "+DatabaseHelper.getInstance(this).getPassengers().size());
        passenger.setId(id);
        teamMembers.add(passenger);
        Collections.sort(teamMembers, new TeamMemberComparator());
    }
    /**
     * Linear search by local id, returning the first match or null. Passengers added with create
     * false all share id 0, so the first of them in sorted order is returned.
     */
    public TeamMember getPassenger(int id) {
        for (TeamMember member : teamMembers) {
            if (member.getId() == id) {
                return member;
            }
        }

        return null;
    }
    /**
     * Deletes the row by id and removes the in-memory entry by object equality. When the last
     * passenger leaves, the default financial code, assignment and services revert to the
     * driver's, so driver must already be set.
     */
    public void removePassenger(TeamMember passenger) {
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        dh.deletePassenger(passenger.getId());
        Log.e("MframeApplication", "removed passenger:"+passenger.getId());
        Log.e("MframeApplication", "passenger list size : "+dh.getPassengers().size());
        teamMembers.remove(passenger);
        if (teamMembers.size() == 0) {
            MfcFinancialCode finCode = FinancialCodeManager.getMfcFinancialCode(getApplicationContext(), driver.getWorkCode());
            setDefaultWorkCode(finCode);
            setDefaultFcAssignmentId(driver.getFcAssignmentId());
            setDefaultMfcServiceList(driver.getMfcServiceList());
        }
    }
    /**
     * Writes only to the database. The in-memory list is not re-sorted, so a renamed passenger
     * keeps its old position until the next sort.
     */
    public void updatePassenger(TeamMember passenger) {
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        dh.insertOrUpdatePassenger(passenger);

        Log.e("MframeApplication", "updated passenger:"+passenger.getId());
        Log.e("MframeApplication", "passenger list size : "+dh.getPassengers().size());
    }
    
    /**
     * Keeps only declarations created on today's day of month. Month and year are not compared, so
     * a declaration from the 5th of any month survives on the 5th. The driver's declarations and
     * passengers with a null list are left alone.
     */
    public void clearDeclarations() {
        Calendar today=Calendar.getInstance();
        for (TeamMember passenger: teamMembers) {
            if (passenger.getDeclarations() != null) {
                ArrayList<CheckinAtWork> newDecl = new ArrayList<CheckinAtWork>();
                for (CheckinAtWork decl: passenger.getDeclarations()) {
                    Calendar declCal=Calendar.getInstance();
                    declCal.setTime(new java.util.Date(decl.getCreationDate()));
                    if (declCal.get(Calendar.DAY_OF_MONTH)==today.get(Calendar.DAY_OF_MONTH)) {
                        newDecl.add(decl);
                    }

                }
                passenger.setDeclarations(newDecl);
            }
        }
    }

    /**
     * Routes a declaration by mobile worker id. A match on the driver stops the search. Otherwise
     * every passenger with that id receives it, and with no match it is dropped. driver must be
     * set before this is called.
     */
    public void dispatchDeclaration(CheckinAtWork declaration) {
       if (driver.getMfcMobileWorkerId() == declaration.getMfcMobileWorkerId()) {
           driver.addDeclaration(declaration);
       } else {
           for (TeamMember passenger: teamMembers) {
               if (passenger.getMfcMobileWorkerId() == declaration.getMfcMobileWorkerId()) {
                   passenger.addDeclaration(declaration);
               }
           }
       }
    }

    /**
     * All broadcast helpers below send the same action with the default category and differ only
     * in the "type" extra, plus any extra payload. Receivers filter on that extra.
     */
    public void broadcastChangeDate() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "change_date");
        sendBroadcast(broadcastIntent);
    }
    /**
     * Fewer than five ids produce one notification per found work order, keyed by its id so a
     * repeat replaces the earlier one. Five or more collapse into a single count notification
     * keyed 1. For example, three ids give three notifications, while seven give one headed "7".
     * An empty list posts nothing.
     */
    public void notifyNewWorkOrders(ArrayList<Integer> newWo) {
        if (newWo.size() < 5)
        {
            // notify each wo if < 5
            for(Integer woId : newWo) {
                // Ids with no matching work order are skipped silently.
                WorkOrder wo = DatabaseHelper.getInstance(this).getWorkOrderByMFrameId(woId);
                if (wo != null) {
                    // The text is the optional formatted planned start followed by " - ", then the
                    // short description, or the reference number when there is none.
                    String message = "";
                    if(wo.getPlanStartTime()!=null){
                        message += formatter.format(wo.getPlanStartTime())+" - ";
                    }
                    if(wo.getShortDesc()!=null)
                        message += wo.getShortDesc();
                    else
                        message += wo.getRefNumber();

                    // Red light 1000 ms on and 1000 ms off. The vibration pattern is no delay, 400
                    // ms on, 250 ms off, 400 ms on. The default notification sound plays, and
                    // tapping the notification dismisses it.
                    Notification.Builder mBuilder =
                            new Notification.Builder(this)
                                    .setSmallIcon(R.drawable.mframe_notification_icon)
                                    .setContentTitle(getResources().getString(R.string.wo_new_notif))
                                    .setContentText(message)
                                    .setLights(Color.RED, 1000, 1000)
                                    .setVibrate(new long[]{0, 400, 250, 400})
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setAutoCancel(true);
                    NotificationManager mNotifyMgr =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(wo.getId(), mBuilder.getNotification());
                }
            }
        } else {
            // notify nbr if >= 5
            Notification.Builder mBuilder =
                    new Notification.Builder(this)
                            .setSmallIcon(R.drawable.mframe_notification_icon)
                            .setContentTitle(getResources().getString(R.string.wo_new_notif))
                            .setContentText(newWo.size() + " " + getResources().getString(R.string.wo_new_notif_nbr))
                            .setLights(Color.RED, 1000, 1000)
                            .setVibrate(new long[]{0, 400, 250, 400})
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setAutoCancel(true);
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id 1 means a later count notification replaces the earlier one instead of
            // stacking.
            mNotifyMgr.notify(1, mBuilder.getNotification());
        }
    }

    public void broadcastNewWorkOrders() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "new_wo");
        sendBroadcast(broadcastIntent);
    }
    public void broadcastHeaderChange() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "header_change");
        sendBroadcast(broadcastIntent);
    }

    public void broadcastNetworkStatusChange() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "network_status_change");
        sendBroadcast(broadcastIntent);
    }

    public void broadcastLocationGeocoded() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "location_geocoded");
        sendBroadcast(broadcastIntent);
    }
    public void broadcastLocationUpdate() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "location_update");
        sendBroadcast(broadcastIntent);
    }
    public void broadcastOutOfZone() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "out_of_zone");
        sendBroadcast(broadcastIntent);
    }
    
    public void broadcastPassengerUpdate() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "passenger_update");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Carries the speed as the caller's string, unchanged, in the "speed" extra.
     */
    public void broadcastSpeedUpdate(String speed) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "speed_update");
        broadcastIntent.putExtra("speed", speed);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sends both the tag id and whether it was identified, so the receiver can handle unknown tags
     * too.
     */
    public void broadcastTagIdentified(String tagId, boolean identified) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jaltalio.mobile.android.intent.action.MESSAGE_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("type", "tag_identified");
        broadcastIntent.putExtra("tag_identified", identified);
        broadcastIntent.putExtra("tagId", tagId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * An explicit intent aimed at MframeWidget with action "Update"; the widget decides what to
     * redraw.
     */
    public void updateWidget(){
        Log.e("MframeApplication", "UPDATE WIDGET");
        Intent i=new Intent(this, MframeWidget.class);
        i.setAction("Update");
        sendBroadcast(i);
    }

    /**
     * Goes through getStatusList, so it triggers the lazy load, and with it a driver rebuild, when
     * statuses are not loaded yet.
     */
    public Status getStatus(int statusId) {
        for (Status status : getStatusList()) {
            if (status.getStatusId() == statusId) {
                return status;
            }
        }
        return null;
    }
	
	public Status getStatusByMwStatusId(int mwStatusId) {
        for(Status status : getStatusList()){
            if(status.getMwStatus()!=null && status.getMwStatus().getMwStatusId() == mwStatusId ){
                return status;
            }
        }
        return null;
	}
	
	/**
	 * Counts the statuses whose linked MwStatus has the given master status id. Statuses with no
	 * MwStatus are ignored, and no match gives 0.
	 */
	public int getMwStatusCountByMasterStatusId(int masterStatusId) {
        int count = 0;
        for(Status status : getStatusList()) {
            if(status.getMwStatus()!=null && status.getMwStatus().getMasterStatusId() == masterStatusId){
                count += 1;
            }
        }
        return count;
	}

    /**
     * Reloads statuses, then links each one to every MwStatus whose actual status id matches; if
     * several match, the last one read wins. statuses is assigned before setDriver runs, so
     * getStatus inside setDriver finds the list and does not re-enter this method.
     */
    public void updateStatusList(){
        DatabaseHelper dh = DatabaseHelper.getInstance(this);

        ArrayList<MwStatus> mwStatuses = dh.getMwStatuses();
        statuses = dh.getStatuses();
        for(Status status: getStatusList()){
            for(MwStatus mwStatus: mwStatuses) {
                if(status.getStatusId() == mwStatus.getActualStatusId()){
                    status.setMwStatus(mwStatus);
                }
            }
        }
        
        //update status in driver
        setDriver();
    }

	public ArrayList<Status> getStatusList() {
		if(statuses == null)
			updateStatusList();
		return statuses;
	}
	
	/**
	 * Reads the statuses field directly, so the lazy load must already have happened. It returns
	 * -1 when no status matches, and getIdentifier's 0 when the status's symbol names no drawable.
	 */
	public int getStatusIconId(int mwStatusId){
		for(Status status : statuses){
			if(status.getMwStatus()!=null && status.getMwStatus().getMwStatusId() == mwStatusId ){
				return this.getResources().getIdentifier("drawable/"+status.getGraphicalSymbol(), null, this.getPackageName());
			}
		}
		return -1;
	}
	
	/**
	 * Like getStatusIconId, it reads statuses directly and returns -1 when no status has that
	 * MwStatus id.
	 */
	public int getMasterStatusId(int mwStatusId){
		for(Status status : statuses){
			if(status.getMwStatus()!=null && status.getMwStatus().getMwStatusId() == mwStatusId ){
				return status.getMwStatus().getMasterStatusId();
			}
		}
		return -1;
	}
	
    /**
     * Uses the MwStatus string id when it is above 0, and otherwise the Status string id. Both
     * lookups pass the status name as the value MframeUtils.getStrValue falls back to. An unknown
     * id yields "".
     */
    public String getStatusName(int mwStatusId){
        for(Status status : statuses) {
            if(status.getMwStatus()!=null && status.getMwStatus().getMwStatusId() == mwStatusId ){
                Log.e("MframeApplication", "Find status name for id:"+mwStatusId+", default name is " + status.getName());
                if(status.getMwStatus().getStrId() > 0){
                    Log.e("MframeApplication", "MwStatus has STR_ID set:"+status.getMwStatus().getStrId()+". Found translation:"+MframeUtils.getStrValue(this, status.getMwStatus().getStrId(), status.getName()));
                    return MframeUtils.getStrValue(this, status.getMwStatus().getStrId(), status.getName());
                }
                else {
                    Log.e("MframeApplication", "Use Status STR_ID. Found translation:"+MframeUtils.getStrValue(this, status.getStrId(), status.getName()));
                    return MframeUtils.getStrValue(this, status.getStrId(), status.getName());
                }
            }
        }
        return "";
    }

	/**
	 * Updates the in-memory driver, stores the status id under "currentStatus" so the next
	 * setDriver restores it, then refreshes the header and widget. driver must be set.
	 */
	public void setCurrentStatus(Status currentStatus){
        Log.e("MframeApplication", "SET NEW DRIVER STATUS:" + currentStatus.getName());
        driver.setStatus(currentStatus);
	    DatabaseHelper.getInstance(this).updateParamValue("currentStatus", String.valueOf(currentStatus.getStatusId()));
	    broadcastHeaderChange();
        updateWidget();
	}
	
	public boolean isSyncInProgress() {
		return syncInProgress;
	}

	public void setSyncInProgress(boolean syncInProgress) {
        Log.e("MframeApplication", "setSyncInProgress:" + syncInProgress);
		this.syncInProgress = syncInProgress;
        broadcastNetworkStatusChange();
	}

	public Date getCurrentDate() {
		return dateDay;
	}
	
	/**
	 * Resets to the current moment, time included, and tells screens the date changed.
	 */
	public void setDatetoday() {
		dateDay = new Date();
        broadcastChangeDate();
	}

	public void prevDay() {
		changeDate(-1);
	}

	public void nextDay() {
		changeDate(1);
	}

	/**
	 * Adding to DAY_OF_YEAR lets Calendar roll over months and years. A -1 on the first of a month
	 * lands on the last day of the previous month, with the time of day kept.
	 */
	private void changeDate(int increment) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateDay);
		cal.add(Calendar.DAY_OF_YEAR, increment);	// decrement or increment 1 day
		dateDay = cal.getTime();
        broadcastChangeDate();
	}
    public String getPictureFile() {
    	return pictureFile;
    }
    
    /**
     * The name is the current time in milliseconds plus ".jpg", so two calls within the same
     * millisecond return the same name. The value is also kept for getPictureFile.
     */
    public String getNextPictureFile() {
    	Date d = new Date();
    	pictureFile = d.getTime()+".jpg";
        return pictureFile;
    }

    public WorkOrder getCurrentWorkOrder() {
        return currentWorkOrder;
    }

    /**
     * Re-reads the counters at once, so the stored object starts with up-to-date form counts.
     */
    public void setCurrentWorkOrder(WorkOrder workOrder) {
        this.currentWorkOrder = workOrder;
        updateCurrentWorkOrder();
    }
    
    /**
     * Copies only the forms-to-send and forms-sent values from the database row. Every other field
     * of the in-memory work order is kept, and nothing changes when the row no longer exists.
     */
    public void updateCurrentWorkOrder() {
        if(currentWorkOrder!=null){
            WorkOrder updatedWorkOrder = DatabaseHelper.getInstance(this).getWorkOrderById(currentWorkOrder.getId());
            if(updatedWorkOrder!=null){	// work order could be deleted
                currentWorkOrder.setFormsToSend(updatedWorkOrder.getFormsToSend());
                currentWorkOrder.setFormsSent(updatedWorkOrder.getFormsSent());
            }
        }        
    }
    
    public Form getCurrentForm() {
        return currentForm;
    }

    public void setCurrentForm(Form currentForm) {
        this.currentForm = currentForm;
    }

    public String getMframeUrl() {
        return mframeUrl;
    }

    public boolean isDayStarted() {
        return isDayStarted;
    }

    /**
     * Persists "true" or "false" as the "isDayStarted" parameter.
     */
    public void setDayStarted(boolean isDayStarted) {
        this.isDayStarted = isDayStarted;
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        dh.updateParamValue("isDayStarted", String.valueOf(isDayStarted));
    }

   /**
    * Returns the live list. Changes made through it skip sorting and the database.
    */
   public ArrayList<TeamMember> getTeamMembers() {
        return teamMembers;
    }

    public int getDefaultFcAssignmentId() {
        return defaultFcAssignmentId;
    }

    /**
     * A positive id is stored, and the assignment's financial code becomes and is persisted as the
     * default; for example, 7 stores "7" plus that assignment's financial code id. Zero or
     * negative stores "0" and leaves the current default financial code as it was.
     */
    public void setDefaultFcAssignmentId(int defaultFcAssignmentId) {
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        if (defaultFcAssignmentId > 0) {
            this.defaultFcAssignmentId = defaultFcAssignmentId;
            FcAssignment fca = dh.getFcAssignmentByMframeId(defaultFcAssignmentId);
            dh.updateParamValue("defaultFcAssignmentId", String.valueOf(defaultFcAssignmentId));
            //put also financcial code to default setting
            this.defaultMfcFinancialCode = dh.getMfcFinancialCode(fca.getMfcFinancialCodeId());
            dh.updateParamValue("defaultMfcFinancialCodeId", String.valueOf(this.defaultMfcFinancialCode.getId()));
        } else {
            this.defaultFcAssignmentId = 0;
            dh.updateParamValue("defaultFcAssignmentId", "0");
        }
    }

    public MfcFinancialCode getDefaultWorkCode() {
        return defaultMfcFinancialCode;
    }

    /**
     * A null code clears the default in memory and stores "0", which initMframeData later reads
     * back as id 0.
     */
    public void setDefaultWorkCode(MfcFinancialCode defaultMfcFinancialCode) {
        this.defaultMfcFinancialCode = defaultMfcFinancialCode;
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        if (defaultMfcFinancialCode!=null) {
            Log.e("MframeApplication", "set defaultMfcFinancialCodeId to : " + defaultMfcFinancialCode.getId());
            dh.updateParamValue("defaultMfcFinancialCodeId", String.valueOf(this.defaultMfcFinancialCode.getId()));
        } else {
            Log.e("MframeApplication", "set defaultMfcFinancialCodeId to : 0");
            dh.updateParamValue("defaultMfcFinancialCodeId", String.valueOf(0));
        }

    }

    public ArrayList<MfcService> getDefaultMfcServiceList() {
        Log.e("MframeApplication", "getDefaultMfcServiceList: " + defaultMfcServiceList.size());

        return defaultMfcServiceList;
    }

    /**
     * ArrayList.toString gives "[3, 8]", and stripping the brackets leaves "3, 8". initMframeData
     * splices that text into an SQL IN clause. An empty list gives "[]" and so stores "".
     */
    public void setDefaultMfcServiceList(ArrayList<MfcService> defaultMfcServiceList) {
        Log.e("MframeApplication", "setDefaultMfcServiceList: " + defaultMfcServiceList.size());

        this.defaultMfcServiceList = defaultMfcServiceList;
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        ArrayList<Integer> selected = new ArrayList<Integer>();
        for(MfcService current : defaultMfcServiceList){
            selected.add(current.getMfcServiceId());
        }
        String listString = selected.toString();
        listString = listString.substring(1,listString.length()-1);
        Log.e("MframeApplication", "set defaultMfcServiceIdList to : " + listString);
        dh.updateParamValue("defaultMfcServiceIdList", listString);
    }

    /**
     * String.valueOf turns a null work code into the text "null" in storage, while the driver
     * object keeps null.
     */
    public void setDriverWorkCode(String driverWorkCode) {
        driver.setWorkCode(driverWorkCode);
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        dh.updateParamValue("driverWorkCode", String.valueOf(driverWorkCode));
    }

    /**
     * Same id-list format as setDefaultMfcServiceList, stored under "driverMfcServiceIdList"; this
     * class never reads that parameter back.
     */
    public void setDriverMfcServiceList(ArrayList<MfcService> defaultMfcServiceList) {
        driver.setMfcServiceList(defaultMfcServiceList);
        DatabaseHelper dh = DatabaseHelper.getInstance(this);
        ArrayList<Integer> selected = new ArrayList<Integer>();
        for(MfcService current : defaultMfcServiceList){
            selected.add(current.getMfcServiceId());
        }
        String listString = selected.toString();
        listString = listString.substring(1,listString.length()-1);
        Log.e("MframeApplication", "set driverMfcServiceIdList to : " + listString);
        dh.updateParamValue("driverMfcServiceIdList", listString);
    }

    /**
     * Builds the driver from stored parameters on first use, which also loads statuses if needed.
     */
    public TeamMember getDriver(){
        if(driver == null)
            setDriver();
        return driver;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    public void setSelectedLocation(Location selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    /**
     * If the new fix has nearby points, the current selection is kept when its location id is
     * among them; otherwise the nearest one, at index 0, is picked. With no fix or no nearby
     * points, the selection becomes null. The current location is always replaced, even by null,
     * before the update is broadcast.
     */
    public void updateLastLocation(Location newLocation) {
        Location matchPOI = null;
        if (newLocation != null && newLocation.getNearestLocations()!=null && newLocation.getNearestLocations().size()>0) {
            if (selectedLocation != null) {
                boolean found = false;
                for (Location nearLoc : newLocation.getNearestLocations()) {
                    if (nearLoc.getLocationId() == selectedLocation.getLocationId()) {
                        found = true;
                        matchPOI = selectedLocation;
                    }
                }
                if (!found) {
                    matchPOI = newLocation.getNearestLocations().get(0);
                }
            } else {
                matchPOI = newLocation.getNearestLocations().get(0);
            }
        }

        if (selectedLocation != null ) {
            if (matchPOI != null) {
                int i = matchPOI.getLocationId();
                i = selectedLocation.getLocationId();

            }
        }
        currentLocation = newLocation;
        selectedLocation = matchPOI;
        broadcastLocationUpdate();
    }




    public int getLastScannedLocationId() {
        return lastScannedLocationId;
    }

    public void setLastScannedLocationId(int lastScannedLocationId) {
        this.lastScannedLocationId = lastScannedLocationId;
    }

    public int getLastScannedMfcFinancialCodeId() {
        return lastScannedMfcFinancialCodeId;
    }

    public void setLastScannedMfcFinancialCodeId(int lastScannedMfcFinancialCodeId) {
        this.lastScannedMfcFinancialCodeId = lastScannedMfcFinancialCodeId;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    /**
     * Held only in memory with plain getters and setters; nothing here persists these two fields
     * or reads them.
     */
    private MfcFinancialCode currentTsMfcFinancialCode;
    private long currentTsDate;

    public MfcFinancialCode getCurrentTsMfcFinancialCode() {
        return currentTsMfcFinancialCode;
    }

    public void setCurrentTsMfcFinancialCode(MfcFinancialCode currentTsMfcFinancialCode) {
        this.currentTsMfcFinancialCode = currentTsMfcFinancialCode;
    }

    public long getCurrentTsDate() {
        return currentTsDate;
    }

    public void setCurrentTsDate(long currentTsDate) {
        this.currentTsDate = currentTsDate;
    }

    /**
     * Compares last name and first name joined with no separator, using case-sensitive ordinal
     * order. For example, "Li"+"Ann" gives "LiAnn" and "Lin"+"A" gives "LinA", and since 'A' comes
     * before 'n', LiAnn sorts first. A null name part joins in as the text "null".
     */
    public class TeamMemberComparator implements Comparator<TeamMember>
    {
        @Override
        public int compare(TeamMember m1, TeamMember m2)
        {
            return new String(m1.getLastName()+m1.getFirstName()).compareTo(new String(m2.getLastName()+m2.getFirstName()));
        }
    } 

}
