/*
 * Defines the broadcast action name and the intent extra keys that carry a new version's code,
 * name, added content, fixes and package size.
 */
package com.bw.asmack.util;

public class IntentConstant {

	// 显示新版本的广播Action
	public static final String SHOW_NEW_VERSION_ACTION = "show_new_version";

	// 版本号
	public static final String VERSION_CODE_EXTRA = "version_code";
	// 版本名称
	public static final String VERSION_NAME_EXTRA = "version_name";
	// 更新内容
	public static final String ADD_CONTENT_EXTRA = "add_content";
	// 修复问题
	public static final String FIX_CONTENT_EXTRA = "fix_content";
	// 大小
	public static final String APK_SIZE_EXTRA = "apk_size";

}
