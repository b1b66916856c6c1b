/*
 * Base for file transfers chosen by a type string: getInstance builds a download or upload
 * connection, setFile names the file, and each subclass's excuteTransfer performs the transfer;
 * copy is the shared helper that moves data between streams.
 */
package com.almero.app.c2dm.util.network;

import android.content.Context;

import com.almero.app.c2dm.Global;
import com.almero.util.log.SLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class GCMFileTransfer {

	protected String fileName;
	
	public abstract String excuteTransfer();

	public void setFile(String fileName) {this.fileName = fileName;}
	public static GCMFileTransfer getInstance(Context context, String type) {
		
		GCMFileTransfer fileTransfer = null;
		// Any other type logs a warning and returns null, so callers must check the result.
		if(type.equals("download_file"))
			fileTransfer = new HTTPFileDownloadConnection();			
		else if(type.equals("upload_file"))
			fileTransfer = new HTTPFileUploadConnection(context);
		else 
			SLog.w(Global.CONTROL_LOG_TAG, "Invalid Transfer Type");
		
		return fileTransfer;		
	}

	/**
	 * Copies the stream to its end and closes it; out stays open.
	 */
	protected static void copy(InputStream in, OutputStream out) throws IOException {
		byte buf[] = new byte[1024];
		int read;
		while ((read = in.read(buf)) != -1) {
			out.write(buf, 0, read);
		}
		in.close();
	}

}
