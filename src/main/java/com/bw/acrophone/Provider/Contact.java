/*
 * Builds outgoing contact requests as XML and applies the server's XML replies to the local
 * contact store. A caller sets msgType to one of the unprefixed constants, fills the group, item,
 * unit or leafitem holders and calls toXML. Replies go through parseXML, which reads the msg_type
 * attribute, matches it against tag plus an underscore plus a constant, and hands the pull parser
 * to one handler. Each handler advances the parser to a closing end tag, copies values into the
 * shared holders and calls their database methods, so the holders carry state from one call to the
 * next. The member move flow also shares static state: toXML stores the outgoing group id in
 * Constants.OriginGroupID, and parseXMLMemberMove later uses it to find the row to update.
 */
package com.bw.acrophone.Provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.manager.ContactManager;
import com.fenvero.acrophone.util.LogUtil;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;

public class Contact {
    /**
     * Values of the del_record element. parseXMLFriendDel acts on exactly these two strings and
     * ignores any other, and mDelRecord starts at the false value.
     */
    public static final String DEL_RECORD_FALSE = "0";
    public static final String DEL_RECORD_TRUE = "1";
    /**
     * Reusable holders that toXML reads and the parse handlers overwrite field by field. They are
     * never replaced after construction, so a value left by an earlier message stays until a later
     * one sets it.
     */
    public UCUserGroup group;
    public UCMember item;
    public UCUnit unit;
    public UCUnitMember leafitem;
    /**
     * Element name of the outer request and reply, and the prefix of incoming msg_type values. It
     * is not assigned in this class. The parse loops stop at the end tag with this name, and
     * parseXML compares it with "enterprise".
     */
    protected String tag;
    /**
     * Outgoing requests need an unprefixed constant such as friend_add here. parseXML replaces it
     * with the prefixed msg_type value from the reply, so after parsing, toXML matches none of its
     * branches.
     */
    public String msgType;

    /**
     * Message-type names used both as outgoing msgType values and, after the tag prefix, as
     * incoming msg_type values.
     */
    public final String CONTACT_ADD = "contact_add";
    public final String CONTACT_DEL = "contact_del";
    public final String CONTACT_UPDATE = "contact_update";
    public final String CONTACTS_QUERY = "contacts_query";
    public final String FRIEND_ADD = "friend_add";
    public final String FRIEND_GET = "friend_get";
    public final String FRIEND_DEL = "friend_del";
    public final String GROUP_ADD = "group_add";
    public final String GROUP_DEL = "group_del";
    public final String GROUP_UPDATE = "group_update";
    public final String SEARCH_USER = "search_user";
    public final String MEMBER_MOVE = "member_move";
    public final String MEMBER_IN = "member_in";
    public final String MEMBER_OUT = "member_out";
    public final String USER_GET = "user_get";
    public final String CONTACTS_VERSION = "contacts_version";
    private Logger mLogger = LogUtil.getLogger(getClass());
    /**
     * Filled by parseXMLContactsVersion or the setter. A reply without a version leaves it
     * unchanged.
     */
    private String mContactsVersion;
    /**
     * Sent as del_record in friend_del requests. Because it defaults to the false value, a delete
     * request built without calling setDelRecord carries "0".
     */
    private String mDelRecord = DEL_RECORD_FALSE;

    public String getContactsVersion() {
        return mContactsVersion;
    }

    public void setContactsVersion(String mContactsVersion) {
        this.mContactsVersion = mContactsVersion;
    }

    public String getDelRecord() {
        return mDelRecord;
    }

    public void setDelRecord(String delRecord) {
        this.mDelRecord = delRecord;
    }

    /**
     * Allocates the four holders up front, so toXML and the handlers can write to their fields
     * without null checks.
     */
    public Contact() {
        group = new UCUserGroup();
        item = new UCMember();
        unit = new UCUnit();
        leafitem = new UCUnitMember();
    }

