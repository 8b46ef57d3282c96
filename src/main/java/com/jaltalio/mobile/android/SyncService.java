package com.jaltalio.mobile.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.connectivity.Connectivity;
import com.jaltalio.mobile.android.connectivity.MFrameConnectService;
import com.jaltalio.mobile.android.connectivity.MFrameRefDataConnectService;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.location.LocationService;
import com.jaltalio.mobile.android.location.LocationUtility;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.support.CustomCode;
import com.jaltalio.mobile.android.util.MframeUtils;

import de.timroes.axmlrpc.XMLRPCClient;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

/**
 * The app's background service: syncs with the mFrame server at start and every few minutes
 * (MFrameRefDataConnectService, MFrameConnectService), drives the GPS tracking, stores the reported
 * events with the current position, downloads the documents the sync brought, sends the forms' files and
 * answers the server's support requests.
 */
public class SyncService extends Service {

	private static final long SYNC_INTERVAL = 5 * 60 * 1000;

	public static boolean started = false;
	private static SyncService current;
	private static LocationService tracker;

	private Handler handler = new Handler();
	private Runnable periodicSync = new Runnable() {
		@Override
		public void run() {
			syncMFrame(SyncService.this);
			handler.postDelayed(this, SYNC_INTERVAL);
		}
	};

