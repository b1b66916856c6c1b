package com.almero.app.c2dm;

import java.util.HashMap;

/**
 * Shared constants: preference name, log tags, analytics id and feature flag keys.
 */
public class Global {
	
	public final static String PREFERENCE = "com.almero.app.c2dm";

	public final static String REGI_LOG_TAG = "C2DM.regi";
	public final static String PUSH_LOG_TAG = "C2DM.push";
	public final static String CONTROL_LOG_TAG = "C2DM.control";
	public final static String LOG_TAG = "C2DM";
	public final static String ACTIVITY_LOG_TAG = "C2DM.activity";
	public final static String SEARCH_LOG_TAG = "C2DM.search";
	public final static String PROVIDER_LOG_TAG = "C2DM.provider";
	public final static String GOOGLE_ANALYTICS_ID = "UA-30517028-1";

	// 구글 애널리틱스 기능
	public static String FEATURE_ENABLE_GOOGLE_ANALYTICS = "FEATURE_ENABLE_GOOGLE_ANALYTICS";

	// 패키지 업데이트 리스너 기능
	public static String FEATURE_ENABLE_PACKAGE_UPDATE_LISTENER = "FEATURE_ENABLE_PACKAGE_UPDATE_LISTENER";
	
	// DB 조회 결과로 서비스를 사전 확인하는 기능
	public static String FEATURE_ENABLE_PRE_SERVICE_CHECK_ON_DB = "FEATURE_ENABLE_PRE_SERVICE_CHECK_ON_DB";
	
	/**
	 * Keyed by the same literal strings as the FEATURE_ fields, so a key and its default must
	 * change together.
	 */
	public static HashMap<String, Boolean> DEFAULT_GLOBAL_VALUE_MAP;
	
	static {
		DEFAULT_GLOBAL_VALUE_MAP = new HashMap<String, Boolean>();
		
		DEFAULT_GLOBAL_VALUE_MAP.put("FEATURE_ENABLE_GOOGLE_ANALYTICS", true);		
		DEFAULT_GLOBAL_VALUE_MAP.put("FEATURE_ENABLE_PACKAGE_UPDATE_LISTENER", true);	
		// The only flag that is off by default.
		DEFAULT_GLOBAL_VALUE_MAP.put("FEATURE_ENABLE_PRE_SERVICE_CHECK_ON_DB", false);
	}
		
}
