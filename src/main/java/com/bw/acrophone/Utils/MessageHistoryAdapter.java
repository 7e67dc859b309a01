package com.bw.acrophone.Utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.R;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.bean.ExpressionUtil;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.util.ConfigConstant;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one row per conversation: avatar, title, last message, time, unread count and a pinned
 * background.
 */
public class MessageHistoryAdapter extends BaseAdapter {

    private Context mContext;

    private List<IMMessage> list;

    public MessageHistoryAdapter(Context context) {
        mContext = context;
        list = new ArrayList<IMMessage>();
    }

    /**
     * Replaces the list without notifying; reList also refreshes the view.
     */
    public void reSetList(List<IMMessage> getList) {
        list = getList;
    }

    public void reList(List<IMMessage> list) {
        this.list = list;
        notifyDataSetChanged();

    }
    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public IMMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IMMessage person = list.get(position);

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list, null);
            holder.imageview = (CircleImageView) convertView.findViewById(R.id.person_image);
            holder.text_name = (TextView) convertView.findViewById(R.id.name_value);
            holder.text_remider = (TextView) convertView.findViewById(R.id.text_remider);
            holder.text_value = (TextView) convertView.findViewById(R.id.text_value);
            holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            holder.readimageview = (TextView) convertView.findViewById(R.id.new_msg_view);
            holder.rl_message = (RelativeLayout) convertView.findViewById(R.id.rl_message);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 设置Person 头像
        if (!person.getFromSubJid().contains("@conference")) {// 不是群聊图像
            // Handles senders whose JID has no "@conference". An avatar URL wins. Otherwise the
            // host JID, "system" and the JID from getJidOfUc(ConfigConstant.SECRETARY_NUM) each get a fixed icon, and
            // any other sender gets the default.
            String avatarUrl = FecUtil.getAvatarUrlByJid(person.getFromSubJid());
            if (!TextUtils.isEmpty(avatarUrl)) {
                BitmapHelp.getInstance(mContext).display(holder.imageview,
                        avatarUrl);
            }else{
                if(person.getFromSubJid().equals(ConnectionUtils.host)){
                    holder.imageview.setImageResource(R.drawable.ic_notice);
                }else if(person.getFromSubJid().equals("system")){
                    holder.imageview.setImageResource(R.drawable.ic_system_message);
                }else if(FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM).equals(person.getFromSubJid())){
                    holder.imageview.setImageResource(R.drawable.ic_acrophone);
                }else{
                    holder.imageview.setImageResource(R.drawable.ic_default_avatar);
                }
            }

            // 设置Message 用户名
            if(!TextUtils.isEmpty(person.getName())){
                // A name of "0000" is shown as the fixed label. Without a name, the user part of
                // the JID is used under the same rule.
                holder.text_name.setText("0000".equals(person.getName())?"指挥中心":person.getName());
            }else{
                holder.text_name.setText("0000".equals(FecUtil.getUcFromJid(person.getFromSubJid()))?"指挥中心":FecUtil.getUcFromJid(person.getFromSubJid()));
            }
            // Overrides whatever name was set above for this JID.
            if(FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM).equals(person.getFromSubJid())){
                holder.text_name.setText("小秘书");
            }
            
            // The @-me reminder is only for group chats, so it is hidden here.
            holder.text_remider.setVisibility(View.GONE);
        } else {// 群聊图像
            holder.imageview.setImageResource(R.drawable.ic_group_default);
            String topic = person.getName();
            // The name from the joined-room map wins. Otherwise a name that is itself a conference
            // JID becomes the user part of the JID, and a plain name is stored once in the
            // deleted-room map under this JID.
            if(XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(person.getFromSubJid())){
                topic =XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(person.getFromSubJid()).getRoomName();
            }else{
                if (topic.contains("@conference")) {
                    topic = Util.getUserName(person.getFromSubJid());
                }else{
                    if(!XmppEngine.getInstance().getGroupManager().getJidDelRoomMap().containsKey(person.getFromSubJid())){
                        UcRoom room = new UcRoom();
                        room.setRoomName(topic);
                        XmppEngine.getInstance().getGroupManager().getJidDelRoomMap().put(person.getFromSubJid(),room);
                    }
                }
            }
            
            
            // The chosen topic is written back into the message, so later getName() calls return
            // it.
            if (topic != null) {
                person.setName(topic);
                holder.text_name.setText(topic);
            } else {
                holder.text_name.setText(R.string.group_chat_title);
            }
            if (person.isHasAtme()) {
                holder.text_remider.setVisibility(View.VISIBLE);
            } else {
                holder.text_remider.setVisibility(View.GONE);
            }
        }
        

        // 设置Message 内容
        if (person.getContent() != null&&!person.getContent().equals("")) {
            String content = person.getContent();
            // A portrait of "draft_tag" marks a draft: a red "[草稿]" prefix, then the content with
            // emoticon and URL spans. The text is cleared first because append would add to a
            // recycled row's text.
            if (!TextUtils.isEmpty(person.getProtrait())
                    && "draft_tag".equals(person.getProtrait())) {
                holder.text_value.setText("");
                SpannableString spannableString = new SpannableString("[草稿]");
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0,
                        "[草稿]".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.text_value.append(spannableString);
                holder.text_value.append(ExpressionUtil
                        .getEmoAndURLSpannableString(person.getContent(), mContext));
            } else {
                // Group messages get a sender prefix. "我" is used as is. Otherwise the vcard name
                // is taken from the room's member map, keyed by personName@host, falling back to
                // Util.getUserName.
                if (person.getFromSubJid().contains("@conference")) {
                    if (person.getPersonName() != null&&!person.getPersonName().equals("")) {
                        LogUtils.e(person.getPersonName());
                        if (person.getPersonName().equals("我")) {
                            content = person.getPersonName() + ": " + content;
                        } else {
                            String personName ="";
                            Map<String,UcRoomMember> map=null;
                            if(XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(person.getFromSubJid())!=null){
                                map=XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(person.getFromSubJid()).getMemberMap();
                            }
                            if(map != null && map.containsKey(person.getPersonName()+"@"+ConnectionUtils.host)){
                                personName=map.get(person.getPersonName()+"@"+ConnectionUtils.host).getVcardName();
                            }
                            
                            if (!TextUtils.isEmpty(personName)) {
                                content = personName + ": " + content;
                            } else {
                                content = Util.getUserName(person.getPersonName()+"@"+ConnectionUtils.host) + ": "
                                        + content;
                            }
                            
                            
                        }
                    }
                }else{
                    // For messages from the host JID, only the text before the first "#~N~#" is
                    // shown.
                    if(person.getFromSubJid().equals(ConnectionUtils.host)&&content.contains("#~N~#")){
                        content = content.split("#~N~#")[0];
                    }
                }
                FecUtil.appEndText(content,holder.text_value,mContext);
            }
        } else {
            holder.text_value.setText("");
        }

        // 设置时间
        if (!TextUtils.isEmpty(person.getTime())) {
            holder.text_time.setText(Util.friendly_time(person.getTime()));
        }

        // 设置msg 已读图标
        //更改未读消息数目
        if ("0".equals(person.getRead())) {
            holder.readimageview.setVisibility(View.VISIBLE);
            if(person.getNewMsgCount()>99){
                holder.readimageview.setText("99+");
            }else{
                holder.readimageview.setText(String.valueOf(person.getNewMsgCount()));
            }
            
        } else {
            holder.readimageview.setVisibility(View.GONE);
        }

        // Rows with a topId above 0 get the emphasized background. Both branches set it, so
        // recycled rows reset.
        if (list.get(position).getTopId() > 0) {
            convertView.setBackgroundResource(R.drawable.list_item_bg_emphasize);
        } else {
            convertView.setBackgroundResource(R.drawable.list_item_bg_gray);
        }
        return convertView;
    }

    public class Holder {
        public CircleImageView imageview;
        public TextView text_remider;
        public TextView text_name;
        public TextView text_value;
        public TextView text_time;
        public TextView readimageview;
        public RelativeLayout rl_message;
    }
}
