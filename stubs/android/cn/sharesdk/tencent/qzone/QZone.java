/*
 * Stand-in for MobTech ShareSDK cn.sharesdk.tencent.qzone.QZone: sharing to QZone (through the QQ
 * app), through the app com.tencent.mobileqq. Reads no setting.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String clientPackage() {
        return "com.tencent.mobileqq";
    }
}
