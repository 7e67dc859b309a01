/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1): the rows
 * of its in-memory store. Most rows are DB-shaped: an ordered map from the field names the app's
 * parsers read (the element or attribute names of the wire format) to their values.
 */
package stubserver.xmpp.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppData {

    private AppData() {
    }

    /** A row of named text fields, in the order they were first set. */
    public static class Fields {

        private final LinkedHashMap<String, String> mFields = new LinkedHashMap<String, String>();

        /** The value, or null when not set. */
        public String get(String name) {
            return mFields.get(name);
        }

        /** Sets a field (null removes it); returns this row. */
        public Fields set(String name, String value) {
            if (value == null) {
                mFields.remove(name);
            } else {
                mFields.put(name, value);
            }
            return this;
        }

        public Map<String, String> getFields() {
            return Collections.unmodifiableMap(mFields);
        }

        void copyFrom(Fields other) {
            mFields.clear();
            mFields.putAll(other.mFields);
        }
    }

    /**
     * A unit of the enterprise tree (a branchitem): id, parentid, ordernum, name, levelnum, info,
     * addr, url, phone, fax.
     */
    public static final class Unit extends Fields {

        Unit(String id, String parentId, String name) {
            set("id", id);
            set("parentid", parentId);
            set("name", name);
        }

        public String getId() {
            return get("id");
        }

        @Override
        public Unit set(String name, String value) {
            super.set(name, value);
            return this;
        }
    }

    /**
     * A member of the enterprise tree (a leafitem): id, parentid (its unit), levelnum, ordernum,
     * name, ucnum, jid, officetel, hometel, mobile1, mobile2, officeaddr, homeaddr, email, fax,
     * department, unit, duty, gender, birth, pinyin, pinyinshort, ringpath, note, ucoutflag,
     * officeteloutflag, hometeloutflag, mobile1outflag, mobile2outflag and the image fields
     * image_mod_flag, image_l, image_m, image_s.
     */
    public static final class Member extends Fields {

        Member(String id, String unitId, String name, String jid) {
            set("id", id);
            set("parentid", unitId);
            set("name", name);
            set("jid", jid);
        }

        public String getId() {
            return get("id");
        }

        public String getJid() {
            return get("jid");
        }

        @Override
        public Member set(String name, String value) {
            super.set(name, value);
            return this;
        }
    }

    /** A group of a user's personal address book: group_id, group_name, username, auth, ring_path, create_time, edit_time. */
    public static final class Group extends Fields {

        Group(String id, String name, String username, String auth) {
            set("group_id", id);
            set("group_name", name);
            set("username", username);
            set("auth", auth);
        }

        public String getId() {
            return get("group_id");
        }

        public String getName() {
            return get("group_name");
        }

        @Override
        public Group set(String name, String value) {
            super.set(name, value);
            return this;
        }
    }

    /** One place of a personal contact in a group (a ucgroupmember row). */
    public static final class Membership {

        final String id;
        String groupId;

        Membership(String id, String groupId) {
            this.id = id;
            this.groupId = groupId;
        }

        public String getId() {
            return id;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    /**
     * A contact of a user's personal address book: member_id, member_name, username, uc, jid,
     * office_tel, home_tel, mobile1, mobile2, office_addr, home_addr, email, fax, department, unit,
     * duty, gender, birth, pinyin, pinyin_short, ring_path, image_path, nick, note, uc_out_flag,
     * office_tel_out_flag, home_tel_out_flag, mobile1_out_flag, mobile2_out_flag and the image
     * fields image_mod_flag, image_l, image_m, image_s; plus the groups it is in.
     */
    public static final class Contact extends Fields {

        final List<Membership> memberships = new ArrayList<Membership>();

        Contact(String id) {
            set("member_id", id);
        }

        public String getId() {
            return get("member_id");
        }

        public String getJid() {
            return get("jid");
        }

        public List<Membership> getMemberships() {
            return Collections.unmodifiableList(memberships);
        }

        Membership membershipIn(String groupId) {
            for (Membership m : memberships) {
                if (m.groupId.equals(groupId)) {
                    return m;
                }
            }
            return null;
        }

        @Override
        public Contact set(String name, String value) {
            super.set(name, value);
            return this;
        }
    }

    /**
     * A context vCard (contactsVcard): id, name, ucnum, ucoutflag, officetel, officeteloutflag,
     * mobile1, mobile1outflag, mobile2, mobile2outflag, email, fax, department, pinyin,
     * pinyin_short, imageM, imageL, imageS, jid.
     */
    public static final class Card extends Fields {

        public Card() {
        }

        @Override
        public Card set(String name, String value) {
            super.set(name, value);
            return this;
        }
    }

    /** A call record of a user; times as "yyyy-MM-dd HH:mm:ss". */
    public static final class CallRecord {

        long id;
        String remoteParty;
        String mediaType;
        String status;
        String seen;
        String resource;
        String eventDateTime;
        String startTime;
        String endTime;
        String tryTime;

        public long getId() {
            return id;
        }

        public String getRemoteParty() {
            return remoteParty;
        }

        public String getMediaType() {
            return mediaType;
        }

        public String getStatus() {
            return status;
        }

        public String getSeen() {
            return seen;
        }

        public String getResource() {
            return resource;
        }

        public String getEventDateTime() {
            return eventDateTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }

    /**
     * A message of the server chat history: from and to are bare JIDs (to is the room for a room
     * message), type 0 text or 1 with pictures or emoticons, time "yyyy-MM-dd HH:mm:ss".
     */
    public static final class ChatRecord {

        long id;
        String from;
        String to;
        int type;
        long time;
        String content;

        public long getId() {
            return id;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public int getType() {
            return type;
        }

        public long getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }
    }

    /** A file shared in a room: id, name, owner (bare JID), path on the file server, shareTime, size in bytes. */
    public static final class SharedFile {

        long id;
        String name;
        String owner;
        String path;
        String shareTime;
        long size;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOwner() {
            return owner;
        }

        public String getPath() {
            return path;
        }

        public String getShareTime() {
            return shareTime;
        }

        public long getSize() {
            return size;
        }
    }

    /** A file sent offline: uploaded to the file server by fromJid for toJid, until received or cancelled. */
    public static final class OfflineFile {

        String fromJid;
        String toJid;
        String path;
        String name;
        String size;
        String ftpName;
        String time;
        boolean offered;
        boolean receiving;

        public String getFromJid() {
            return fromJid;
        }

        public String getToJid() {
            return toJid;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public String getFtpName() {
            return ftpName;
        }

        public boolean isReceiving() {
            return receiving;
        }
    }

    /** A task pushed to a user and whether the app has acknowledged it. */
    public static final class PushTask {

        String msgId;
        String user;
        String type;
        String title;
        String content;
        boolean acknowledged;

        public String getMsgId() {
            return msgId;
        }

        public String getUser() {
            return user;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public boolean isAcknowledged() {
            return acknowledged;
        }
    }

    /** One custom status of a user (presence_ex): presence_id, presence_show, presence_status. */
    public static final class Status {

        final String id;
        String show;
        String status;

        Status(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getShow() {
            return show;
        }

        public String getStatus() {
            return status;
        }
    }
}
