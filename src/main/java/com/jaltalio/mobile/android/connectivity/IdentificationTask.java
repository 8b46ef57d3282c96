/*
 * Asks the server over XML-RPC who owns a scanned tag, then updates the application's passenger
 * list from the reply. doInBackground builds the client from the application's base URL and stored
 * parameters. It sends device, network, location and login data together with the tag, and returns
 * the reply map, or null when parameters are missing or any step throws. onPostExecute runs on the
 * UI thread; for a "found" worker it decides whether the tag belongs to the current driver, an
 * existing team member or a new worker, and then broadcasts the outcome. ctx is cast to
 * MframeApplication throughout, so it must be the application context.
 */
package com.jaltalio.mobile.android.connectivity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.util.MframeUtils;

import de.timroes.axmlrpc.XMLRPCClient;

import java.net.URL;
import java.util.HashMap;

public class IdentificationTask extends AsyncTask<Void, Void, HashMap> {
    private Context ctx;
    DatabaseHelper dh;
    private TeamMember member;
    private String tagId;

    public IdentificationTask(Context ctx, TeamMember member, String tagId) {
        this.ctx = ctx;
        // Looked up once here; every stored parameter read in doInBackground goes through this
        // helper.
        dh = DatabaseHelper.getInstance(ctx);
        this.member = member;
        this.tagId = tagId;
    }

    /**
     * The client below adds 10 000 to this, so the effective XML-RPC timeout is 40 000 ms.
     */
    public static final int HTTP_TIMEOUT = 30 * 1000; // milliseconds

    @Override
    protected HashMap doInBackground(Void... mObjects) {
        Log.d("IdentificationTask", "Identify new team member...");
        HashMap<String, Object> clientData = null;
        HashMap res = null;
        try {
            // "xmlrpc" is appended with no separator, so a base URL ending in "/" gives
            // "<base>/xmlrpc".
            XMLRPCClient client = new XMLRPCClient(new URL(((MframeApplication) ctx).getMframeUrl() + "xmlrpc"),
                    dh.getParamValue("imei"),
                    dh.getParamValue("username"), MframeUtils.getAppVersion(ctx));
            client.setTimeout(HTTP_TIMEOUT + 10000);
            // The remote call happens only when imei, username and password are all non-empty;
            // otherwise res stays null and onPostExecute takes the failure path.
            if ((!dh.getParamValue("imei").equals(""))) {

                if ((!dh.getParamValue("username").equals(""))
                        && (!dh.getParamValue("password").equals(""))) {

                    Log.e("MFrameConnectTask", "Sync:" + dh.getParamValue("imei") + " - "
                            + dh.getParamValue("username"));

                    clientData = new HashMap<String, Object>();
                    clientData.put("imei", dh.getParamValue("imei"));

                    clientData.put("network_info", Connectivity.getConnectionName(ctx));
                    clientData.put("network_roaming", String.valueOf(Connectivity.isRoaming(ctx)));
                    clientData.put("gps_loc", MframeUtils.isGPSLocationActive(ctx));
                    clientData.put("network_loc", MframeUtils.isNetworkLocationActive(ctx));

                    clientData.put("username", dh.getParamValue("username"));
                    clientData.put("password", dh.getParamValue("password"));
                    clientData.put("customer_ref", MframeUtils.evalCustomerRef(dh.getParamValue("customer_ref")));

                    // The tag travels nested, as key "tagStr" inside the "identificationData" map.
                    HashMap checkIn = new HashMap();
                    checkIn.put("tagStr", tagId);

                    clientData.put("identificationData", checkIn);
                    // A reply that is not a map throws ClassCastException here, which the catch
                    // below turns into a null result.
                    res = (HashMap) client.call("RPCFunctions.identification", clientData);

                }

            }

        } catch (Exception e) {
            // Bad URL, network errors, timeouts and server faults all end here and leave res null.
            Log.e("IdentificationTask", String.valueOf(e.getMessage()), e);
        }

        Log.e("IdentificationTask", "Sync finished, result:" + res);
        return res;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(HashMap res) {
        super.onPostExecute(res);

        Log.d("IdentificationTask", "Result:" + res);
        if (res != null) {

            // Only the exact value "found" counts as success; any other value removes the
            // placeholder member and broadcasts failure.
            String retour = (String) res.get("IDENTIFICATION_RESULT");

            if (retour.equals("found")) {
                Log.d("IdentificationTask", "RESOURCE_TYPE:" + res.get("RESOURCE_TYPE"));
                // Resource types other than MFC_MOBILE_WORKER skip the worker handling but still
                // clear the identifying flag and broadcast success.
                if (res.get("RESOURCE_TYPE").equals("MFC_MOBILE_WORKER")) {
                    // IS the driver
                    boolean isCurDriver = false;
                    int curDId = ((MframeApplication) ctx).getDriver().getMfcMobileWorkerId();
                    Log.d("IdentificationTask", "DRIVER ID : " + curDId);
                    Log.d("IdentificationTask", "MFC_MOBILE_WORKER_ID ID : " + res.get("MFC_MOBILE_WORKER_ID"));
                    // A current driver id of 0 or less never matches, so the reply is then treated
                    // as a passenger.
                    if (curDId > 0) {
                        if (curDId == (Integer) res.get("MFC_MOBILE_WORKER_ID")) {
                            isCurDriver = true;
                        }
                    }
                    if (isCurDriver) {
                        Log.d("IdentificationTask", "IDENTIFIED DRIVER!!!");
                        ((MframeApplication) ctx).removePassenger(member);
                    } else {
                        int mfcMwId = (Integer) res.get("MFC_MOBILE_WORKER_ID");
                        boolean alreadyInf = false;
                        // The loop does not break, so every team member whose worker id matches is
                        // updated, and the placeholder is removed once per match.
                        for (TeamMember mb : ((MframeApplication) ctx).getTeamMembers()) {
                            if (mb.getMfcMobileWorkerId() == mfcMwId) {
                                alreadyInf = true;
                                ((MframeApplication) ctx).removePassenger(member);
                                ((MframeApplication) ctx).updatePassenger(mb);
                            }
                        }
                        // Unknown worker: the placeholder member is filled from the reply fields;
                        // the work code is set only when a default exists, and the status comes
                        // from getStatus(11).
                        if (!alreadyInf) {
                            member.setMfcMobileWorkerId((Integer) res.get("MFC_MOBILE_WORKER_ID"));
                            member.setFirstName((String) res.get("FIRST_NAME"));
                            member.setLastName((String) res.get("LAST_NAME"));
                            member.setCompanyNr((String) res.get("COMPANY_NR"));
                            if (((MframeApplication) ctx).getDefaultWorkCode() != null) member.setWorkCode(((MframeApplication) ctx).getDefaultWorkCode().getName());
                            member.setStatus(((MframeApplication) ctx).getStatus(11));
                            ((MframeApplication) ctx).updatePassenger(member);
                        }
                    }
                }
                // Reached for every "found" reply, whichever branch ran above.
                member.setIdentifying(false);
                ((MframeApplication) ctx).broadcastTagIdentified(tagId, true);

            } else {
                ((MframeApplication) ctx).removePassenger(member);
                ((MframeApplication) ctx).broadcastTagIdentified(tagId, false);
            }
        } else {
            // Null result: unlike "not found", the placeholder member is kept; only its
            // identifying flag is cleared before failure is broadcast.
            member.setIdentifying(false);
            ((MframeApplication) ctx).broadcastTagIdentified(tagId, false);
        }
    }

}
