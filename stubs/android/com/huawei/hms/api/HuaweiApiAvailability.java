/*
 * Stand-in for Huawei HMS com.huawei.hms.api.HuaweiApiAvailability: a missing HMS Core can be
 * resolved by the user, by installing it from the app store (package com.huawei.hwid); the store
 * page is opened for a result with the caller's request code. Reads no setting.
 */
package com.huawei.hms.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class HuaweiApiAvailability {

    private static final String HMS_PACKAGE = "com.huawei.hwid";
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode) {
        if (activity == null || !isUserResolvableError(errorCode)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + HMS_PACKAGE));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("HuaweiApiAvailability", "no app store to install HMS Core from", e);
        }
    }
}
