/*
 * Renders each chat message in a list as one of twelve row layouts and wires the per-row actions
 * on it. getItemViewType sorts a message by direction and by markers in its content,
 * createViewByType inflates the matching layout for a new row, and bindView fills a new or
 * recycled row: time header, avatar, sender name, then the type-specific body. Rows read shared
 * state from the owning ChatBaseActivity (chat partner, own avatar, the @-mention lists and the
 * input box) and from singletons such as MessageBuffer, MessageDao and XmppEngine. Long-press
 * dialogs lead to copy, forward, save and delete. Retry dialogs lead to resend or re-download,
 * which run through the engine's message manager.
 */
package com.fenvero.acrophone.message.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.PrivilegeUtils;
import com.bw.acrophone.Utils.BitmapUtil;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.bean.ExpressionUtil;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.ui.ImageActivity;
import com.bw.asmack.util.FormatTools;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.ChatBaseActivity;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.message.util.MessageBuffer;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.message.view.RecordPlayClickListener;
import com.fenvero.acrophone.ui.LocContentActivity;
import com.fenvero.acrophone.ui.contacts.ContactDetailActivity;
import com.fenvero.acrophone.ui.message.ForwardActivity;
import com.fenvero.acrophone.ui.message.VideoPlayActivity;
import com.fenvero.acrophone.ui.room.RoomFileListActivity;
import com.fenvero.acrophone.ui.view.RoundProgressBar;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.ToastUtil;
import com.fenvero.acrophone.voice.util.VoiceConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;
import com.fenvero.acrophone.xmpp.task.MessageAsyncTask;
import com.github.siyamed.shapeimageview.BubbleImageView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

/**
 * List adapter over IMMessage rows. The paired RECV/SEND constants are the view-type ids that
 * getItemViewType returns and createViewByType inflates. Rows are recycled, so bindView must set
 * every view it shows, because a reused row keeps whatever the last message left on it.
 */
public class ChatMessageAdapter extends BaseListAdapter<IMMessage> {

    /**
     * View-type ids 0 to 11. getViewTypeCount returns 12, so these must stay in the range 0 to 11
     * and be distinct. Received and sent types are interleaved as even and odd up to 9; the two
     * location types break that pattern.
     */
    private final int RECV_MESSAGE_TYPE = 0;
    private final int SEND_MESSAGE_TYPE = 1;
    private final int RECV_IMAGE_TYPE = 2;
    private final int SEND_IMAGE_TYPE = 3;
    private final int RECV_VOICE_TYPE = 4;
    private final int SEND_VOICE_TYPE = 5;
    private final int RECV_FILE_TYPE = 6;
    private final int SEND_FILE_TYPE = 7;
    private final int RECV_VIDEO_TYPE = 8;
    private final int SEND_VIDEO_TYPE = 9;
    private final int SEND_LOCATION_TYPE = 10;
    private final int RECV_LOCATION_TYPE = 11;
    /**
     * Values of IMMessage.getMsgType() for the message direction. These are not view types:
     * RECV_TYPE and SEND_TYPE share the values 0 and 1 with the text view types.
     */
    private final int RECV_TYPE = 0;
    private final int SEND_TYPE = 1;
    /**
     * Owning screen. Rows read its chat fields and call its startActivity. The check "instanceof
     * SingleChatActivity" separates one-to-one chats from group chats throughout this class.
     */
    private ChatBaseActivity mChatBaseActivity;

    /**
     * Receives the copied text in showOperationWindow. It is fetched once in the constructor so
     * every row shares it.
     */
    ClipboardManager clip;

    AnimationDrawable anim;
    /**
     * Public and static, so it is shared by every adapter instance. A row sets it to true just
     * before sending a read-callback reply; nothing in this class ever sets it back to false.
     */
    public static boolean answerCallback = false;
    private String fmsg = "";
    private PopupWindow popupWindow;
    /**
     * Full jid of the last sender whose avatar was long-pressed in a group. It is written before
     * the duplicate check, so it also changes when that sender is already mentioned.
     */
    public String longClickAt = null;
    private PopupWindow pictureWindow;
    private View view2;

    /**
     * Keeps the activity twice: once through the base adapter (used as mContext and mInflater) and
     * once typed, so its chat fields can be reached without casts.
     */
    public ChatMessageAdapter(ChatBaseActivity context, List<IMMessage> list) {
        super(context, list);
        mChatBaseActivity = context;
        // 得到剪切板管理器
        clip = (ClipboardManager) mChatBaseActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Called on the shared MessageAsyncTask before this adapter binds any row. Later
        // sendAutoBackMessage and downloadVoice calls go through that same instance.
        MessageAsyncTask.getInstance().cancleTasks();
    }

    /**
     * Classifies one message. A null content yields 0 when getMsgType() is 0 and 1 for any other
     * value. Otherwise the direction picks the RECV or SEND group, and the checks run in this
     * order: getType() 5 means location, then "<B%~" without "[UC]" means image, "<V%~" means
     * voice, "<C%~" means video, a non-empty file name means file, and anything else is text. For
     * example, received content "a/~#>p.jpg<B%~" gives 2, while the same content with "[UC]" added
     * drops through to the later checks.
     */
    @Override
    public int getItemViewType(int position) {
        IMMessage msg = list.get(position);
        String content = msg.getContent();
        int type = msg.getMsgType();
        int messageType = msg.getType();
        // A getMsgType() that is neither 0 nor 1 matches no case here. It falls out of the switch
        // to the last line, which returns 1.
        if (content != null) {
            switch (type) {
                case RECV_TYPE:
                    if (messageType == 5) {
                        return RECV_LOCATION_TYPE;
                    } else if (content.contains("<B%~") && !content.contains("[UC]")) {
                        return RECV_IMAGE_TYPE;
                    } else if (content.contains("<V%~")) {
                        return RECV_VOICE_TYPE;
                    } else if (content.contains("<C%~")) {
                        return RECV_VIDEO_TYPE;
                    } else if (msg.getFileName() != null && !msg.getFileName().isEmpty() && !"".equals(msg.getFileName())) {
                        return RECV_FILE_TYPE;
                    }
                    return RECV_MESSAGE_TYPE;
                case SEND_TYPE:
                    if (messageType == 5) {
                        return SEND_LOCATION_TYPE;
                    } else if (content.contains("<B%~") && !content.contains("[UC]")) {
                        return SEND_IMAGE_TYPE;
                    } else if (content.contains("<V%~")) {
                        return SEND_VOICE_TYPE;
                    } else if (content.contains("<C%~")) {
                        return SEND_VIDEO_TYPE;
                    } else if (msg.getFileName() != null && !msg.getFileName().isEmpty() && !"".equals(msg.getFileName())) {
                        return SEND_FILE_TYPE;
                    }
                    return SEND_MESSAGE_TYPE;
            }
        }
        return type == 0 ? 0 : 1;
    }

    /**
     * ListView only recycles a row into rows of the same type, and requires each returned type to
     * lie in [0, count). Twelve covers ids 0 to 11.
     */
    @Override
    public int getViewTypeCount() {
        return 12;
    }

