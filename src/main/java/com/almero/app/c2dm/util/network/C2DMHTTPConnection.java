/*
 * Sends one form-encoded POST to a C2DM interface URL and checks the reply according to the
 * endpoint it targeted. The blocking execute() appends version, UID and model to the body, checks
 * it, sends it and throws on an error reply. The listener version sends in the background, where
 * verifyNetworkError and verifyResponseDataError turn failures into integer codes. writeOutputData
 * and readInputData are called by the base class and share mRequestData and mResponseData with
 * these checks.
 */
package com.almero.app.c2dm.util.network;

import android.content.Context;
import android.os.Build;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.util.AppInfo;
import com.almero.app.c2dm.util.PhoneStatus;
import com.almero.app.c2dm.util.json.JSONDef;
import com.almero.app.c2dm.util.json.JSONParser;
import com.almero.util.log.SLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class C2DMHTTPConnection extends HTTPDirectNetworkManager {
	private static final String DATA_TYPE_ERROR = "OutputDataType is wrong";
	private static final int TEMP_READ_BUFFER_SIZE = 1024;
	
	private Context context;
	
	/**
	 * The root comes from the c2dm.server system property, or the default when it is unset; the
	 * URL constants below are built from it once at class load, so changing the property later
	 * does not change them.
	 */
	public static final String WEB_URL = System.getProperty("c2dm.server", "https://www.c2dm.example");
	public static final String WEB_FOLDER = "/interface";
	
	// 서버 URL
	public static final String URL_GET_SENDER_ID	= WEB_URL + WEB_FOLDER + "/get_senderid.php";
	public static final String URL_APP_INSERT 		= WEB_URL + WEB_FOLDER + "/app_insert.php";
	public static final String URL_APP_DELETE 		= WEB_URL + WEB_FOLDER + "/app_delete.php";
	public static final String URL_REG_UPDATE 		= WEB_URL + WEB_FOLDER + "/reg_update.php";
	public static final String URL_REG_DELETE 		= WEB_URL + WEB_FOLDER + "/reg_delete.php";
	
	public static final String URL_SEND_PUSH 		= WEB_URL + WEB_FOLDER + "/push_msg.php";
	public static final String URL_CHECK_PUSH 		= WEB_URL + WEB_FOLDER + "/query_recv.php";
	public static final String URL_REPLY_PUSH 		= WEB_URL + WEB_FOLDER + "/recv_msg.php";
	public static final String URL_SEARCH_TARGET	= WEB_URL + WEB_FOLDER + "/search_target.php";
	public static final String URL_UPLOAD_FILE		= WEB_URL + WEB_FOLDER + "/upload_file.php";
	
	/**
	 * Non-static inner classes, so each instance needs an enclosing connection; this one is thrown
	 * before anything is sent.
	 */
	public class C2DMRequestException extends Exception {		
		private static final long serialVersionUID = 1L;

		public C2DMRequestException(String detailMessage) {
			super(detailMessage);
		}
	}
	
	public class C2DMResponseException extends Exception {		
		private static final long serialVersionUID = 1L;

		public C2DMResponseException(String detailMessage) {
			super(detailMessage);
		}
	}	
	
	/**
	 * The method is fixed to POST, so setRequest always enables output and doConnection always
	 * calls writeOutputData.
	 */
	public C2DMHTTPConnection(Context context, String url, String requestMSG) {
		super();
		this.context = context;
		
		setUrl(url);
		setMethod("POST");
		setOutputData(requestMSG);
	}
	
	/**
	 * Runs after attachExtraInfo, so an empty argument anywhere is caught, including the last one:
	 * "a=1&b=" becomes "a=1&b=&ver=...", which contains "=&". An empty version name trips it the
	 * same way.
	 */
	private void checkC2DMRequestDataError() throws C2DMRequestException {
		// 있어서는 안되는 잘못된 데타 타입
		if(!(mRequestData instanceof String))
			throw new C2DMRequestException("Request MSG is not String Type");
		// 비어있는 아규먼트
		if(((String)mRequestData).contains("=&"))
			throw new C2DMRequestException("Request MSG contains empty argument..");			
	}
	
	/**
	 * Only the blocking execute uses this; push send, reply and upload URLs pass any reply through
	 * unchanged.
	 */
	private void checkC2DMResponseDataError(String responseStr) throws C2DMResponseException {
		
		// push 대기 문의
		if(mUrl.equals(URL_SEARCH_TARGET) || mUrl.equals(URL_CHECK_PUSH)) {
			JSONParser parser = new JSONParser(responseStr);
			Object getErrMsg; 
			try {
				getErrMsg = parser.getValue(JSONDef.C2DM_ERRMSG_NAME);
			} catch(JSONException e) { 
				e.printStackTrace();
				throw new C2DMResponseException("ERR_PARSER");
			}
			
			// Any string errmsg value counts as failure and becomes the exception message; a null
			// or non-string value lets the reply through.
			if(getErrMsg!=null && getErrMsg instanceof String){
				throw new C2DMResponseException((String)getErrMsg); 
			}			
		}
		// 등록 SenderID 획득 (Error Only)
		else if(mUrl.equals(URL_GET_SENDER_ID)) {
			// An empty reply is the only failure for the sender ID, so the exception then carries
			// an empty message.
			if(responseStr.length() <= 0) {
				throw new C2DMResponseException(responseStr);
			}
		}
		// 등록, 해제 (Error only)
		else if(mUrl.equals(URL_APP_INSERT)
				|| mUrl.equals(URL_APP_DELETE)
				|| mUrl.equals(URL_REG_UPDATE)
				|| mUrl.equals(URL_REG_DELETE)
				){
			// "OK", "E_DB_EXIST", "E_TOO_MANY_REGI" 이외의 결과는 결과상태를 예외로 전달한다.
			if(!responseStr.equals(JSONDef.RESULT_OK) && !responseStr.equals(JSONDef.RESULT_OK_EXIST) && !responseStr.equals(JSONDef.RESULT_ERR_TOO_MANY_REGI))
				throw new C2DMResponseException(responseStr);
		}		
	}
	
	/** 
	 * Send
	 */ 
	public String execute() throws MalformedURLException, IOException, HttpException, C2DMResponseException, C2DMRequestException {
		// Stays null when the response is not a String, and then no reply check is made.
		String responseMsg=null;

		// 정상적 Request 확인
		attachExtraInfo();
		
		// Must follow attachExtraInfo so the appended fields are checked too; a failure throws
		// before sendBlocking is called.
		checkC2DMRequestDataError();
		sendBlocking();
		
		Object responseObj = getResponseData();
		if(responseObj instanceof String) {
			checkC2DMResponseDataError((String)responseObj);
			responseMsg=(String)responseObj;
		}
		return responseMsg;
	}
	
	/**
	 * Sends the body as given, without attachExtraInfo or the request check, and reports the
	 * outcome as integer codes through the listener.
	 */
	public void execute(NetworkManagerListener listener) {
		setListener(listener);
		sendNonBlocking();
	}

	/**
	 * Maps a server error string to a code from 9 to 18; RESULT_ERR_UNKNOWN and any unrecognised
	 * string both give 18, so 0 is never returned. Example: RESULT_ERR_AUTH gives 15.
	 */
	private int getErrorCode(String errMsg) {

		int retError=0;
		
		if(errMsg.equals(JSONDef.RESULT_ERR_DB_CON)){
			retError = 9;
		}else if(errMsg.equals(JSONDef.RESULT_ERR_DB_SEL)){
			retError = 10;
		}else if(errMsg.equals(JSONDef.RESULT_ERR_INVALID_QUERY)){
			retError = 11;
		}else if(errMsg.equals(JSONDef.RESULT_ERR_EXIST_REGID)){
			retError = 12;
		}else if(errMsg.equals(JSONDef.RESULT_ERR_INVALID_MIN)){
			retError = 13;
		}else if(errMsg.equals(JSONDef.RESULT_ERR_CURL)){
			retError = 14;
		}else if(errMsg.equals(JSONDef.RESULT_ERR_AUTH)){
			retError = 15;
		}else if(errMsg.equals(JSONDef.RESULT_ERR_NO_MSG)){
			retError = 16;
		}else if(errMsg.equals(JSONDef.RESULT_ERR_NULL_PARAM)){
			retError = 17;
		}else if(errMsg.equals(JSONDef.RESULT_ERR_UNKNOWN)){
			retError = 18;
		}else{			
			retError = 18;
		}
		return retError;
	}
	
	@Override
	protected void readInputData(InputStream stream) throws IOException {		
		// Response 내용 읽기.
		int read;
		// Reads in 1024-byte chunks to the end of the stream, without using the content length;
		// the bytes are decoded with the platform default charset.
		byte buf[] = new byte[TEMP_READ_BUFFER_SIZE];			
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		read = stream.read(buf);
		while(read != -1) {
			baos.write(buf, 0, read);	
			read = stream.read(buf);
		}
		
		mResponseData = new String(baos.toByteArray());
		
		if (baos != null) {
			baos.close();
		}
		
		SLog.d(Global.LOG_TAG, "readInputData: "+mResponseData);
	}

	@Override
	protected int verifyNetworkError(Exception exception) {
		int error;
		
		// MalformedURLException is tested first because it is a subclass of IOException and would
		// otherwise map to 19. Codes: 3 for a bad or null URL, 19 for an I/O failure or a
		// server-side reply, 5 for another non-200 reply, 1 for anything else.
		if(exception instanceof MalformedURLException){			
			error = 3;
		}
		else if(exception instanceof IOException) {
			SLog.e(Global.LOG_TAG, "verifyNetworkError: IOException");
			error = 19;
		}
		else if(exception instanceof HttpException){
			SLog.e(Global.LOG_TAG, "verifyNetworkError: HttpException");
			// "ServerError[503] ..." from doConnection gives 19, while "[404] Not Found" gives 5.
			if(exception.getMessage().contains(SERVER_ERROR)){
				error = 19;
			}else{
				error = 5;
			}
		}
		else{
			error = 1;
		}
		
		SLog.d(Global.LOG_TAG, "Network Error: " + error);
		return error;
	}

	@Override
	protected int verifyResponseDataError() {		
		// The base class calls this only after a send that raised no exception; 0 lets the
		// listener receive mResponseData. URLs not matched below give 0 for any String reply.
		int error=0;
		
		if(mResponseData instanceof String) {
			// 푸시 결과 보고
			if(mUrl.equals(URL_REPLY_PUSH)){
				JSONParser parser = new JSONParser((String)mResponseData);
				try {
					Object result = parser.getValue(JSONDef.C2DM_RESULT_NAME);
					// A missing or non-string result gives 7, a result other than OK goes through
					// getErrorCode, and a JSON parse failure gives 8.
					if (result != null && result instanceof String){						
						if(!((String)result).equals(JSONDef.RESULT_OK))					
							error = getErrorCode((String)result);
						else{
							error = 0;
						}
					}
					else error = 7;
					
				} catch (JSONException e) {
					e.printStackTrace();
					error = 8;
				}
				
			}
			// 대기 상태 문의
			else if(mUrl.equals(URL_SEARCH_TARGET)
					|| mUrl.equals(URL_CHECK_PUSH) ){
				
				JSONParser parser = new JSONParser((String)mResponseData);
				try {
					Object getErrMsg = parser.getValue(JSONDef.C2DM_ERRMSG_NAME);
					
					if (getErrMsg != null && getErrMsg instanceof String)						
						error = getErrorCode((String)getErrMsg);
					else error = 0;
					
				} catch (JSONException e) {
					e.printStackTrace();
					error = 8;
				}
				
			}		
			
			// 등록, 해제
			else if(mUrl.equals(URL_APP_INSERT)
					|| mUrl.equals(URL_APP_DELETE)
					|| mUrl.equals(URL_REG_UPDATE)
					|| mUrl.equals(URL_REG_DELETE)
					){
				// Only an exact RESULT_OK counts as success here; unlike the blocking check,
				// RESULT_OK_EXIST and RESULT_ERR_TOO_MANY_REGI go to getErrorCode.
				String responseMsg = (String)mResponseData;
				if(responseMsg != null){
					if(!responseMsg.equals(JSONDef.RESULT_OK)){
						error = getErrorCode(responseMsg);
					}else{
						error = 0;
					}
				}else{
					 error = 7;
				}
			}
		} else {
			error = 6;
		}
		
		return error;
	}

	@Override
	protected void writeOutputData(OutputStream stream) throws IOException {
		if(!(mRequestData instanceof String))
			throw new IOException(DATA_TYPE_ERROR);
		
		// The UID is checked here but not written; a null UID aborts the send with an IOException,
		// which verifyNetworkError maps to 19.
		String id = PhoneStatus.getUID(context);
		if (id == null)
			throw new IOException("UID is null");
	    SLog.d(Global.LOG_TAG, "writeOutputData: "+mRequestData);
		OutputStreamWriter out = new OutputStreamWriter(stream, "UTF-8");
		out.write((String)mRequestData);
		// Flushed but not closed: the writer wraps bufferedOS, which finishRequest closes after
		// the response has been read.
		out.flush();
	}
	
	private void attachExtraInfo() {
		 // Appends to the existing body, so "id=5" becomes
		 // "id=5&ver=<version>&uid=<uid>&model=<model>".
		 mRequestData = mRequestData
			 	+ "&ver=" + AppInfo.getVersionName(context) 
			 	+ "&uid=" + PhoneStatus.getUID(context)
			 	+ "&model=" + Build.MODEL;
	}
}
