/*
 * Holds static, mutable server addresses, ports, URLs and two feature flags that other code reads
 * as defaults.
 */
package com.bw.acrophone;

public class PrivilegeUtils {

	public static  String DEFAULT_PRIVILEGE_MAIN_SERVICEIP = "203.0.113.10";
	public static  String DEFAULT_PRIVILEGE_ALTER_SERVICEIP = "203.0.113.10";
	public static  String DEFAULT_PRIVILEGE_SERVICE_PORT = "18081";
	/**
	 * Written as a literal rather than built from the IP and port fields, so changing those fields
	 * does not change it.
	 */
	public static  String WEB_HOST = "http://203.0.113.10:18081/";
	public static boolean SHOW_SECRETARY = true;
	public static boolean Enable_AutoReceipt = false;
	
	public static  String BASE_IP = "http://service.example";
	/**
	 * Built once at class initialization; assigning BASE_IP later leaves BASE_URL unchanged, and
	 * the same holds for UPLOAD_URL.
	 */
	public static  String BASE_URL = BASE_IP + ":18080/";
	public static  String UPLOAD_IP = "http://203.0.113.20";
	public static  String UPLOAD_URL = UPLOAD_IP + "/SmartRF/";
}