    /**
     * Inflates with a null parent, so the root layout's params are not applied against the list.
     * An id outside 0 to 11 would return null, but getItemViewType only produces ids in that
     * range.
     */
    private View createViewByType(int msgType) {
        View view = null;
        switch (msgType) {
            case SEND_MESSAGE_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_sent_message, null);
                break;
            case RECV_MESSAGE_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_received_message, null);
                break;
            case SEND_IMAGE_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_sent_image, null);
                break;
            case RECV_IMAGE_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_received_image_test, null);
                break;
            case SEND_VOICE_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_sent_voice, null);
                break;
            case RECV_VOICE_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_received_voice, null);
                break;
            case SEND_VIDEO_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_sent_video, null);
                break;
            case RECV_VIDEO_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_received_video, null);
                break;
            case SEND_FILE_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_sent_file, null);
                break;
            case RECV_FILE_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_received_file, null);
                break;
            case SEND_LOCATION_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_send_location, null);
                break;
            case RECV_LOCATION_TYPE:
                view = mInflater.inflate(R.layout.chat_base_item_received_location, null);
                break;
        }
        return view;
    }

    /**
     * Sends a read receipt for one received message through MessageAsyncTask, addressed by the
     * sender's sub-jid and the packet id. When the task calls back, the in-memory flag and the
     * database row are both set to read ("2"). Callers only call this while getIsread() is not
     * "2", so a later bind that sees "2" does not send again.
     */
    private void sendAutoBackMessage(final IMMessage msg) {
        MessageAsyncTask.getInstance().send(msg.getFromSubJid(), msg.getPacketId(), new MessageAsyncTask.MessageTaskCallback() {

            @Override
            public void callback() {
                // msg is a final captured parameter and was already dereferenced to build the send
                // call, so the check only matters if the callback outlives that use.
                if (msg != null) {
                    msg.setIsread("2");
                    MessageDao.getInstance().updateReadByPacketId(msg.getPacketId());
                }
            }
        });
    }

    /**
     * Fills one row. It first shows the time header and the sender's avatar and name, using shared
     * code for each direction. Then it switches on the view type to draw the body, the send or
     * receive status, and the click handlers. Listeners are set again on every bind, because a
     * recycled row still holds the listeners of its previous message.
     */
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        final IMMessage msg = list.get(position);
        int msgType = getItemViewType(position);
        String sendStatus = msg.getSendStatus();
        String content = msg.getContent();

        // A recycled convertView is reused as is. This works because ListView only hands back a
        // row created for the same getItemViewType value.
        if (convertView == null) {
            convertView = createViewByType(msgType);
        }

        // These ids are looked up on every layout. Ids that a layout lacks are only used in the
        // branches for layouts that have them; the callback label further down is null-checked for
        // this reason.
        TextView tvMessageTime = ViewHolder.get(convertView, R.id.tv_message_time);
        LinearLayout tvMsgTimeLayout = ViewHolder.get(convertView, R.id.msg_time_layout);
        CircleImageView ivAvatar = ViewHolder.get(convertView, R.id.iv_message_avatar);
        TextView tvPersonName = ViewHolder.get(convertView, R.id.text_message_person_name);
        TextView tvMessageContent = ViewHolder.get(convertView, R.id.tv_message_content);
        ProgressBar pbLoad = ViewHolder.get(convertView, R.id.progress_load);
        final TextView msgStatus = ViewHolder.get(convertView, R.id.tv_msg_status);
        ImageView ivResend = ViewHolder.get(convertView, R.id.iv_fail_resend);
        // The first row always shows its time. Later rows show it only when Util.timeNearly judges
        // it not close to the previous row's time, which groups messages sent in quick succession
        // under one header.
        if (position == 0) {
            tvMsgTimeLayout.setVisibility(View.VISIBLE);
            tvMessageTime.setText(msg.getTime());
        } else if (position > 0) {
            if (!Util.timeNearly(msg.getTime(), list.get(position - 1).getTime())) {
                tvMsgTimeLayout.setVisibility(View.VISIBLE);
                tvMessageTime.setText(msg.getTime());
            } else {
                tvMsgTimeLayout.setVisibility(View.GONE);
            }
        }

        final ImageView ivUnRead = ViewHolder.get(convertView, R.id.iv_unread_tips);

        String jid;
        String avatarPath;
        switch (msgType) {
            // All six received types share this sender block: avatar, avatar long-press for
            // @mentions in groups, avatar click to contact details, and the sender name.
            case RECV_MESSAGE_TYPE:
            case RECV_IMAGE_TYPE:
            case RECV_VOICE_TYPE:
            case RECV_FILE_TYPE:
            case RECV_VIDEO_TYPE:
            case RECV_LOCATION_TYPE:
                // In a group the sender comes from the message's getFromUc() joined with "@" and
                // the connection host. In a one-to-one chat it is always the chat partner, whose
                // jid and avatar the activity already holds.
                if (!(mChatBaseActivity instanceof SingleChatActivity)) {
                    jid = msg.getFromUc() + "@" + ConnectionUtils.host;
                    avatarPath = FecUtil.getAvatarUrlByJid(msg
                            .getFromUc() + "@" + ConnectionUtils.host);
                } else {
                    jid = mChatBaseActivity.chatTo;
                    avatarPath = mChatBaseActivity.chatToAvatar;
                }

                if (!TextUtils.isEmpty(avatarPath)) {
                    // The R.id.tag_first tag remembers which avatar URL a reused ImageView already
                    // shows, so scrolling does not reload the same image. An empty path stores ""
                    // as the tag, which guarantees that a later non-empty path counts as different
                    // and gets loaded.
                    if (ivAvatar.getTag(R.id.tag_first) == null || !ivAvatar.getTag(R.id.tag_first).equals(avatarPath)) {
                        BitmapHelp.getInstance(mChatBaseActivity).display(ivAvatar, avatarPath);
                        ivAvatar.setTag(R.id.tag_first, avatarPath);
                    }
                } else {
                    ivAvatar.setImageResource(R.drawable.ic_default_avatar);
                    ivAvatar.setTag(R.id.tag_first, "");
                }

                // Only group chats get the mention gesture, which inserts "@Name " at the input
                // cursor and records the name and jid in the activity's atNames and atJids lists.
                if (!(mChatBaseActivity instanceof SingleChatActivity)) {
                    ivAvatar.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {

                            if (!TextUtils.isEmpty(msg.getFromUc() + "@" + ConnectionUtils.host)) {
                                List<String> memberjids = new ArrayList<String>();
                                longClickAt = msg.getFromUc() + "@" + ConnectionUtils.host;
                                // A sender already in atJids is not inserted again. Nothing is
                                // inserted either when the room for mTo is missing from the
                                // engine's jid-room map.
                                if (!mChatBaseActivity.atJids.contains(longClickAt) && longClickAt != null) {
                                    LogUtils.e(longClickAt + "^^^");
                                    String atMemberName = msg.getFromUc();
                                    if (XmppEngine.getInstance().getGroupManager()
                                            .getJidRoomMap().get(mChatBaseActivity.mTo) != null) {
                                        Map<String, UcRoomMember> map = XmppEngine.getInstance().getGroupManager()
                                                .getJidRoomMap().get(mChatBaseActivity.mTo).getMemberMap();
                                        // Name choice: the member's vcard name if it is non-empty,
                                        // otherwise Util.getUserName of the jid. A sender that is
                                        // not in the member map keeps the raw getFromUc() value.
                                        if (map.containsKey(longClickAt)) {
                                            if (!TextUtils.isEmpty(map.get(longClickAt).getVcardName())) {
                                                atMemberName = map.get(longClickAt).getVcardName();
                                            } else {
                                                atMemberName = Util.getUserName(longClickAt);
                                            }
                                        }

                                        // Inserts at the cursor, not at the end. With the cursor
                                        // at 3 in "hi there", the text becomes "hi @Ann there".
                                        // The trailing space separates the mention from what the
                                        // user types next.
                                        int index = mChatBaseActivity.mEtChatContent.getSelectionStart();
                                        String atName = "@" + atMemberName;
                                        mChatBaseActivity.mEtChatContent.getText().insert(index, "@" + atMemberName + " ");
                                        mChatBaseActivity.atNames.add(atName);
                                        mChatBaseActivity.atJids.add(longClickAt);
                                        String strtmp = mChatBaseActivity.mEtChatContent.getText()
                                                .toString();

                                        // Rebuilds the whole input text as a new SpannableString
                                        // and colors every recorded mention blue. Each span covers
                                        // only the first occurrence of that name found by indexOf,
                                        // so two identical names color the first spot twice.
                                        SpannableString ss = new SpannableString(strtmp);
                                        if (mChatBaseActivity.atNames != null) {
                                            for (String str : mChatBaseActivity.atNames) {
                                                ss.setSpan(new ForegroundColorSpan(Color.BLUE),
                                                        strtmp.indexOf(str),
                                                        strtmp.indexOf(str) + str.length(),
                                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }

                                        // setText replaces the editable contents. That moves the
                                        // cursor, so it is then placed at the end of the text.
                                        mChatBaseActivity.mEtChatContent.setText(ss);
                                        mChatBaseActivity.mEtChatContent.setSelection(mChatBaseActivity
                                                .mEtChatContent.getText().length());

                                    }

                                }

                            }
                            // Returning true consumes the long press, so the avatar's click
                            // listener does not also fire.
                            return true;
                        }
                    });
                }
                // A copy for the click listener, because jid itself is not final.
                final String avatarJid = jid;
                ivAvatar.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens contact details. It prefers the member id stored for the jid and
                        // falls back to passing the jid itself. In both cases an isunit value of
                        // "1" adds the is_unit flag.
                        if (!TextUtils.isEmpty(avatarJid)) {
                            String memberId = MessageDao.getInstance().getMemberIdByJid(avatarJid);
                            String isunit = MessageDao.getInstance().getIsunitIdByJid(avatarJid);
                            if (!TextUtils.isEmpty(memberId)) {
                                Intent intent = new Intent(mChatBaseActivity,
                                        ContactDetailActivity.class);
                                intent.putExtra("com.fenvero.acrophone.contact.member_id", memberId);
                                if (isunit.equals("1")) {
                                    intent.putExtra("com.fenvero.acrophone.contact.is_unit", true);
                                }
                                mChatBaseActivity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mChatBaseActivity,
                                        ContactDetailActivity.class);
                                intent.putExtra("com.fenvero.acrophone.contact.jid", avatarJid);
                                if (isunit.equals("1")) {
                                    intent.putExtra("com.fenvero.acrophone.contact.is_unit", true);
                                }
                                mChatBaseActivity.startActivity(intent);
                            }
                        }

                    }
                });

                // Without a sender uc the name shows the "unknown" string. Otherwise a group
                // resolves the name within the chat's room, and a one-to-one chat resolves it by
                // the built jid.
                if (msg.getFromUc() != null) {
                    if (!(mChatBaseActivity instanceof SingleChatActivity)) {
                        String name = Util.getGroupUserName(mChatBaseActivity.chatTo, jid);
                        tvPersonName.setText(name);
                    } else {
                        String name = Util
                                .getUserName(msg.getFromUc() + "@" + ConnectionUtils.host);
                        tvPersonName.setText(name);
                    }
                } else {
                    tvPersonName.setText(R.string.uc_unkown);
                }
                break;
            case SEND_MESSAGE_TYPE:
            case SEND_IMAGE_TYPE:
            case SEND_VOICE_TYPE:
            case SEND_FILE_TYPE:
            case SEND_VIDEO_TYPE:
            case SEND_LOCATION_TYPE:
                // Sent rows always show the user's own avatar, with the same URL-tag check to skip
                // reloads, and the "me" label.
                if (!TextUtils.isEmpty(mChatBaseActivity.myAvatar)) {
                    if (ivAvatar.getTag(R.id.tag_first) == null || !ivAvatar.getTag(R.id.tag_first).equals(mChatBaseActivity.myAvatar)) {
                        BitmapHelp.getInstance(mChatBaseActivity).display(ivAvatar, mChatBaseActivity.myAvatar);
                        ivAvatar.setTag(R.id.tag_first, mChatBaseActivity.myAvatar);
                    }
                } else {
                    ivAvatar.setImageResource(R.drawable.ic_default_avatar);
                    ivAvatar.setTag(R.id.tag_first, "");
                }
                tvPersonName.setText(R.string.message_name_me);
                break;
        }

        // In one-to-one chats the name label is hidden even though text was set on it above,
        // because both sides are already known from the screen.
        if (mChatBaseActivity instanceof SingleChatActivity) {
            tvPersonName.setVisibility(View.GONE);
        } else {
            tvPersonName.setVisibility(View.VISIBLE);
        }

        // Body views shared across layouts. Each one is only touched inside the cases whose layout
        // contains it.
        LinearLayout layoutVoice = ViewHolder.get(convertView, R.id.layout_voice);
        ImageView ivVoice = ViewHolder.get(convertView, R.id.iv_voice);
        TextView tvVoiceLength = ViewHolder.get(convertView, R.id.tv_voice_length);
        BubbleImageView ivPicture = ViewHolder.get(convertView, R.id.iv_picture);
        ImageView ivLocation = ViewHolder.get(convertView, R.id.iv_location);
        LinearLayout locationLayout = ViewHolder.get(convertView, R.id.ll_location);
        TextView tvName = ViewHolder.get(convertView, R.id.tv_location_name);
        TextView tvAddress = ViewHolder.get(convertView, R.id.tv_location_address);

