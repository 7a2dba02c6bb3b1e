/*
 * Integer result codes and string constants shared by the license classes. Most groups are built
 * by adding 1 to the previous member, so inserting or removing a line shifts every later value in
 * that group. getMessage switches on many of these codes, so the ones it uses must stay distinct.
 * Two families coexist: values in the 15000s, and groups based at 0x10000000, 0x20000000 and
 * 0x30000000.
 */
package com.nhn.android.lclient;

public class LicenseCodes {

	/**
	 * 15002; the next two are 15003 and 15004.
	 */
	public final static int APP_EXPIRED_ERROR = 15001 + 1;
	public final static int LICENSE_REISSUE_LIMIT_ERROR = APP_EXPIRED_ERROR + 1;
	public final static int LICENSE_DEVICE_LIMIT_ERROR = LICENSE_REISSUE_LIMIT_ERROR + 1;
	
	public final static int APP_REQUEST_ERROR_1 = 15101;
	public final static int APP_REQUEST_ERROR_2 = APP_REQUEST_ERROR_1 + 1;
	public final static int APP_REQUEST_ERROR_3 = APP_REQUEST_ERROR_2 + 1;
	public final static int APP_REQUEST_ERROR_4 = APP_REQUEST_ERROR_3 + 1;
	public final static int APP_REQUEST_ERROR_5 = APP_REQUEST_ERROR_4 + 1;
	public final static int APP_REQUEST_ERROR_6 = APP_REQUEST_ERROR_5 + 1;
	public final static int APP_REQUEST_ERROR_7 = APP_REQUEST_ERROR_6 + 1;
	public final static int APP_REQUEST_ERROR_8 = APP_REQUEST_ERROR_7 + 1;
	public final static int APP_REQUEST_ERROR_9 = APP_REQUEST_ERROR_8 + 1;
	public final static int APP_REQUEST_ERROR_10 = APP_REQUEST_ERROR_9 + 1;
	public final static int APP_REQUEST_ERROR_11 = APP_REQUEST_ERROR_10 + 1;

	public final static int APP_RUNTIME_ERROR_1 = 15201;
	public final static int APP_RUNTIME_ERROR_2 = APP_RUNTIME_ERROR_1 + 1;
	/**
	 * 15203, the third in the 15201 group, followed by 15204, APPSTORE_UPDATE_REQUIRED at 15205
	 * and APPSTORE_INSTALL_REQUIRED at 15206.
	 */
	public final static int APP_RUNTIME_ERROR = APP_RUNTIME_ERROR_2 + 1;
	public final static int APP_RUNTIME_ERROR_4 = APP_RUNTIME_ERROR + 1;
	public final static int APPSTORE_UPDATE_REQUIRED = APP_RUNTIME_ERROR_4 + 1;
	public final static int APPSTORE_INSTALL_REQUIRED = APPSTORE_UPDATE_REQUIRED + 1;

	public final static int APP_VERIFY_ERROR_1 = 15301;

	public final static int APP_CONFIG_ERROR_1 = 15401;
	public final static int APP_CONFIG_ERROR_2 = APP_CONFIG_ERROR_1 + 1;

	public final static int APP_DEVICE_ERROR_1 = 15501;
	public final static int APP_DEVICE_ERROR_2 = APP_DEVICE_ERROR_1 + 1;
	public final static int APP_DEVICE_ERROR_3 = APP_DEVICE_ERROR_2 + 1;
	public final static int APP_DEVICE_ERROR_4 = APP_DEVICE_ERROR_3 + 1;
	public final static int APP_DEVICE_ERROR_5 = APP_DEVICE_ERROR_4 + 1;
	public final static int APP_DEVICE_ERROR_6 = APP_DEVICE_ERROR_5 + 1;
	public final static int APP_DEVICE_ERROR_7 = APP_DEVICE_ERROR_6 + 1;
	public final static int APP_DEVICE_ERROR_8 = APP_DEVICE_ERROR_7 + 1;
	public final static int APP_DEVICE_ERROR_9 = APP_DEVICE_ERROR_8 + 1;

	public final static int APP_ACCOUNT_ERROR_1 = 15601;
	public final static int APP_ACCOUNT_ERROR_2 = APP_ACCOUNT_ERROR_1 + 1;
	public final static int APP_ACCOUNT_ERROR_3 = APP_ACCOUNT_ERROR_2 + 1;
	public final static int APP_ACCOUNT_ERROR_4 = APP_ACCOUNT_ERROR_3 + 1;
	public final static int APP_ACCOUNT_ERROR_5 = APP_ACCOUNT_ERROR_4 + 1;
	public final static int APP_ACCOUNT_ERROR_6 = APP_ACCOUNT_ERROR_5 + 1;
	public final static int APP_ACCOUNT_ERROR_7 = APP_ACCOUNT_ERROR_6 + 1;
	public final static int APP_ACCOUNT_ERROR_8 = APP_ACCOUNT_ERROR_7 + 1;
	public final static int APP_ACCOUNT_ERROR_9 = APP_ACCOUNT_ERROR_8 + 1;
	public final static int APP_ACCOUNT_ERROR_10 = APP_ACCOUNT_ERROR_9 + 1;
	public final static int APP_ACCOUNT_ERROR_11 = APP_ACCOUNT_ERROR_10 + 1;
	/**
	 * 15612; getMessage gives it its own network message unless airplane mode is on.
	 */
	public final static int APP_ACCOUNT_ERROR_12 = APP_ACCOUNT_ERROR_11 + 1;

