/*
 * Turns push payloads into stored messages and notifications. onReceive parses the "msg" extra as
 * JSON. Chat and groupchat payloads become an IMMessage that is saved and then either marks an
 * earlier message read or raises a chat notification; any other msgType shows a generic system
 * notification. rfPush reads a MiPushMessage's extras: entries with "url" raise an alarm
 * notification and dialog. Otherwise it builds an Accident, waits for a location fix, and notifies
 * only if the user is within the accident's affect radius. The fix is kept in fields shared with
 * showNotification.
 */
package com.fenvero.acrophone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.DateTimeUtils;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.defence.AlarmDialogActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.util.MapDistance;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.data.bean.Accident;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaWeiNotificationReceiver extends BroadcastReceiver {

    public final String TAG= "HuaweiPush";
    public final String XMPP_SERVICE = "com.fenvero.acrophone.xmpp.XmppService";
    private XMPPConfiguration mXmppConfig;
    /**
     * Configuration is read through the application context from IMSDroid, not the context passed
     * to onReceive.
     */
    public HuaWeiNotificationReceiver() {
        mXmppConfig=new XMPPConfiguration(IMSDroid.getContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //推送消息
        String message=intent.getStringExtra("msg");
        IMMessage imMessage=new IMMessage();
        try{
            Log.v("HuaweiPush","message.getContent()="+message);
            // Invalid JSON throws JSONException, which is caught below; nothing is saved or shown
            // in that case.
            JSONObject jsonObject=new JSONObject(message);
            String msg_type=jsonObject.optString("msgType");
            if("chat".equals(msg_type)||"groupchat".equals(msg_type)){
                // getJSONObject throws when "body" is missing, ending processing. The optString
                // calls instead return "" for absent keys.
                JSONObject body=jsonObject.getJSONObject("body");
                String fromJid=jsonObject.optString("sender");
                imMessage.setPacketId(jsonObject.optString("msgId"));
                imMessage.setFromSubJid(fromJid);
                imMessage.setFollowOwner(mXmppConfig.getString("my_jid",""));
                imMessage.setContent(body.optString("content"));
                // The timestamp is when this device received the push, not when it was sent.
                imMessage.setTime(DateTimeUtils.currentTime("yyyy-MM-dd HH:mm:ss"));
                imMessage.setMsgType(getMsgType(body.optString("type")));
                String nickName = Util.getUserName(fromJid);
                imMessage.setPersonName(nickName);
                XmppEngine.getInstance().getMessageManager().savePushMessage(imMessage);
                // The count is queried after the save, and it is passed to each chat notification
                // below.
                int msgCount =   XmppEngine.getInstance().getMessageManager().getCountPushMessage(mXmppConfig.getString("my_jid",""));

                String title="您有新消息";

                // For type 6 the content is treated as the packet id of an earlier message to mark
                // read, and no notification is shown.
                if(imMessage.getMsgType()==6){
                    Log.i("HuaweiPush","auto back Message");
                    MessageDao.getInstance().updateReadByPacketId(imMessage.getContent(),imMessage.getFromSubJid());
                }else{
                    if (TextUtils.isEmpty(imMessage.getFromSubJid())){
                        ((Engine) Engine.getInstance()).showContentChatNotif(R.drawable.ic_online, title, getContent(imMessage.getContent()), imMessage.getFromSubJid(),msgCount);
                    }else {
                        //判断收到的消息是否为群聊消息
                        if (imMessage.getFromSubJid().contains("@conference")){
                            // In group messages the title is the room name, and the text is
                            // prefixed with the sender's member name looked up from personName.
                            Log.i(TAG,"===============conference message===========");
                            String groupName = XmppEngine.getInstance().getGroupManager().getRoomNameByJid(imMessage.getFromSubJid());
                            String person = XmppEngine.getInstance().getContactManager().getMemberNameByJid(imMessage.getPersonName());
                            ((Engine) Engine.getInstance()).showContentChatNotif(R.drawable.ic_online, groupName, getContent(person+":"+imMessage.getContent()), imMessage.getFromSubJid(),msgCount);
                        }else {
                            // For one-to-one chat the notification title is the sender's member
                            // name.
                            String sender = XmppEngine.getInstance().getContactManager().getMemberNameByJid(imMessage.getFromSubJid());
                            ((Engine) Engine.getInstance()).showContentChatNotif(R.drawable.ic_online, sender, getContent(imMessage.getContent()), imMessage.getFromSubJid(),msgCount);
                        }
                    }
                }
            }else {
                ((Engine) Engine.getInstance()).showNewTaskNotif(R.drawable.ic_online, "系统", "您有一条新消息");
                // Non-chat payloads get a fixed system title and text, followed by the message
                // manager's own notification handling.
                XmppEngine.getInstance().getMessageManager().messageNotification();
            }

        }catch (JSONException e){
            e.printStackTrace();
            Log.i(TAG,"====JSONException");
        }
    }

    /**
     * Rewrites emoticon markup only when both "<B%~" and "[UC]" are present. For
     * "hi<B%~smile/~#>ok[UC]", the split on "<B%~" gives "hi" and "smile/~#>ok[UC]". "hi" has no
     * "/~#>" and is kept as is. The second part has "smile" before "/~#>", so "smile[表情]" is
     * appended, giving "hismile[表情]". Text after "/~#>" in a part is not kept.
     */
    private  String getContent(String str){

        String content=str;
        if(str.contains("<B%~")&&str.contains("[UC]")){
            String[] parts=str.split("<B%~");
            content="";
            for(String s:parts){
                String[] pieces=s.split("/~#>");
                if(pieces.length>1&&!TextUtils.isEmpty(pieces[0])){
                    content+=pieces[0]+"[表情]";
                }else if(pieces.length>1&&TextUtils.isEmpty(pieces[0])){
                    content+="[表情]";
                }else {
                    content+=pieces[0];
                }
            }
        }
        return  content;
    }

    /**
     * A "url" extra marks an alarm; any other payload is handled as an accident.
     */
    private void rfPush(MiPushMessage message, Context context){
        //警报
        Map<String, String> dataSet = message.getExtra();
        if (dataSet.containsKey("url")){
            String title = "警报";
            if (!TextUtils.isEmpty(message.getTitle())){
                title = message.getTitle();
            }
            // Example: type "2" yields a leading space and the getAlarmType label in square
            // brackets, which is appended to the title.
            String type = " [" + getAlarmType(dataSet.get("type")) + "]";
            Log.i(TAG,"jingbao="+dataSet.get("url"));
            String content = message.getContent();
            Bundle bundle = new Bundle();
            bundle.putString("url",dataSet.get("url"));
            // Uses notification id 18, where accident notifications use 17, and passes the url in
            // the bundle.
            Engine.notification(IMSDroid.getInstance(), title + type, content, "com.fenvero.acrophone.ui.defence.AlarmActivity", 18, bundle);
            Intent it=new Intent(context,AlarmDialogActivity.class);
            it.putExtra("title",title);
            it.putExtra("content",content);
            it.putExtra("type",type);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);

            //发送紧急确认是否到位广播
            if (dataSet.containsKey("jb") && "1".equals(dataSet.get("jb"))){
                // Broadcast only when the "jb" extra equals "1", forwarding type and subtype.
                Intent jingjiIt=new Intent("com.fenvero.gzrf.activity.main.start.alarm");
                jingjiIt.putExtra("type",dataSet.get("type"));
                jingjiIt.putExtra("subtype",dataSet.get("subtype"));
                context.sendBroadcast(jingjiIt);
            }
        }else {
            //事故（统计+通知）
            Log.i(TAG,"shigu="+dataSet.get("title"));
            // Each field is copied only when its key is present. Coordinates go through
            // FecUtil.strToDouble.
            Accident accident = new Accident();
            if (dataSet.containsKey("position")){
                accident.setPosition(dataSet.get("position"));
            }
            if (dataSet.containsKey("uri")){
                accident.setUri(dataSet.get("uri"));
            }
            if (dataSet.containsKey("eid")){
                accident.setEid(dataSet.get("eid"));
            }
            if (dataSet.containsKey("affect")){
                accident.setAffect(dataSet.get("affect"));
            }
            if (dataSet.containsKey("title")){
                accident.setTitle(dataSet.get("title"));
            }
            if (dataSet.containsKey("type")){
                accident.setType(dataSet.get("type"));
            }
            if (dataSet.containsKey("longitude")){
                accident.setLng(FecUtil.strToDouble(dataSet.get("longitude")));
            }
            if (dataSet.containsKey("latitude")){
                accident.setLat(FecUtil.strToDouble(dataSet.get("latitude")));
            }
            if (dataSet.containsKey("date")){
                accident.setDate(dataSet.get("date"));
            }
            // No notification yet; it waits for the location callback.
            setLocation(accident);
        }
    }

    /**
     * The last fix, written by the location callback and read by showNotification to build the
     * distance text.
     */
    private double locationLat;
    private double locationLng;
    /**
     * Holds the most recent listener; each setLocation call replaces it.
     */
    private LocationHelper.OnceLocationListener mOnceLocationListener;
    private void setLocation(final Accident accident) {
        Log.d(TAG,"setLocation");
        mOnceLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation bdLocation) {
                if (bdLocation != null){
                    locationLat = bdLocation.getLatitude();
                    locationLng = bdLocation.getLongitude();
                    Log.i(TAG,"locationLat=" + locationLat + "==" + locationLng);
                    // Arguments go longitude first. If affect is "500", a distance of 320 notifies
                    // and a distance of 800 does nothing.
                    double distance = MapDistance.getInstance().getLongDistanceMeters(locationLng,locationLat,accident.getLng(),accident.getLat());
                    Log.i(TAG,"distance=" + distance);
                    if (distance <= FecUtil.strToDouble(accident.getAffect())){
                        showNotification(accident);
                    }
                }
            }

            @Override
            public void onLicationFail(BDLocation bdLocation, String msg) {
                Log.d(TAG,"msg");
            }
        };
        LocationHelper.getInstance().addLocationListener(mOnceLocationListener);
    }

    private void showNotification(Accident accident){
        // Accidents are saved only when within range, just before notifying.
        XmppEngine.getInstance().getContactManager().saveAccident(accident);
        // Uses the fix stored by the callback that called this method.
        String distance = MapDistance.getInstance().getLongDistance(locationLng,locationLat,accident.getLng(),accident.getLat());
        String content = "发生"+Accident.getAccidentType(accident.getType()) + "，距离您"+distance+"，事故影响范围"+ MapDistance.getInstance().formatMetersText(accident.getAffect());
        Bundle bundle = new Bundle();
        bundle.putString("eid",accident.getEid());
        bundle.putString("start_type","type_accident");
        Engine.notification(IMSDroid.getInstance(), accident.getTitle(), content, accident.getUri(), 17, bundle);
    }

    /**
     * Maps "1" to "9" to specific warning labels; anything else, including null, gives the generic
     * label, since equals is called on the literal.
     */
    public static String getAlarmType(String type){
        if ("1".equals(type)){
            return "空袭预警";
        }else if ("2".equals(type)) {
            return "地震预警";
        }else if ("3".equals(type)) {
            return "水灾预警";
        }else if ("4".equals(type)) {
            return "火灾预警";
        }else if ("5".equals(type)) {
            return "泥石流预警";
        }else if ("6".equals(type)) {
            return "化工事故预警";
        }else if ("7".equals(type)) {
            return "群体事件预警";
        }else if ("8".equals(type)) {
            return "交通事故预警";
        }else if ("9".equals(type)) {
            return "山体滑坡预警";
        }else {
            return "预警";
        }
    }

    /**
     * 获取推送消息类型
     */
    public int getMsgType(String msgType){
        int mType = 1;
        if ("text".equals(msgType)){
            mType = 1;
        }else if("voice".equals(msgType)){
            mType = 2;
        }else if ("image".equals(msgType)){
            mType = 3;
        }else if ("video".equals(msgType)){
            mType = 4;
        }else if ("location".equals(msgType)){
            mType = 5;
        }
        return mType;
    }


    /**
     * Same value as the literal 6 that onReceive checks for read receipts.
     */
    public static final int MSG_AUTO_RETURN = 6;
}
