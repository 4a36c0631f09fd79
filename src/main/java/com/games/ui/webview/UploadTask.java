/*
 * Runs MultipartUploader off the UI thread while a progress dialog is shown, then toasts the
 * outcome and passes status and response body to an optional StringResolver. execute needs four
 * strings in this order: file path, MIME type, URL and field name.
 */
package com.games.ui.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

class UploadTask extends AsyncTask<String, Void, Integer> {
    private static final String[] MESSAGES = {"Upload Success!", "Upload failed!", "File does not exist!"};

    private StringResolver callback;
    private Activity activity;
    private ProgressDialog progressDialog;
    private Map<String, String> params = null;

    public UploadTask(Activity activity, StringResolver callback, Map<String, String> params) {
        this.activity = activity;
        this.callback = callback;
        this.params = params;
        // The dialog appears as soon as the task is built, so construction belongs on the UI
        // thread right before execute.
        this.progressDialog = ProgressDialog.show(this.activity, "Uploading...", "Your request is being processed.");
    }

    protected Integer upload(String... params) {
        try {
            // A malformed URL yields -1, the same code as a failed upload.
            return MultipartUploader.upload(new File(params[0]), params[1], new URL(params[2]), params[3], this.params);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    protected void showResult(Integer status) {
        this.progressDialog.dismiss();

        String message;
        // Non-negative values are HTTP statuses, and only 200 counts as success: 500 shows "Upload
        // failed!".
        if (status >= 0) {
            message = status == 200 ? MESSAGES[0] : MESSAGES[1];
        } else {
            // Negative codes index MESSAGES by their negation: -1 gives "Upload failed!", -2 gives
            // "File does not exist!".
            message = MESSAGES[-status];
        }

        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

        if (this.callback != null) {
            // The status goes in as text in the first argument and the stored response body in the
            // second.
            this.callback.resolve(status.toString(), MultipartUploader.lastResponse);
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Runs on AsyncTask's background thread, keeping the network call off the UI thread.
        return this.upload(params);
    }

    @Override
    protected void onPostExecute(Integer status) {
        // Runs on the UI thread, where the dialog and toast may be touched.
        this.showResult(status);
    }
}