// 处理聊天信息
        switch (msgType) {
// 发送文本信息1
            case SEND_MESSAGE_TYPE:
                // A sent row has three status states: success hides the spinner and retry icon,
                // fail shows retry, and sending shows the spinner. Any other status leaves these
                // views as the recycled row had them.
                if ("success".equals(sendStatus)) {// 发送成功
                    pbLoad.setVisibility(View.GONE);
                    ivResend.setVisibility(View.GONE);
                    // The read or unread label appears only in one-to-one chats with
                    // Enable_AutoReceipt on. The "2" from sendAutoBackMessage's callback on the
                    // receiving side selects "read".
                    if (mChatBaseActivity instanceof SingleChatActivity && PrivilegeUtils.Enable_AutoReceipt) {
                        msgStatus.setVisibility(View.VISIBLE);
                        if (msg.getIsread().equals("2")) {
                            msgStatus.setText(R.string.msg_status_read);
                            msgStatus.setTextColor(Color.parseColor("#72889b"));
                        } else {
                            msgStatus.setText(R.string.msg_status_unread);
                            msgStatus.setTextColor(Color.parseColor("#4a4c59"));
                        }
                    }
                } else if ("fail".equals(sendStatus)) {// 发送失败
                    pbLoad.setVisibility(View.GONE);
                    ivResend.setVisibility(View.VISIBLE);
                    msgStatus.setVisibility(View.GONE);

                } else if ("sending".equals(sendStatus)) {// 正在发送
                    pbLoad.setVisibility(View.VISIBLE);
                    ivResend.setVisibility(View.GONE);
                    msgStatus.setVisibility(View.GONE);
                }
                // This case has no break. After setting the retry handler it falls through into
                // the received-text case below, so sent and received text share all of the content
                // rendering.
                ivResend.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reSendMsg(msg, MessageUtil.MessageType.text);
                    }
                });
