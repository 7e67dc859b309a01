/*
 * Builds call-history and chat-history IQ packets and hands each one to the inherited SendPacket,
 * together with a reply listener and a tag-based message string. Every public send method except
 * sendAddRecord builds its packet on a newly started thread. The caller therefore returns at once,
 * and two calls may reach SendPacket in either order. Field values are converted through
 * RecordUtil. The add path updates the local history service and the shared
 * RecordConstant.isAdding flag when the server replies.
 */
package com.fenvero.acrophone.callhistory.sender;

import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.sender.BaseSender;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.callhistory.AddRecordIQ;
import com.fenvero.acrophone.callhistory.CallRecordIQ;
import com.fenvero.acrophone.callhistory.util.RecordConstant;
import com.fenvero.acrophone.callhistory.util.RecordUtil;
import com.fenvero.acrophone.chat.ChatRecordFileIQ;
import com.fenvero.acrophone.chat.ChatRecordIQ;

import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class RecordSender extends BaseSender {
    private static final String TAG = RecordSender.class.getCanonicalName();
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance always
     * returns this one object.
     */
    private static final RecordSender instance = new RecordSender();

    private RecordSender() {
    }

    public static RecordSender getInstance() {
        return instance;
    }
    /**
     * Sends a bare AddRecordIQ on the calling thread with the caller's listener, starting no
     * thread of its own as the other send methods do.
     */
    public void sendAddRecord(PacketListener listener){
        AddRecordIQ iq = new AddRecordIQ();
        String msg = TAG + ".sendQueryVersion";
        SendPacket(iq, listener, msg);
    }


    /*
     * 单条增量
     */
    public void sendAddRecordAction(final NgnHistoryEvent historyEvent) {
        Thread sendThread = new Thread() {
            public void run() {
                // Copies the event into the IQ: media type and status become RecordUtil's numeric
                // codes, the three times become "yyyy-MM-dd HH:mm:ss" strings, and the seen flag
                // becomes 1 or 0.
                CallRecordIQ addIq = new CallRecordIQ();
                addIq.setType(IQ.Type.SET);
                addIq.setFrom(ConnectionUtils.getConnection().getUser());
                addIq.setMsgType("call_record_add");
                addIq.setTryTime(0);
                addIq.setRemoteParty(historyEvent.getRemoteParty());
                addIq.setMediaType(RecordUtil.getMediaType(historyEvent.getMediaType()));
                addIq.setStatus(RecordUtil.getStatus(historyEvent.getStatus()));
                addIq.setSeen(historyEvent.isSeen()?1:0);
                addIq.setEventDateTime(RecordUtil.getTimeByLong(historyEvent.getBeginTime()));
                addIq.setStartTime(RecordUtil.getTimeByLong(historyEvent.getStartTime()));
                addIq.setEndTime(RecordUtil.getTimeByLong(historyEvent.getEndTime()));
                PacketListener mPacketListener = new PacketListener() {
                    public void processPacket(Packet packet) {
                        // Cleared as soon as any reply arrives, whether it reports an error or
                        // not.
                        RecordConstant.isAdding = false;
                        CallRecordIQ iq = (CallRecordIQ) packet;
                        // A null or empty error code counts as success, and the reply's packet id
                        // is then parsed as the server id; a non-numeric id would throw
                        // NumberFormatException inside this listener.
                        if(iq.getErrorCode() == null
                                || "".equals(iq.getErrorCode())){
                            historyEvent.setServerId(Long.parseLong((iq.getId())));

                        }
                        Log.v("histsync",historyEvent.getServerId()+"");
                        // A server id of zero is treated as not yet saved, so only the plain id is
                        // logged.
                        if(historyEvent.getServerId()!=0){
                            Log.v("histsync",historyEvent.getServerId() + "保存成功");

                        }
                        // The event is written back to the history service on success and on error
                        // alike, so the stored event carries whatever server id it now holds.
                        Engine.getInstance().getHistoryService().updateEvent(historyEvent);

                    }
                };

                String msg = TAG + ".sendAddRecordAction";
                // A null return from SendPacket clears isAdding here too, just as a reply would.
                if(SendPacket(addIq, mPacketListener, msg) == null){
                    RecordConstant.isAdding = false;
                }
            }
        };
        sendThread.start();
    }


    /**
     * Sends the same add packet as sendAddRecordAction, but the reply goes only to the caller's
     * listener. Nothing here sets the server id or updates the history service; only a null
     * SendPacket return clears isAdding.
     */
    public void sendUploadRecordAction(final PacketListener packetListener,final NgnHistoryEvent historyEvent) {
        Thread sendThread = new Thread() {
            public void run() {
                CallRecordIQ addIq = new CallRecordIQ();
                addIq.setType(IQ.Type.SET);
                addIq.setFrom(ConnectionUtils.getConnection().getUser());
                addIq.setMsgType("call_record_add");
                addIq.setTryTime(0);
                addIq.setRemoteParty(historyEvent.getRemoteParty());
                addIq.setMediaType(RecordUtil.getMediaType(historyEvent.getMediaType()));
                addIq.setStatus(RecordUtil.getStatus(historyEvent.getStatus()));
                addIq.setSeen(historyEvent.isSeen()?1:0);
                addIq.setEventDateTime(RecordUtil.getTimeByLong(historyEvent.getBeginTime()));
                addIq.setStartTime(RecordUtil.getTimeByLong(historyEvent.getStartTime()));
                addIq.setEndTime(RecordUtil.getTimeByLong(historyEvent.getEndTime()));

                String msg = TAG + ".sendAddRecordAction";
                if(SendPacket(addIq, packetListener, msg) == null){
                    RecordConstant.isAdding = false;
                }
            }
        };
        sendThread.start();
    }


    /*
     * 根据deltype删除相应记录
     */
    public void sendDelRecordAction(final RecordConstant.DelType delType, final NgnHistoryEvent historyEvent,final PacketListener packetListener) {
        Thread sendThread = new Thread() {
            public void run() {
                CallRecordIQ delIq = new CallRecordIQ();
                delIq.setFrom(ConnectionUtils.getConnection().getUser());
                delIq.setType(IQ.Type.SET);
                delIq.setMsgType("call_record_del");
                // Each request carries one criterion. deleteOne sends the event's server id as the
                // packet id. The three status cases send a status code, so deleteMissed sends 4.
                // deleteAll sends the all flag of 1. historyEvent is read only for deleteOne.
                switch (delType) {

                    case deleteOne:
                        delIq.setId(historyEvent.getServerId()+"");
                        Log.d(TAG,historyEvent.getServerId() + "  del");
                        break;
                    case deleteDailed:
                        delIq.setStatus(RecordConstant.DAILED_STATUS);
                        break;
                    case deleteReceived:
                        delIq.setStatus(RecordConstant.RECEIVED_STATUS);
                        break;
                    case deleteMissed:
                        delIq.setStatus(RecordConstant.MISSED_STATUS);
                        break;
                    case deleteAll:
                        delIq.setAll(RecordConstant.ALL_TRUE);
                        break;
                    default:
                        break;
                }

                String msg = TAG + ".sendDelRecordAction";
                SendPacket(delIq, packetListener, msg);
            }
        };
        sendThread.start();
    }

    /*
     * 根据Id修改历史记录
     */
    public void sendEditRecordAction(final NgnHistoryEvent historyEvent,final PacketListener packetListener) {
        Thread sendThread = new Thread() {
            public void run() {
                CallRecordIQ editIq = new CallRecordIQ();
                editIq.setFrom(ConnectionUtils.getConnection().getUser());
                editIq.setType(IQ.Type.SET);
                editIq.setMsgType("call_record_edit");
                // Only the server id travels with the edit; no other event field is copied into
                // the packet.
                editIq.setId(historyEvent.getServerId() + "");
                String msg = TAG + ".sendEditRecordAction";
                SendPacket(editIq, packetListener, msg);
            }
        };
        sendThread.start();
    }

    /*
     * 向服务器查询通话记录以便同步
     */
    public void sendSynchronizeRecordAction(final PacketListener packetListener) {
        Thread sendThread = new Thread() {
            public void run() {
                CallRecordIQ queryIq = new CallRecordIQ();
                queryIq.setFrom(ConnectionUtils.getConnection().getUser());
                queryIq.setType(IQ.Type.SET);
                // The max server id is fixed at "0" rather than taken from the local events.
                queryIq.setmMaxServerId("0");
                queryIq.setMsgType("call_record_query");
                String msg = TAG + ".sendSynchronizeRecordAction";
                SendPacket(queryIq, packetListener, msg);
            }
        };
        sendThread.start();
    }

    /*
     * 获取签名和校验
     */
    public void sendCheckIfneedSyncAction(final PacketListener packetListener) {
        Thread sendThread = new Thread() {
            public void run() {
                CallRecordIQ queryIq = new CallRecordIQ();
                queryIq.setFrom(ConnectionUtils.getConnection().getUser());
                queryIq.setType(IQ.Type.SET);
                // The checksum comes from the local history at the moment this thread runs, not
                // from when the method was called.
                int signcode = acquireSigncode();
                queryIq.setmSignCode(Integer.toString(signcode));
                queryIq.setMsgType("call_record_query_sync");
                String msg = TAG + ".sendCheckIfneedSyncAction";
                SendPacket(queryIq, packetListener, msg);
            }
        };
        sendThread.start();
    }


    /**
     * Adds up the server ids of the history events that pass the audio/video filter, each cast to
     * int; server ids 3, 5 and 9 give 17. Events with no server id add 0.
     */
    public int acquireSigncode() {
        List<NgnHistoryEvent> Events = new ArrayList<NgnHistoryEvent>();
        Events = Engine.getInstance().getHistoryService().getObservableEvents()
                .filter(new NgnHistoryAVCallEvent.HistoryEventAVFilter());
        int lengthSerid = 0;
        for (int i = 0; i < Events.size(); i++) {
            lengthSerid += (int) Events.get(i).getServerId();
        }
        return lengthSerid;
    }


    /*
     * 查询聊天记录文件
     */
    public void sendQueryWebFileAction(final PacketListener packetListener, final String from, final String to, final String filepath) {
        Thread sendThread = new Thread() {
            public void run() {
                // The shared static result list is emptied before the new request is built.
                ChatRecordFileIQ.chatrecordfile_list.clear();
                ChatRecordFileIQ queryWebchatIq = new ChatRecordFileIQ();
                queryWebchatIq.setFrom(ConnectionUtils.getConnection().getUser());
                queryWebchatIq.setType(IQ.Type.SET);
                queryWebchatIq.setfrom(from);
                queryWebchatIq.setto(to);
                queryWebchatIq.setPath(filepath);
                String msg = TAG + ".sendQueryWebchatAction";
                Log.v("histsync", "queryWebchatIq.toXML=" + queryWebchatIq.toXML().toString());
                queryWebchatIq.toXML().toString();
                SendPacket(queryWebchatIq, packetListener, msg);
            }
        };
        sendThread.start();
    }

    public void sendQueryWebchatAction(final PacketListener packetListener, final String from_time, final String to_time, final String to_jid, final String page) {
        Thread sendThread = new Thread() {
            public void run() {
                // Same as the file query: the shared static chat result list is emptied before
                // this request is built.
                ChatRecordIQ.chatrecord_list.clear();
                ChatRecordIQ queryWebchatIq = new ChatRecordIQ();
                // The range is widened to whole days: 00:00:00 is appended to the start and
                // 23:59:59 to the end. from_time and to_time are therefore passed as dates without
                // a time part.
                queryWebchatIq.setFromTime(from_time + " 00:00:00");
                queryWebchatIq.setToTime(to_time + " 23:59:59");
                queryWebchatIq.setFrom(ConnectionUtils.getConnection().getUser());
                queryWebchatIq.setType(IQ.Type.GET);
                queryWebchatIq.setMessagetype("5");
                queryWebchatIq.setRemoteParty(to_jid);
                queryWebchatIq.setKeyword("");
                // Asks for five records per page, with the caller choosing the page and the
                // keyword left empty.
                queryWebchatIq.setCount("5");
                queryWebchatIq.setPage(page);
                String msg = TAG + ".sendQueryWebchatAction";
                Log.v("histsync", "queryWebchatIq.toXML=" + queryWebchatIq.toXML().toString());
                queryWebchatIq.toXML().toString();
                SendPacket(queryWebchatIq, packetListener, msg);
            }
        };
        sendThread.start();
    }

}
