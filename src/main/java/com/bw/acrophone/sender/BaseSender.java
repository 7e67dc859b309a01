/*
 * Gives subclasses two ways to send a packet over the shared XMPP connection and wait for the
 * reply with the same packet ID: one throws on timeout or error, the other logs and returns the
 * reply. Both first fetch the connection into the protected field and open a collector before
 * sending, so a fast reply is not lost. Both can also hand the reply to a caller's listener, which
 * removes itself after the first matching packet.
 */
package com.bw.acrophone.sender;

import android.util.Log;

import com.bw.asmack.im.comm.ConnectionUtils;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class BaseSender {
	protected XMPPConnection connection;
	protected BaseSender(){
	}
	
	protected void SendPacket(Packet packet,PacketListener listener) throws XMPPException{
		connection = ConnectionUtils.getConnection();
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		PacketListener wrapper = addOneShotListener(connection, listener, packet.getPacketID());
		IQ response = null;
		try {
			connection.sendPacket(packet);
			
			// Blocks for up to the configured reply timeout; null means nothing with this ID
			// arrived.
			response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			collector.cancel();
			// When a reply arrives, the wrapper removes itself on receiving it, so it is removed
			// here only when no reply came.
			if(response == null)
				connection.removePacketListener(wrapper);
		}
		if(response == null){
			throw new XMPPException("No response from server.");
		}
		if(response.getError() != null){
			throw new XMPPException(response.getError());
		}
	}
	
	
	// Sends the packet and only logs failures under the caller's name; returns the response or null
	protected IQ SendPacket(Packet packet,PacketListener listener,String FunName){
		IQ response = null;
		connection = ConnectionUtils.getConnection();
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		PacketListener wrapper = null;
		if(null != listener)
			wrapper = addOneShotListener(connection, listener, packet.getPacketID());
		try {
		connection.sendPacket(packet);
		} catch (Exception e){
			Log.v("BaseSender.SendPacket()","未连接");
			e.printStackTrace();
		}
		
		// Still waits the full timeout even if the send above failed. The returned reply may carry
		// an error, so callers must check getError.
		response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if(response == null){
			if(null != wrapper)
				connection.removePacketListener(wrapper);
			Log.v(FunName,"No response from server.");
		} else if(response.getError() != null){
			Log.v(FunName,"Response error:" + response.getError().toString());
		}
		
		return response;
	}
	
	private PacketListener addOneShotListener(final XMPPConnection conn, final PacketListener listener, String packetID){
		PacketListener wrapper = new PacketListener() {
			public void processPacket(Packet p) {
				conn.removePacketListener(this);
				listener.processPacket(p);
			}
		};
		conn.addPacketListener(wrapper, new AndFilter(new PacketIDFilter(packetID)));
		return wrapper;
	}
}