// 接收文本信息0
            case RECV_MESSAGE_TYPE:
                // The text is cleared first because the content is added with append. Without the
                // reset, a recycled row would keep its old text in front of the new one.
                tvMessageContent.setText("");
                tvMessageContent.setAutoLinkMask(Linkify.WEB_URLS);
                tvMessageContent.setMovementMethod(LinkMovementMethod.getInstance());
                // getType() 9 swaps in the "_r" balloon variants. Sent rows in either branch use
                // the right-hand balloons and received rows the left-hand ones.
                if (msg.getType() == 9) {
                    if (msgType == SEND_MESSAGE_TYPE) {
                        tvMessageContent.setBackgroundResource(R.drawable.balloon_r_selector_r);
                    } else {
                        tvMessageContent.setBackgroundResource(R.drawable.balloon_l_selector_r);
                    }
                } else {
                    if (msgType == SEND_MESSAGE_TYPE) {
                        tvMessageContent.setBackgroundResource(R.drawable.balloon_r_selector);
                    } else {
                        tvMessageContent.setBackgroundResource(R.drawable.balloon_l_selector);
                    }
                }

                // ExpressionUtil turns emoticon codes and URLs into spans. Linkify plus
                // LinkMovementMethod make the links clickable inside the bubble.
                SpannableString spannable = ExpressionUtil.getEmoAndURLSpannableString(content,
                        mChatBaseActivity);
                tvMessageContent.append(spannable);
                // A tap only acts in group chats. If the room is no longer in the engine's room
                // map, it shows the kicked-out toast. Otherwise, when getIsShowDownFile() is 9, it
                // opens the room's file list for this chat.
                tvMessageContent.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!(mChatBaseActivity instanceof SingleChatActivity)) {
                            if (XmppEngine.getInstance().getGroupManager().getJidRoomMap()
                                    .containsKey(mChatBaseActivity.chatTo)) {
                                if (msg.getIsShowDownFile() == 9) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("jid", mChatBaseActivity.chatTo);
                                    bundle.putString("roomName", mChatBaseActivity.chatName);
                                    Intent intent = new Intent(mChatBaseActivity,
                                            RoomFileListActivity.class);
                                    intent.putExtras(bundle);
                                    mChatBaseActivity.startActivity(intent);
                                }
                            } else {
                                Toast.makeText(mChatBaseActivity, R.string.kicked_out_or_dis, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

                tvMessageContent.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        showOperationWindow(msg);
                        return true;
                    }
                });

                // Sends the read receipt when a received text is shown in a one-to-one chat and is
                // not yet marked "2". Sent text also reaches this line through the fall-through,
                // but the type check excludes it.
                if (mChatBaseActivity instanceof SingleChatActivity && msgType != SEND_MESSAGE_TYPE && !msg.getIsread().equals("2")) {
                    sendAutoBackMessage(msg);
                }

                // The receipt-request label exists only in some layouts, hence the null check.
                // Status "callback" shows a clickable request. "hasCallback" shows the answered
                // state and disables clicks. "fire" and any other non-empty status hide the label.
                final TextView tvMessageCallback = ViewHolder.get(convertView, R.id.tv_message_callback);
                if (msg.getSendStatus() != null && tvMessageCallback != null && !msg.getSendStatus().equals("")) {
                    if (msg.getSendStatus().equals("callback")) {
                        tvMessageCallback.setVisibility(View.VISIBLE);
                        tvMessageCallback.setText("需回执");
                        tvMessageCallback.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The reply quotes the original content inside 【】 and goes out
                                // through the message manager. The label then changes at once, and
                                // the status is stored so that later binds take the "hasCallback"
                                // branch.
                                String content = "我已经阅读了【" + msg.getContent() + "】信息";
                                answerCallback = true;
                                XmppEngine.getInstance().getMessageManager().sendMessageAction(content);
                                tvMessageCallback.setText("已回执");
                                tvMessageCallback.setClickable(false);
                                MessageDao.getInstance().updateMessageStatus(msg, "hasCallback");
                            }
                        });
                    } else if (msg.getSendStatus().equals("hasCallback")) {
                        tvMessageCallback.setVisibility(View.VISIBLE);
                        tvMessageCallback.setText("已回执");
                        tvMessageCallback.setClickable(false);
                    } else if (msg.getSendStatus().equals("fire")) {
                        tvMessageCallback.setVisibility(View.GONE);
                    } else {
                        tvMessageCallback.setVisibility(View.GONE);
                    }
                } else if (tvMessageCallback != null) {
                    tvMessageCallback.setVisibility(View.GONE);
                }

                break;
            // The spinner is always hidden here; upload progress is drawn on the bubble image
            // instead. The pin and the name and address block stay hidden while sending and
            // reappear on success.
            case SEND_LOCATION_TYPE:
                pbLoad.setVisibility(View.GONE);
                final String scaleImagePath = msg.getFilePath();
                tvName.setText(msg.getLocation());
                tvAddress.setText(msg.getAddress());

                if ("success".equals(sendStatus)) {
                    ivResend.setVisibility(View.GONE);
                    ivPicture.setProgress(100);
                    ivLocation.setVisibility(View.VISIBLE);
                    locationLayout.setVisibility(View.VISIBLE);
                    // Unlike the text and image cases, the read label here only needs a one-to-one
                    // chat and does not also check Enable_AutoReceipt.
                    if (mChatBaseActivity instanceof SingleChatActivity) {
                        msgStatus.setVisibility(View.VISIBLE);
                        if (msg.getIsread().equals("2")) {
                            msgStatus.setText(R.string.msg_status_read);
                            msgStatus.setTextColor(Color.parseColor("#72889b"));
                        } else {
                            msgStatus.setText(R.string.msg_status_unread);
                            msgStatus.setTextColor(Color.parseColor("#4a4c59"));
                        }
                    }
                } else if ("fail".equals(sendStatus)
                        || "fail_image".equals(sendStatus)) {
                    ivResend.setVisibility(View.VISIBLE);
                    ivPicture.setProgress(100);
                    msgStatus.setVisibility(View.GONE);
                } else if ("sending".equals(sendStatus)
                        || "sending_iamge".equals(sendStatus)) {
                    ivResend.setVisibility(View.GONE);
                    ivLocation.setVisibility(View.GONE);
                    locationLayout.setVisibility(View.GONE);
                    // Upload progress is keyed by the file name taken from the snapshot path, as
                    // written into MessageBuffer's process map. The double cast unboxes the Long,
                    // so 37 becomes 37. A missing entry shows 0.
                    Long process = MessageBuffer.getInstance().getProcessMap()
                            .get(MessageUtil.getFilenameByFilepath(scaleImagePath));
                    Log.d("chatdev", "SendStatus: " + sendStatus + "Progress: " + process);
                    if (process != null) {
                        ivPicture.setProgress((int) (long) process);
                    } else {
                        ivPicture.setProgress(0);
                    }
                    msgStatus.setVisibility(View.GONE);
                }
                // The bubble is sized before loading. getShowLocationSize returns {width, height},
                // which are applied here so the row height does not jump when the bitmap arrives.
                RelativeLayout.LayoutParams locationPara = (RelativeLayout.LayoutParams) ivPicture
                        .getLayoutParams();
                File locationCache = new File(MessageUtil.getCachePath(scaleImagePath));
                int[] locshowSize = MessageUtil.getShowLocationSize(scaleImagePath, mChatBaseActivity);
                locationPara.width = locshowSize[0];
                locationPara.height = locshowSize[1];
                ivPicture.setLayoutParams(locationPara);
                // Loads the snapshot's cache file with Glide. The error drawable replaces it if
                // that file can't be decoded.
                Glide.with(mChatBaseActivity).load(locationCache.getAbsolutePath())
                        .asBitmap().skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform()
                        .fitCenter().error(R.drawable.ic_image_failed).into(ivPicture);
                // Action 0 makes a tap open the map screen with this message's coordinates and
                // place strings. A long press offers delete or forward.
                actionShowLocationAction(ivPicture, 0, msg.getLatitude(), msg.getLongitude(), msg.getLocation(),
                        msg.getAddress(), SEND_LOCATION_TYPE, msg);

                ivResend.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reSendMsg(msg, MessageUtil.MessageType.location);
                    }
                });
                break;
            case RECV_LOCATION_TYPE:
                msg.getSendStatus();
                final String locationFileUrl = msg.getFilePath();
                tvName.setText(msg.getLocation());
                tvAddress.setText(msg.getAddress());
                // The default location drawable is shown while the remote snapshot loads. The URL
                // is passed through FecUtil.formatAvatarUrl first; the forward action later
                // rebuilds its cache key from that same formatted URL.
                BitmapDisplayConfig locationConfig = new BitmapDisplayConfig();
                locationConfig.setLoadingDrawable(
                        new BitmapDrawable(mChatBaseActivity.getResources(),
                                BitmapFactory.decodeResource(mChatBaseActivity.getResources(),
                                        R.drawable.ic_default_location_two)));
                BitmapHelp.getImageInstance(mChatBaseActivity).display(ivPicture,
                        FecUtil.formatAvatarUrl(locationFileUrl), locationConfig,
                        new BitmapLoadCallBack<BubbleImageView>() {

                            @Override
                            public void onLoadCompleted(BubbleImageView container, String uri,
                                                        Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                // A finished load reveals the pin and text, stores
                                // "receive_success" and sets the bitmap. In a one-to-one chat it
                                // also sends the read receipt if the message is not yet "2".
                                ivLocation.setVisibility(View.VISIBLE);
                                locationLayout.setVisibility(View.VISIBLE);
                                msg.setSendStatus("receive_success");
                                MessageDao.getInstance().updateMessageStatus(msg);
                                setBitmap(container, bitmap);
                                if (mChatBaseActivity instanceof SingleChatActivity && !msg.getIsread().equals("2")) {
                                    sendAutoBackMessage(msg);
                                }
                            }

                            @Override
                            public void onPreLoad(BubbleImageView container, String uri, BitmapDisplayConfig config) {
                                super.onPreLoad(container, uri, config);
                                ivLocation.setVisibility(View.GONE);
                                locationLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(BubbleImageView container, String uri,
                                                     Drawable drawable) {
                            }
                        });
                actionShowLocationAction(ivPicture, 0, msg.getLatitude(), msg.getLongitude(), msg.getLocation(),
                        msg.getAddress(), RECV_LOCATION_TYPE, msg);
                break;
// 发送语音信息5
            case SEND_VOICE_TYPE:
                // Voice status uses the same spinner and retry pattern as text. Success shows the
                // read label only in one-to-one chats with Enable_AutoReceipt. "fail" and
                // "fail_voice" show retry. "sending" and "sending_voice" show the spinner, and any
                // other status leaves the views untouched.
                if ("success".equals(sendStatus)) {// 发送成功
                    pbLoad.setVisibility(View.GONE);
                    ivResend.setVisibility(View.GONE);
                    if (mChatBaseActivity instanceof SingleChatActivity && PrivilegeUtils.Enable_AutoReceipt) {
                        msgStatus.setVisibility(View.VISIBLE);
                        if (msg.getIsread().equals("2")) {
                            msgStatus.setText(R.string.msg_status_read);
                            msgStatus.setTextColor(Color.parseColor("#72889b"));
                        } else {
                            msgStatus.setText(R.string.msg_status_unread);
                            msgStatus.setTextColor(Color.parseColor("#4a4c59"));
                        }
                    }
                } else if (!"fail".equals(sendStatus) && !"fail_voice".equals(sendStatus)) {
                    if ("sending".equals(sendStatus) || "sending_voice".equals(sendStatus)) {// "正在发送"
                        pbLoad.setVisibility(View.VISIBLE);
                        ivResend.setVisibility(View.GONE);
                        msgStatus.setVisibility(View.GONE);
                    }
                } else {// 发送失败
                    pbLoad.setVisibility(View.GONE);
                    ivResend.setVisibility(View.VISIBLE);
                    msgStatus.setVisibility(View.GONE);

                }
                // This handler is overwritten after the fall-through below, which sets the same
                // long-press dialog again on layoutVoice.
                layoutVoice.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showVoiceOpretionWindow(msg);
                        return true;
                    }
                });
                // No break follows. Sent voice falls through into the received-voice case, which
                // parses the content, sets the length and wires playback for both directions.
                ivResend.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reSendMsg(msg, MessageUtil.MessageType.voice);
                    }
                });
// 接收语音信息4
            case RECV_VOICE_TYPE:
                // Content must hold an "&", with "/~#>" before it and the duration before "<V%~"
                // after it; otherwise the array indexing throws. For example, "x/~#>a.amr&12<V%~"
                // gives the file "a.amr", a duration of "12", and the path
                // AUDIO_DIR/<loginName>/recv/a.amr.
                String[] tmpStrArray = msg.getContent().split("&");
                String audioFileName = tmpStrArray[0].split("/~#>")[1];
                String time = tmpStrArray[1].split("<V%~")[0];
                String tmpAutioPath = VoiceConstant.AUDIO_DIR + "/" + ConnectionUtils.loginName + "/recv/" + audioFileName;
                boolean isRecv = true;
                // Only received voice rows track the unread dot and the download state. Sent rows
                // skip this block and keep the state set in the case above.
                if (msgType == RECV_VOICE_TYPE) {
                    if ("receive_unread"
                            .equals(msg.getSendStatus())) {
                        ivUnRead.setVisibility(View.VISIBLE);
                    } else {
                        ivUnRead.setVisibility(View.GONE);
                    }
                    // The bubble can be played only once the audio is present ("receive_unread",
                    // "success" or "receive_success"). While it is disabled, "receiving" shows the
                    // spinner and "fail_voice" shows the retry icon.
                    if ("receive_unread"
                            .equals(msg.getSendStatus())
                            || "success"
                            .equals(msg.getSendStatus())
                            || "receive_success"
                            .equals(msg.getSendStatus())) {
                        layoutVoice.setEnabled(true);
                        pbLoad.setVisibility(View.GONE);
                        ivResend.setVisibility(View.GONE);
                    } else {
                        layoutVoice.setEnabled(false);
                        if ("receiving".equals(msg.getSendStatus())) {// 表示正在下载语音
                            pbLoad.setVisibility(View.VISIBLE);
                        } else {
                            pbLoad.setVisibility(View.GONE);
                        }
                        if ("fail_voice".equals(msg.getSendStatus())) {// 表示语音下载失败
                            ivResend.setVisibility(View.VISIBLE);
                        } else {
                            ivResend.setVisibility(View.GONE);
                        }

                    }
                    // Retry here means re-downloading. It confirms first, and both buttons share
                    // the listener, where only the positive button acts.
                    ivResend.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mChatBaseActivity, R.style.CommonDialog);
                            builder.setTitle("重新下载");
                            builder.setMessage(R.string.sure_to_reload_msg);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            dialog.cancel();
                                            // A download starts only when the message has a remote
                                            // path and no task for that formatted URL is already
                                            // running. The status becomes "receiving" first so the
                                            // row shows the spinner. In every other case the
                                            // status is set to "fail_voice".
                                            if (!TextUtils.isEmpty(msg.getFilePath())
                                                    && !MessageAsyncTask.getInstance().isTaskExist(
                                                    FecUtil.formatAvatarUrl(msg.getFilePath()))) {
                                                XmppEngine.getInstance().getMessageManager()
                                                        .processMessageStatus(msg, "receiving");
                                                LogUtils.e("******" + FecUtil.formatAvatarUrl(msg.getFilePath()) + MessageAsyncTask.getInstance().isTaskExist(FecUtil.formatAvatarUrl(msg.getFilePath())));
                                                MessageAsyncTask.getInstance().downloadVoice(FecUtil.formatAvatarUrl(msg.getFilePath()), msg.getFileName());
                                            } else {
                                                XmppEngine.getInstance().getMessageManager()
                                                        .processMessageStatus(msg, "fail_voice");
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            };
                            builder.setPositiveButton(R.string.yes, listener);
                            builder.setNegativeButton(R.string.no, listener);
                            builder.show();
                        }
                    });
                }
                // Sent audio lives under "send" instead of "recv". String.replace changes every
                // "recv" in the path, including one inside AUDIO_DIR or the login name.
                if (msgType == SEND_VOICE_TYPE) {
                    isRecv = false;
                    tmpAutioPath = tmpAutioPath.replace("recv", "send");
                }
                // A blank duration or the literal text "null" shows nothing. Otherwise the value
                // gets a trailing double quote, so "12" displays as 12".
                if (!TextUtils.isEmpty(time) && !"null".equalsIgnoreCase(time)) {
                    tvVoiceLength.setText(time + "\"");
                } else {
                    tvVoiceLength.setText("");
                }
                // RecordPlayClickListener keeps the playing path and the isPlaying flag in static
                // fields. Comparing this row's path to them lets a recycled row restart or stop
                // its animation to match the real player.
                RecordPlayClickListener rpc = new RecordPlayClickListener(tmpAutioPath, isRecv,
                        ivVoice, mChatBaseActivity, msg);
                if (tmpAutioPath.equals(RecordPlayClickListener.playVoice)) {
                    if (RecordPlayClickListener.isPlaying) {
                        rpc.startRecordAnimation();
                    } else {
                        rpc.stopRecordAnimation();
                    }
                } else {
                    rpc.stopRecordAnimation();
                }

                layoutVoice.setOnClickListener(rpc);
                layoutVoice.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showVoiceOpretionWindow(msg);
                        return true;
                    }
                });
                break;
