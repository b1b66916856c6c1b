/*
 * Formats log messages with the calling class, method and line, taken from a fresh stack trace,
 * and sends them either to the Android log or to an appended text file. Each level method first
 * asks isEnable, which reads the switches inherited from SLogSettings. It then builds the text
 * with one of two format strings and hands it to sdWrite or to the matching Log call. The
 * file-or-console choice and the tag list are fixed when the class is initialized, while the
 * master log switch is read on every call.
 */
package com.almero.util.log;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * <b>Log Class</b><br />
 * SLog uses the android.util.Log class, but automatically adds the caller's class
 * name, method name and line number to each message, so callers don't need to
 * put that information into the TAG or the message themselves. The sample below
 * shows the output of the SLog class.
 * <br /><br />
 * <b>Sample Output</b><br />
 * [PREFIXTAG][ClsName.MethodName(line 10)] Log Message in Console Output.
 */
public class SLog extends SLogSettings {
	/**
	 * Copied once at class initialization, after the SLogSettings static block has run, so setting
	 * FEATURE_ENABLE_SAVE_LOG later does not change where messages go.
	 */
	private static final boolean USE_SDCARD = FEATURE_ENABLE_SAVE_LOG;
	private static final String NORMAL_MSG_FORMAT = "[" + LOG_PREFIX + "%s][%s.%s(line %d)] %s";
	private static final String UNKNOWN_MSG_FORMAT = "[" + LOG_PREFIX + "%s][UNKNOWN CALLER] %s";

	/**
	 * Holds the array reference read at initialization, so assigning a new array to
	 * LOG_ENABLE_LIST later is not seen, though changing that array's elements is.
	 */
	private static final String[] ENABLE_LIST = LOG_ENABLE_LIST;
	
	public static void d(String tag, String msg) {
		if(isEnable(tag)){
			// Element 0 of the trace is this method itself and element 1 is whoever called it,
			// which is the frame reported.
			final StackTraceElement[] ste = new Throwable().getStackTrace();
			String message = null;
			
			if( ste.length >= 1) {
				final StackTraceElement steLast = ste[1];
				message = String.format(NORMAL_MSG_FORMAT,
												tag ,
												getSimpleClassName(steLast.getClassName()),
												steLast.getMethodName(),
												steLast.getLineNumber(),
												msg
												);
			} else {
				message = String.format(UNKNOWN_MSG_FORMAT,
											tag,
											msg
											);
			}
			
			// When file output is on, the message goes only to the file and nothing reaches
			// logcat.
			if(USE_SDCARD){
				sdWrite(message);
			}else{
				Log.d(tag, message);
			}
		}
	}
	