	public final static int APP_LOGIN_ERROR_1 = 15901;
	public final static int APP_LOGIN_ERROR_2 = APP_LOGIN_ERROR_1 + 1;
	public final static int APP_LOGIN_ERROR_3 = APP_LOGIN_ERROR_2 + 1;
	/**
	 * Adds 2, skipping 15904, so this is 15905, the code returned when no listener is set.
	 */
	public final static int APP_LOGIN_ERROR_5 = APP_LOGIN_ERROR_3 + 2;
	
	/**
	 * 15905 + 94 = 15999.
	 */
	public final static int APP_UNKNOWN_ERROR = APP_LOGIN_ERROR_5 + 94;
	
	/**
	 * 268435457, the same value as PURCHASE_HISTORY_UNAVAILABLE, so getMessage shows that message
	 * for it.
	 */
	public static final int NETWORK_REQUIRED_CODE = 268435458 - 1;	//	0x10_00_00_01;
	
	public static final String ARM_PREFIX = "INKA_ARM";
	public static final String DRM_PREFIX = "INKAAPPDRM";
	/**
	 * Action of the service intent that LicenseChecker binds, limited to the store package.
	 */
	public static final String DRM_SERVICE_ACTION = "com.nhn.android.appstore.drmagent.service";
	public static final String DRM_STARTED_ACTION = "com.nhn.android.appstore.drmagent.started";
	/**
	 * Same value as GENERAL_ERROR_CODE, and INVALID_REQUEST_ERROR equals INVALID_REQUEST_CODE; the
	 * rest run 0x30000002 to 0x30000004.
	 */
	public static final int GENERAL_ERROR = 0x30000000;
	public static final int INVALID_REQUEST_ERROR = GENERAL_ERROR + 1;
	public static final int HISTORY_UNAVAILABLE_ERROR = INVALID_REQUEST_ERROR + 1;
	public static final int RETRY_LATER_ERROR = HISTORY_UNAVAILABLE_ERROR + 1;
	public static final int SERVICE_BUSY_ERROR = RETRY_LATER_ERROR + 1;

	private static final int CODE_BASE_15000 = 15000;
	private static final int CODE_BASE_15200 = 15200;
	private static final int CODE_BASE_15100 = 15100;
	private static final int CODE_BASE_15300 = 15300;
	private static final int CODE_BASE_15400 = 15400;
	private static final int CODE_BASE_15500 = 15500;
	private static final int CODE_BASE_15600 = 15600;
	private static final int CODE_BASE_15900 = 15900;
	
	/**
	 * 0 also equals AppStoreLicense.LICENSE_SUCCESS; LicenseChecker calls verify only after
	 * checkStatus or updateStatus returns this.
	 */
	public static final int SUCCESS_CODE = 0;
	public static final int FAILURE_CODE = 1;
	/**
	 * Sent to the listener when the worker's remote call throws; runCommandAsInt also falls back
	 * to 2 when the output does not parse.
	 */
	public static final int INTERNAL_ERROR_CODE = 2;

	/**
	 * 100 * 1024 = 102400, declared as a long.
	 */
	public static final long BUFFER_SIZE = 100 * 1024;

	/**
	 * Each flag is one bit whose value matches its name: 1, 2, 4, 8, 16, 32, 64, then 32768 for
	 * bit 15, so they can be OR-ed together without overlap.
	 */
	public static final int FLAG_BIT_1 = 1 << 0;
	public static final int FLAG_BIT_2 = 1 << 1;
	public static final int FLAG_BIT_4 = 1 << 2;
	public static final int FLAG_BIT_8 = 1 << 3;
	public static final int FLAG_BIT_16 = 1 << 4;
	public static final int FLAG_BIT_32 = 1 << 5;
	public static final int FLAG_BIT_64 = 1 << 6;
	public static final int FLAG_BIT_32768 = 1 << 15;

	/**
	 * 0x10000001; the next three follow at 0x10000002 to 0x10000004.
	 */
	public final static int PURCHASE_HISTORY_UNAVAILABLE = 0x10000001;
	public final static int CONTENT_PROBLEM_ERROR = PURCHASE_HISTORY_UNAVAILABLE + 1;
	public final static int LICENSE_NOT_RECOGNIZED = CONTENT_PROBLEM_ERROR + 1;
	public final static int APP_UNKNOWN_LICENSE_ERROR = LICENSE_NOT_RECOGNIZED + 1;

	/**
	 * This group runs 0x20000001 to 0x20000004.
	 */
	public final static int UNSUPPORTED_DEVICE_ERROR = 0x20000001;
	public final static int LICENSE_REISSUE_LIMIT_EXCEEDED = UNSUPPORTED_DEVICE_ERROR + 1;
	public final static int INSTALL_LIMIT_EXCEEDED = LICENSE_REISSUE_LIMIT_EXCEEDED + 1;
	public final static int ISSUE_LIMIT_EXCEEDED = INSTALL_LIMIT_EXCEEDED + 1;
	public final static int GENERAL_ERROR_CODE = 0x30000000;
	public final static int INVALID_REQUEST_CODE = GENERAL_ERROR_CODE + 1;

}