    /**
     * Joins tag and the current msgType with an underscore. With tag "enterprise" and msgType
     * "contacts_query" it yields "enterprise_contacts_query", which is the form written into the
     * msg_type attribute.
     */
    public String getTagMsgType() {
        return tag + "_" + msgType;
    }

    /**
     * Joins the same way for a given type. parseXML uses it to build each expected incoming
     * msg_type.
     */
    public String getTagMsgType(String msgType) {
        return tag + "_" + msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Writes the start tag with msg_type set to the prefixed type, then the body for the chosen
     * type, then the end tag. It returns an empty string when msgType is null. For contacts_query,
     * for contacts_version, or for a type that no branch names, it writes only the two wrapper
     * tags.
     */
    public String toXML() {
        StringBuilder buf = new StringBuilder();

        if (msgType != null) {
            XmlBuilder.appendTagStart(buf, tag, "msg_type", getTagMsgType());

            // Adds a contact to the group named by group.groupID, followed by the member's own XML
            // from item.
            if (msgType.equals(CONTACT_ADD)) {
                XmlBuilder.appendTag(buf, "group_id", group.groupID);
                buf.append(item.toXML());
            } else if (msgType.equals(CONTACT_UPDATE)) {
                buf.append(item.toXML());
            } else if (msgType.equals(CONTACT_DEL)) {
                XmlBuilder.appendTag(buf, "member_id", item.memberID);
            } else if (msgType.equals(CONTACTS_QUERY)) {
                // the query request carries no body
            } else if (msgType.equals(FRIEND_ADD)) {
                // The member id is optional for a friend request and is left out when null or
                // empty. jid, nick and the target group are always passed to appendTag.
                if (item.memberID != null && !item.memberID.isEmpty()) {
                    XmlBuilder.appendTag(buf, "member_id", item.memberID);
                }

                XmlBuilder.appendTag(buf, "jid", item.jid);
                XmlBuilder.appendTag(buf, "nick", item.nick);
                // The target group comes from group.newGroupId, not groupID.
                XmlBuilder.appendTag(buf, "groupId", group.newGroupId);
            } else if (msgType.equals(FRIEND_DEL)) {
                XmlBuilder.appendTag(buf, "jid", item.jid);
                // del_record carries mDelRecord, so call setDelRecord before toXML to send a
                // different value.
                XmlBuilder.appendTag(buf, "del_record", mDelRecord);
            } else if (msgType.equals(FRIEND_GET)) {
                XmlBuilder.appendTag(buf, "jid", item.jid);
            } else if (msgType.equals(USER_GET)) {
                XmlBuilder.appendTag(buf, "jid", item.jid);
            } else if (msgType.equals(GROUP_ADD)) {
                // Group requests hand the body to the matching group serializer: toXML for add,
                // todelXML for delete and toUpdateXML for update.
                buf.append(group.toXML());
            } else if (msgType.equals(GROUP_DEL)) {
                buf.append(group.todelXML());
            } else if (msgType.equals(GROUP_UPDATE)) {
                buf.append(group.toUpdateXML());
            } else if (msgType.equals(SEARCH_USER)) {
                XmlBuilder.appendTag(buf, "username", item.username);
            } else if (msgType.equals(MEMBER_MOVE)) {
                //移动分组
                XmlBuilder.appendTag(buf, "member_id", item.memberID);
                XmlBuilder.appendTag(buf, "group_id", group.groupID);
                XmlBuilder.appendTag(buf, "group_id_tmp", group.groupID_temp);
                // Stores the current group id in shared static state. parseXMLMemberMove later
                // looks up the member's row by this value, so the move request must be built
                // before its reply is parsed. Any later member_move or member_in request
                // overwrites the value.
                Constants.OriginGroupID = group.groupID;
            } else if (msgType.equals(MEMBER_IN)) {
                //加入分组
                XmlBuilder.appendTag(buf, "member_id", item.memberID);
                XmlBuilder.appendTag(buf, "group_id", group.groupID);
                XmlBuilder.appendTag(buf, "group_id_tmp", group.groupID_temp);
                // Uses the same static store as the move branch, so a member_in request also
                // changes the group id that a pending move reply will look up.
                Constants.OriginGroupID = group.groupID;
            } else if (msgType.equals(MEMBER_OUT)) {
                //删除分组成员
                XmlBuilder.appendTag(buf, "member_id", item.memberID);
                XmlBuilder.appendTag(buf, "group_id", group.groupID);
            }

            XmlBuilder.appendTagEnd(buf, tag);
        }

        return buf.toString();
    }

    /**
     * Reads msg_type from the element the parser is positioned on and dispatches on its prefixed
     * form. The attribute must be present, because a null value makes the first equals call throw.
     * A type that matches no branch leaves the element unread.
     */
    public void parseXML(XmlPullParser parser) throws Exception {
        msgType = parser.getAttributeValue("", "msg_type");

        if (msgType.equals(getTagMsgType(CONTACT_ADD))) {
            parseXMLContactAdd(parser);
        } else if (msgType.equals(getTagMsgType(CONTACT_UPDATE))) {
            parseXMLContactUpdate(parser);
        } else if (msgType.equals(getTagMsgType(CONTACT_DEL))) {
            parseXMLContactDel(parser);
        } else if (msgType.equals(getTagMsgType(CONTACTS_QUERY))) {
            // Only the enterprise tag reads the organization tree. Any other tag treats a
            // contacts_query reply as personal groups and members.
            if (tag.equals("enterprise")) {
                parseXMLEnterpreseContactQuery(parser);
                // Runs only after parseXMLEnterpreseContactQuery has returned normally, so the
                // transaction is already committed. An exception from the parse skips this call.
                ContactManager.getInstance().sendUpdateOrganize(0);
            } else {
                parseXMLContactsQuery(parser);
            }

        } else if (msgType.equals(getTagMsgType(GROUP_ADD))) {
            parseXMLGroupAdd(parser);
        } else if (msgType.equals(getTagMsgType(GROUP_DEL))) {
            parseXMLGroupDel(parser);
        } else if (msgType.equals(getTagMsgType(GROUP_UPDATE))) {
            // Update replies go through the same group.parseXML call as add replies.
            parseXMLGroupAdd(parser);
        } else if (msgType.equals(getTagMsgType(FRIEND_ADD))) {
            parseXMLFriendAdd(parser);
        } else if (msgType.equals(getTagMsgType(FRIEND_DEL))) {
            parseXMLFriendDel(parser);
        } else if (msgType.equals(getTagMsgType(FRIEND_GET))) {
            parseXMLFriendGet(parser);
        } else if (msgType.equals(getTagMsgType(SEARCH_USER))) {
            parseXMLSearchUser(parser);
        } else if (msgType.equals(getTagMsgType(MEMBER_MOVE))) {
            parseXMLMemberMove(parser);
        } else if (msgType.equals(getTagMsgType(MEMBER_IN))) {
            parseXMLMemberIn(parser);
        } else if (msgType.equals(getTagMsgType(MEMBER_OUT))) {
            parseXMLMemberOut(parser);
        } else if (msgType.equals(getTagMsgType(CONTACTS_VERSION))) {
            parseXMLContactsVersion(parser);
        }
    }

    /**
     * Handles a friend delete reply. member_id must come before del_record, because a "0" record
     * calls item.clearJidBy at once with whatever id item holds at that moment. A "1" record only
     * sets a flag, and deleteFromUcmemeber runs after the whole reply has been read.
     */
    private void parseXMLFriendDel(XmlPullParser parser) throws Exception {
        boolean isEnd = false;
        boolean isDelFromUcmember = false;
        Log.e("_____++++++++++++++", "@@@@@@@@@@@@@@@@@@@@@@@@");

        while (!isEnd) {
            int eventType = parser.next();
            // getName is null for text events, but it is only used in the start and end tag cases.
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("member_id")) {
                        item.memberID = parser.nextText();
                    } else if (tagName.equals("del_record")) {
                        String delrecord = parser.nextText();

                        // Compared with equals, so text with surrounding whitespace matches
                        // neither constant and nothing happens.
                        if (delrecord.equals(DEL_RECORD_FALSE)) {
                            Log.e("_____++++++++++++++", "@@@@@@@@@@@@@@@@@@@@@@@@" + item.memberID);
                            item.clearJidBy(item.memberID);
                        } else if (delrecord.equals((DEL_RECORD_TRUE))) {
                            isDelFromUcmember = true;
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Ends at the end tag named tag. nextText has already consumed each child's
                    // own end tag, so only the outer one, or the end of a child that was not read,
                    // reaches this case.
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }

        if (isDelFromUcmember) {
            item.deleteFromUcmemeber();
        }
    }


    /**
     * Handles a member_in reply. The insert runs when group_name is read, so member_id and
     * group_id must come before it. A reply without group_name stores nothing.
     */
    private void parseXMLMemberIn(XmlPullParser parser) throws Exception {
        boolean isEnd = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("member_id")) {
                        item.memberID = parser.nextText();
                    } else if (tagName.equals("group_id")) {
                        group.groupID = parser.nextText();
                    } else if (tagName.equals("group_name")) {
                        group.groupName = parser.nextText();
                        //群组中增加了一个成员
                        group.insertToGroupMember(group.groupID, item.memberID);
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }
    }

    /**
     * 解析版本号
     */
    private void parseXMLContactsVersion(XmlPullParser parser) throws Exception {
        // Reads the whole reply. If neither a version attribute nor a version element appears,
        // mContactsVersion keeps its earlier value.
        boolean isEnd = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();
            // A version attribute on any start tag overrides earlier values. The text of a later
            // version element also replaces it, so the last one seen wins.
            String versionAttribute = eventType == XmlPullParser.START_TAG
                    ? parser.getAttributeValue("", "version") : null;
            if (versionAttribute != null) {
                mContactsVersion = versionAttribute;
            }
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("version")) {
                        mContactsVersion = parser.nextText();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }
    }

