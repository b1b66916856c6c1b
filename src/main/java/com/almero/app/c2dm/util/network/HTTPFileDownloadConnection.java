package com.almero.app.c2dm.util.network;

import android.os.Environment;

import com.almero.app.c2dm.Global;
import com.almero.util.log.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the URL in fileName and saves it in the external storage directory under the URL's last
 * path segment. Returns the saved file's path, null on failure.
 */
public class HTTPFileDownloadConnection extends GCMFileTransfer {

	@Override
	public String excuteTransfer() {
		try {
			URL url = new URL(fileName);
			String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
			File file = new File(Environment.getExternalStorageDirectory(), name);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				OutputStream out = new FileOutputStream(file);
				copy(connection.getInputStream(), out);
				out.close();
				return file.getAbsolutePath();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			SLog.e(Global.CONTROL_LOG_TAG, e);
			return null;
		}
	}
}
