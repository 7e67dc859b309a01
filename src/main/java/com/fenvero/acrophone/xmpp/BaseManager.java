/*
 * Base for the XMPP managers: sends packets over the connection from ConnectionUtils and routes
 * the reply carrying the same packet ID to up to two callbacks. The reply listener calls
 * managerCallback before xmppCallback, then unregisters itself after the first matching packet.
 * sendPacketWithTimeout also blocks for up to 5000 ms waiting for that reply and throws
 * TimeOutException when none arrives. Subclasses publish changes through the shared mObserveable.
 */
package com.fenvero.acrophone.xmpp;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;

import java.util.Observer;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;

public abstract class BaseManager {
		
	protected XmppObservable mObserveable = new XmppObservable();
	
	public void sendPacket(Packet packet, final XmppCallback xmppCallback,
			final XmppCallback managerCallback) {
		// With no callbacks, no listener is registered and the packet is sent without waiting for
		// a reply.
		if (xmppCallback != null || managerCallback != null) {
			PacketListener listener = new PacketListener() {
				public void processPacket(Packet packet) {
					if (managerCallback != null) {
						managerCallback.callback(packet);
					}
					if (xmppCallback != null) {
						xmppCallback.callback(packet);
					}
					ConnectionUtils.getConnection().removePacketListener(this);
				}
			};
			ConnectionUtils.getConnection().addPacketListener(listener,
					new PacketIDFilter(packet.getPacketID()));
		}

		try {
			// Any exception from sending is caught and dropped here, and a listener registered
			// above stays until a matching packet arrives.
			getConnection().sendPacket(packet);
		} catch (Exception e) {
		}
		
	}
	
	public void sendPacketWithTimeout(Packet packet,
			final XmppCallback xmppCallback, final XmppCallback managerCallback)
			throws TimeOutException {
		PacketListener listener = null;
		if (xmppCallback != null || managerCallback != null) {
			listener = new PacketListener() {
				public void processPacket(Packet packet) {
					if (managerCallback != null) {
						managerCallback.callback(packet);
					}
					if (xmppCallback != null) {
						xmppCallback.callback(packet);
					}
					ConnectionUtils.getConnection().removePacketListener(this);
				}
			};
			ConnectionUtils.getConnection().addPacketListener(listener,
					new PacketIDFilter(packet.getPacketID()));
		}

		// The collector is created before sending so that a fast reply is not missed; it filters
		// on the same packet ID as the listener.
		PacketCollector collector = ConnectionUtils.getConnection()
				.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		try {
			getConnection().sendPacket(packet);
		} catch (Exception e) {
			collector.cancel();
			if (listener != null) {
				ConnectionUtils.getConnection().removePacketListener(listener);
			}
			// A send failure is reported as TimeOutException, after the collector and the listener
			// have been removed.
			throw new TimeOutException();
		}
		// Waits 5 * 1000 = 5000 ms; the listener, not the collector, hands the packet to the
		// callbacks.
		Packet response = collector.nextResult(5 * 1000);
		collector.cancel();
		if (response == null) {
			if (listener != null) {
				ConnectionUtils.getConnection().removePacketListener(listener);
			}
			throw new TimeOutException();
		}
	}
	
	public XMPPConnection getConnection() {
		
		return ConnectionUtils.getConnection();
	}

	public XmppObservable getObserver() {
		return mObserveable;
	}
	
	public void addObserver(Observer observer) {
		mObserveable.addObserver(observer);
	}
	
	public void removeObserver(Observer observer) {
		mObserveable.deleteObserver(observer);
	}
}