	public static SyncService getCurrent() {
		return current;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("SyncService", "SyncService created");
		current = this;
		started = true;
		startService(new Intent(this, MFrameRefDataConnectService.class));
		handler.post(periodicSync);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(periodicSync);
		deactivateTracking();
		started = false;
		current = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Starts a sync with the mFrame server, unless one is running. */
	public void syncMFrame(Context ctx) {
		if (((MframeApplication) getApplication()).isSyncInProgress()) {
			Log.d("SyncService", "Sync already in progress");
			return;
		}
		ctx.startService(new Intent(ctx, MFrameConnectService.class));
	}

	/** The current date, as the server's clock of the last sync and the time elapsed since. */
	public static long getCurrentSysDate() {
		if (current != null) {
			DatabaseHelper dh = DatabaseHelper.getInstance(current);
			String lastSyncDate = dh.getParamValue("lastSyncDate");
			String sysUpTime = dh.getParamValue("sysUpTime");
			try {
				if (!lastSyncDate.equals("") && !sysUpTime.equals(""))
					return Long.parseLong(lastSyncDate) + SystemClock.elapsedRealtime() - Long.parseLong(sysUpTime);
			} catch (NumberFormatException e) {
				Log.e("SyncService", "Bad lastSyncDate " + lastSyncDate + " or sysUpTime " + sysUpTime);
			}
		}
		return new Date().getTime();
	}

	/**
	 * Stores the event with the current position (none for a blind status) for the next sync,
	 * and syncs when asked.
	 */
	public static void reportLocation(Context ctx, MwEvent event, boolean isBlind, boolean sync) {
		if (event.getCreationDate() == 0)
			event.setCreationDate(getCurrentSysDate());
		LocationService.LocationResult result = new LocationService.LocationResult(ctx);
		Location location = isBlind ? null : getBestLocation(ctx);
		if (location != null && current != null) {
			result.gotLocation(location, event); // stores the event and syncs
		} else {
			result.noLocation(event);
			if (sync && current != null)
				current.syncMFrame(ctx);
		}
	}

	private static Location getBestLocation(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null && new LocationUtility().isBetterLocation(location, best))
				best = location;
		}
		return best;
	}

	public static void activateTracking(Context ctx, MwEvent event, int trackingFreq) {
		if (tracker == null) {
			tracker = new LocationService(trackingFreq);
		} else {
			tracker.updateInterval(trackingFreq);
		}
		if (!tracker.isActivated())
			tracker.activate(ctx, new LocationService.LocationResult(ctx));
		tracker.track(event);
	}

	public static void deactivateTracking() {
		if (tracker != null && tracker.isActivated())
			tracker.deactivate();
	}

	public static boolean isTrackingActivated() {
		return tracker != null && tracker.isActivated();
	}

	public static LocationService getTracker() {
		return tracker;
	}

	private static XMLRPCClient getClient(Context ctx, DatabaseHelper dh) throws Exception {
		XMLRPCClient client = new XMLRPCClient(new URL(((MframeApplication) ctx.getApplicationContext()).getMframeUrl() + "xmlrpc"),
				dh.getParamValue("imei"), dh.getParamValue("username"), MframeUtils.getAppVersion(ctx));
		client.setTimeout(60);
		return client;
	}

	private static HashMap getClientInfo(Context ctx, DatabaseHelper dh) {
		HashMap clientInfo = new HashMap();
		clientInfo.put("imei", dh.getParamValue("imei"));
		clientInfo.put("network_info", Connectivity.getConnectionName(ctx));
		clientInfo.put("network_roaming", String.valueOf(Connectivity.isRoaming(ctx)));
		clientInfo.put("username", dh.getParamValue("username"));
		clientInfo.put("password", dh.getParamValue("password"));
		clientInfo.put("customer_ref", MframeUtils.evalCustomerRef(dh.getParamValue("customer_ref")));
		return clientInfo;
	}

	/** Downloads the documents attached to the work orders that are not stored yet. */
	public static void syncMFrameDocumentData(final Context ctx) {
		final DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
		for (AttachedDoc doc : dh.getAttachedDocs(" where ATTACH_DOC_ID > 0 and (FORM_ID is null or FORM_ID = 0)")) {
			String path = MframeUtils.MFRAME_DOC_STORAGE_PATH + "/" + doc.getAttachDocId();
			if ("application/pdf".equals(doc.getContentType()))
				path += ".pdf";
			File file = new File(path);
			if (file.exists())
				continue;
			try {
				HashMap request = new HashMap();
				request.put("clientInfo", getClientInfo(ctx, dh));
				request.put("attachedDocId", doc.getAttachDocId());
				HashMap res = (HashMap) getClient(ctx, dh).call("RPCFunctions.downloadDocument", request);
				if (res != null && res.get("data") != null) {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(Base64.decode((String) res.get("data"), Base64.DEFAULT));
					out.close();
					Log.d("SyncService", "Document stored: " + path);
				}
			} catch (Exception e) {
				Log.e("SyncService", "Document " + doc.getAttachDocId() + " not downloaded: " + e.getMessage());
			}
		}
	}

	/**
	 * Sends the files of the forms the server has (pictures, signatures): their content and fields, with the
	 * server's ids of the form and the work order; keeps the id the server gives each.
	 */
	public static void sendMFrameAttachedDocs(Context ctx) {
		DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
		for (AttachedDoc doc : dh.getAttachedDocsToSend()) {
			Form form = dh.getForm(doc.getFormId());
			if (form == null || form.getFormId() == 0)
				continue;
			try {
				File file = new File(doc.getFilePath());
				byte[] content = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(content);
				in.close();
				WorkOrder wo = dh.getWorkOrderById(doc.getWorkOrderId());
				HashMap request = new HashMap();
				request.put("clientInfo", getClientInfo(ctx, dh));
				request.put("NAME", doc.getName());
				request.put("DESCRIPTION", doc.getDescription());
				request.put("FILE_NAME", file.getName());
				request.put("CONTENT_TYPE", doc.getContentType());
				request.put("FORM_ID", form.getFormId());
				request.put("WORK_ORDER_ID", wo == null ? 0 : wo.getWorkOrderId());
				request.put("data", content);
				HashMap res = (HashMap) getClient(ctx, dh).call("RPCFunctions.uploadDocument", request);
				doc.setAttachDocId((Integer) res.get("ATTACH_DOC_ID"));
				dh.updateAttachedDoc(doc, true);
				Log.d("SyncService", "Document sent: " + doc.getFilePath() + " as " + doc.getAttachDocId());
			} catch (Exception e) {
				Log.e("SyncService", "Document " + doc.getFilePath() + " not sent: " + e.getMessage());
			}
		}
	}

	/**
	 * Carries out a support request of the server in the background: "custom_code" runs CustomCode,
	 * the other types send the app's logs; the report goes back to the server.
	 */
	public static void executeMFrameSupportService(final Context ctx, final HashMap supportRequest) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String supportType = String.valueOf(supportRequest.get("support_type"));
				StringBuffer sb = new StringBuffer();
				if (supportType.equals("custom_code")) {
					new CustomCode().executeCustomCode(ctx, sb);
				} else {
					try {
						Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
						BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null)
							sb.append(line).append("\r\n");
					} catch (Exception e) {
						sb.append("Logs not readable: ").append(e.getMessage()).append("\r\n");
					}
				}
				try {
					DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
					HashMap request = getClientInfo(ctx, dh);
					request.put("support_type", supportType);
					request.put("support_request_id", supportRequest.get("support_request_id") != null ? supportRequest.get("support_request_id") : 0);
					request.put("file_name", supportType + "_" + new Date().getTime() + ".txt");
					request.put("data", sb.toString());
					Object res = getClient(ctx, dh).call("RPCFunctions.sendSupportData", request);
					Log.d("SyncService", "Support report sent: " + res);
				} catch (Exception e) {
					Log.e("SyncService", "Support report not sent: " + e.getMessage());
				}
			}
		}).start();
	}
}
