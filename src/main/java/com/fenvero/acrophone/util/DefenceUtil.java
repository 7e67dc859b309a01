/*
 * Static helpers for the app: a device id cached under the "uuid" preference key,
 * epoch-millisecond and T-separated time strings turned into display text, number formatting,
 * Baidu Map navigation and dialing. Other helpers map codes and place or weather words to labels,
 * city numbers and drawables, and a few clamp or mirror integers into a range. getDeviceId and
 * getUUID share the one stored key, so whichever writes it first decides what both later return.
 */
package com.fenvero.acrophone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.fenvero.acrophone.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 工具类
 * <p/>
 */
public class DefenceUtil {



    /**
     * Returns the stored "uuid" value if there is one. Otherwise it builds "a" plus a source tag
     * and value from the first non-empty of IMEI, SIM serial, Wi-Fi MAC and a random UUID, then
     * stores and returns it. An IMEI of "123" gives "aimei123".
     */
    public static String getDeviceId(Context context) {
        String cacheid = "";
        XMPPConfiguration xmppConfiguration = new XMPPConfiguration(context);
        cacheid = xmppConfiguration.getString("uuid", "");
        // A bare UUID stored earlier by getUUID is returned as is, without the "a" prefix.
        if(!TextUtils.isEmpty(cacheid)){
           return cacheid;
        }
        StringBuilder deviceId = new StringBuilder();
        deviceId.append("a");
        try {
            // Any exception from these lookups, such as a denied permission, goes to the catch,
            // which falls back to an "id" UUID.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                deviceId.append("imei");
                deviceId.append(imei);
                xmppConfiguration.putString("uuid", deviceId.toString());
                return deviceId.toString();
            }

            String sn = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                deviceId.append("sn");
                deviceId.append(sn);
                xmppConfiguration.putString("uuid", deviceId.toString());
                return deviceId.toString();
            }

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String wifiMac = info.getMacAddress();
            if (!TextUtils.isEmpty(wifiMac)) {
                deviceId.append("wifi");
                deviceId.append(wifiMac);
                xmppConfiguration.putString("uuid", deviceId.toString());
                return deviceId.toString();
            }

            // getUUID saves the bare UUID under the same "uuid" key, so the full id is saved over
            // it here.
            String uuid = getUUID();
            if (!TextUtils.isEmpty(uuid)) {
                deviceId.append("id");
                deviceId.append(uuid);
                xmppConfiguration.putString("uuid", deviceId.toString());
                return deviceId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId.append("id").append(getUUID());
            xmppConfiguration.putString("uuid", deviceId.toString());
        }

