package com.almero.app.c2dm.baseservice;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.almero.app.c2dm.C2DMIntent;
import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.control.NetworkStateChangedService;
import com.almero.app.c2dm.util.AppInfo;
import com.almero.app.c2dm.util.GCMPreference;
import com.almero.util.log.SLog;

import java.util.regex.Pattern;

/**
 * Logs and reports subclass exceptions instead of letting them escape, and runs one analytics
 * session per service instance when the feature flag is on.
 */
public abstract class BaseService extends IntentService implements C2DMIntent {
	
	private GoogleAnalyticsTracker tracker = null;

	public BaseService(String name) {
		super(name);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try
		{	
			// The tracker stays null when analytics is disabled, and every later tracker call
			// checks for that.
			if ( GCMPreference.getGlobalValue( this, Global.FEATURE_ENABLE_GOOGLE_ANALYTICS ))
			{
				tracker = GoogleAnalyticsTracker.getInstance();
			}	
			if ( tracker != null )
			{
				tracker.startNewSession(Global.GOOGLE_ANALYTICS_ID, this );			
				// NetworkStateChangedService is never counted as a page view.
				if ( !getClass().getName().equals( NetworkStateChangedService.class.getName() ))
				{
					tracker.trackPageView(getClass().getSimpleName());
					tracker.dispatch();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try
		{
			if ( tracker != null ) 
			{
				tracker.stopSession();
				tracker = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void onException(Intent intent, Exception e) {
		SLog.e(Global.LOG_TAG, e);

		try 
		{
			StackTraceElement es[] = e.getStackTrace();
			if ( tracker != null )
			{
				// report the first stack frame that belongs to our own code
				for ( StackTraceElement element:es )
				{
					Pattern p = Pattern.compile("com.almero");
				
					if ( p.matcher( element.getClassName() ).find(0) == true )
					{
						// Category is exception type and message, action is class and line, label
						// is app version, value is 1.
						tracker.trackEvent( e.getClass().getSimpleName()+":"+e.getMessage() , element.getClassName()+":"+element.getLineNumber() , AppInfo.getVersionName(this) , 1 );
						tracker.dispatch();
						break;
					}
				}	
			}
		}
		catch( Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			onIntent(intent);
		} catch (Exception e) {
			onException(intent, e);
		}
	}
	
	protected void trackEvent( String category, String action, String label, int value )
	{
		try
		{
			if ( tracker != null )
			{
				// Null arguments are sent as empty strings.
				if ( category == null )
				{
					category = "";
				}
				if ( action == null )
				{
					action = "";
				}
				if ( label == null )
				{
					label = "";
				}
				tracker.trackEvent(category, action, label, value);
				tracker.dispatch();
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	protected void trackPageView( String pageView )
	{
		try
		{
		if ( tracker != null && pageView != null )
		{
			tracker.trackPageView(pageView);
			tracker.dispatch();			
		}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	
	abstract protected void onIntent(Intent intent) throws Exception;
	
}
