package com.bw.acrophone.sender;

import android.util.Log;

import com.bw.asmack.UC.SendOutLineFileIQ;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * @ClassName : MessageSender
 * @Description : message sender
 */
public class MessageSender extends BaseSender {
    private static final MessageSender instance = new MessageSender();
    private MessageSender(){}
    public static MessageSender getInstance(){
        return instance;
    }

    /**
     * Sends a SET IQ that starts a file download and waits for the reply. No reply is only logged,
     * because the server may still have acted on the request.
     */
    public void SendStartDownloadFile(IMMessage msg) throws Exception{
        connection = ConnectionUtils.getConnection();
        SendOutLineFileIQ query = new SendOutLineFileIQ(9,msg.getName(),msg.getFilePath(),msg.getFilePath());
        query.setType(IQ.Type.SET);
        // The sender address is built as loginName@host.
        query.setFrom(ConnectionUtils.loginName + "@" + ConnectionUtils.host);




        // The collector must exist before sendPacket so that it catches the reply.
        PacketCollector collector=connection.createPacketCollector(new PacketIDFilter(query.getPacketID()));
        PacketListener myListener = new PacketListener(){
            @Override
            public void processPacket(Packet packet) {

            }
        };
        connection.addPacketListener(myListener,new AndFilter(new PacketIDFilter(query.getPacketID())));
        connection.sendPacket(query);
        // This blocks for up to the reply timeout. The result is only logged.
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        connection.removePacketListener(myListener);
        if (result == null) {
            Log.v("发送开始下载消息给服务器无反应，但不一定失败", "dev");
        } else if (result.getError() != null) {
            Log.v("发送开始下载文件消息，服务器响应错误"+result.getError(),"dev");
        }

    }





    /**
     * Create, subscribe a contact to. Use for adds a user both to the roster
     * or for changing the name or the assigned groups of a user in the roster.
     * The contact that you want to add/change should reply to the request.
     *
     * @param xmppAddress the address of the contact in xmpp format.
     * @param name the nickname to use.
     * @param groupNames the names of the groups the contact will belong to.
     */
    public  void createSubscribered(String xmppAddress, String name,
                                            String[] groupNames) {
        // Both checks throw IllegalStateException before any packet is sent. Authentication is
        // checked first, then anonymity.
        if (!ConnectionUtils.getConnection().isAuthenticated()) {
            throw new IllegalStateException("Not logged in to server.");
        }
        if (ConnectionUtils.getConnection().isAnonymous()) {
            throw new IllegalStateException("Anonymous users can't have a roster.");
        }
        //1.create a subscribe packet
        RosterPacket rosterPacket = new RosterPacket();
        rosterPacket.setType(IQ.Type.SET);
        RosterPacket.Item rosterItem = new RosterPacket.Item(xmppAddress, name);
        // A null array adds no groups. Null or blank names are skipped. Other names are added
        // untrimmed, so " team " is kept with its spaces.
        if (groupNames != null) {
            for (String groupName : groupNames) {
                if (groupName != null) {
                    if (groupName.trim().length() > 0) {
                        rosterItem.addGroupName(groupName);
                    }
                }
            }
        }
        rosterPacket.addRosterItem(rosterItem);
        //2.send this packet and add filter package who is sent to me
        PacketCollector collector = ConnectionUtils.getConnection().createPacketCollector(
                new PacketIDFilter(rosterPacket.getPacketID()));
        // The collector was created above, before this send, so the roster reply is not missed.
        ConnectionUtils.getConnection().sendPacket(rosterPacket);

        // This waits up to the reply timeout. Whatever comes back, the steps below run the same
        // way.
        IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

        if (response == null) {

        } else if (response.getType() == IQ.Type.ERROR) {//could not handle this problem
        } else {

        }

        //3.send a subscribed packet to response the subscribe packet
        Presence packet = new Presence(Presence.Type.subscribed);
        // The subscribed presence is sent whether or not the roster update was acknowledged.
        packet.setTo(xmppAddress);
        ConnectionUtils.getConnection().sendPacket(packet);

        //4.close collect
        collector.cancel();
    }


}
