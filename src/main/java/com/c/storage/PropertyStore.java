/*
 * Keeps string key-value pairs in a java.util.Properties file on external storage, in a folder
 * named after the app's package inside a fixed shared directory. The constructor creates the
 * folders and loads any existing file into memory. Reads are then served from memory, while each
 * write updates memory and rewrites the whole file.
 */
package com.c.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 在SDCard上以Properties文件存储键值数据
 */
public class PropertyStore {

	/**
	 * Checked only once, at construction. When storage isn't mounted, properties and file stay null and
	 * every read and write is skipped.
	 */
	private boolean sdCardMounted;
	private Properties properties;
	private File file;

	public PropertyStore(String fileName,Context context) {
		sdCardMounted = isSdCardMounted();
		if (sdCardMounted) {
			String packageName = context.getPackageName();
			properties = new Properties();
			String dirname = "xindong_storage";
			File dir = new File(Environment
					.getExternalStorageDirectory(), dirname);
			File subdir = new File(dir, packageName);
			// A plain file sitting at the directory path is deleted and replaced with a directory;
			// an existing directory is kept as is. The same check follows for the package
			// subfolder.
			if (dir.exists()) {
				if (dir.isFile()) {
					dir.delete();
					dir.mkdir();
				}
			} else {
				dir.mkdir();
			}

			if (subdir.exists()) {
				if (subdir.isFile()) {
					subdir.delete();
					subdir.mkdir();
				}
			} else {
				subdir.mkdir();
			}
			file = new File(subdir, fileName);
			InputStream is = null;
			try {
				// A missing file leaves properties empty; load errors are only printed, so
				// construction never fails on a bad or unreadable file.
				if (file.exists()) {
					is = new BufferedInputStream(new FileInputStream(file));
					properties.load(is);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();	
					}	
				}
			}

		} else {
			Log.v("error------->", "SDcard isn't exist");
		}
	}

	/**
	 * 判断SdCard是否被挂载
	 */
	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 读属性
	 */
	public String readValue(String key) {
		if (sdCardMounted) {
			// Returns null both for a key that was never stored and when storage is not mounted.
			return properties.getProperty(key);
		} else {
			Log.v("readValue------>", "error");
		}
		return null;
	}

	/**
	 * 写属性
	 */
	public void writeValue(String key, String value) {
		if (sdCardMounted) {
			OutputStream os = null;
			try {
				// Opening the stream truncates the file. store then writes every property with a
				// header naming the updated key, so a successful write leaves the file holding the
				// full in-memory set.
				os = new FileOutputStream(file);
				properties.setProperty(key, value);
				properties.store(os, "Update '" + key + "' value");
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Log.v("writeProperties------>", "error");
		}

	}
}
