/*
 * Eagerly created singleton for chat-room traffic. It sends a leave presence to a room and a
 * blocking group-member query IQ, both over the connection fetched from ConnectionUtils into the
 * inherited field.
 */
package com.bw.acrophone.sender;

import android.util.Log;

import com.bw.asmack.UC.QueryUCGroup;
import com.bw.asmack.im.comm.ConnectionUtils;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class ChatRoomSender extends BaseSender {

    private static final ChatRoomSender instance=new ChatRoomSender();

    private ChatRoomSender(){}
    public static ChatRoomSender getInstance(){
        return instance;
    }

    //退出普通聊天会议室
    public void sendExitUsualRoom(String fromJid,String roomJid){
        connection= ConnectionUtils.getConnection();
        // An unavailable presence addressed to the room JID signals leaving the room, and no reply
        // is awaited.
        Presence presence=new Presence(Presence.Type.unavailable);
        presence.setFrom(fromJid);
        presence.setTo(roomJid);
        connection.sendPacket(presence);
    }

    //根据jid查询该群所有成员
    public void sendQueryUCMember(String ucmeJid){
        connection=ConnectionUtils.getConnection();
        QueryUCGroup query = new QueryUCGroup(2, ucmeJid);
        query.setType(IQ.Type.GET);
        // The collector is created before sending so a reply cannot slip past it.
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(
                query.getPacketID()));
        PacketListener listener=new PacketListener() {
            @Override
            public void processPacket(Packet pak) {

            }
        };

        connection.addPacketListener(listener, new PacketIDFilter(query.getPacketID()));

        connection.sendPacket(query); // 发送群成员查询IQ包

        // Blocks the calling thread for up to the reply timeout. The reply is checked only for
        // null and for an error, and its contents are not read here.
        IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        connection.removePacketListener(listener);
        if (response == null) {
            Log.v("接收消失超时", "dev");
        } else if (response.getError() != null) {
            Log.v("响应错误" + response.getError(), "dev");
        }
    }
}
