/*
 * Stand-in for MobTech ShareSDK cn.sharesdk.framework.PlatformActionListener: how a Platform
 * reports the outcome of a share. Reads no setting.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
