package com.jaltalio.mobile.android.support;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.MwEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class just executes as much code as needed and as one wants.
 * It acts as a "sandbox" for diagnostic code, and writes what it
 * finds into the given log buffer.
 *
 */
public class CustomCode
{  

    DownloadManager dm = null;
    /**
     * This function really executes the code of the class
     * Note that parameter sb is a StringBuffer object 
     * and not a String one because we pass the object
     * as reference. This way the string can be modified
     * @param sb the content of the log file that will be sent
     */
    public void executeCustomCode(Context ctx, StringBuffer sb)
    {  
       
        Log.d("CustomCode", "*****Custom code starts its execution*****");

        sb.append("*****Custom code starts its execution*****\r\n");
        
        sb.append("\n\nandroid.os.Build.VERSION.SDK_INT:" + android.os.Build.VERSION.SDK_INT +"\r\n");
        sb.append("\nandroid.os.Build.VERSION.RELEASE:" + android.os.Build.VERSION.RELEASE +"\r\n");
        sb.append("\nDevice:" + this.getDeviceName() +"\r\n");
        sb.append("\nTimeZone:" + TimeZone.getDefault() +"\r\n");
        
        // Get current date and time
        Calendar cal = Calendar.getInstance();
        // Retrieval of the timezone
        TimeZone tz = cal.getTimeZone();
        sb.append("\r\nCurrent TimeZone : "+tz.getDisplayName()+"\r\n");        

        // Log display to make sure the time zone is correct
        Log.d("Time zone","="+tz.getDisplayName());  
        
        // Get the database helper
        DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
        ArrayList<MwEvent> mwEvents = dh.getMwEvents();
        sb.append("\r\n\r\nFound " + mwEvents.size() +" events in database\r\n");
        
        ArrayList<Form> forms = dh.getForms("");
        sb.append("Found "+forms.size()+" forms in database\r\n");
        for (Form form : forms) {
        	sb.append("\r\n\r\nSDR Found form : id:"+form.getId() + " form_id:"+form.getFormId()+" work_order_id:"+ form.getWorkOrderId() + " creation_date:"+form.getCreationDate() +" submit_date:"+form.getSubmitDate()+" date_sent:"+form.getDateSent());
        } 
        
        
        sb.append("\r\nNow try to execute app update");
       
       int apiVersion =  android.os.Build.VERSION.SDK_INT;
		
		if (apiVersion >= 24) {
					
			try {
				// Only an update of this app, signed as it is, is handed to the installer, through the app's FileProvider
				File apk = new File(Environment.getExternalStorageDirectory() + "/download/mframe.apk");
				PackageManager pm = ctx.getPackageManager();
				PackageInfo update = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
				if (update == null || !ctx.getPackageName().equals(update.packageName)
						|| !Arrays.equals(update.signatures, pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures)) {
					throw new SecurityException("No update of this app in " + apk);
				}
			    
			    Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(FileProvider.getUriForFile(ctx, "com.jaltalio.mobile.android.provider", apk), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sb.append("\r\nIntent created, now create pending intent");
			    PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);			    
			    Notification noti = new NotificationCompat.Builder(ctx)
			        .setContentTitle("Download completed")
			        .setContentText("Song name")
			        .setSmallIcon(R.drawable.mframe_notification_icon)
			        .setContentIntent(pIntent).build();			    
			    noti.flags |= Notification.FLAG_AUTO_CANCEL;
			    sb.append("\r\nNotification created, now send it to notification manager");
			    NotificationManager notificationManager = 
			      (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			    			    
			    notificationManager.notify(0, noti); 
			    sb.append("\r\nNotification sent!");
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
					
		} 
		       

        sb.append("*****Custom code has been executed*****\r\n\r\n\r\n\r\n\r\n");
    }
    
    
    
    
   
    /** Returns the consumer friendly device name */
    public String getDeviceName() {
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      if (model.startsWith(manufacturer)) {
        return capitalize(model);
      } else {
        return capitalize(manufacturer) + " " + model;
      }
    }


    private String capitalize(String s) {
      if (s == null || s.length() == 0) {
        return "";
      }
      char first = s.charAt(0);
      if (Character.isUpperCase(first)) {
        return s;
      } else {
        return Character.toUpperCase(first) + s.substring(1);
      }
    }
}
