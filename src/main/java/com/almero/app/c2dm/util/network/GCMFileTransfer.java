package com.almero.app.c2dm.util.network;

import android.content.Context;

import com.almero.util.log.SLog;

public abstract class GCMFileTransfer {

	protected String fileName;
	
	public abstract String excuteTransfer();

	public void setFile(String fileName) {this.fileName = fileName;}
	/**
	 * Returns null for any type other than "download_file" or "upload_file", so callers must
	 * check. A null type throws.
	 */
	public static GCMFileTransfer getInstance(Context context, String type) {
		
		GCMFileTransfer fileTransfer = null;
		if(type.equals("download_file"))
			fileTransfer = new HTTPFileDownloadConnection();			
		else if(type.equals("upload_file"))
			fileTransfer = new HTTPFileUploadConnection(context);
		else 
			SLog.w("C2DM.control", "Invalid Transfer Type");
		
		return fileTransfer;		
	}

}
