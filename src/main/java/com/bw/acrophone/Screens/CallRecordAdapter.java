/*
 * A list adapter that shows audio-call history events followed by a list of User entries. getCount
 * and getItem treat the two lists as one sequence: event positions come first, and user positions
 * follow, offset by the event count. getView fills the same history row layout for both kinds. It
 * shows the name, number, time, call duration and the attribution found by number-prefix lookups,
 * and adds a call button that checks the voice privilege. Event names come from the local ucmember
 * table first, then the contact service, then the remote party's display name.
 */
package com.bw.acrophone.Screens;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.AttributionDBUtils;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.FecUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnHistoryService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnUriUtils;

public class CallRecordAdapter extends BaseAdapter implements Observer {
    /**
     * TYPE_ITEM_AV covers audio events and also User rows. ListView keeps its recycled views in
     * separate pools indexed by type, so TYPE_COUNT must stay greater than every value
     * getItemViewType can return.
     */
    private static final int TYPE_ITEM_AV = 0;
    private static final int TYPE_ITEM_SMS = 1;
    private static final int TYPE_ITEM_FILE_TRANSFER = 2;
    private static final int TYPE_COUNT = 3;
    private final Context mContext;
    private final INgnHistoryService mHistoryService;
    /**
     * Assigned only in the constructor, from the AV filter. getCount and getItem index into it
     * first.
     */
    private List<NgnHistoryEvent> mEvents;
    /**
     * getCount treats a null user list the same as an empty one. Users are placed after all
     * events.
     */
    private List<User> mUserList;
    // 数据库
    private SQLiteDatabase mDatabase;

