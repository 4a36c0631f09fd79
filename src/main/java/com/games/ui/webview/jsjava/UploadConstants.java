/*
 * Static slots shared by the picker launch, the page's file input and onActivityResult during
 * image uploads.
 */
package com.games.ui.webview.jsjava;

import android.net.Uri;
import android.webkit.ValueCallback;

public class UploadConstants {
	public static int requestCode = 151;
	public static Uri imageUri;
	// A page's file input waiting for the image picked under requestCode.
	public static ValueCallback<Uri[]> filePathCallback;
}
