/*
 * Stand-in for MobTech ShareSDK cn.sharesdk.tencent.qq.QQ: sharing to QQ chat, through the app
 * com.tencent.mobileqq. Reads no setting.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String clientPackage() {
        return "com.tencent.mobileqq";
    }
}
