/*
 * Stand-in for MobTech ShareSDK cn.sharesdk.wechat.friends.Wechat: sharing to WeChat chat (to a
 * friend), through the app com.tencent.mm. Reads no setting.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String clientPackage() {
        return "com.tencent.mm";
    }
}