	public static void e(String tag, String msg) {
		if(isEnable(tag)){
			final StackTraceElement[] ste = new Throwable().getStackTrace();
			String message = null;
			
			if( ste.length >= 1) {
				final StackTraceElement steLast = ste[1];
				message = String.format(NORMAL_MSG_FORMAT,
												tag ,
												getSimpleClassName(steLast.getClassName()),
												steLast.getMethodName(),
												steLast.getLineNumber(),
												msg
												);
			} else {
				message = String.format(UNKNOWN_MSG_FORMAT,
											tag,
											msg
											);
			}
			
			if(USE_SDCARD){
				sdWrite(message);
			}else{
				Log.e(tag, message);
			}
		}else{
			// Unlike d, i, v and w, this method still sends errors for a disabled tag to logcat,
			// just without the caller prefix.
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, Exception msg) {
		if(isEnable(tag)){
			final StackTraceElement[] ste = new Throwable().getStackTrace();
			String message = null;
			
			if( ste.length >= 1) {
				final StackTraceElement steLast = ste[1];
				message = String.format(NORMAL_MSG_FORMAT,
												tag ,
												getSimpleClassName(steLast.getClassName()),
												steLast.getMethodName(),
												steLast.getLineNumber(),
												msg.toString()
												);
			} else {
				message = String.format(UNKNOWN_MSG_FORMAT,
											tag,
											msg.toString()
											);
			}
			
			if(USE_SDCARD){
				// The file gets the exception's stack trace appended as text, while logcat
				// receives the exception itself as the throwable argument.
				sdWrite(message + Log.getStackTraceString(msg));
			}else{
				Log.e(tag, message, msg);
			}
		}else{
			// A disabled tag still prints the exception's stack trace to standard error.
			msg.printStackTrace();
		}
	}

	/**
	 * Keeps the text after the last dot, so "a.b.Foo" gives "Foo". A name with no dot is returned
	 * whole, since lastIndexOf gives -1 and adding 1 gives 0. Nested classes keep their "$" part.
	 */
	private static String getSimpleClassName(String name) {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void i(String tag, String msg) {
		if(isEnable(tag)){
			final StackTraceElement[] ste = new Throwable().getStackTrace();
			String message = null;
			
			if( ste.length >= 1) {
				final StackTraceElement steLast = ste[1];
				message = String.format(NORMAL_MSG_FORMAT,
												tag ,
												getSimpleClassName(steLast.getClassName()),
												steLast.getMethodName(),
												steLast.getLineNumber(),
												msg
												);
			} else {
				message = String.format(UNKNOWN_MSG_FORMAT,
											tag,
											msg
											);
			}
			
			if(USE_SDCARD){
				sdWrite(message);
			}else{
				Log.i(tag, message);
			}
		}
	}
	
	/**
	 * FEATURE_ENABLE_LOG is read on each call. The tag match is exact and case sensitive, and a
	 * null tag matches nothing in a non-null list.
	 */
	private static boolean isEnable(String tag){
		boolean enable = FEATURE_ENABLE_LOG;
		
		if(enable){
			// A null list enables every tag; otherwise only listed tags are logged
			if(ENABLE_LIST != null){
				enable = false;
				
				for(String name : ENABLE_LIST){
					if(name.equals(tag)){
						enable = true;
						break;
					}
				}
			}
		}
		
		return enable;
	}
	
	/**
	 * Synchronized so appends from several threads don't interleave in the file; each call opens
	 * the file in append mode, writes one line and closes it.
	 */
	private static synchronized void sdWrite(String msg){
		try {
			File newDir = new File(LOG_PATH);
			
			if(!newDir.exists()){
				// mkdir creates only the last directory, so this fails if the parent path does not
				// exist.
				if(!newDir.mkdir()){
					throw new IOException("Fail to make Directory to store files.");
				}
			}
			
			Date d = new Date();
			
	        BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(LOG_FILE, true)));
	        try {
	        	// Date counts years from 1900 and months from 0, hence the adjustments. Fields are
	        	// not zero-padded, and a tab separates the stamp from the message.
	        	bos.append((1900 + d.getYear()) + "/" + (d.getMonth()+1) + "/" + d.getDate() + " "
	        			+ d.getHours() + ":" + d.getMinutes() + ":" + d.getSeconds() + "\t" + msg + "\n");
	        } finally {
	        	bos.close();
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
    }

	public static void v(String tag, String msg) {
		if(isEnable(tag)){
			final StackTraceElement[] ste = new Throwable().getStackTrace();
			String message = null;
			
			if( ste.length >= 1) {
				final StackTraceElement steLast = ste[1];
				message = String.format(NORMAL_MSG_FORMAT,
												tag ,
												getSimpleClassName(steLast.getClassName()),
												steLast.getMethodName(),
												steLast.getLineNumber(),
												msg
												);
			} else {
				message = String.format(UNKNOWN_MSG_FORMAT,
											tag,
											msg
											);
			}
			
			if(USE_SDCARD){
				sdWrite(message);
			}else{
				Log.v(tag, message);
			}
		}
	}

	public static void w(String tag, String msg) {
		if(isEnable(tag)){
			final StackTraceElement[] ste = new Throwable().getStackTrace();
			String message = null;
			
			if( ste.length >= 1) {
				final StackTraceElement steLast = ste[1];
				message = String.format(NORMAL_MSG_FORMAT,
												tag ,
												getSimpleClassName(steLast.getClassName()),
												steLast.getMethodName(),
												steLast.getLineNumber(),
												msg
												);
			} else {
				message = String.format(UNKNOWN_MSG_FORMAT,
											tag,
											msg
											);
			}
			
			if(USE_SDCARD){
				sdWrite(message);
			}else{
				Log.w(tag, message);
			}
		}
	}
}