        Log.i("getDeviceId: ",deviceId.toString());
        return deviceId.toString();
    }

    /**
     * Returns whatever is stored under "uuid". When that is empty it first generates and stores a
     * random UUID, so later calls return the same value. It reads preferences through IMSDroid's
     * context rather than a passed one.
     */
    public static String getUUID(){
        XMPPConfiguration xmppConfiguration = new XMPPConfiguration(IMSDroid.getContext());
        String uuid = xmppConfiguration.getString("uuid", "");
        if(TextUtils.isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
            xmppConfiguration.putString("uuid", uuid);
        }
        Log.i("getUUID : ",uuid);
        return uuid;
    }

    /**
     * 毫秒时间字符串转格式化时间
     *
     * @param datetime
     * @return
     */

    public static String getStringTime(String datetime) {
        String result = "";
        if (TextUtils.isEmpty(datetime)) {
            return result;
        }
        try {
            // HH is the 24-hour field, so 14:05 prints as 14:05.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The string must be epoch milliseconds in decimal; anything non-numeric throws and
            // yields "". The time is shown in the default time zone.
            result = formatter.format(Long.valueOf(datetime));
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 毫秒时间字符串转格式化时间
     *
     * @param datetime   时间
     * @param dateFormat 时间格式
     * @return
     */

    public static String getStringTime(String datetime, String dateFormat) {
        String result = "";
        if (TextUtils.isEmpty(datetime)) {
            return result;
        }
        try {
            // A bad pattern throws IllegalArgumentException here, which also yields "".
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            result = formatter.format(Long.valueOf(datetime));
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 保留一位小数
     *
     * @param distance
     * @return
     */
    public static String doubleFormat(double distance) {
        // "0.0" keeps a leading zero and rounds half-even: 0.25 gives "0.2", 12.345 gives "12.3".
        DecimalFormat df = new DecimalFormat("0.0");
        // Uses the default locale's symbols, so the separator may be a comma.
        return df.format(distance);
    }


    /**
     * Null or empty paths also get the ".jpg" default.
     */
    public static String getFileSuffixFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return ".jpg";
        }
        // Keeps the dot, so "a/b.png" gives ".png"; with no dot the default ".jpg" is returned.
        if (path.lastIndexOf(".") < 0) {
            return ".jpg";
        }
        return path.substring(path.lastIndexOf("."));
    }

    /**
     * Opens Baidu Map navigation from sLoc to eLoc with fixed start and end labels. If the Baidu
     * Map app is not installed or is too old, a long toast says so instead.
     */
    public static void startNavi(Activity activity, LatLng sLoc, LatLng eLoc) {

        // 构建 导航参数
        NaviParaOption para = new NaviParaOption()
                .startPoint(sLoc)
                .startName("我的位置")
                .endPoint(eLoc)
                .endName("目的地");
        try {

            BaiduMapNavigation.openBaiduMapNavi(para, activity);

        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            Toast.makeText(activity, "您尚未安装百度地图或地图版本过低", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Codes 1 to 3 map to three report labels; any other code, including 0 and negatives, gets the
     * catch-all label.
     */
    public static String getReportType(int type) {
        if (type == 1) {
            return "违规建设";
        } else if (type == 2) {
            return "违规占道";
        } else if (type == 3) {
            return "设施损坏";
        }
        return "其他情况";
    }

    /**
     * ACTION_DIAL only fills in the number in a dialer, and the user still places the call. With
     * no app to handle it, resolveActivity returns null and nothing happens.
     */
    public static void dialPhoneNumber(Context context, String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null, empty or non-numeric text, or a value beyond int range, prints a stack trace and
     * returns 0, the same result as the text "0".
     */
    public static int stringToInt(String string) {
        int temp = 0;
        try {
            temp = Integer.valueOf(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    public static void setWeatherImg(ImageView imageView, String weather) {
        if(TextUtils.isEmpty(weather)){
            return;
        }
        // Order matters because the first matching word wins: the two compound forms containing 雨
        // are checked before 雨 alone. With no match the image is left unchanged.
        if (weather.contains("雨夹雪")) {
            imageView.setImageResource(R.drawable.rainsnow);
        } else if (weather.contains("雷阵雨")) {
            imageView.setImageResource(R.drawable.leirain);
        } else if (weather.contains("雨")) {
            imageView.setImageResource(R.drawable.rain);
        } else if (weather.contains("雪")) {
            imageView.setImageResource(R.drawable.snow);
        } else if (weather.contains("晴")) {
            imageView.setImageResource(R.drawable.sunny);
        } else if (weather.contains("霾")) {
            imageView.setImageResource(R.drawable.mai);
        } else if (weather.contains("云")) {
            imageView.setImageResource(R.drawable.cloudy);
        } else if (weather.contains("阴")) {
            imageView.setImageResource(R.drawable.yin);
        }
    }

    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values: 3 dp at density 1.5
        // is 4.5, giving 5.
        return (int) (dp * scale + 0.5f);
    }

    public static String getStringTimeBJ(String datetime) {
        String result = "";
        if (TextUtils.isEmpty(datetime)) {
            return result;
        }
        String[] splitvalue = null;
        try {
            // Keeps the text before the first "T": "12T34" gives "12", and text without a "T"
            // comes back whole.
            splitvalue = datetime.split("T");
        } catch (Exception e) {
            splitvalue[0] = "";
            e.printStackTrace();
        }

        result = splitvalue[0];
        return result;
    }

    public static int getCityIndex(String locationAdd) {
        int cityIndex = 0;
        Log.e("lll", "==================" + locationAdd);
        if (!TextUtils.isEmpty(locationAdd)) {
            // The first of the three city names found sets 1, 2 or 3; no match, null or empty
            // gives 0.
            if (locationAdd.contains("遵义")) {
                cityIndex = 1;
            } else if (locationAdd.contains("毕节")) {
                cityIndex = 2;
            } else if (locationAdd.contains("铜仁")) {
                cityIndex = 3;
            }
        }
        return cityIndex;
    }

    public static int getCityIndex(String locationAddress, String address) {
        int cityIndex = 0;
        Log.e("lll", "city==================" + locationAddress);
        Log.e("lll", "organizationName==================" + address);
        // Both strings must be non-empty, otherwise the result is 0 even if one names a city. Each
        // city is looked for in both strings before the next city, so city order, not which string
        // matched, decides ties.
        if (!TextUtils.isEmpty(locationAddress) && !TextUtils.isEmpty(address)) {
            if (locationAddress.contains("遵义") || address.contains("遵义")) {
                cityIndex = 1;
            } else if (locationAddress.contains("毕节") || address.contains("毕节")) {
                cityIndex = 2;
            } else if (locationAddress.contains("铜仁") || address.contains("铜仁")) {
                cityIndex = 3;
            }
        }
        return cityIndex;
    }

    public static String getDateStr(Date time) {
        // Fourteen digits from year to second with no separators, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.getDefault());
        return sdf.format(time);
    }

    /**
     * Clamps count to 0..minute: -3 gives 0, and 70 with minute 60 gives 60.
     */
    public static int getCount(int count, int minute) {
        if (count <= 0 || count > minute) {
            if (count <= 0) {
                count = 0;
            } else if (count > minute) {
                count = minute;
            }
        }
        return count;
    }

    public static boolean isMobileNO(String mobiles){
        String telRegex = "[1][345789]\\d{9}";//"[1]"代表第1位为数字1，"[345789]"代表第二位可以为3、4、5、7、8、9,"\\d{9}"代表后面是0～9的数字，有9位
        // matches() needs the whole string to fit, so any space or country code fails.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
    /**
     * Mirrors num back into 0..totalNum, like a bounce off each end. With totalNum 10: 13 gives 7,
     * 23 gives 3, -3 gives 3 and -13 gives 7. Values already in range come back unchanged.
     */
    public static int getRemainNum(int num, int totalNum) {
        if (num < 0 || num > totalNum) {
            if (num > totalNum) {
                int mod = totalNum * 1;
                int multiple = num / mod;
                int remainder = num % mod;
                if (multiple % 2 == 1) {
                    num = mod - remainder;
                } else {
                    num = totalNum - mod + remainder;
                }
            } else {
                int mod = totalNum * 1;
                int multiple = num / mod;
                int remainder = num % mod;
                // Java's % keeps the sign of num, so an odd negative multiple gives -1 here: -13
                // with totalNum 10 has multiple -1 and remainder -3.
                if (multiple % 2 == -1) {
                    num = totalNum + remainder;
                } else {
                    num = 0 - remainder;
                }
            }
        }
        return num;
    }
}