    /**
     * Takes the history list once and keeps the user list as passed. The adapter registers itself
     * as an observer of the history events during construction.
     */
    public CallRecordAdapter(final Context context, final INgnHistoryService historyService, List<User> userList) {
        super();

        this.mContext = context;
        this.mHistoryService = historyService;
        // HistoryEventAVFilter keeps only the audio/video call events out of the whole history.
        mEvents = historyService.getObservableEvents().filter(
                new NgnHistoryAVCallEvent.HistoryEventAVFilter());
        mUserList = userList;

        // 数据库
        mDatabase = ((Engine) (Engine.getInstance())).getDatabaseService().getSQLiteDatabase();
        // The observer is registered here; the screen that made the adapter removes it when it is
        // destroyed (CallRecordFragment.onDestroy).
        mHistoryService.getObservableEvents().addObserver(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters from the history list when the adapter is finalized, in addition to the
        // explicit removal done by the screen.
        mHistoryService.getObservableEvents().deleteObserver(this);
        super.finalize();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // User rows use the AV type because getView inflates the same history item layout for
        // them.
        if (getItem(position) instanceof User) {
            return TYPE_ITEM_AV;
        } else {
            final NgnHistoryEvent evt = (NgnHistoryEvent) getItem(position);
            if (evt != null) {
                switch (evt.getMediaType()) {
                    case FileTransfer:
                        return TYPE_ITEM_FILE_TRANSFER;
                    case SMS:
                        return TYPE_ITEM_SMS;
                    default:
                        return TYPE_ITEM_AV;
                }
            }
            return TYPE_ITEM_AV;
        }
    }

    public int getCount() {
        Log.e("*****************", (mUserList == null ? 0 : mUserList.size()) + "***********" + mEvents.size());
        // Three cases: with 5 events and no users the count is 5; with 0 events and 3 users it is
        // 3; with 5 events and 3 users it is 8.
        if (mEvents != null && (mUserList == null || mUserList.size() == 0)) {
            return mEvents.size();
        } else if (mUserList != null && (mUserList != null && mEvents.size() == 0)
                && mUserList.size() != 0) {
            return mUserList.size();
        } else {
            return mEvents.size() + mUserList.size();

        }

    }

    public Object getItem(int position) {
        // Positions 0 to mEvents.size()-1 return events. Any later position maps into the user
        // list, so with 5 events position 6 returns mUserList.get(1). With no events, position 0
        // returns the first user.
        if (mEvents.size() > 0 && position + 1 <= mEvents.size()) {
            return mEvents.get(position);
        } else {
            return mUserList.get(position - mEvents.size());
        }

    }

    /**
     * The row id is simply the position, so ids change whenever the lists above it change.
     */
    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its earlier text, colors and visibility, which is why every branch
        // below sets each field again.
        View view = convertView;

        if (getItem(position) instanceof NgnHistoryEvent) {
            final NgnHistoryEvent event = (NgnHistoryEvent) getItem(position);
            if (event == null) {
                view = null;
            } else {
                // A fresh row is inflated only for Audio and AudioVideo events. Any other media
                // type returns no view when nothing was recycled.
                if (view == null) {
                    switch (event.getMediaType()) {
                        case Audio:
                        case AudioVideo: {
                            view = LayoutInflater.from(mContext).inflate(
                                    R.layout.screen_tab_history_item_av, null);
                            break;
                        }
                        default: {
                            return null;
                        }
                    }
                }

                // A serverId of 0 marks the row yellow, and any other value marks it white. Both
                // colors are set so that a recycled yellow row does not keep its color.
                if (event.getServerId() == 0) {
                    view.setBackgroundColor(Color.YELLOW);
                } else {
                    view.setBackgroundColor(Color.WHITE);
                }
                String remoteParty = NgnUriUtils.getDisplayName(event.getRemoteParty());
                // The URI with the configured dialing prefix removed. It is used below to look up
                // the contact, while the raw remote party is kept for dialing.
                String remotePartyUri = checkFirstNum(event.getRemoteParty());
                if (remotePartyUri == null) {
                    view = null;
                } else if (event != null) {
                    switch (event.getMediaType()) {
                        case Audio:
                        case AudioVideo: {
                            final ImageView callogCallImageView = (ImageView) view
                                    .findViewById(R.id.screen_tab_history_item_call_ImageView);
                            final ImageView callogCallTypeImageView = (ImageView) view
                                    .findViewById(R.id.screen_tab_history_item_calltype_ImageView);
                            final TextView callogNameTextView = (TextView) view
                                    .findViewById(R.id.screen_tab_history_item_name_TextView);
                            final TextView callogNumTextView = (TextView) view
                                    .findViewById(R.id.screen_tab_history_item_num_TextView);
                            final TextView callogDateTextView = (TextView) view
                                    .findViewById(R.id.screen_tab_history_item_time_TextView);
                            final TextView callogAttributionTextView = (TextView) view
                                    .findViewById(R.id.screen_tab_history_item_attribution_TextView);
                            final TextView callogcalltimeTextView = (TextView) view
                                    .findViewById(R.id.screen_tab_history_item_callingtime_TextView);
                            final ImageView ivUnseen = (ImageView) view
                                    .findViewById(R.id.iv_unseen_tips);
                            // Hidden by default; only the unseen-missed branch further down shows
                            // it again.
                            ivUnseen.setVisibility(View.GONE);
                            String callingtime;
                            String name;
                            final String date;
                            Date starttime = new Date(event.getStartTime());
                            Date endtime = new Date(event.getEndTime());
                            Log.v("wang",
                                    "starttime = " + starttime + ",endtime = " + endtime
                                            + ", serverid = " + event.getServerId());
                            // Whole minutes of the call. For 125000 ms, minute is 2 and the
                            // seconds are (125000 - 120000) / 1000 = 5, which gives 2分5秒.
                            final long minute = ((endtime.getTime() - starttime.getTime())) / 60000;

                            callingtime = "通话时长 " + (endtime.getTime() - starttime.getTime())
                                    / 60000
                                    + "分"
                                    + (endtime.getTime() - starttime.getTime() - 60000 * minute)
                                    / 1000 + "秒";

                            // When the start time equals the begin time, the duration text is
                            // replaced with zero minutes and zero seconds, whatever the end time
                            // is.
                            if (event.getStartTime() == event.getBeginTime()) {
                                callingtime = "通话时长 0分0秒";
                            }

                            // The start time is formatted as yyyy-MM-dd HH:mm:ss, and that string
                            // is passed to Util.friendly_time to get the displayed text.
                            date = Util.friendly_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .format(starttime));

                            callogcalltimeTextView.setText(callingtime);

                            // Keeps only the last 11 characters, so 0012345678901 becomes
                            // 12345678901 before the member lookup.
                            if (remoteParty.length() > 11) {
                                remoteParty = remoteParty
                                        .substring(remoteParty.length() - 11);
                            }
                            // Name lookup order: the ucmember table by the trimmed number, then
                            // the contact service by the prefix-stripped URI, and finally the
                            // trimmed display name below.
                            name = initCurcorByPhoneNum(remoteParty);
                            NgnContact Contactname = Engine.getInstance().getContactService()
                                    .getContactByUri(remotePartyUri);
                            if (Contactname != null && name == null) {
                                name = Contactname.getDisplayName();
                            }

                            String remoteparty = event.getRemoteParty();

                            // The shown number is the text between the first ':' and the first '@'
                            // of the raw remote party, so sip:12345@host gives 12345. The dialing
                            // prefix is not removed here.
                            if (remoteparty.indexOf(":") != -1 && remoteparty.indexOf("@") != -1) {
                                remoteparty = event.getRemoteParty().substring(
                                        event.getRemoteParty().indexOf(":") + 1,
                                        event.getRemoteParty().indexOf("@"));
                            }
                            String attribute = null;
                            if (remoteparty != null && !remoteparty.isEmpty()) {
                                // Attribution is looked up only for numbers longer than 7
                                // characters. For 13912345678 the lookups use 1391234, then area
                                // code 1391, then 139, and stop at the first non-null result.
                                if (remoteparty.length() > 7) {
                                    attribute = AttributionDBUtils.queryAttribution(mContext,
                                            remoteparty.substring(0, 7));
                                    if (attribute == null) {
                                        attribute = AttributionDBUtils.queryAttributionAreaCode(
                                                mContext, remoteparty.substring(0, 4));
                                    }
                                    if (attribute == null) {
                                        attribute = AttributionDBUtils.queryAttributionAreaCode(
                                                mContext, remoteparty.substring(0, 3));
                                    }
                                }
                            }

                            if (name == null) {
                                name = remoteParty;
                            }

                            // 解决#号拨号问题
                            if (name.contains("%23")) {
                                name = name.replace("%23", "#");
                            }
                            // Only the displayed text is decoded. The call button below still
                            // dials the raw remote party.
                            if (remoteparty.contains("%23")) {
                                remoteparty = remoteparty.replace("%23", "#");
                            }

                            callogNameTextView.setText(name);
                            callogDateTextView.setText(date);
                            // The text is cleared when there is no attribution, so a recycled row
                            // does not show an old value.
                            if (attribute != null) {
                                callogAttributionTextView.setText(attribute);
                            } else {
                                callogAttributionTextView.setText("");
                            }
                            callogNumTextView.setText(remoteparty);
                            callogCallImageView.setImageResource(R.drawable.call_button);
                            // The listener holds this row's event and places an audio call to its
                            // raw remote party, but only when the user has the voice privilege.
                            callogCallImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    if (PrivilegeUtil.isHavePrivilege(
                                            PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
                                        ScreenAV.makeCall(event.getRemoteParty(), NgnMediaType.Audio);
                                    } else {
                                        Toast.makeText(mContext, "您没有音频通话的权限",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            Log.w("wang", "~~！！~！~！~！~！event.getStatus() == " + event.getStatus());

                            // Each listed status sets its icon and both text colors, because a
                            // recycled row may still have the red colors of an unseen missed call.
                            switch (event.getStatus()) {
                                case Incoming:
                                    callogCallTypeImageView
                                            .setImageResource(R.drawable.ic_call_incoming);
                                    callogNameTextView.setTextColor(ColorStateList
                                            .valueOf(0xFF333333));
                                    callogNumTextView.setTextColor(ColorStateList
                                            .valueOf(0xFF666666));
                                    break;
                                case Outgoing:
                                    callogCallTypeImageView
                                            .setImageResource(R.drawable.ic_call_outgoing);
                                    callogNameTextView.setTextColor(ColorStateList
                                            .valueOf(0xFF333333));
                                    callogNumTextView.setTextColor(ColorStateList
                                            .valueOf(0xFF666666));
                                    break;
                                case Missed:
                                    callogCallTypeImageView.setImageResource(R.drawable.ic_call_missed);
                                    // An unseen missed call shows the tip icon and red text. A
                                    // seen one looks like a normal row.
                                    if (event.isSeen()) {
                                        callogNameTextView.setTextColor(ColorStateList
                                                .valueOf(0xFF333333));
                                        callogNumTextView.setTextColor(ColorStateList
                                                .valueOf(0xFF666666));
                                        ivUnseen.setVisibility(View.GONE);
                                    } else {
                                        ivUnseen.setVisibility(View.VISIBLE);
                                        callogNameTextView.setTextColor(ColorStateList
                                                .valueOf(Color.RED));
                                        callogNumTextView.setTextColor(ColorStateList
                                                .valueOf(Color.RED));
                                    }
                                    break;
                                case Failed:
                                    callogCallTypeImageView.setImageResource(R.drawable.ic_call_failed);
                                    callogNameTextView.setTextColor(ColorStateList
                                            .valueOf(0xFF333333));
                                    callogNumTextView.setTextColor(ColorStateList
                                            .valueOf(0xFF666666));
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        } else {

            // User rows: the same layout, filled from the member's own fields instead of a history
            // event.
            User contact = (User) getItem(position);
            if (contact == null) {
                view = null;
            } else {
                if (view == null) {

                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.screen_tab_history_item_av, null);
                }
                final ImageView callogCallImageView = (ImageView) view
                        .findViewById(R.id.screen_tab_history_item_call_ImageView);
                final ImageView callogCallTypeImageView = (ImageView) view
                        .findViewById(R.id.screen_tab_history_item_calltype_ImageView);
                final TextView callogNameTextView = (TextView) view
                        .findViewById(R.id.screen_tab_history_item_name_TextView);
                final TextView callogNumTextView = (TextView) view
                        .findViewById(R.id.screen_tab_history_item_num_TextView);
                final TextView callogDateTextView = (TextView) view
                        .findViewById(R.id.screen_tab_history_item_time_TextView);
                final TextView callogAttributionTextView = (TextView) view
                        .findViewById(R.id.screen_tab_history_item_attribution_TextView);
                final ImageView ivUnseen = (ImageView) view
                        .findViewById(R.id.iv_unseen_tips);

                final String name;
                // Kept null so that setText clears any time left over from a recycled event row.
                final String date = null;

                // Resets the colors, the tip icon and the background, since the recycled view may
                // come from an event row styled in yellow or red.
                callogNameTextView.setTextColor(ColorStateList.valueOf(0xFF333333));
                callogNumTextView.setTextColor(ColorStateList.valueOf(0xFF666666));
                ivUnseen.setVisibility(View.GONE);
                view.setBackgroundColor(Color.WHITE);
                // With no display name, the row shows the first number found by getUserNum.
                name = contact.getDisplayName() == null ? getUserNum(contact) : contact
                        .getDisplayName();
                // 归属地
                String attr = null;
                String remoteparty = getUserNum(contact);

                // Uses the same 7-, 4- and 3-character prefix lookup as event rows, applied to the
                // number from getUserNum.
                if (remoteparty != null && !remoteparty.isEmpty()) {
                    if (remoteparty.length() > 7) {
                        attr = AttributionDBUtils.queryAttribution(mContext,
                                remoteparty.substring(0, 7));
                        if (attr == null) {
                            attr = AttributionDBUtils.queryAttributionAreaCode(mContext,
                                    remoteparty.substring(0, 4));
                        }
                        if (attr == null) {
                            attr = AttributionDBUtils.queryAttributionAreaCode(mContext,
                                    remoteparty.substring(0, 3));
                        }
                    }
                }

                if (attr != null) {
                    callogAttributionTextView
                            .setText(attr);
                } else {
                    callogAttributionTextView
                            .setText("");
                }

                // The name and display number go through Html.fromHtml, so any markup in them is
                // applied rather than shown as text.
                callogNameTextView.setText(Html.fromHtml(name));
                callogDateTextView.setText(date);
                if (contact.getDisplayNum() == null) {
                    callogNumTextView.setText(getUserNum(contact));
                } else {
                    callogNumTextView
                            .setText(Html.fromHtml(contact.getDisplayNum()));
                }
                callogCallImageView.setImageResource(R.drawable.call_button);
                callogCallImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
                            // Dials the display-name part of the user's number, and only with the
                            // voice privilege.
                            ScreenAV.makeCall(NgnUriUtils.getDisplayName(getUserNum(contact)),
                                    NgnMediaType.Audio);
                        } else {
                            Toast.makeText(mContext, "您没有音频通话的权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // User rows always get the generic call-log icon, since they have no call status.
                callogCallTypeImageView.setImageResource(R.drawable.ic_call_log);

            }
        }

        return view;
    }

    /**
     * Does nothing, so history changes do not refresh this adapter by themselves.
     */
    @Override
    public void update(Observable arg0, Object arg1) {
    }

    /**
     * Picks the first non-null field in this order: ucId, office, home, mobile1, mobile2,
     * otherwise the unknown-number string resource. Only null counts as missing, so an empty
     * string is returned as it is.
     */
    private String getUserNum(User user) {
        String num;
        if (user.getUcId() != null) {
            num = user.getUcId();
        } else if (user.getOfficeTel() != null) {
            num = user.getOfficeTel();
        } else if (user.getHomeTel() != null) {
            num = user.getHomeTel();
        } else if (user.getMobile1() != null) {
            num = user.getMobile1();
        } else if (user.getMobile2() != null) {
            num = user.getMobile2();
        } else {
            num = mContext.getResources().getString(R.string.string_callog_num_unkonw);
        }
        return num;
    }

    /*** 按号码查询企业成员的名称或昵称 **/
    private String initCurcorByPhoneNum(String phoneNum) {
        // Fallback name of a matching row without names is the part before the first '@'; with no
        // matching row it is null. The query itself still uses the full input.
        String name = phoneNum.split("@")[0];
        // The same value is matched against five columns at once, and only the first matching row
        // is read.
        Cursor mcursor = mDatabase.query("ucmember", new String[] {
                "memberName", "nick" }, "officeTel = ? or homeTel"
                + " = ? or mobile1 = ? or mobile2 = ? or uc = ?", new String[] {
                phoneNum, phoneNum, phoneNum, phoneNum, phoneNum
        }, null, null, null);
        if (mcursor != null && mcursor.getCount() > 0) {
            String n = null;
            mcursor.moveToFirst();
            String memberName = mcursor.getString(mcursor.
                    getColumnIndex("memberName"));
            String nick = mcursor.getString(mcursor
                    .getColumnIndex("nick"));
            // A non-empty member name wins over the nick. If both are empty, the text before the
            // '@' is used.
            if (!FecUtil.isNullString(memberName)) {
                n = memberName;
            } else if (!FecUtil.isNullString(nick)) {
                n = nick;
            } else {
                n = name;
            }
            mcursor.close();
            name = n;
        } else if (mcursor != null) {
            mcursor.close();
            name = null;
        }

        return name;
    }


    //去掉号码或ID的拨号前缀（默认为9）
    private String checkFirstNum(String remotePartyUri) {
        String number = remotePartyUri;
        // Only the user part between ':' and '@' is tested for the prefix. Input without both
        // characters is tested as a whole.
        if (remotePartyUri.indexOf(":") != -1 && remotePartyUri.indexOf("@") != -1) {
            number = remotePartyUri.substring(
                    remotePartyUri.indexOf(":") + 1, remotePartyUri.indexOf("@"));
        }
        INgnConfigurationService mConfigurationService = Engine.getInstance()
                .getConfigurationService();
        // The dialing prefix comes from configuration and defaults to 9.
        final String configFirstNum = mConfigurationService.getString(
                NgnConfigurationEntry.IDENTITY_FIRSTNUM,
                "9");
        String resultRemotePartyUri = null;
        // indexOf equal to 0 means the user part starts with the prefix; for sip:9123@host the
        // user part 9123 qualifies.
        if (number.indexOf(configFirstNum) == 0) {
            // replaceFirst works on the whole URI and reads the prefix as a regular expression, so
            // sip:9123@host becomes sip:123@host.
            resultRemotePartyUri = remotePartyUri.replaceFirst(configFirstNum, "");
        } else {
            resultRemotePartyUri = remotePartyUri;
        }

        return resultRemotePartyUri;
    }
}
