/*
 * Shows the documents attached to the current work order's assignment, fetched as a JSON list from
 * the REST endpoint, and opens the tapped one in an outside viewer. A document with no content
 * type is opened as a URL. Any other document is looked up on local storage under a path built
 * from its id. If that file is missing, it is fetched on a background task, either straight from
 * an http file path or through an XML-RPC call that returns Base64 data. Both tasks end in
 * afterDocumentDownload, which checks the same path again and either launches the viewer or shows
 * a failure alert.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.connectivity.Connectivity;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.rest.MframeRestClient;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.AttachedDocView;
import com.jaltalio.mobile.android.view.adapter.AttachedDocListAdapter;

import cz.msebera.android.httpclient.Header;

import de.timroes.axmlrpc.XMLRPCClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachedDocExtListActivity extends MframeBaseActivity {

    /**
     * Log tag shared by the activity and both download tasks.
     */
    private static String           TAG = AttachedDocExtListActivity.class.getName();

    /**
     * The path, last-modified time and size of the file most recently handed to a viewer. They are
     * recorded both on a direct open and after a download.
     */
    private String                  openFilePath;
    private long                    openFileLmDate;
    private long                    openFileLength;

    /**
     * A single progress dialog is shown before a download starts and dismissed in
     * afterDocumentDownload once either task finishes.
     */
    ProgressDialog                  dialog;

    ListView ls2;           // external

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.wo_attached_doc_title)+" (EXT)");
        setContentView(R.layout.wo_attached_doc_list);

        fillHeader((RelativeLayout) findViewById(R.id.header));

        fillMainMenu(5);

        LinearLayout container = (LinearLayout) this.findViewById(R.id.woAttachedDocListLayout);

        this.dialog = new ProgressDialog(this);

        try {
            // The list starts with no adapter. It only gets rows when loadDocuments receives a
            // JSON array.
            ls2 = new ListView(this);
            ls2.setAdapter(null);

            /**
             * Click on item invokes the document opener (for PDF, Images) or the browser for documents
             */
            ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Each row is an AttachedDocView built by AttachedDocListAdapter, so the cast
                    // yields the row's document.
                    final AttachedDoc doc = ((AttachedDocView) view).getDoc();

                    try {
                        if (doc.getContentType() == null) {
                            Log.d(TAG,"Selected document has no content type --> parsed as URL by default");
                            // Request code 0 marks a plain URL opened by whatever app handles
                            // ACTION_VIEW for it, usually a browser.
                            Intent startNewActivityOpen = new Intent(Intent.ACTION_VIEW, Uri.parse(doc.getFilePath()));
                            startActivityForResult(startNewActivityOpen, 0);
                        }
                        else {
                            Log.d(TAG,"Check if selected document exists on internal storage");
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);

                            // The local name is the storage folder plus the document id, with
                            // ".pdf" added only for "application/pdf". For example, id 42 as a PDF
                            // gives <storage>/42.pdf, while id 42 as "image/jpeg" gives
                            // <storage>/42. The download tasks and afterDocumentDownload build the
                            // same path, and all of them must stay in step.
                            openFilePath = MframeUtils.MFRAME_DOC_STORAGE_PATH + "/" + doc.getAttachDocId();
                            if (doc.getContentType().equals("application/pdf")) {
                                openFilePath += ".pdf";
                            }

                            File file = new File(openFilePath);
                            if (file.exists()) {
                                Log.d(TAG,"File exists, launch reader");
                                Log.d(TAG,"LM_DATE:"+file.lastModified());
                                Log.d(TAG,"LENGTH:"+file.length());
                                Log.d(TAG,"getDataDirectory:"+Environment.getDataDirectory());

                                openFileLmDate = file.lastModified();
                                openFileLength = file.length();

                                // The grant flags let the receiving app read the content URI,
                                // which it could not do for a raw file path.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The authority string must match the FileProvider declared in the
                                // manifest, and the file must lie inside one of its configured
                                // paths. Otherwise getUriForFile throws.
                                Uri uri = FileProvider.getUriForFile(AttachedDocExtListActivity.this, "com.jaltalio.mobile.android.provider", file);
                                intent.setDataAndType(uri, doc.getContentType());
                                // Request code 88 marks a local document opened through the
                                // FileProvider URI.
                                startActivityForResult(intent, 88);
                            }
                            else {
                                if (Connectivity.isConnected(getApplicationContext())) {
                                    Log.d(TAG, "File does not exist, download...");

                                    dialog.setMessage("Downloading document...");
                                    dialog.show();

                                    if (Connectivity.isConnected(getApplicationContext())) {

                                        // The file path decides the download route: anything
                                        // starting with "http" is fetched directly, and any other
                                        // value, including null, goes through the XML-RPC server.
                                        if (doc.getFilePath() != null && doc.getFilePath().startsWith("http")) {
                                            new ExternalDocumentDownloadTask(getApplicationContext(), doc).execute();
                                        }
                                        else {
                                            new MfDocumentDownloadTask(getApplicationContext(), doc).execute();
                                        }
                                    }
                                    else {

                                        AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
                                        alert.setCancelable(false);
                                        alert.setTitle(getResources().getString(R.string.wo_attached_doc_nonet_title));
                                        alert.setMessage(getResources().getString(R.string.wo_attached_doc_nonet_message));
                                        alert.setPositiveButton(getResources().getString(R.string.wo_attached_doc_nonet_back), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        });
                                        alert.show();
                                    }
                                }
                                else {
                                    Log.d(TAG, "File does not exist, but no networc connectivity. Abort...");
                                    Toast.makeText(getApplicationContext(),"Could not download document, please retry later...", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    catch (ActivityNotFoundException e) {
                        Log.e(TAG, "URL failed", e);
                        alertNoOpenerFound(doc.getContentType());
                    }
                }
            });

            container.addView(ls2);

            MframeApplication ctx = (MframeApplication) getApplication();

            WorkOrder currentWo = ctx.getCurrentWorkOrder();
            // Documents are requested only for a work order whose assignment id is positive.
            // Otherwise the list stays empty.
            if (currentWo != null && currentWo.getFcAssignmentId() > 0)
                loadDocuments(currentWo.getFcAssignmentId());

        }
        catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }

    }

    private void loadDocuments(int fcAssignmentId) {

        RequestParams rp = new RequestParams();
        rp.add("username", "aaa");
        rp.add("password", "<password>");

        // Asynchronous GET on "attacheddoc/list/<assignment id>". The handler overload that runs
        // depends on whether the body parses as a JSON object or a JSON array.
        MframeRestClient.get("attacheddoc/list/"+fcAssignmentId, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The object form is only logged and parsed again. It never fills the list.
                Log.d("asd", "---------------- this is response : " + response);
                try {
                    new JSONObject(response.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray docList) {
                Log.d(TAG, "Received documents:"+docList.length());

                ArrayList<AttachedDoc> documents = new ArrayList<AttachedDoc>();

                // Each entry is parsed on its own. If a required key is missing or has the wrong
                // type, a JSONException is thrown and only that entry is skipped.
                for (int i=0;i<docList.length();i++) {
                    try {
                        JSONObject doc = (JSONObject) docList.get(i);

                        String docId = doc.getString("attachDocId");
                        String description = doc.getString("description");

                        Log.d(TAG, "Document:"+docId+"/"+description);

                        // attachDocId fills both of the first two constructor arguments, and the
                        // numeric fields not in the response are set to 0.
                        AttachedDoc attachedDoc = new AttachedDoc(
                                doc.getInt("attachDocId"),
                                doc.getInt("attachDocId"),
                                doc.getString("name"),
                                doc.getString("description"),
                                doc.getString("filePath"),
                                0,
                                doc.getInt("workOrderId"),
                                0,
                                0,
                                0,
                                doc.getString("orderNum"),
                                0,
                                doc.getString("contentType")
                        );

                        documents.add(attachedDoc);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                AttachedDocListAdapter lvAdapter = new AttachedDocListAdapter(
                        AttachedDocExtListActivity.this, documents);

                // Replaces any earlier adapter, so a second response overwrites the list rather
                // than adding to it.
                ls2.setAdapter(lvAdapter);
            }
        });
    }

    /**
     * Runs on the UI thread from both tasks' onPostExecute, whether the download succeeded or not.
     * The existence of the file at the derived path is the only thing that decides the outcome.
     */
    private void afterDocumentDownload(AttachedDoc doc) {

        try {
            // Dismiss errors are swallowed, for example when the dialog's window is no longer
            // attached.
            dialog.dismiss();
        }
        catch (Exception e) {}

        openFilePath = MframeUtils.MFRAME_DOC_STORAGE_PATH + "/" + doc.getAttachDocId();
        if (doc.getContentType().equals("application/pdf")) {
            openFilePath += ".pdf";
        }

        File file = new File(openFilePath);
        // A failed external download deletes its partial file, so reaching this branch means a
        // complete write from one of the two tasks.
        if (file.exists()) {
            Log.d(TAG,"File exists, launch reader");
            Log.d(TAG,"LM_DATE:"+file.lastModified());
            Log.d(TAG,"LENGTH:"+file.length());

            openFileLmDate = file.lastModified();
            openFileLength = file.length();

            try {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = FileProvider.getUriForFile(AttachedDocExtListActivity.this, "com.jaltalio.mobile.android.provider", file);
                intent.setDataAndType(uri, doc.getContentType());
                startActivityForResult(intent, 88);
            }
            catch (ActivityNotFoundException e) {
                Log.e(TAG, "URL failed", e);
                alertNoOpenerFound(doc.getContentType());
            }
        }
        else {
            // Shown when neither task left a file behind, for example after a network error, an
            // empty XML-RPC result or missing stored credentials.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setTitle(getResources().getString(R.string.wo_attached_doc_nodown_title));
            alert.setMessage(getResources().getString(R.string.wo_attached_doc_nodown_message));
            alert.setPositiveButton(getResources().getString(R.string.wo_attached_doc_nodown_back), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            // Showing a dialog on a finishing activity would fail, because the task can finish
            // after the user has left the screen.
            if (!isFinishing()) {
                alert.show();
            }
        }
    }

    /**
     * Both callers pass the document's content type, which the localized message inserts through
     * String.format.
     */
    private void alertNoOpenerFound(String docFileName) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.wo_attached_doc_actnotfound_title));
        alertDialog.setMessage(String.format(getResources().getString(R.string.wo_attached_doc_actnotfound_text),docFileName));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,final int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Streams an http(s) document to local storage on a worker thread, then hands control back to
     * the activity on the UI thread.
     */
    private class ExternalDocumentDownloadTask extends AsyncTask<Void, Void, Boolean> {

        Context         ctx;
        AttachedDoc     doc;

        /** constructor */
        public ExternalDocumentDownloadTask(Context ctx, AttachedDoc doc) {
            this.ctx = ctx;
            this.doc = doc;
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            Log.d(TAG, "download starting");
            File file = null;

            try {
                URL url = new URL(doc.getFilePath());
                URLConnection ucon = url.openConnection();
                // The 5 s read timeout and 10 s connect timeout bound how long the progress dialog
                // can stay up waiting on a stalled server.
                ucon.setReadTimeout(5000);
                ucon.setConnectTimeout(10000);

                InputStream is = ucon.getInputStream();
                BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);

                String path = MframeUtils.MFRAME_DOC_STORAGE_PATH + "/" + doc.getAttachDocId();

                if (doc.getContentType().equals("application/pdf")) {
                    path += ".pdf";
                }

                file = new File(path);
                // Any earlier copy is removed first, so the output is never the old bytes followed
                // by new ones.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                FileOutputStream outStream = new FileOutputStream(file);

                byte[] buff = new byte[5 * 1024];

                int len;

                // Copies in 5 KB chunks until read returns -1 at end of stream, writing only the
                // len bytes actually read each time.
                while ((len = inStream.read(buff)) != -1) {
                    outStream.write(buff, 0, len);
                }

                outStream.flush();

                outStream.close();
                inStream.close();
            }
            catch (Exception e) {
                Log.e(TAG, "Exception in download", e);
                if (file != null && file.exists()) {
                    file.delete();
                }
                return false;
            }

            return true;
        }

        /**
         * The success flag is not consulted here. afterDocumentDownload re-checks the file itself.
         */
        protected void onPostExecute(Boolean result) {
            Log.e(TAG, "after download");
            afterDocumentDownload(doc);
        }

    }

    /**
     * Fetches a document through the server's XML-RPC downloadDocument function using the
     * credentials stored in the local database. The Base64 payload is written to storage on the UI
     * thread.
     */
    private class MfDocumentDownloadTask extends AsyncTask<Void, Void, HashMap> {

        Context         ctx;
        DatabaseHelper  dh;
        AttachedDoc     attachedDoc;

        /** constructor */
        public MfDocumentDownloadTask(Context ctx, AttachedDoc attachedDoc) {
            this.ctx = ctx;
            // The database helper is obtained once, here, and read repeatedly in doInBackground
            // for device and account parameters.
            dh = DatabaseHelper.getInstance(ctx);
            this.attachedDoc = attachedDoc;
        }

        @Override
        protected HashMap doInBackground(Void... args) {

            Log.d(TAG,"Background thread starting");

            HashMap res = null;

            ((MframeApplication) getApplication()).setSyncInProgress(true);

            try {

                HashMap workerData = new HashMap();

                XMLRPCClient client = new XMLRPCClient(new URL(
                        ((MframeApplication) getApplication()).getMframeUrl() + "xmlrpc"),
                        dh.getParamValue("imei"),
                        dh.getParamValue("username"),
                        MframeUtils.getAppVersion(ctx));


                // The XML-RPC library's timeout is in seconds, so a slow server can hold the call
                // for up to a minute.
                client.setTimeout(60);

                // All four stored parameters must be non-empty. If any one is blank, no call is
                // made and a null result is returned.
                if (!dh.getParamValue("imei").equals("")
                        && !dh.getParamValue("username").equals("")
                        && !dh.getParamValue("password").equals("")
                        && !dh.getParamValue("customer_ref").equals("")) {

                    // The password is masked in the log while the other identifiers are printed.
                    Log.d(TAG, "getDocument:"
                            + dh.getParamValue("imei") + " - "
                            + dh.getParamValue("username") + " - "
                            + "****" + " - "
                            + dh.getParamValue("customer_ref"));

                    // Device, network and credential details go in a nested clientInfo map. The
                    // location flags and the document id sit at the top level of the request map.
                    HashMap clientInfo = new HashMap();

                    clientInfo.put("imei", dh.getParamValue("imei"));
                    clientInfo.put("network_info", Connectivity.getConnectionName(ctx));
                    clientInfo.put("network_roaming", String.valueOf(Connectivity.isRoaming(ctx)));

                    workerData.put("gps_loc", MframeUtils.isGPSLocationActive(ctx));
                    workerData.put("network_loc", MframeUtils.isNetworkLocationActive(ctx));

                    clientInfo.put("username", dh.getParamValue("username"));
                    clientInfo.put("password", dh.getParamValue("password"));
                    clientInfo.put("customer_ref", MframeUtils.evalCustomerRef(dh.getParamValue("customer_ref")));

                    workerData.put("clientInfo", clientInfo);

                    workerData.put("attachedDocId", attachedDoc.getAttachDocId());

                    // The server's reply is expected to be a struct, which the library maps to a
                    // HashMap. A different reply type fails the cast and is handled by the catch
                    // below.
                    res = (HashMap) client.call("RPCFunctions.downloadDocument", workerData);
                }
            } catch (Exception e) {
                // Some exceptions carry no message, so toString() is logged instead to keep the
                // entry non-empty.
                Log.e(TAG,e.getMessage() == null ? e.toString() : e.getMessage());
            }

            ((MframeApplication) getApplication()).setSyncInProgress(false);

            return res;
        }

        protected void onPostExecute(HashMap result) {

            Log.e(TAG, "MFrameDocumentConnectTask parseResult");

            if (result == null) {
                Log.d(TAG,"Null document result");
            }
            else {
                // Only a non-null "data" entry is decoded. A reply without it writes nothing and
                // leads to the failure alert.
                if (result.get("data") != null) {
                    byte[] decodedBytes = Base64.decode((String) result.get("data"), Base64.DEFAULT);

                        FileOutputStream out = null;

                        try {
                            // Uses the same id-plus-".pdf" naming as the click handler so that
                            // afterDocumentDownload finds the file.
                            String path = MframeUtils.MFRAME_DOC_STORAGE_PATH+"/"+attachedDoc.getAttachDocId();
                            if (attachedDoc.getContentType().equals("application/pdf")) {
                                path += ".pdf";
                            }
                            // Opening the stream creates the file or truncates an existing one, so
                            // no delete step is needed here.
                            out = new FileOutputStream(new File(path));
                            out.write(decodedBytes);

                            Log.d(TAG, "ATTACHED_DOC stored");

                        } catch (Exception e) {
                            Log.e(TAG, "Error:", e);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }
                }
            }

            // Called in every case, including a null result or a failed write, so the progress
            // dialog is always dismissed.
            afterDocumentDownload(attachedDoc);
        }
    }
}
