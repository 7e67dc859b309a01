/*
 * Reads and writes the local SQLite contact tables (members, user groups, group membership,
 * organizational units and per-user ring settings) and turns their rows into User, SelectContact,
 * SmallContact and Organization objects. Each method gets the database from Engine, runs its own
 * queries, copies the columns and closes its cursor before returning, so calls share no state
 * beyond the table-name constants. The ucmember table holds both personal contacts (isunit "0",
 * scoped by username) and enterprise directory entries (isunit "1"), and most queries pick one
 * side by that flag. The organization tree is walked through ucunit parentid links:
 * getListByParentId lists one level, while getNumberOfMemberByUnit recurses through every sub-unit
 * and asks the XMPP status manager for each member JID's presence.
 */
package com.fenvero.acrophone.xmpp.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bw.acrophone.Engine;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.Organization;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.SelectContact;
import com.fenvero.acrophone.xmpp.model.SmallContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactDao {
    /**
     * Table names used by the bound-argument queries; getForwardContactList, getListByParentId,
     * getNumberOfMemberByUnit, getInitUnitId and getParentUnitId write "ucmember" and "ucunit"
     * literally, so renaming a table means changing both places.
     */
    private final String UC_MEMBER = "ucmember";
    private final String USER_GROUP = "ucusergroup";
    private final String GROUP_MEMBER = "ucgroupmember";
    private final String UC_UNIT = "ucunit";
    private final String UC_MEMBER_RING = "ucmemberring";

    /**
     * Get local contacts which belong to username
     */
    public List<User> getPersonalContacts(String username) {
        List<User> userList = new ArrayList<>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService()
                .getSQLiteDatabase();

        // Column order is the contract for the getString indices below: index 0 is memberName and
        // index 18 is fax, so inserting a column shifts every later setter.
        String[] columns = {"memberName", "jid", "id", "memberID",
                "subreason", "subwaiting", "nick", "imageL", "uc",
                "officeTel", "mobile1", "mobile2", "homeTel", "ucOutFlag",
                "officeTelOutFlag", "mobile1OutFlag", "mobile2OutFlag",
                "homeTelOutFlag", "fax"};
        // isunit "0" with the owner's username restricts the result to that owner's personal
        // contacts; enterprise rows carry "1" and are not owner-scoped.
        String selection = "username = ? and isunit = ?";
        String[] selectionArgs = {username, "0"};
        Cursor cursor = db.query(UC_MEMBER, columns, selection,
                selectionArgs, null, null, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            User user = new User();
            user.setMemberName(cursor.getString(0));
            user.setJID(cursor.getString(1));
            user.setId(cursor.getString(2));
            user.setMemberID(cursor.getString(3));
            user.setSubscribReason(cursor.getString(4));
            user.setIsSubscribWaiting(cursor.getString(5));
            user.setName(cursor.getString(6)); // Nick name
            user.setUrl(cursor.getString(7)); // avatar url
            user.setUcId(cursor.getString(8));
            user.setOfficeTel(cursor.getString(9));
            user.setMobile1(cursor.getString(10));
            user.setMobile2(cursor.getString(11));
            user.setHomeTel(cursor.getString(12));
            user.setUcOutFlag(cursor.getString(13));
            user.setOfficeOutFlag(cursor.getString(14));
            user.setMobile1OutFlag(cursor.getString(15));
            user.setMobile2OutFlag(cursor.getString(16));
            user.setHomeOutFlag(cursor.getString(17));
            user.setFax(cursor.getString(18));

            // 标志着这个联系人属于那个联系人列表
            user.setFollowOwner(username);

            userList.add(user);
        }

        // The cursor is closed only after the loop has copied every row into a User, because the
        // Users hold plain strings and need no open cursor.
        cursor.close();

        return userList;
    }

    public List<User> getEnterpriseContacts() {
        List<User> userList = new LinkedList<>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        // Same columns as getPersonalContacts except fax, so enterprise Users come back with fax
        // unset, and followOwner is never set because these rows are not tied to an owner.
        String[] columns = {"memberName", "jid", "id", "memberID", "subreason",
                "subwaiting", "nick", "imageL", "uc", "officeTel", "mobile1",
                "mobile2", "homeTel", "ucOutFlag", "officeTelOutFlag",
                "mobile1OutFlag", "mobile2OutFlag", "homeTelOutFlag"};
        // No username filter: every enterprise row in the table is returned, whichever account
        // stored it.
        String selection = "isunit = ?";
        String[] selectionArgs = {"1"};
        Cursor cursor = db.query(UC_MEMBER, columns, selection,
                selectionArgs, null, null, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            User user = new User();
            user.setMemberName(cursor.getString(0));
            user.setJID(cursor.getString(1));
            user.setId(cursor.getString(2));
            user.setMemberID(cursor.getString(3));
            user.setSubscribReason(cursor.getString(4));
            user.setIsSubscribWaiting(cursor.getString(5));
            user.setName(cursor.getString(6)); // Nick name
            user.setUrl(cursor.getString(7)); // avatar url
            user.setUcId(cursor.getString(8));
            user.setOfficeTel(cursor.getString(9));
            user.setMobile1(cursor.getString(10));
            user.setMobile2(cursor.getString(11));
            user.setHomeTel(cursor.getString(12));
            user.setUcOutFlag(cursor.getString(13));
            user.setOfficeOutFlag(cursor.getString(14));
            user.setMobile1OutFlag(cursor.getString(15));
            user.setMobile2OutFlag(cursor.getString(16));
            user.setHomeOutFlag(cursor.getString(17));

            userList.add(user);
        }
        cursor.close();

        return userList;
    }

    /**
     * Map of enterprise contact JID to member name
     */
    public Map<String, String> getJidName() {
        // Keyed by JID, so when two enterprise rows share a JID the row read last overwrites the
        // earlier name.
        Map<String, String> jidNameMap = new HashMap<String, String>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] columns = {"jid", "memberName"};
        // Rows with a null jid are excluded, so the map never holds a null key.
        String selection = "isunit = ? and jid is not null";
        String[] selectionArgs = {"1"};
        Cursor cursor = db.query(UC_MEMBER, columns, selection,
                selectionArgs, null, null, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            jidNameMap.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();

        return jidNameMap;
    }

    /**
     * Updates the jid of every personal contact of this owner whose uc matches, and returns true
     * if at least one row changed and false when nothing matched.
     */
    public boolean updateContactJid(String username, String uc, String jid) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();

        ContentValues values = new ContentValues();
        values.put("jid", jid);

        String selection = "username = ? and uc = ? and isunit = ?";
        String[] selectionArgs = {username, uc, "0"};
        int affectedRows = db.update(UC_MEMBER, values, selection,
                selectionArgs);

        return affectedRows > 0;
    }

    public User getContactByMemberId(String memberId, String followOwner,
                                     String isunit) {

        String[] columns = {"officeTel", "mobile1", "mobile2", "homeTel",
                "unitparentid", "memberName", "nick", "jid", "uc", "imageL",
                "ucOutFlag", "officeTelOutFlag", "mobile1OutFlag",
                "mobile2OutFlag", "homeTelOutFlag", "department"};
        // The owner filter is applied only to personal lookups ("0") with a non-null owner; for
        // "1", or for "0" with a null owner, any row with that memberId and flag can match,
        // including a row belonging to another owner.
        boolean byOwner = "0".equals(isunit) && followOwner != null;
        String selection = byOwner
                ? "memberId = ? and isunit = ? and username = ?"
                : "memberId = ? and isunit = ?";
        String[] selectionArgs = byOwner
                ? new String[]{memberId, isunit, followOwner}
                : new String[]{memberId, isunit};
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();

        Cursor cursor = db
                .query(UC_MEMBER, columns, selection,
                        selectionArgs, null, null, null);
        // Only the first matching row is read; when nothing matches the cursor is closed and null
        // is returned.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            User user = new User();

            // memberID and followOwner are copied from the arguments, not from the row, so the
            // User reflects exactly what the caller asked for.
            user.setMemberID(memberId);
            user.setFollowOwner(followOwner);

            user.setOfficeTel(cursor.getString(0));
            user.setMobile1(cursor.getString(1));
            user.setMobile2(cursor.getString(2));
            user.setHomeTel(cursor.getString(3));
            // The unit parent id of the row is stored as the User's "from" value.
            user.setFrom(cursor.getString(4));
            user.setMemberName(cursor.getString(5));

            user.setName(cursor.getString(6));
            user.setJID(cursor.getString(7));
            user.setUcId(cursor.getString(8));
            user.setUrl(cursor.getString(9));
            user.setUcOutFlag(cursor.getString(10));
            user.setOfficeOutFlag(cursor.getString(11));
            user.setMobile1OutFlag(cursor.getString(12));
            user.setMobile2OutFlag(cursor.getString(13));
            user.setHomeOutFlag(cursor.getString(14));
            user.setDepartment(cursor.getString(15));

            cursor.close();
            return user;
        } else {
            cursor.close();
        }

        return null;
    }

    /**
     * Returns the first matching group's id, or 0 when the owner has no group with that name, so
     * callers cannot tell "not found" from a group whose id is 0.
     */
    public int getGroupIdByGroupName(String groupName, String userName) {

        int groupID = 0;
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] columns = {"groupID"};
        String selection = "groupName = ? and username = ?";
        String[] selectionArgs = {groupName, userName};
        Cursor cursor = db.query(USER_GROUP, columns, selection, selectionArgs,
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            groupID = cursor.getInt(0);
        }
        cursor.close();

        return groupID;

    }

    /**
     * Get groupId by memberId
     */
    public int getGroupId(String memberId) {
        // Stays 0 when the member belongs to no group; when the member is in several groups, the
        // query has no ordering, so which groupID comes back is not fixed.
        int groupId = 0;

        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] columns = {"groupID"};
        String selection = "memberID = ?";
        String[] selectionArgs = {memberId};

        Cursor cursor = db.query(GROUP_MEMBER, columns, selection, selectionArgs, null,
                null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            groupId = cursor.getInt(0);
        }

        cursor.close();

        return groupId;
    }

    /**
     * Enterprise contacts that have a JID, sorted by pinyin initials
     */
    public List<SelectContact> getEnterpriseWithJid() {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        List<SelectContact> scs = new ArrayList<SelectContact>();
        SelectContact sc;
        String[] columns = {"memberName", "uc", "jid", "pinyinShort",
                "imageL", "officeTel", "mobile1", "mobile2", "homeTel"};
        // Only enterprise entries that have a JID are returned.
        String selection = "jid is not null and isunit = 1";
        // Sorted by pinyinShort, so the list order follows the sort letters set below.
        String orderBy = "pinyinShort asc";
        Cursor cursor = db.query(UC_MEMBER, columns, selection, null, null, null,
                orderBy);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            sc = new SelectContact();
            sc.setName(cursor.getString(0));
            sc.setUc(cursor.getString(1));
            sc.setJid(cursor.getString(2));

            String shortPy = cursor.getString(3);
            // The sort letter is the first character of pinyinShort, e.g. "zs" gives "z"; when
            // FecUtil.isNullString rejects the value, the sort letter is left unset.
            if (!FecUtil.isNullString(shortPy)) {
                sc.setSortLetter(shortPy.substring(0, 1));
            }

            sc.setAvatar(cursor.getString(4));
            sc.setOfficeTel(cursor.getString(5));
            sc.setMobile1(cursor.getString(6));
            sc.setMobile2(cursor.getString(7));
            sc.setHomeTel(cursor.getString(8));

            scs.add(sc);
        }
        cursor.close();

        return scs;
    }

    /**
     * Enterprise contacts, one entry per number of the requested kind
     * ("phone", "fax" or "tel")
     */
    public List<SelectContact> getEnterpriseWithProperty(String property) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        List<SelectContact> scs = new ArrayList<SelectContact>();
        User u;
        String[] columns = {"memberName", "uc", "jid", "pinyinShort",
                "imageL", "memberID", "mobile1", "mobile2", "officeTel",
                "homeTel", "fax"};
        // Any property other than "phone", "fax" or "tel" keeps this plain filter, but no branch
        // in the loop matches it, so the query runs and an empty list is returned.
        String selection = "isunit = 1";
        if ("phone".equals(property)) {
            selection = "(mobile1 is not null or mobile2 is not null) and isunit = 1";
        } else if ("fax".equals(property)) {
            selection = "fax is not null and isunit = 1";
        } else if ("tel".equals(property)) {
            // "tel" accepts a row that has any of the four number columns non-null, while "phone"
            // looks only at the two mobile columns.
            selection = "(mobile1 is not null or mobile2 is not null or homeTel is not null or officeTel is not null) and isunit = 1";
        }

        Cursor cursor = db.query(UC_MEMBER, columns, selection, null, null, null,
                null);
        // One User per row serves as a template. convertUserToSelectContact copies its fields into
        // a new SelectContact for each number, so a row with both mobiles yields two entries under
        // "phone" and up to four under "tel".
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            u = new User();
            u.setDisplayName(cursor.getString(0));
            u.setUcId(cursor.getString(1));
            u.setJID(cursor.getString(2));
            String shortPy = cursor.getString(3);
            if (!FecUtil.isNullString(shortPy)) {
                u.setSortLetters(shortPy.substring(0, 1));
            }
            u.setUrl(cursor.getString(4)); // avatar url
            u.setMemberID(cursor.getString(5));
            // The SQL checks only "is not null", so a number stored as an empty string passes the
            // query, but TextUtils.isEmpty then skips it and it produces no entry.
            if ("phone".equals(property)) {
                if (!TextUtils.isEmpty(cursor.getString(6))) {
                    SelectContact sc = convertUserToSelectContact(u,
                            cursor.getString(6));
                    scs.add(sc);
                }
                if (!TextUtils.isEmpty(cursor.getString(7))) {
                    SelectContact sc = convertUserToSelectContact(u,
                            cursor.getString(7));
                    scs.add(sc);
                }
            } else if ("fax".equals(property)) {
                String faxStr = cursor.getString(10);
                if (!TextUtils.isEmpty(faxStr)) {
                    SelectContact sc = convertUserToSelectContact(u, faxStr);
                    scs.add(sc);
                }
            } else if ("tel".equals(property)) {
                // Only "tel" entries get a PhoneType, which tells the caller which column each
                // number came from; "phone" and "fax" entries leave the type unset.
                if (!TextUtils.isEmpty(cursor.getString(6))) {
                    SelectContact sc = convertUserToSelectContact(u,
                            cursor.getString(6));
                    sc.setPhoneType(SelectContact.PhoneType.mobile1);
                    scs.add(sc);
                }
                if (!TextUtils.isEmpty(cursor.getString(7))) {
                    SelectContact sc = convertUserToSelectContact(u,
                            cursor.getString(7));
                    sc.setPhoneType(SelectContact.PhoneType.mobile2);
                    scs.add(sc);
                }
                if (!TextUtils.isEmpty(cursor.getString(8))) {
                    SelectContact sc = convertUserToSelectContact(u,
                            cursor.getString(8));
                    sc.setPhoneType(SelectContact.PhoneType.office);
                    scs.add(sc);
                }
                if (!TextUtils.isEmpty(cursor.getString(9))) {
                    SelectContact sc = convertUserToSelectContact(u,
                            cursor.getString(9));
                    sc.setPhoneType(SelectContact.PhoneType.home);
                    scs.add(sc);
                }
            }
        }
        cursor.close();

        return scs;
    }

    /**
     * The name is taken from the User's display name (getEnterpriseWithProperty sets that, not
     * memberName), and the type is always friend whatever kind of number is attached.
     */
    public SelectContact convertUserToSelectContact(User u, String phoneNum) {
        SelectContact selectContact = new SelectContact();
        selectContact.setMemberId(u.getMemberID());
        selectContact.setJid(u.getJID());
        selectContact.setName(u.getDisplayName());
        selectContact.setUc(u.getUcId());
        selectContact.setType(SelectContact.SelectContactType.friend);
        selectContact.setSortLetter(u.getSortLetters());
        selectContact.setAvatar(u.getUrl());
        selectContact.setPhoneNum(phoneNum);

        return selectContact;
    }

    /**
     * Find a contact by any of its numbers, personal contacts first
     */
    public SmallContact getDisplayNameByNum(String num) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        SmallContact s = null;
        String[] columns = {"memberName", "uc", "jid", "nick", "isunit"};
        // Exact match against any of the five number columns, so a number stored with different
        // formatting is not found.
        String selection = "uc = ? or officeTel = ? or homeTel = ? or mobile1 = ? or mobile2 = ?";
        // Ascending isunit puts personal ("0") rows before enterprise ("1") rows, so when both
        // match, the personal contact is chosen.
        String orderBy = "isunit asc";
        String[] selectionArgs = {num, num, num, num, num};
        Cursor cursor = db.query(UC_MEMBER, columns, selection, selectionArgs, null,
                null, orderBy);

        // Only the first row is used; when nothing matches, null is returned.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            s = new SmallContact();
            s.setMemberName(cursor.getString(0));
            s.setUc(cursor.getString(1));
            s.setJid(cursor.getString(2));
            s.setNick(cursor.getString(3));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return s;
    }

    /**
     * Substring search over the same five number columns, returning every match with personal
     * contacts before enterprise ones.
     */
    public List<User> getContactByPhoneNum(String key) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] columns = {"memberId", "uc", "homeTel", "officeTel",
                "mobile1", "mobile2", "memberName", "nick", "unitparentid",
                "imageL", "jid"};
        String selection = "uc like ? or homeTel like ? or officeTel like ? or mobile1 like ? or mobile2 like ?";
        String orderBy = "isunit asc";
        // The key is concatenated into the LIKE pattern, so a key such as "123" matches "0123456",
        // and any "%" or "_" in the key acts as a wildcard.
        String[] selectionArgs = {"%" + key + "%", "%" + key + "%",
                "%" + key + "%", "%" + key + "%", "%" + key + "%"};
        Cursor cursor = db.query(UC_MEMBER, columns, selection, selectionArgs, null,
                null, orderBy);
        User s;
        List<User> list = new ArrayList<User>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            s = new User();
            s.setMemberID(cursor.getString(0));
            s.setUcId(cursor.getString(1));
            s.setHomeTel(cursor.getString(2));
            s.setOfficeTel(cursor.getString(3));
            s.setMobile1(cursor.getString(4));
            s.setMobile2(cursor.getString(5));
            s.setMemberName(cursor.getString(6));
            s.setName(cursor.getString(7)); // Nick name
            s.setFrom(cursor.getString(8));
            s.setUrl(cursor.getString(9)); // avatar url
            s.setJID(cursor.getString(10));
            list.add(s);
        }
        cursor.close();
        return list;
    }

    /**
     * Maps groupID to groupName for every owner's groups.
     */
    public Map<String, String> getGroup() {
        Map<String, String> groupMap = new HashMap<>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] columns = {"groupID", "groupName"};
        Cursor cursor = db.query(USER_GROUP, columns, null, null, null,
                null, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // The "Black List" group is included only when the blacklist privilege is granted; all
            // other groups are always included.
            if ("Black List".equals(cursor.getString(1))) {
                if (PrivilegeUtil
                        .isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_BLACK_LIST)) {
                    groupMap.put(cursor.getString(0), cursor.getString(1));
                }
            } else {
                groupMap.put(cursor.getString(0), cursor.getString(1));
            }
        }
        cursor.close();

        return groupMap;
    }

    /**
     * Maps memberID to groupID; a member listed in several groups keeps only the groupID of the
     * row read last.
     */
    public Map<String, String> getGroupMember() {
        Map<String, String> memberMap = new HashMap<>();
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] columns = {"memberID", "groupID"};
        Cursor cursor = db.query(GROUP_MEMBER, columns, null, null,
                null, null, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            memberMap.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();

        return memberMap;
    }

    /**
     * Returns "" when the unit id is unknown, so callers receive a blank name rather than null for
     * a missing unit.
     */
    public String getUnitName(String unitID) {
        String unitName = "";

        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        String[] columns = {"name"};
        String selection = "id = ?";
        String[] selectionArgs = {unitID};
        Cursor cursor = db.query(UC_UNIT, columns, selection, selectionArgs,
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            unitName = cursor.getString(0);
        }
        cursor.close();
        return unitName;
    }

    public String getGroupName(String groupID) {
        String groupName = "";
        String[] columns = {"groupName"};
        String selection = "groupID = ?";
        String[] selectionArgs = {groupID};
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        Cursor cursor = db.query(USER_GROUP, columns, selection, selectionArgs, null,
                null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            groupName = cursor.getString(0);
        }
        cursor.close();
        return groupName;
    }

    /**
     * Looks only at enterprise rows; returns "" when no enterprise entry has this JID.
     */
    public String getMemberNameByJid(String jid) {
        String memberName = "";
        String[] columns = {"memberName"};
        String selection = "jid = ? and isunit =1";
        String[] selectionArgs = {jid};
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        Cursor cursor = db.query(UC_MEMBER, columns, selection, selectionArgs, null,
                null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            memberName = cursor.getString(0);
        }
        cursor.close();

        return memberName;
    }

    /**
     * Returns "" when the user has no ring row.
     */
    public String getRingIdByUser(String userName) {
        String ringId = "";
        String[] columns = {"ringId"};
        String selection = "username = ?";
        String[] selectionArgs = {userName};
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        Cursor cursor = db.query(UC_MEMBER_RING, columns, selection, selectionArgs,
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ringId = cursor.getString(0);
        }
        cursor.close();
        return ringId;
    }

    /**
     * Replace semantics: any existing ring rows for the user are deleted, then one new row is
     * inserted.
     */
    public boolean setRingByUser(String ringId, String userName) {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        long result;
        String selection = "username = ?";
        String[] selectionArgs = {userName};
        Cursor cursor = db.query(UC_MEMBER_RING, null, selection, selectionArgs,
                null, null, null);

        if (cursor.getCount() > 0) {
            db.delete(UC_MEMBER_RING, selection, selectionArgs);
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("username", userName);
        values.put("ringId", ringId);
        result = db.insert(UC_MEMBER_RING, null, values);

        // SQLiteDatabase.insert returns -1 on failure, so true means the new row was written.
        return result >= 0;
    }

    public List<User> getForwardContactList() {
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        List<User> mUserList = new ArrayList<>();
        Cursor cursor;
        User user;
        // The logged-in account's JID is built as loginName@host so that the user's own entry can
        // be left out of the list.
        String jid = ConnectionUtils.loginName + "@"
                + ConnectionUtils.host;

        // Enterprise contacts with a JID, excluding the logged-in user
        cursor = db.rawQuery(
                "select * from ucmember where isunit = ? and jid is not null and jid != ? order by pinyinShort ASC",
                new String[]{"1", jid});
        // A fresh cursor sits before the first row, so moveToNext reads from row 0; columns are
        // looked up by name because the query selects "*".
        while (cursor.moveToNext()) {
            user = new User();
            user.setMemberName(cursor.getString(cursor
                    .getColumnIndex("memberName")));
            user.setJID(cursor.getString(cursor.getColumnIndex("jid")));
            user.setId(cursor.getString(cursor.getColumnIndex("id")));
            user.setUrl(cursor.getString(cursor.getColumnIndex("imageL")));
            user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));

            // 订阅原因
            user.setSubscribReason(cursor.getString(cursor
                    .getColumnIndex("subreason")));

            // 订阅等待状态
            user.setIsSubscribWaiting(cursor.getString(cursor
                    .getColumnIndex("subwaiting")));

            user.setName(cursor
                    .getString(cursor.getColumnIndex("nick")));

            user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
            mUserList.add(user);
        }
        if (cursor != null) {
            cursor.close();
        }

        return mUserList;
    }

    /**
     * Returns the child units of the given unit first, then the members placed directly under it;
     * the integer id is concatenated into the selection.
     */
    public List<Organization> getListByParentId(int id) {
        SQLiteDatabase mDatabase = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        List<Organization> organizationList = new ArrayList<>();
        Cursor cursor = mDatabase.query("ucunit", new String[]{"id",
                        "parentid", "name"}, "parentid = " + id, null, null, null,
                null);
        if (cursor != null && cursor.getCount() > 0) {

        }

        while (cursor.moveToNext()) {
            Organization org = new Organization();
            org.setId(cursor.getInt(cursor.getColumnIndex("id")));
            org.setParentId(cursor.getInt(cursor.getColumnIndex("parentid")));
            org.setName(cursor.getString(cursor.getColumnIndex("name")));

            // Each of these two calls runs a full recursive count of the unit's subtree; element
            // [0] becomes the member count and element [1] the present count.
            org.setNumberOfMember(getNumberOfMemberByUnit(cursor.getInt(cursor
                    .getColumnIndex("id")))[0]);
            org.setNumberOfPresence(getNumberOfMemberByUnit(cursor.getInt(cursor
                    .getColumnIndex("id")))[1]);
            org.setType(Organization.OrgType.unit);
            organizationList.add(org);
        }

        if (cursor != null) {
            cursor.close();
        }

        // Second pass: members whose unitparentid is this unit.
        cursor = mDatabase.query("ucmember",
                new String[]{"id", "memberID", "memberName", "unitparentid",
                        "jid", "subreason", "subwaiting", "avatarurl", "uc"},
                "unitparentid = " + id, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {

        }

        while (cursor.moveToNext()) {
            Organization org = new Organization();
            // For members the Organization id is memberID and _id is the table row id, whereas for
            // units id is the unit id.
            org.setId(cursor
                    .getInt(cursor.getColumnIndex("memberID")));
            org.setName(cursor.getString(cursor.getColumnIndex("memberName")));
            org.setParentId(cursor.getInt(cursor.getColumnIndex("unitparentid")));
            org.set_id(cursor.getInt(cursor.getColumnIndex("id")));

            org.setJid(cursor.getString(cursor.getColumnIndex("jid")));
            org.setSubreason(cursor.getString(cursor
                    .getColumnIndex("subreason")));
            org.setSubwaiting(cursor.getString(cursor
                    .getColumnIndex("subwaiting")));
            org.setAvatarurl(cursor
                    .getString(cursor.getColumnIndex("avatarurl")));
            org.setUc(cursor.getString(cursor.getColumnIndex("uc")));

            org.setType(Organization.OrgType.member);
            // Members without a JID (null or empty) are left out of the listing; the counts in
            // getNumberOfMemberByUnit exclude only null JIDs, so an empty-string JID is counted
            // there but not shown here.
            if (!TextUtils.isEmpty(org.getJid())) {
                organizationList.add(org);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return organizationList;
    }

    /**
     * Counts members with a JID under a unit and its sub-units:
     * [0] = members, [1] = members currently present
     */
    public int[] getNumberOfMemberByUnit(int parentId) {
        SQLiteDatabase mDatabase = Engine.getInstance().getDatabaseService().getSQLiteDatabase();

        // Java initializes both slots to 0: [0] counts members with a JID and [1] counts those
        // whose JID currently has a presence.
        int[] count = new int[2];

        Cursor cursor = mDatabase.query("ucunit", new String[]{"id",
                        "parentid"}, "parentid = " + parentId, null, null, null,
                null);

        // A unit with no child units is a leaf, so only its direct members are counted.
        if (cursor == null || cursor.getCount() == 0) {

            cursor.close();

            cursor = mDatabase.query("ucmember", new String[]{"memberID",
                            "jid", "memberName"},
                    "unitparentid = " + parentId + " and jid is not null", null,
                    null, null, null);

            // Every row has a non-null JID because of the selection, so the row count is the
            // member total.
            count[0] = cursor.getCount();

            while (cursor.moveToNext()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                // A member counts as present when the status manager returns a presence for its
                // JID.
                if (jid != null
                        && XmppEngine.getInstance()
                        .getStatusManager().getPresenceByJid(jid) != null) {

                    count[1]++;
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } else {
            // Sums the counts of every child unit recursively, then adds this unit's own direct
            // members. For example, children giving [3,1] and [2,0] plus one present direct member
            // give [6,2]. The unit links must form a tree for the recursion to end.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int[] temp = getNumberOfMemberByUnit(id);
                count[0] += temp[0];
                count[1] += temp[1];
            }

            cursor.close();

            cursor = mDatabase.query("ucmember", new String[]{"memberID",
                            "jid"},
                    "unitparentid = " + parentId + " and jid is not null", null,
                    null, null, null);

            count[0] += cursor.getCount();

            while (cursor.moveToNext()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                if (jid != null
                        && XmppEngine.getInstance()
                        .getStatusManager().getPresenceByJid(jid) != null) {

                    count[1]++;
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    public int getInitUnitId() {
        SQLiteDatabase mDatabase = Engine.getInstance().getDatabaseService().getSQLiteDatabase();

        // Defaults to 1 when no unit has parentid 0; otherwise the first root unit's id is
        // returned.
        int id = 1;
        Cursor cursor = mDatabase.query("ucunit", new String[]{"id"},
                "parentid = 0", null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }

        if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    public int getParentUnitId(int id) {
        SQLiteDatabase mDatabase = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        // Stays 0 when the unit is not found, which is the same value a root unit stores as its
        // parentid.
        int parentId = 0;

        Cursor cursor = mDatabase.query("ucunit", new String[]{"id",
                        "parentid"}, "id = " + id, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            parentId = cursor.getInt(cursor.getColumnIndex("parentid"));
        }
        if (cursor != null) {
            cursor.close();
        }

        return parentId;
    }

    public String getMobileNumByJid(String jid) {
        String phoneNum = "";
        String[] columns = {"mobile1", "mobile2", "homeTel", "officeTel"};
        String selection = "jid = ? and isunit =1";
        String[] selectionArgs = {jid};
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        Cursor cursor = db.query(UC_MEMBER, columns, selection, selectionArgs,
                null, null, null);
        // Returns the first non-empty number in the order mobile1, mobile2, homeTel, officeTel, or
        // "" when none is set or no enterprise entry has this JID.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (!TextUtils.isEmpty(cursor.getString(0))) {
                phoneNum = cursor.getString(0);
            } else if (!TextUtils.isEmpty(cursor.getString(1))) {
                phoneNum = cursor.getString(1);
            } else if (!TextUtils.isEmpty(cursor.getString(2))) {
                phoneNum = cursor.getString(2);
            } else if (!TextUtils.isEmpty(cursor.getString(3))) {
                phoneNum = cursor.getString(3);
            }

        }
        cursor.close();

        return phoneNum;
    }
}