// 发送图片3
            case SEND_IMAGE_TYPE:
                // The image name is the part after "/~#>" and before "<B%~". For example,
                // "p/~#>abc.jpg<B%~" gives "abc.jpg", which is both the progress-map key and the
                // file name under Util.PICPATH.
                pbLoad.setVisibility(View.GONE);
                String sentImageName = msg.getContent().split("/~#>")[1].split("<B%~")[0];
                if ("success".equals(sendStatus)) {
                    ivResend.setVisibility(View.GONE);
                    ivPicture.setProgress(100);
                    if (mChatBaseActivity instanceof SingleChatActivity && PrivilegeUtils.Enable_AutoReceipt) {
                        msgStatus.setVisibility(View.VISIBLE);
                        if (msg.getIsread().equals("2")) {
                            msgStatus.setText(R.string.msg_status_read);
                            msgStatus.setTextColor(Color.parseColor("#72889b"));
                        } else {
                            msgStatus.setText(R.string.msg_status_unread);
                            msgStatus.setTextColor(Color.parseColor("#4a4c59"));
                        }
                    }
                } else if ("fail".equals(sendStatus)
                        || "fail_image".equals(sendStatus)) {
                    ivResend.setVisibility(View.VISIBLE);
                    ivPicture.setProgress(100);
                    msgStatus.setVisibility(View.GONE);
                } else if ("sending".equals(sendStatus)
                        || "sending_iamge".equals(sendStatus)) {
                    ivResend.setVisibility(View.GONE);
                    // Upload progress comes from MessageBuffer by image name, and a missing entry
                    // shows 0. The fail and success branches set it to 100, so no progress overlay
                    // remains.
                    Long process = MessageBuffer.getInstance().getProcessMap()
                            .get(sentImageName);
                    if (process != null) {
                        ivPicture.setProgress((int) (long) process);
                    } else {
                        ivPicture.setProgress(0);
                    }
                    msgStatus.setVisibility(View.GONE);
                }
                // Picks the file to show and measure, in this order: the cache copy of the
                // picture, then the uncompressed copy if it exists, then the picture itself, and
                // finally the uncompressed path even if it is missing. In that last case Glide
                // falls back to the error drawable.
                String imagePath = Util.PICPATH + "/" + sentImageName;
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) ivPicture
                        .getLayoutParams();
                File cache = new File(MessageUtil.getCachePath(imagePath));
                int[] showSize;
                String path;
                if (cache.exists()) {
                    showSize = MessageUtil.getShowImageSize(imagePath, mChatBaseActivity);
                    path = imagePath;
                } else {
                    cache = new File(imagePath);
                    if (cache.exists()) {
                        File uncompressedFile = new File(MessageUtil.getUnPath(imagePath));
                        if (uncompressedFile.exists()) {
                            showSize = MessageUtil.getShowImageSize(uncompressedFile.getAbsolutePath(), mChatBaseActivity);
                            path = MessageUtil.getUnPath(imagePath);
                        } else {
                            showSize = MessageUtil.getShowImageSize(cache.getAbsolutePath(), mChatBaseActivity);
                            path = imagePath;
                        }
                    } else {
                        cache = new File(MessageUtil.getUnPath(imagePath));
                        showSize = MessageUtil.getShowImageSize(MessageUtil.getUnPath(imagePath), mChatBaseActivity);
                        path = MessageUtil.getUnPath(imagePath);
                    }
                }
                // EXIF rotation of 90 or 270 swaps the measured sides. For example, {200, 300} at
                // 90 degrees gives width 300 and height 200, which matches the upright image.
                if (BitmapUtil.getBitmapDegree(path) == 90 || BitmapUtil.getBitmapDegree(path) == 270) {
                    para.width = showSize[1];
                    para.height = showSize[0];
                } else {
                    para.width = showSize[0];
                    para.height = showSize[1];
                }

                ivPicture.setLayoutParams(para);
                // Glide loads whichever file the search above left in cache. In the first branch
                // that is the cache copy, even though the size was measured from imagePath.
                Glide.with(mChatBaseActivity).load(cache.getAbsolutePath()).asBitmap()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform()
                        .fitCenter().error(R.drawable.ic_image_failed).into(ivPicture);
                // Action 0 makes a tap open the full-screen viewer for sentImageName in this chat.
                // A long press opens the forward, save and delete dialog.
                addShowImageAction(ivPicture, sentImageName, 0, imagePath, SEND_IMAGE_TYPE, msg);

                ivResend.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reSendMsg(msg, MessageUtil.MessageType.image);
                    }
                });
                break;
