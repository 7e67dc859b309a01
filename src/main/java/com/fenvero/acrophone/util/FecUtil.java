package com.fenvero.acrophone.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.bean.ExpressionUtil;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.message.util.MessageConstant;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.model.SelectContact;
import com.fenvero.acrophone.xmpp.model.Vcard;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: jids and UC numbers, avatars on the file server, the locally cached vCard,
 * display names and pinyin sorting of contacts, times, files and installed apps.
 */
public class FecUtil {

    /**
     * Where saved map snapshots (the evacuation card) are written.
     */
    public static final String LOCATIONPATH = Environment.getExternalStorageDirectory() + "/Acrophone/location";
    /**
     * Where pictures saved from the viewers are written.
     */
    public static final String PICDOWNLOADPATH = Environment.getExternalStorageDirectory() + "/Acrophone/gzrf/down/pic/";

    /**
     * Time format of chat messages and location reports.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Property a sender puts on each chat message with its sending time.
     */
    private static final String MESSAGE_TIME_PROPERTY = "immessage.time";

    private static final String[] PICTURE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    public static boolean isNullString(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * Null-safe equality of two strings.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String getClientName() {
        return IMSDroid.getContext().getString(R.string.client_name);
    }

    // ---------------------------------------------------------------- jids

    public static String getMyJid() {
        return ConnectionUtils.loginName + "@" + ConnectionUtils.host;
    }

    /**
     * The jid of a UC number on the server currently logged in to, e.g. 8007 -> 8007@host.
     */
    public static String getJidOfUc(String uc) {
        return uc + "@" + ConnectionUtils.host;
    }

    /**
     * The UC number (user part) of a jid, e.g. 8007@host/res -> 8007.
     */
    public static String getUcFromJid(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        if (at >= 0) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    // ---------------------------------------------------------------- file server and avatars

    /**
     * The file server address: the inner one when logged in to the configured XMPP host,
     * otherwise the outer one.
     */
    public static String getFtpAddr() {
        String loginHost = new XMPPConfiguration(IMSDroid.getContext()).getString("xmpp_host", "");
        if (ConnectionUtils.host != null && ConnectionUtils.host.equals(loginHost)) {
            return Constants.FtpInfoIp;
        }
        return Constants.FtpInfoOuterIp;
    }

    /**
     * Base URL of the file server with its credentials, ending in "/", e.g.
     * ftp://user:pwd@ip:21/
     */
    public static String getBaseUrl() {
        return "ftp://" + Constants.FtpInfoUsername + ":" + Constants.FtpInfoPassword + "@"
                + getFtpAddr() + ":" + Constants.FtpInfoPort + "/";
    }

    /**
     * A path on the file server (as kept in vCards and messages, e.g.
     * headImg/enterprise/jid/123_256.png) as a full URL. URLs and local paths are returned
     * unchanged.
     */
    public static String formatAvatarUrl(String path) {
        if (isNullString(path)) {
            return "";
        }
        if (path.contains("://") || path.startsWith("/")) {
            return path;
        }
        return getBaseUrl() + path;
    }

    /**
     * URL of the avatar stored for the jid, or "" when none is known.
     */
    public static String getAvatarUrlByJid(String jid) {
        String path = MessageDao.getInstance().getAvatarUrlByJid(jid);
        return isNullString(path) ? "" : formatAvatarUrl(path);
    }

    /**
     * URL of the jid's avatar below the given file server base URL.
     */
    public static String getFtpUrlByJid(String jid, String baseUrl) {
        String path = MessageDao.getInstance().getAvatarUrlByJid(jid);
        if (isNullString(path)) {
            return "";
        }
        if (path.contains("://")) {
            return path;
        }
        if (isNullString(baseUrl)) {
            baseUrl = getBaseUrl();
        }
        return baseUrl.endsWith("/") || path.startsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }

    public static void displayImage(Context context, ImageView imageView, String url, int defaultResId) {
        imageView.setImageResource(defaultResId);
        if (!isNullString(url)) {
            BitmapHelp.getInstance(context).display(imageView, url);
        }
    }

    // ---------------------------------------------------------------- local vCard

    /**
     * The vCard kept in the local member table for the jid (name, large avatar, mobile), or null.
     */
    public static Vcard getMyLocalVcard(String jid) {
        return MessageDao.getInstance().getVcardInfoByJid(jid);
    }

    /**
     * Stores name, large avatar and mobile of the jid in the local member table. Empty values keep
     * what is stored; a jid not yet in the table gets a row.
     */
    public static void updateMyLocalVcard(String jid, String name, String imageL, String mobile1) {
        if (isNullString(jid)) {
            return;
        }
        SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
        ContentValues values = new ContentValues();
        if (!isNullString(name)) {
            values.put("memberName", name);
        }
        if (!isNullString(imageL)) {
            values.put("imageL", imageL);
        }
        if (!isNullString(mobile1)) {
            values.put("mobile1", mobile1);
        }
        int updated = 0;
        if (values.size() > 0) {
            updated = db.update("ucmember", values, "jid = ?", new String[]{jid});
        }
        if (updated == 0) {
            Cursor cursor = db.query("ucmember", new String[]{"jid"}, "jid = ?", new String[]{jid},
                    null, null, null);
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (!exists) {
                values.put("jid", jid);
                values.put("uc", getUcFromJid(jid));
                db.insert("ucmember", null, values);
            }
        }
    }

    // ---------------------------------------------------------------- names and sorting

    /**
     * Display name of a contact: its nick, else its member name, else its UC number (a name equal
     * to the UC number counts as none).
     */
    public static void setUserDisplayWithoutSortLetter(User user) {
        String nick = user.getName();
        String memberName = user.getMemberName();
        String uc = user.getUcId();
        if (!isNullString(nick) && !equals(nick, uc)) {
            user.setDisplayName(nick);
        } else if (!isNullString(memberName) && !equals(memberName, uc)) {
            user.setDisplayName(memberName);
        } else {
            user.setDisplayName(uc);
        }
    }

    /**
     * Sets display name, pinyin and index letter ("A".."Z" or "#") of a contact.
     */
    public static void setUserDisplayName(User user, Context context) {
        setUserDisplayWithoutSortLetter(user);
        String displayName = user.getDisplayName();
        String pinyin = PinYin4j.getPinYinWithTone(displayName == null ? "" : displayName);
        user.setPinyin(pinyin.toLowerCase());
        user.setSortLetters(getSortLetter(pinyin));
    }

    private static String getSortLetter(String pinyin) {
        if (!TextUtils.isEmpty(pinyin)) {
            String word = pinyin.substring(0, 1);
            if (word.matches("[a-zA-Z]")) {
                return word.toUpperCase();
            }
        }
        return "#";
    }

    /**
     * Orders index letters A..Z with "#" last.
     */
    private static int compareLetters(String l1, String l2) {
        if (l1 == null) {
            l1 = "#";
        }
        if (l2 == null) {
            l2 = "#";
        }
        if (l1.equals(l2)) {
            return 0;
        }
        if ("#".equals(l1)) {
            return 1;
        }
        if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }

    private static int compareText(String s1, String s2) {
        return (s1 == null ? "" : s1).compareToIgnoreCase(s2 == null ? "" : s2);
    }

    /**
     * Sorts contacts by index letter ("#" last), then by pinyin.
     */
    public static void sortUserList(List<User> userList) {
        Collections.sort(userList, new Comparator<User>() {
            @Override
            public int compare(User u1, User u2) {
                int c = compareLetters(u1.getSortLetters(), u2.getSortLetters());
                return c != 0 ? c : compareText(u1.getPinyin(), u2.getPinyin());
            }
        });
    }

    /**
     * Sorts enterprise contacts by index letter ("#" last), then by toneless pinyin.
     */
    public static void sortUserListNew(List<User> userList) {
        Collections.sort(userList, new Comparator<User>() {
            @Override
            public int compare(User u1, User u2) {
                int c = compareLetters(u1.getSortLetters(), u2.getSortLetters());
                return c != 0 ? c : compareText(u1.getPinyinNoTone(), u2.getPinyinNoTone());
            }
        });
    }

    /**
     * Sorts selectable contacts by the pinyin of their display names.
     */
    public static void sortSelectList(List<SelectContact> list) {
        Collections.sort(list, new Comparator<SelectContact>() {
            @Override
            public int compare(SelectContact c1, SelectContact c2) {
                return compareText(pinyinOf(c1), pinyinOf(c2));
            }
        });
    }

    /**
     * Sorts selectable contacts by index letter ("#" last), then by pinyin, to match a letter bar.
     */
    public static void sortLetterSelectList(List<SelectContact> list) {
        Collections.sort(list, new Comparator<SelectContact>() {
            @Override
            public int compare(SelectContact c1, SelectContact c2) {
                int c = compareLetters(c1.getSortLetter(), c2.getSortLetter());
                return c != 0 ? c : compareText(pinyinOf(c1), pinyinOf(c2));
            }
        });
    }

    private static String pinyinOf(SelectContact contact) {
        if (!isNullString(contact.getPinyin())) {
            return contact.getPinyin();
        }
        String name = contact.getDisplayName();
        return name == null ? "" : PinYin4j.getPinYin(name);
    }

    /**
     * The distinct index letters of a sorted contact list, in list order.
     */
    public static String[] getSortLettersByUserList(List<User> userList) {
        LinkedHashSet<String> letters = new LinkedHashSet<String>();
        for (User user : userList) {
            letters.add(user.getSortLetters() == null ? "#" : user.getSortLetters());
        }
        return letters.toArray(new String[letters.size()]);
    }

    /**
     * The distinct index letters of a sorted list of selectable contacts, in list order.
     */
    public static String[] getSortLetters(List<SelectContact> list) {
        LinkedHashSet<String> letters = new LinkedHashSet<String>();
        for (SelectContact contact : list) {
            letters.add(contact.getSortLetter() == null ? "#" : contact.getSortLetter());
        }
        return letters.toArray(new String[letters.size()]);
    }

    // ---------------------------------------------------------------- text

    /**
     * Shows a message text with its emoticons and links.
     */
    public static void appEndText(String content, TextView textView, Context context) {
        textView.setText("");
        if (content != null) {
            textView.append(ExpressionUtil.getEmoAndURLSpannableString(content, context));
        }
    }

    /**
     * A message text with its @-mentions ("[G@FB]jid[/G@FE]") as readable names: "@name " for a
     * member, "@群内所有成员 " for the whole room.
     */
    public static String getAtString(String str) {
        if (str == null || !str.contains(MessageConstant.MESSAGE_WITH_AT_SUF)) {
            return str;
        }
        StringBuilder out = new StringBuilder();
        String[] parts = str.split("\\[/G@FE\\]");
        for (String part : parts) {
            int index = part.indexOf(MessageConstant.MESSAGE_WITH_AT_PRE);
            if (index >= 0) {
                out.append(part.substring(0, index));
                String jid = part.substring(index + MessageConstant.MESSAGE_WITH_AT_PRE.length());
                if (jid.contains("@conference")) {
                    out.append("@群内所有成员 ");
                } else {
                    out.append("@").append(Util.getUserName(jid)).append(" ");
                }
            } else {
                out.append(part);
            }
        }
        return out.toString();
    }

    public static double strToDouble(String str) {
        if (isNullString(str)) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int Dp2Px(Context context, float dp) {
        return DefenceUtil.Dp2Px(context, dp);
    }

    public static void setWeatherImg(ImageView imageView, String weather) {
        DefenceUtil.setWeatherImg(imageView, weather);
    }

    // ---------------------------------------------------------------- time

    public static String getDateStr(Date date) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(date);
    }

    public static String currentSignTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * The sending time of a message: the time its sender put on it, else the stamp of a delayed
     * (offline) delivery, else now.
     */
    public static String getTimeFromMessage(Message message) {
        Object sent = message.getProperty(MESSAGE_TIME_PROPERTY);
        if (sent != null && !isNullString(sent.toString())) {
            return sent.toString();
        }
        PacketExtension delay = message.getExtension("delay", "urn:xmpp:delay");
        if (delay == null) {
            delay = message.getExtension("x", "jabber:x:delay");
        }
        if (delay instanceof DelayInfo) {
            return getDateStr(((DelayInfo) delay).getStamp());
        }
        if (delay instanceof DelayInformation) {
            return getDateStr(((DelayInformation) delay).getStamp());
        }
        return getDateStr(new Date());
    }

    /**
     * True when the local version is the same as or newer than the other one (dotted numbers
     * compared part by part).
     */
    public static boolean isLatestVersion(String localVersion, String otherVersion) {
        if (isNullString(otherVersion)) {
            return true;
        }
        if (isNullString(localVersion)) {
            return false;
        }
        String[] local = localVersion.trim().split("\\.");
        String[] other = otherVersion.trim().split("\\.");
        int n = Math.max(local.length, other.length);
        for (int i = 0; i < n; i++) {
            int l = i < local.length ? DefenceUtil.stringToInt(local[i].replaceAll("\\D", "")) : 0;
            int o = i < other.length ? DefenceUtil.stringToInt(other[i].replaceAll("\\D", "")) : 0;
            if (l != o) {
                return l > o;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- files

    public static String getFileNameFromPath(String path) {
        return MessageUtil.getFilenameByFilepath(path);
    }

    public static boolean isPicture(String fileName) {
        if (isNullString(fileName)) {
            return false;
        }
        String lower = fileName.trim().toLowerCase(Locale.ENGLISH);
        for (String suffix : PICTURE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file system path of a file or media content uri.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    // ---------------------------------------------------------------- device

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                if (packageName.equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWeixinAvilible(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq")
                || isPackageInstalled(context, "com.tencent.qqlite");
    }

    /**
     * Height of the screen in pixels.
     */
    public static int getManagerHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static void startNavi(Activity activity, LatLng start, LatLng end) {
        DefenceUtil.startNavi(activity, start, end);
    }
}
