/*
 * Preference keys with their defaults for location reporting, the push channel and debug logging,
 * plus fixed values for the secretary contact and two flags that can change at run time.
 */
package com.fenvero.acrophone.util;

public class ConfigConstant {

    //定位间隔
    public static final int LOCATION_GET_INTERVAL = 60 * 1000;
    /**
     * Both intervals are in milliseconds: 60 * 1000 is one minute.
     */
    public static final int DEFAULT_LOCATION_REPORT_INTERVAL = 60 * 1000;
    public static final String LOCATION_REPORT_INTERVAL = "location_report_interval";
    public static final String LOCATION_REPORT = "location_report";
    public static final boolean DEFAULT_LOCATION_REPORT = true;

    //推送通道
    public static final String MOBILE_MODEL = "mobile_model";
    public static final String MOBILE_IMEI = "mobile_imei";
    public static final String MOBILE_PUSH_TYPE = "mobile_push_type";
    public static final int MI_PUSH_TYPE = 1;
    public static final int HW_PUSH_TYPE = 2;
    /**
     * The default push type is 1, the same value as MI_PUSH_TYPE.
     */
    public static final int DEFAULT_MOBILE_PUSH_TYPE = MI_PUSH_TYPE;


    public static final String HW_PUSH_TOKEN = "push_token";
    public static final String OPEN_DEBUG_MODE = "open_debug_mode";
    public static final boolean DEFAULT_OPEN_DEBUG_MODE = false;
    public static final String SAVE_LOCAL_LOG = "save_local_log";
    public static final boolean DEFAULT_SAVE_LOCAL_LOG = false;
    public static final String LOCAL_LOG_LEVEL = "local_log_level";
    public static final int DEFAULT_LOCAL_LOG_LEVEL = 2;

    public static final String EXTRA_SAVE_ENABLE = "extra_save_enable";
    public static final String ACTION_SAVE_LOG_SWITCH = "action_save_log_switch";
    public final static String SECRETARY_NUM = "8007";
    public final static String SECRETARY_NAME = "小秘书";
    /**
     * Not a compile-time constant: the text calls FecUtil.getClientName() once, when this class is
     * first initialized, and keeps that result.
     */
    public final static String SECRETARY_WEL = "欢迎来到" + FecUtil.getClientName() + "。如果您在使用过程中有任何问题和意见，请随时给我反馈，感谢您的使用！";
    public final static int RECONNECTION_TIMES = 500;
    /**
     * These two are not final, so any code may change them at run time.
     */
    public static boolean SHOW_SYNC_TIP = true;
    public static boolean sHasNewVersion = false;
}