// 接收图片2
            case RECV_IMAGE_TYPE:
                msg.getSendStatus();
                final String fileUrl = msg.getFilePath();
                String fileName = msg.getFileName();
                BitmapDisplayConfig config = new BitmapDisplayConfig();
                // The placeholder comes from a local thumbnail "th_<fileName>" under Util.PICPATH.
                // isInsideDir rejects names that resolve outside that directory, such as ones
                // containing "..". When no file exists yet, the Base64 data in getProtrait() is
                // first written to that path and then decoded.
                if (!TextUtils.isEmpty(fileName)
                        && isInsideDir(new File(Util.PICPATH + "/th_" + fileName), Util.PICPATH)) {
                    File thumbFile = new File(Util.PICPATH + "/th_" + fileName);
                    if (thumbFile.exists()) {
                        config.setLoadingDrawable(
                                new BitmapDrawable(mChatBaseActivity.getResources(),
                                        BitmapFactory.decodeFile(thumbFile.getAbsolutePath())));
                    } else {
                        String thumbnail = msg.getProtrait();
                        try {
                            FormatTools.decodeBase64File(thumbnail, thumbFile.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        config.setLoadingDrawable(
                                new BitmapDrawable(mChatBaseActivity.getResources(),
                                        BitmapFactory.decodeFile(thumbFile.getAbsolutePath())));
                    }
                } else {
                    // Without a usable file name, the Base64 thumbnail is decoded in memory
                    // instead. A decode error only prints a stack trace, which leaves no
                    // placeholder.
                    String thumbnail = msg.getProtrait();
                    if (!TextUtils.isEmpty(thumbnail)) {
                        try {
                            byte[] buffer = Base64.decode(thumbnail, Base64.DEFAULT);
                            config.setLoadingDrawable(
                                    new BitmapDrawable(mChatBaseActivity.getResources(),
                                            BitmapFactory.decodeByteArray(buffer, 0,
                                                    buffer.length)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                BitmapHelp.getImageInstance(mChatBaseActivity).display(ivPicture,
                        FecUtil.formatAvatarUrl(fileUrl), config,
                        new BitmapLoadCallBack<BubbleImageView>() {

                            @Override
                            public void onLoadCompleted(BubbleImageView container, String uri,
                                                        Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                // A loaded full image marks the message "receive_success" and, in
                                // one-to-one chats, sends the read receipt once while it is not
                                // yet "2".
                                MessageDao.getInstance().updateImageStatus(msg, "receive_success");
                                setBitmap(container, bitmap);
                                if (mChatBaseActivity instanceof SingleChatActivity && !msg.getIsread().equals("2")) {
                                    sendAutoBackMessage(msg);
                                }
                            }

                            @Override
                            public void onPreLoad(BubbleImageView container, String uri,
                                                  BitmapDisplayConfig config) {
                                super.onPreLoad(container, uri, config);
                                // Falls back to the downloading drawable only when no thumbnail
                                // placeholder was built above.
                                if (config.getLoadingDrawable() == null) {
                                    config.setLoadingDrawable(
                                            mContext.getResources().getDrawable(
                                                    R.drawable.image_downloading1));
                                }
                            }

                            @Override
                            public void onLoadFailed(BubbleImageView container, String uri,
                                                     Drawable drawable) {
                            }
                        });
                // Passes the remote URL on, because the forward action rebuilds the cache file
                // path from it.
                addShowImageAction(ivPicture, msg.getFileName(), 0, fileUrl, RECV_IMAGE_TYPE, msg);

                final TextView tvImageCallback = ViewHolder.get(convertView, R.id.tv_message_callback);
                // Same receipt-request label as text rows, but the reply has a fixed image wording
                // and is stored through updateImageStatus. Any status other than "callback" or
                // "hasCallback" hides the label.
                if (msg.getSendStatus() != null && tvImageCallback != null && !msg.getSendStatus().equals("")) {
                    if (msg.getSendStatus().equals("callback")) {
                        tvImageCallback.setVisibility(View.VISIBLE);
                        tvImageCallback.setText("需回执");
                        tvImageCallback.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String content = "我已经阅读了【图片】信息";
                                answerCallback = true;
                                XmppEngine.getInstance().getMessageManager().sendMessageAction(content);
                                tvImageCallback.setText("已回执");
                                tvImageCallback.setClickable(false);
                                MessageDao.getInstance().updateImageStatus(msg, "hasCallback");
                            }
                        });
                    } else if (msg.getSendStatus().equals("hasCallback")) {
                        tvImageCallback.setVisibility(View.VISIBLE);
                        tvImageCallback.setText("已回执");
                        tvImageCallback.setClickable(false);
                    } else {
                        tvImageCallback.setVisibility(View.GONE);
                    }
                } else if (tvImageCallback != null) {
                    tvImageCallback.setVisibility(View.GONE);
                }

                break;
// 接收文件6
            case RECV_FILE_TYPE:
                // 接收消息
                String revfileName = msg.getFileName();
                String revfileSize = msg.getFileSize();
                TextView fileSizeTVR = ViewHolder.get(convertView, R.id.tv_message_file_size);
                TextView fileStatusTVR = ViewHolder.get(convertView,
                        R.id.tv_message_file_status);
                ProgressBar fileProgressR = ViewHolder.get(convertView, R.id.progress_file);
                ImageView fileTypeIVR = ViewHolder.get(convertView, R.id.iv_message_receive_file_ic);
                LinearLayout tvMsgLayout = ViewHolder.get(convertView, R.id.tv_message_content_ll);
                // The icon comes from the file type guessed from the name. Unknown or default
                // types use the generic received-file icon.
                Util.FileType ftr = Util.getFileTypeByName(revfileName);
                switch (ftr) {
                    case audio:
                        fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_audio);
                        break;
                    case video:
                        fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_video);
                        break;
                    case doc:
                        fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_doc);
                        break;
                    case zip:
                        fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_zip);
                        break;
                    case pic:
                        fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_pic);
                        break;
                    case def:
                        fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_default);
                        break;
                    default:
                        fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_default);
                        break;
                }
                // Download percent is keyed by file name in MessageBuffer's process map, and a
                // missing entry counts as 0.
                Long revProcess = MessageBuffer.getInstance().getProcessMap()
                        .get(revfileName);
                if (revProcess == null) {
                    revProcess = (long) 0;
                }
                String status = "";
                // Maps the status to a label. "receiving" or a status that FecUtil.isNullString
                // accepts shows a percent such as "42%". Unlisted statuses show an empty label.
                if ("wait_to_receive".equals(sendStatus)) {
                    status = "未接收";
                } else if ("receiving".equals(sendStatus)
                        || FecUtil.isNullString(sendStatus)) {
                    status = revProcess + "%";
                } else if ("receive_success".equals(sendStatus)) {
                    status = "已接收";
                } else if ("receive_fail".equals(sendStatus)
                        || "fail".equals(sendStatus)) {
                    status = "接收失败";
                } else if ("reject_receive".equals(sendStatus)) {
                    status = "已拒绝";
                } else if ("receive_cancle".equals(sendStatus)) {
                    status = "对方已取消";
                }
                fileStatusTVR.setText(status);
                // The bar is shown only while the label is a percent. With 42 in the map it shows
                // "42%" and fills to 42.
                if (status.contains("%")) {
                    fileProgressR.setVisibility(View.VISIBLE);
                    fileProgressR.setProgress((int) (long) revProcess);
                } else {
                    fileProgressR.setVisibility(View.GONE);
                }
                tvMessageContent.setText(content);
                // A missing size shows the "unknown" text instead of calling formatFileSize.
                if (revfileSize != null) {
                    fileSizeTVR.setText(MessageUtil.formatFileSize(revfileSize));
                } else {
                    fileSizeTVR.setText("未知");
                }

                // Tapping the row asks to accept a waiting file or opens a received one; other
                // statuses do nothing.
                addAskFileAction(tvMsgLayout, msg);
                break;
