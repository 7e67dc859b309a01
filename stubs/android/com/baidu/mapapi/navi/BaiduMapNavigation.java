/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.navi.BaiduMapNavigation: hands a route
 * (start and end with their names) to the Baidu Map app (package com.baidu.BaiduMap) through its
 * "baidumap://map/direction" URI, or throws BaiduMapAppNotSupportNaviException when no installed
 * app takes that URI. Reads no setting.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    private BaiduMapNavigation() {
    }

    public static void openBaiduMapNavi(NaviParaOption para, Context context)
            throws BaiduMapAppNotSupportNaviException {
        if (para == null || para.endPoint == null) {
            throw new BaiduMapAppNotSupportNaviException("no destination");
        }
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (para.startPoint != null) {
            uri.append("origin=").append(Uri.encode(place(para.startPoint, para.startName))).append('&');
        }
        uri.append("destination=").append(Uri.encode(place(para.endPoint, para.endName)));
        uri.append("&mode=driving&coord_type=bd09ll");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        intent.setPackage(BAIDU_MAP_PACKAGE);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Map app not installed or too old");
        }
        context.startActivity(intent);
    }

    private static String place(LatLng point, String name) {
        String place = "latlng:" + point.latitude + "," + point.longitude;
        return name != null ? place + "|name:" + name : place;
    }
}
