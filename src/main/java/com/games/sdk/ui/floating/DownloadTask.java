/*
 * Carries a URL and a file name for a download; GameStateManager subclasses it, supplies run, and
 * sets both fields before starting the thread.
 */
package com.games.sdk.ui.floating;

import java.net.MalformedURLException;
import java.net.URL;

class DownloadTask implements Runnable {
    public URL url;
    public String fileName;

    @Override
    public void run() {

    }

    public void setUrl(String string) {
        URL url = null;
        try {
            url = new URL(string);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed string leaves url null.
            url = null;
        }

        this.url = url;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }
}
