/*
 * Chrome client built on JsChromeClient that shows JavaScript alerts as native dialogs and hands
 * page file inputs to a FileChooserCallback set by its owner. setUploadCallback must run before
 * any page opens a file input, because notifyFileChosen calls the callback directly.
 */
package com.games.ui.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.games.ui.webview.jsjava.JsChromeClient;

public class JsWebChromeClient extends JsChromeClient {
    /**
     * Receives the page's callback for the chosen Uris plus a file name; onShowFileChooser below
     * always passes an empty name.
     */
    public interface FileChooserCallback {
        void onResult(ValueCallback<Uri[]> filePathCallback, String fileName);
    }

    private FileChooserCallback uploadCallback;

    public JsWebChromeClient(String jsName, Class cls){
        super(jsName,cls);
    }

    public void setUploadCallback(FileChooserCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public void notifyFileChosen(ValueCallback<Uri[]> filePathCallback, String fileName) {
        this.uploadCallback.onResult(filePathCallback, fileName);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

        // Not cancelable, so the alert stays pending until OK confirms it.
        AlertDialog.Builder callback = new AlertDialog.Builder(view.getContext());
        callback.setTitle("Alert");
        callback.setMessage(message);
        callback.setPositiveButton(android.R.string.ok,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }
        );
        callback.setCancelable(false);
        callback.create().show();

        // After the dialog is shown, the superclass's return value is passed on unchanged.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.notifyFileChosen(filePathCallback, "");

        // Returning true claims the request, so the page waits until filePathCallback is invoked.
        return true;
    }
}