    /**
     * Handles a member_out reply. Any error_code element, whatever its text, cancels the removal.
     * Otherwise, after the loop, the member and group ids read last are passed to
     * group.DelFromGroupMember.
     */
    private void parseXMLMemberOut(XmlPullParser parser) throws Exception {
        boolean isEnd = false;
        Boolean iserror = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("member_id")) {
                        item.memberID = parser.nextText();
                    } else if (tagName.equals("group_id")) {
                        group.groupID = parser.nextText();
                    } else if (tagName.equals("error_code")) {
                        iserror = true;
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }

        if (iserror == false) {
            group.DelFromGroupMember(group.groupID, item.memberID);
        }
    }

    /**
     * Handles a member_move reply by rewriting one ucgroupmember row. The ids are read into locals
     * that default to empty strings, so a reply missing either id skips the database step.
     * group_name is read only for logging.
     */
    private void parseXMLMemberMove(XmlPullParser parser) throws Exception {
        String memberID = "";
        String groupID = "";
        String groupName = "";

        mLogger.debug("收到移动分组成功，解析");
        boolean isEnd = false;

        // Clears the cached search results, so any list from an earlier search_user reply is gone
        // once a move reply arrives.
        if (Constants.networkSearchUser.size() > 0) {
            Constants.networkSearchUser.clear();
        }

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("member_id")) {
                        memberID = parser.nextText();
                    } else if (tagName.equals("group_id")) {
                        groupID = parser.nextText();
                    } else if (tagName.equals("group_name")) {
                        groupName = parser.nextText();
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }

        mLogger.debug("解析后保存,groupName:" + groupName + " groupID:" + groupID + " memberID:" + memberID);

        // Both ids must be non-empty. TextUtils.isEmpty treats null and the empty string alike.
        if (!TextUtils.isEmpty(groupID) && !TextUtils.isEmpty(memberID)) {
            SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
            String TableNameUCusergroup = "ucgroupmember";
            // Looks up the row under the group recorded in Constants.OriginGroupID by the outgoing
            // request, not under the group in this reply. For example, with OriginGroupID "3",
            // member_id "42" and group_id "7", the row (3, 42) is found and then rewritten to (7,
            // 42).
            Cursor cr = Database.query(TableNameUCusergroup, null, "groupID = ? and memberID = ?", new String[]{Constants.OriginGroupID, memberID}, null, null, null);

            // Updates only when such a row exists. If none matches, the table is left as it was.
            if (cr != null && cr.moveToFirst()) {
                ContentValues content = new ContentValues();
                content.put("groupID", groupID);
                content.put("memberID", memberID);
                Database.update(TableNameUCusergroup, content, "groupID = ? and memberID = ?", new String[]{Constants.OriginGroupID, memberID});
                mLogger.debug("保存成功,groupName:" + groupName + " groupID:" + groupID + " memberID:" + memberID);
            }

            if (cr != null) {
                cr.close();
            }
        }
    }

    //解析search_user的回复xml数据，及分别缓存到networkSearchUser
    private void parseXMLSearchUser(XmlPullParser parser) throws Exception {
        // Empties the shared result list first. After the loop it holds only the text of each item
        // element from this reply, in document order. A reply with no items leaves it empty.
        boolean isEnd = false;

        if (Constants.networkSearchUser.size() > 0) {
            Constants.networkSearchUser.clear();
        }

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("item")) {
                        Constants.networkSearchUser.add(parser.nextText());
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }
    }

    /**
     * 解析组织架构部分
     */
    private void parseXMLEnterpreseContactQuery(XmlPullParser parser) throws Exception {
        // Rebuilds the organization tables from an enterprise contacts_query reply inside one
        // transaction. Both unit tables are cleared, then each branchitem is inserted, followed by
        // its leaf members. If any step throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back, so the cleared tables keep their old rows.
        boolean isEnd = false;
        SQLiteDatabase database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        database.beginTransaction();
        try {
        unit.cleanLocalUcUnit();
        leafitem.cleanLocalUcUnitMemeber();

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();
            // Runs on every parser event, so cleanUnit is applied to unit before each branchitem's
            // attributes are copied in.
            unit.cleanUnit();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("branchitem")) {
                        // Copies only the recognized attribute names into unit. Other attributes
                        // are ignored, and their order does not matter.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).equals("id")) {
                                unit.id = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("parentid")) {
                                unit.parentid = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("ordernum")) {
                                unit.ordernum = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("name")) {
                                unit.name = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("levelnum")) {
                                unit.levelnum = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("info")) {
                                unit.info = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("addr")) {
                                unit.addr = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("url")) {
                                unit.url = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("phone")) {
                                unit.phone = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("fax")) {
                                unit.fax = parser.getAttributeValue(i);
                            }
                        }

                        // The branch row is inserted before its children are read, so its leaf
                        // members are stored after their unit.
                        unit.insertGroupToUcUnit();
                        // Consumes the branch's children up to its end tag before the outer loop
                        // continues.
                        parseXMLContactsQueryBranchitem(parser);
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }

        // Reached only when the loop finished without throwing. Marking success here lets
        // endTransaction commit.
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads a branchitem's children until the first branchitem end tag. leafitem is parsed from
     * each leafitem start tag, while insertItemToUcUnitMemeber runs on every start tag with
     * whatever values leafitem then holds.
     */
    public void parseXMLContactsQueryBranchitem(XmlPullParser parser) throws Exception {
        boolean isEnd = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("leafitem")) {
                        leafitem.parseXML(parser, this);
                    }

                    // 每个开始标签都执行插入单个成员的操作
                    leafitem.insertItemToUcUnitMemeber();
                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals("branchitem"))
                        isEnd = true;
                    break;
            }
        }
    }

    /**
     * Handles a friend_get reply. Each listed element overwrites the matching item or group field,
     * and an image element is read by parseXMLImage. Elements not listed, error_code among them,
     * change nothing, so fields absent from the reply keep their earlier values.
     */
    private void parseXMLFriendGet(XmlPullParser parser) throws Exception {
        boolean isEnd = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("error_code")) {
                        // error_code is ignored
                    } else if (tagName.equals("group_id")) {
                        group.groupID = parser.nextText();
                    } else if (tagName.equals("group_member_id")) {
                        item.group_member_id = parser.nextText();
                    } else if (tagName.equals("member_id")) {
                        item.memberID = parser.nextText();
                    } else if (tagName.equals("member_name")) {
                        item.memberName = parser.nextText();
                    } else if (tagName.equals("username")) {
                        item.username = parser.nextText();
                    } else if (tagName.equals("uc")) {
                        item.uc = parser.nextText();
                    } else if (tagName.equals("jid")) {
                        item.jid = parser.nextText();
                    } else if (tagName.equals("office_tel")) {
                        item.officeTel = parser.nextText();
                    } else if (tagName.equals("home_tel")) {
                        item.homeTel = parser.nextText();
                    } else if (tagName.equals("mobile1")) {
                        item.mobile1 = parser.nextText();
                    } else if (tagName.equals("mobile2")) {
                        item.mobile2 = parser.nextText();
                    } else if (tagName.equals("office_addr")) {
                        item.officeAddr = parser.nextText();
                    } else if (tagName.equals("home_addr")) {
                        item.homeAddr = parser.nextText();
                    } else if (tagName.equals("email")) {
                        item.email = parser.nextText();
                    } else if (tagName.equals("fax")) {
                        item.fax = parser.nextText();
                    } else if (tagName.equals("unit")) {
                        item.unit = parser.nextText();
                    } else if (tagName.equals("duty")) {
                        item.duty = parser.nextText();
                    } else if (tagName.equals("gender")) {
                        item.gender = parser.nextText();
                    } else if (tagName.equals("birth")) {
                        item.birth = parser.nextText();
                    } else if (tagName.equals("pinyin")) {
                        item.pinyin = parser.nextText();
                    } else if (tagName.equals("pinyin_short")) {
                        item.pinyinShort = parser.nextText();
                    } else if (tagName.equals("ring_path")) {
                        item.ringPath = parser.nextText();
                    } else if (tagName.equals("image_path")) {
                        item.imagePath = parser.nextText();
                    } else if (tagName.equals("nick")) {
                        item.nick = parser.nextText();
                    } else if (tagName.equals("note")) {
                        item.note = parser.nextText();
                    } else if (tagName.equals("uc_out_flag")) {
                        item.ucOutFlag = parser.nextText();
                    } else if (tagName.equals("office_tel_out_flag")) {
                        item.officeTelOutFlag = parser.nextText();
                    } else if (tagName.equals("home_tel_out_flag")) {
                        item.homeTelOutFlag = parser.nextText();
                    } else if (tagName.equals("mobile1_out_flag")) {
                        item.mobile1OutFlag = parser.nextText();
                    } else if (tagName.equals("mobile2_out_flag")) {
                        item.mobile2OutFlag = parser.nextText();
                    } else if (tagName.equals("group_member_id")) {
                        item.group_member_id = parser.nextText();
                    } else if (tagName.equals("image")) {
                        // parseXMLImage consumes everything up to the image end tag, so the nested
                        // image fields never reach this loop.
                        parseXMLImage(parser, "image");
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }

        // Writes the member first, then passes group_member_id, group id and member id to
        // insertToGroupMember. Both calls run even if the reply lacked those elements.
        item.updateItemToUcmember();
        group.insertToGroupMember(item.group_member_id, group.groupID, item.memberID);
    }

    /**
     * Handles a friend_add reply by copying group_name, jid and nick into the holders. It writes
     * nothing to the database.
     */
    private void parseXMLFriendAdd(XmlPullParser parser) throws Exception {
        boolean isEnd = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("group_name")) {
                        group.groupName = parser.nextText();
                    } else if (tagName.equals("jid")) {
                        item.jid = parser.nextText();
                    } else if (tagName.equals("nick")) {
                        item.nick = parser.nextText();
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }
    }

    /**
     * Hands the whole element to group.parseXML with "personal", the same call parseXMLGroupAdd
     * makes.
     */
    private void parseXMLGroupDel(XmlPullParser parser) throws Exception {
        group.parseXML(parser, this, "personal");
    }

    public void parseXMLContactAdd(XmlPullParser parser) throws Exception {
        boolean isEnd = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("group")) {
                        group.groupID = parser.getAttributeValue("", "group_id");
                        // An item read before its group gets the group's id here.
                        if (item.memberID != null) {
                            group.insertToGroupMember(item.group_member_id, group.groupID, item.memberID);
                        }
                    } else if (tagName.equals("item")) {
                        item.parseXML(parser, this);
                        // Runs after each item, using the group id read so far and the item's ids.
                        group.insertToGroupMember(item.group_member_id, group.groupID, item.memberID);
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }
    }

    /**
     * Handles a contact_update reply much like friend_get. It adds department and has no group
     * fields. After the outer end tag it runs only updateItemToUcmember.
     */
    public void parseXMLContactUpdate(XmlPullParser parser) throws Exception {
        boolean isEnd = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("member_id")) {
                        item.memberID = parser.nextText();
                    } else if (tagName.equals("member_name")) {
                        item.memberName = parser.nextText();
                    } else if (tagName.equals("username")) {
                        item.username = parser.nextText();
                    } else if (tagName.equals("uc")) {
                        item.uc = parser.nextText();
                    } else if (tagName.equals("jid")) {
                        item.jid = parser.nextText();
                    } else if (tagName.equals("office_tel")) {
                        item.officeTel = parser.nextText();
                    } else if (tagName.equals("home_tel")) {
                        item.homeTel = parser.nextText();
                    } else if (tagName.equals("mobile1")) {
                        item.mobile1 = parser.nextText();
                    } else if (tagName.equals("mobile2")) {
                        item.mobile2 = parser.nextText();
                    } else if (tagName.equals("office_addr")) {
                        item.officeAddr = parser.nextText();
                    } else if (tagName.equals("home_addr")) {
                        item.homeAddr = parser.nextText();
                    } else if (tagName.equals("email")) {
                        item.email = parser.nextText();
                    } else if (tagName.equals("fax")) {
                        item.fax = parser.nextText();
                    } else if (tagName.equals("unit")) {
                        item.unit = parser.nextText();
                    } else if (tagName.equals("duty")) {
                        item.duty = parser.nextText();
                    } else if (tagName.equals("department")) {
                        item.department = parser.nextText();
                    } else if (tagName.equals("gender")) {
                        item.gender = parser.nextText();
                    } else if (tagName.equals("birth")) {
                        item.birth = parser.nextText();
                    } else if (tagName.equals("pinyin")) {
                        item.pinyin = parser.nextText();
                    } else if (tagName.equals("pinyin_short")) {
                        item.pinyinShort = parser.nextText();
                    } else if (tagName.equals("ring_path")) {
                        item.ringPath = parser.nextText();
                    } else if (tagName.equals("image_path")) {
                        item.imagePath = parser.nextText();
                    } else if (tagName.equals("nick")) {
                        item.nick = parser.nextText();
                    } else if (tagName.equals("note")) {
                        item.note = parser.nextText();
                    } else if (tagName.equals("uc_out_flag")) {
                        item.ucOutFlag = parser.nextText();
                    } else if (tagName.equals("office_tel_out_flag")) {
                        item.officeTelOutFlag = parser.nextText();
                    } else if (tagName.equals("home_tel_out_flag")) {
                        item.homeTelOutFlag = parser.nextText();
                    } else if (tagName.equals("mobile1_out_flag")) {
                        item.mobile1OutFlag = parser.nextText();
                    } else if (tagName.equals("mobile2_out_flag")) {
                        item.mobile2OutFlag = parser.nextText();
                    } else if (tagName.equals("image")) {
                        parseXMLImage(parser, "image");
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }

        item.updateItemToUcmember();
    }

    /**
     * Reads an image element's children into item's image fields and returns at the end tag named
     * endTag. The caller must have just read that element's start tag, or the loop runs on to a
     * later matching end tag.
     */
    private void parseXMLImage(XmlPullParser parser, String endTag) throws Exception {
        boolean isEnd = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("image_mod_flag")) {
                        item.imageFlag = parser.nextText();
                    } else if (tagName.equals("image_l")) {
                        item.imageL = parser.nextText();
                    } else if (tagName.equals("image_m")) {
                        item.imageM = parser.nextText();
                    } else if (tagName.equals("image_s")) {
                        item.imageS = parser.nextText();
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(endTag))
                        isEnd = true;
                    break;
            }
        }
    }

    /**
     * Each member_id element deletes that member right away, so a reply listing several ids
     * removes each in turn. The outer end tag only stops the loop.
     */
    public void parseXMLContactDel(XmlPullParser parser) throws Exception {
        boolean isEnd = false;

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("member_id")) {
                        item.memberID = parser.nextText();
                        item.deleteFromUcmemeber();
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }
    }

    /**
     * Rebuilds the personal contacts from a non-enterprise contacts_query reply in one
     * transaction. Group membership, groups and members are cleared, then each group element is
     * parsed. A failure partway skips setTransactionSuccessful, so endTransaction rolls back both
     * the clearing and any inserts.
     */
    public void parseXMLContactsQuery(XmlPullParser parser) throws Exception {
        boolean isEnd = false;
        SQLiteDatabase database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        database.beginTransaction();
        try {
        group.cleanLocalGroupMember();
        group.cleanLocalUcusergroup();
        item.cleanLocalUcmemeber();

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tagName.equals("group")) {
                        parseXMLContactsQueryGroup(parser);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals(tag))
                        isEnd = true;
                    break;
            }
        }

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads one group element, starting on its start tag. Any start tag inside may carry group
     * attributes that overwrite the group holder, and an item tag fills item. The group row is
     * written after the group end tag, so it carries the attribute values seen last.
     */
    public void parseXMLContactsQueryGroup(XmlPullParser parser) throws Exception {
        boolean isEnd = false;
        // Reads the attributes of the group start tag itself before the loop moves past it.
        group.parseXMLAttributeValue(parser);

        while (!isEnd) {
            int eventType = parser.next();
            String tagName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("group_id")) {
                            group.groupID = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("group_name")) {
                            group.groupName = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("username")) {
                            group.username = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("auth")) {
                            group.auth = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("ring_path")) {
                            group.ringPath = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("create_time")) {
                            group.createTime = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("edit_time")) {
                            group.editTime = parser.getAttributeValue(i);
                        }
                    }

                    if (tagName.equals("item")) {
                        item.parseXML(parser, this);
                    }

                    // Runs for every start tag inside the group, not only items, using the group
                    // and item ids held at that moment.
                    group.insertToGroupMember(item.group_member_id, group.groupID, item.memberID);
                    break;

                case XmlPullParser.END_TAG:
                    if (tagName.equals("group"))
                        isEnd = true;
                    break;
            }
        }

        group.insertGroupToUcusergroup();
    }

    /**
     * Shared by group_add and group_update replies. The group holder does all the reading.
     */
    public void parseXMLGroupAdd(XmlPullParser parser) throws Exception {
        group.parseXML(parser, this, "personal");
    }
}