// 发送文件7
            case SEND_FILE_TYPE:
                // 发送消息
                String sentFileName = msg.getFileName();
                String fileSize = msg.getFileSize();
                TextView fileSizeTV = ViewHolder.get(convertView, R.id.tv_message_file_size);
                TextView fileStatusTV = ViewHolder.get(convertView, R.id.tv_message_file_status);
                ProgressBar fileProgress = ViewHolder.get(convertView, R.id.progress_file);
                ImageView fileTypeIV = ViewHolder.get(convertView, R.id.iv_message_send_file_ic);
                ImageView cancleIV = ViewHolder.get(convertView, R.id.iv_message_cancle);
                Util.FileType ft = Util.getFileTypeByName(sentFileName);
                switch (ft) {
                    case audio:
                        fileTypeIV.setImageResource(R.drawable.ic_chat_file_send_audio);
                        break;
                    case video:
                        fileTypeIV.setImageResource(R.drawable.ic_chat_file_send_video);
                        break;
                    case doc:
                        fileTypeIV.setImageResource(R.drawable.ic_chat_file_send_doc);
                        break;
                    case zip:
                        fileTypeIV.setImageResource(R.drawable.ic_chat_file_send_zip);
                        break;
                    case pic:
                        fileTypeIV.setImageResource(R.drawable.ic_chat_file_send_pic);
                        break;
                    case def:
                        fileTypeIV.setImageResource(R.drawable.ic_chat_file_send_default);
                        break;
                    default:
                        fileTypeIV.setImageResource(R.drawable.ic_chat_file_send_default);
                        break;
                }
                // Upload percent by file name, defaulting to 0 when MessageBuffer has no entry.
                Long process = MessageBuffer.getInstance().getProcessMap()
                        .get(sentFileName);
                if (process == null) {
                    process = (long) 0;
                }
                String sentFileStatus = "";
                // Maps the send status to a label. Only "sending" shows a percent and the bar;
                // unlisted statuses leave the label empty.
                if ("wait_to_send".equals((msg.getSendStatus()))) {
                    sentFileStatus = "等待接收";
                } else if ("sending".equals((msg.getSendStatus()))) {
                    sentFileStatus = process + "%";
                } else if ("success".equals((msg.getSendStatus()))) {
                    sentFileStatus = "已发送";
                } else if ("fail".equals((msg.getSendStatus()))) {
                    sentFileStatus = "发送失败";
                } else if ("sending_reject".equals((msg.getSendStatus()))) {
                    sentFileStatus = "对方拒绝";
                } else if ("sending_cancle".equals((msg.getSendStatus()))) {
                    sentFileStatus = "已取消";
                }
                // The cancel icon is offered only while the peer has not yet accepted
                // ("wait_to_send").
                if ("wait_to_send".equals((msg.getSendStatus()))) {
                    cancleIV.setVisibility(View.VISIBLE);
                } else {
                    cancleIV.setVisibility(View.GONE);
                }
                fileStatusTV.setText(sentFileStatus);
                if (sentFileStatus.contains("%")) {
                    fileProgress.setVisibility(View.VISIBLE);
                    fileProgress.setProgress((int) (long) process);
                } else {
                    fileProgress.setVisibility(View.GONE);
                }
                tvMessageContent.setText(content);
                if (fileSize != null) {
                    fileSizeTV.setText(MessageUtil.formatFileSize(fileSize));
                } else {
                    fileSizeTV.setText("未知");
                }
                cancleIV.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getProtrait() holds the transfer session id for file rows. Cancelling
                        // removes the outgoing transfer from ContacterManager's map and cancels
                        // it, drops the file from the pending-send map, stores "sending_cancle"
                        // for every row with that id, refreshes the chat and tells the peer. The
                        // toast appears even when the id is empty and nothing was cancelled.
                        String sid = msg.getProtrait();
                        if (!TextUtils.isEmpty(sid)) {
                            OutgoingFileTransfer transfer = ContacterManager.onlineStreamTransMap
                                    .remove(sid);
                            if (transfer != null) {
                                transfer.cancel();
                            }
                            MessageBuffer.getInstance().getSendFileMap().remove(msg.getFileName());
                            MessageDao.getInstance().updateMsgStatusByProtrait(sid, "sending_cancle");
                            XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.refreshChat);
                            XmppEngine.getInstance().getMessageManager().cancleOnlineFileTrans(msg.getFromSubJid(), sid, null);
                        }
                        Toast.makeText(mChatBaseActivity, "取消文件发送", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case RECV_VIDEO_TYPE:
            case SEND_VIDEO_TYPE:
                getVideoView(msg, convertView);
                break;
        }
        return convertView;
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved before the test. A trailing
     * separator is added to the base so that "/sd/pic" doesn't accept "/sd/pictures/x". Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File file, String dir) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 获取视频显示的View
    private void getVideoView(final IMMessage msg, View convertView) {
        String videoName = MessageUtil.getVideoName(msg.getContent());
        String videoPath;
        if (msg.getMsgType() == SEND_TYPE)
            videoPath = MessageUtil.getSendVideoDirStr() + "/" + videoName;
        else
            videoPath = MessageUtil.getRecvVideoDirStr() + "/" + videoName;
        String videoThumPath = videoPath + ".jpeg";
        // decodeFile returns null when no thumbnail exists, which clears the bubble image instead
        // of keeping the one from a recycled row.
        Bitmap bm = BitmapFactory.decodeFile(videoThumPath);
        final BubbleImageView ivPicture = ViewHolder.get(convertView, R.id.iv_picture);
        final ImageView ivReSend = (ImageView) convertView.findViewById(R.id.iv_fail_resend);
        RelativeLayout layout = ViewHolder.get(convertView, R.id.video_content);
        ivPicture.setImageBitmap(bm);
        ivPicture.setProgress(100);
        final String shownVideoPath = videoPath;
        // The thumbnail and play button offer delete and forward, while the download button's long
        // press shows the other option list.
        ivPicture.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showVidetoWindow(msg, shownVideoPath, videoName, true);
                return true;
            }
        });
        final ImageView ivDownload = ViewHolder.get(convertView, R.id.iv_download_video);
        ivDownload.setVisibility(View.GONE);
        ivDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the engine both the local receive path and the remote path for this video
                // name.
                XmppEngine.getInstance().getMessageManager().recvVideoFile(msg, MessageUtil.getRecvVideoDir() + "/" + videoName, MessageUtil.getRemoteVideoDir() + "/" + videoName);
                // 下载
            }
        });
        ivDownload.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showVidetoWindow(msg, shownVideoPath, videoName, false);
                return true;
            }
        });
        ImageView ivPlay = ViewHolder.get(convertView, R.id.iv_play_video);
        ivPlay.setVisibility(View.GONE);
        final String path = videoPath;
        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing play on a received video in a one-to-one chat sends the read receipt
                // once. A missing local file shows a toast instead of opening the player.
                if (mChatBaseActivity instanceof SingleChatActivity && msg.getMsgType() != SEND_TYPE && !msg.getIsread().equals("2")) {
                    sendAutoBackMessage(msg);
                }
                File file = new File(path);
                if (!file.exists())
                    Toast.makeText(mContext, "视频文件不存在", 1).show();
                else {
                    Intent intent = new Intent(mChatBaseActivity, VideoPlayActivity.class);
                    intent.putExtra("VideoPlayActivity.video_path", path);
                    mChatBaseActivity.startActivity(intent);
                }
            }
        });
        ivPlay.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showVidetoWindow(msg, shownVideoPath, videoName, true);
                return true;
            }
        });
        RoundProgressBar progressTransfer = ViewHolder.get(convertView, R.id.progress_transfer);
        progressTransfer.setVisibility(View.GONE);
        final TextView msgStatus = ViewHolder.get(convertView, R.id.tv_msg_status);
        if (msg.getMsgType() == SEND_TYPE && msgStatus != null)
            msgStatus.setVisibility(View.GONE);
        // A failed transfer shows retry and also the play button, so a file that is still on disk
        // can be played.
        if ("fail".equals(msg.getSendStatus())
                || "fail_video".equals(msg.getSendStatus())) {
            ivReSend.setVisibility(View.VISIBLE);
            ivPicture.setProgress(100);
            msgStatus.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
        }
        if ("wait_to_receive".equals(msg.getSendStatus())) {// 未接收
            ivDownload.setVisibility(View.VISIBLE);
        } else if ("receiving".equals((msg.getSendStatus()))
                || "sending_video".equals((msg.getSendStatus()))
                || "sending".equals(msg.getSendStatus())) { // 传输中
            progressTransfer.setVisibility(View.VISIBLE);
            Long process = MessageBuffer.getInstance().getProcessMap().get(videoName);
            // Progress is keyed by video name. A missing or negative value draws 0, so -1 shows an
            // empty ring.
            int progress = (process == null || process < 0) ? 0 : (int) (long) process;
            progressTransfer.setProgress(progress);
        } else if ("receive_success".equals(msg.getSendStatus())
                || "success".equals((msg.getSendStatus()))) { // 已接收
            ivPlay.setVisibility(View.VISIBLE);
            ivReSend.setVisibility(View.GONE);
            // Only sent videos in one-to-one chats with Enable_AutoReceipt show the read label;
            // "2" means read.
            if (mChatBaseActivity instanceof SingleChatActivity && msg.getMsgType() == SEND_TYPE && PrivilegeUtils.Enable_AutoReceipt) {
                msgStatus.setVisibility(View.VISIBLE);
                if (msg.getIsread().equals("2")) {
                    msgStatus.setText(R.string.msg_status_read);
                    msgStatus.setTextColor(Color.parseColor("#72889b"));
                } else {
                    msgStatus.setText(R.string.msg_status_unread);
                    msgStatus.setTextColor(Color.parseColor("#4a4c59"));
                }
            }
        } else if ("receive_fail".equals((msg.getSendStatus()))) {// 接收失败
            ivDownload.setVisibility(View.VISIBLE);
        }
        ivReSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                reSendMsg(msg, MessageUtil.MessageType.video);
            }
        });
    }

    // 视频长按提示窗
    private void showVidetoWindow(final IMMessage msg, final String videopath, final String filename, boolean ifForward) {
        // Index 0 deletes the message and index 1 forwards the file if it still exists. ifForward
        // picks the video option list; otherwise the voice list is shown with this same listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(mChatBaseActivity, R.style.CommonDialog);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        deleteMsg(msg);
                        break;
                    case 1:
                        File file = new File(videopath);
                        if (!file.exists())
                            Toast.makeText(mContext, "视频文件不存在", 1).show();
                        else {
                            Intent i = new Intent(mChatBaseActivity, ForwardActivity.class);
                            i.putExtra("picture", videopath);
                            i.putExtra("select_type", "video");
                            i.putExtra("filename", filename);
                            mChatBaseActivity.startActivity(i);
                        }
                        break;
                }
            }
        };
        if (ifForward)
            builder.setItems(R.array.video_msg_option, listener);
        else
            builder.setItems(R.array.voice_msg_option, listener);
        builder.show();
    }

    /**
     * Every caller passes action 0, so a tap opens LocContentActivity with the four strings. Long
     * press offers delete or forward. A sent location forwards its stored snapshot path, and a
     * received one forwards the cached download.
     */
    private void actionShowLocationAction(ImageView iv, final int actionType, final String latitude,
                                          final String longitude, final String location, final String address, final int msgType, final IMMessage message) {
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (actionType) {
                    case 0:
                        Bundle bundle = new Bundle();
                        bundle.putString("latitude", latitude);
                        bundle.putString("longitude", longitude);
                        bundle.putString("location", location);
                        bundle.putString("address", address);
                        Intent intent = new Intent(mChatBaseActivity, LocContentActivity.class);
                        intent.putExtras(bundle);
                        mChatBaseActivity.startActivity(intent);
                        break;

                    case 1:
                        Toast.makeText(mChatBaseActivity, "图片下载失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(mChatBaseActivity, "图片下载中", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
        iv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mChatBaseActivity, R.style.CommonDialog);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                deleteMsg(message);
                                break;
                            case 1:
                                if (msgType == SEND_LOCATION_TYPE) {
                                    Intent intent = new Intent(mChatBaseActivity, ForwardActivity.class);
                                    intent.putExtra("select_type", "location");
                                    intent.putExtra("picture", message.getFilePath());
                                    intent.putExtra("latitude", latitude);
                                    intent.putExtra("longitude", longitude);
                                    intent.putExtra("address", address);
                                    intent.putExtra("location", location);
                                    mChatBaseActivity.startActivity(intent);

                                } else if (msgType == RECV_LOCATION_TYPE) {
                                    // Rebuilds the cache file path from the same formatted URL
                                    // that was passed to BitmapHelp when the row was bound:
                                    // Util.CACHEPATH, then the MD5FileNameGenerator name, then
                                    // ".0".
                                    String key = FecUtil.formatAvatarUrl(message.getFilePath());
                                    MD5FileNameGenerator generator = new MD5FileNameGenerator();
                                    String codeKey = generator.generate(key);
                                    String srcPath = Util.CACHEPATH + "/" + codeKey + ".0";
                                    Intent intent = new Intent(mChatBaseActivity, ForwardActivity.class);
                                    intent.putExtra("select_type", "location");
                                    intent.putExtra("picture", srcPath);
                                    intent.putExtra("latitude", latitude);
                                    intent.putExtra("longitude", longitude);
                                    intent.putExtra("address", address);
                                    intent.putExtra("location", location);
                                    mChatBaseActivity.startActivity(intent);
                                }
                                break;
                        }
                    }
                };
                builder.setItems(R.array.video_msg_option, listener);
                builder.show();
                return true;
            }
        });
    }

    // 语音长按提示窗
    private void showVoiceOpretionWindow(final IMMessage msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mChatBaseActivity, R.style.CommonDialog);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        deleteMsg(msg);
                        break;
                }
            }
        };
        builder.setItems(R.array.voice_msg_option, listener);
        builder.show();
    }

    /**
     * Every caller passes action 0, which opens ImageActivity for this chat and file name and
     * waits for its result under SHOW_FULL_IMG_REQUEST_CODE. The other codes only show a toast. iv
     * is not reassigned, so the long-press handler can capture it.
     */
    private void addShowImageAction(ImageView iv, final String fileName,
                                    final int actionType, final String url, final int msgType, final IMMessage message) {
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (actionType) {
                    case 0:
                        Bundle bundle = new Bundle();
                        bundle.putString("jid", mChatBaseActivity.chatTo);
                        bundle.putString("fileName", fileName);
                        Intent intent = new Intent(mChatBaseActivity, ImageActivity.class);
                        intent.putExtras(bundle);
                        mChatBaseActivity.startActivityForResult(intent, ChatBaseActivity.SHOW_FULL_IMG_REQUEST_CODE);
                        break;
                    case 1:
                        Toast.makeText(mChatBaseActivity, R.string.download_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(mChatBaseActivity, R.string.download_ing,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(mChatBaseActivity, R.string.already_delete,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(mChatBaseActivity, R.string.image_download_fail_with_3g,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mChatBaseActivity, R.string.download_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        iv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showPictureOperationWindow(iv, fileName, url, msgType, message);
                return true;
            }

        });
    }

    private void addFailImageAction(ImageView iv, final String sendStatus) {
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("fail_2g3g".equals(sendStatus)) {
                    ToastUtil.showToast(R.string.please_open_2g3g);
                } else {
                    ToastUtil.showToast(R.string.image_download_fail);
                }
            }
        });
    }

    /**
     * 接收文件点击事件
     *
     * @param tv  View
     * @param msg 消息体
     */
    private void addAskFileAction(LinearLayout tv, final IMMessage msg) {
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("wait_to_receive".equals(msg.getSendStatus())) {
                    mChatBaseActivity.showConfirmReceiveFile(msg);
                } else if ("receive_success".equals(msg.getSendStatus())) {
                    String filePath = msg.getFileLocalPath() + "/" + msg.getFileName();
                    File file = new File(filePath);
                    if (file.exists()) {
                        Intent intent = Util.openFile(filePath);
                        mChatBaseActivity.startActivity(intent);
                    } else {
                        Toast.makeText(mContext,
                                "文件不存在", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * 处理@后的字符串 复制用
     */
    private String checkAtStr(String content) {
        String s = "";
        if (content.contains("[/G@FE]")) {
            // "[" must be escaped because split takes a regex and an unescaped "[" would start a
            // character class; the closing "]" alone is literal.
            String[] msgList = content.split("\\[/G@FE]");
            for (String str : msgList) {
                if (str.contains("[G@FB]")) {
                    s = s + str.split("\\[G@FB]")[0];
                } else {
                    s = s + str;
                }
            }
        } else {
            s = content;
        }
        return s;
    }

    /**
     * The options follow R.array.text_msg_option: index 0 copies, 1 forwards as text, 2 deletes.
     * Copy and forward both use the content with mention markup stripped.
     */
    private void showOperationWindow(final IMMessage msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mChatBaseActivity, R.style.CommonDialog);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        clip.setText(checkAtStr(msg.getContent())); // 复制
                        Toast.makeText(mChatBaseActivity, R.string.msg_op_copy_success, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Intent intent = new Intent(mChatBaseActivity, ForwardActivity.class);
                        intent.putExtra("select_type", "text");
                        intent.putExtra("forward", checkAtStr(msg.getContent()));
                        mChatBaseActivity.startActivity(intent);
                        break;
                    case 2:
                        deleteMsg(msg);
                        break;
                }
            }
        };
        builder.setItems(R.array.text_msg_option, listener);
        builder.show();
    }

    private void deleteMsg(final IMMessage msg) {
        if (msg.getId() == 0) {

        }
        // The delete runs off the UI thread through the engine's message manager, using the row id
        // and the sender's sub-jid. Only a false result is reported, as a toast; success shows
        // nothing here.
        AsyncTask<Long, Void, Boolean> task = new AsyncTask<Long, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Long... params) {
                long msgId = params[0];
                return XmppEngine.getInstance().getMessageManager().deleteMsgById(msgId, msg.getFromSubJid());
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean == false) {
                    Toast.makeText(mChatBaseActivity, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute(msg.getId());
    }

    /**
     * The msg parameter is the image file name, not message text. Index 0 forwards: a sent image
     * from Util.PICPATH, a received one from the cache file keyed by its formatted URL. Index 1
     * saves and index 2 deletes.
     */
    private void showPictureOperationWindow(View view, final String msg, final String url, final int msgType, final IMMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mChatBaseActivity, R.style.CommonDialog);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (msgType == SEND_IMAGE_TYPE) {
                            String srcPath = Util.PICPATH + "/" + msg;
                            Intent intent = new Intent(mChatBaseActivity, ForwardActivity.class);
                            intent.putExtra("select_type", "picture");
                            intent.putExtra("picture", srcPath);
                            mChatBaseActivity.startActivity(intent);
                        } else if (msgType == RECV_IMAGE_TYPE) {
                            String key = FecUtil.formatAvatarUrl(url);

                            MD5FileNameGenerator generator = new MD5FileNameGenerator();
                            String codeKey = generator.generate(key);
                            String srcPath = Util.CACHEPATH + "/" + codeKey + ".0";
                            Intent intent = new Intent(mChatBaseActivity, ForwardActivity.class);
                            intent.putExtra("select_type", "picture");
                            intent.putExtra("picture", srcPath);
                            intent.putExtra("filename", msg);
                            mChatBaseActivity.startActivity(intent);
                        }
                        break;
                    case 1:
                        saveImg(message);
                        break;
                    case 2:
                        deleteMsg(message);
                        break;
                }
            }
        };
        builder.setItems(R.array.img_msg_option, listener);
        builder.show();
    }

    /**
     * Copies the image into a public folder and registers it with the gallery. The source is the
     * cache file keyed by the formatted URL for received images, or Util.PICPATH plus the file
     * name for sent ones. Any other direction fails at once.
     */
    private void saveImg(final IMMessage msg) {
        final String imgPath = msg.getFilePath();
        final String fileName = msg.getFileName();
        final int msgType = msg.getMsgType();
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void[] params) {
                String sourcePath;
                if (msgType == RECV_TYPE) {
                    String key = FecUtil.formatAvatarUrl(imgPath);
                    MD5FileNameGenerator generator = new MD5FileNameGenerator();
                    String codeKey = generator.generate(key);
                    sourcePath = Util.CACHEPATH + "/" + codeKey + ".0";
                } else if (msgType == SEND_TYPE) {
                    sourcePath = Util.PICPATH + "/" + fileName;
                } else {
                    return false;
                }
                Date date = new Date();
                String saveDir = Environment.getExternalStorageDirectory()
                        + "/Acrophone/gzrf/down/pic/";
                File dirFile = new File(saveDir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // Names the copy from the current time in milliseconds; a time of 123 gives
                // "txexport123.jpg". Saving the same image again always makes a new file.
                String savePath = saveDir + "txexport" + date.getTime() + ".jpg";
                boolean copyResult = MessageUtil.fileChannelCopy(new File(sourcePath),
                        new File(savePath));
                if (copyResult) {
                    try {
                        // insertImage throws FileNotFoundException if the copy can't be opened.
                        // That turns the result to false while the copied file stays on disk. The
                        // scan broadcast asks the media scanner to index the new path.
                        MediaStore.Images.Media.insertImage(mChatBaseActivity.getContentResolver(), savePath, FecUtil.getClientName(), "保存自" + FecUtil.getClientName());
                        mChatBaseActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return copyResult;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread with the background result and reports the save folder or
                // a failure.
                if (result) {
                    Toast.makeText(mChatBaseActivity, "图片已经保存到 " + Environment.getExternalStorageDirectory()
                            + "/Acrophone/gzrf/down/pic/文件夹", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mChatBaseActivity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Asks before resending. Image, voice and video first check that the local file still exists
     * and show a toast when it doesn't; text and location resend without a check. Video is always
     * looked up in the send directory, because only sent rows offer retry.
     */
    private void reSendMsg(final IMMessage msg, final MessageUtil.MessageType type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mChatBaseActivity, R.style.CommonDialog);
        builder.setTitle("重新发送");
        builder.setMessage(R.string.sure_to_resend_msg);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        dialog.cancel();
                        switch (type) {
                            case image:
                                String imagePath = MessageUtil.getFilePathFromMsg(msg, MessageUtil.MessageType.image);
                                File file = new File(imagePath);
                                if (!file.exists())
                                    Toast.makeText(mContext, "图片不存在", 1).show();
                                else
                                    XmppEngine.getInstance().getMessageManager().resendImageAction(msg);
                                break;
                            case text:
                                XmppEngine.getInstance().getMessageManager().resendMessageAction(msg);
                                break;
                            case voice:
                                String autioPath = MessageUtil.getFilePathFromMsg(msg, MessageUtil.MessageType.voice);
                                File afile = new File(autioPath);
                                if (!afile.exists())
                                    Toast.makeText(mContext, "音频文件不存在", 1).show();
                                else
                                    XmppEngine.getInstance().getMessageManager().resendVoiceAction(msg);
                                break;
                            case video:
                                String videoName = MessageUtil.getVideoName(msg.getContent());
                                String videoPath = MessageUtil.getSendVideoDirStr() + "/" + videoName;
                                File videoPathfile = new File(videoPath);
                                if (!videoPathfile.exists())
                                    Toast.makeText(mContext, "视频不存在", 1).show();
                                else
                                    XmppEngine.getInstance().getMessageManager().resendVideoAction(msg);
                                break;
                            case location:
                                XmppEngine.getInstance().getMessageManager().resendLocationAction(msg);
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        builder.setPositiveButton(R.string.yes, listener);
        builder.setNegativeButton(R.string.no, listener);
        builder.show();
    }
}
