package com.almero.app.c2dm.util.network;

import android.content.Context;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.util.PhoneStatus;
import com.almero.util.log.SLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs the bytes of the file at fileName to the server's upload_file.php, with this device's uid
 * and the file's name. Returns the server's answer, null on failure.
 */
public class HTTPFileUploadConnection extends GCMFileTransfer {
	private Context context;

	public HTTPFileUploadConnection(Context context) {
		this.context = context;
	}

	@Override
	public String excuteTransfer() {
		try {
			File file = new File(fileName);
			String uid = PhoneStatus.getUID(context);
			if (uid == null)
				throw new IOException("UID is null");
			URL url = new URL(C2DMHTTPConnection.URL_UPLOAD_FILE
					+ "?uid=" + URLEncoder.encode(uid, "UTF-8")
					+ "&name=" + URLEncoder.encode(file.getName(), "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				OutputStream out = connection.getOutputStream();
				copy(new FileInputStream(file), out);
				out.close();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				copy(connection.getInputStream(), answer);
				return answer.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			SLog.e(Global.CONTROL_LOG_TAG, e);
			return null;
		}
	}
}
