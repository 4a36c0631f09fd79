package com.games.ui.webview.jsjava;

import android.net.Uri;

public class UploadConstants {
	public static int requestCode = 151;
	public static Uri imageUri;
}
