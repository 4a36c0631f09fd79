package com.games.ui.webview.jsjava;

import android.os.Handler;
import android.os.Looper;

public class DelayedExecutor {

	/**
	 * Runs task on the main thread after ms milliseconds.
	 */
	public static void postDelayed(long ms, Runnable task) {
		new Handler(Looper.getMainLooper()).postDelayed(task, ms);
	}
}
