/*
 * Feeds a ListView with an organization tree for room creation, with the row kind chosen by the
 * item's type. Title rows show a name. Member rows show avatar, online status and a selection
 * checkbox. Unit rows show an online/total member count. Title rows are always freshly inflated
 * and tagged with the string "title", while member and unit rows share one layout whose child
 * views sit in a ViewHolder stored as the tag. Presence is fetched from the XMPP status manager
 * only for items that carry a jid.
 */
package com.fenvero.acrophone.ui.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.model.Organization;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

/**
 * 创建群组-单位与成员Adapter
 */
public class CreatRoomOrgAdapter extends BaseAdapter {

    /**
     * 上下文环境
     */
    private Context context;

    /**
     * 布局填充器
     */
    private LayoutInflater inflater;

    /**
     * 联系人列表
     */
    public List<Organization> list;

    /**
     * 单位与成员Adapter
     *
     * @param context
     * @param memberList
     */
    public CreatRoomOrgAdapter(Context context, List<Organization> memberList) {
        // The inflater is created once here and reused by every getView call.
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = memberList;
    }


    /**
     * resetList and setList both just replace the reference; notifyDataSetChanged must follow for
     * the list to redraw.
     */
    public void resetList(List<Organization> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Organization getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(List<Organization> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Organization organization = getItem(position);
        Presence presence = null;
        // Only items with a jid are looked up; a null presence later makes a member row show
        // offline.
        if (organization.getJid() != null) {// 成员
            presence = XmppEngine.getInstance().getStatusManager()
                    .getPresenceByJid(organization.getJid());
        }
        // Title rows ignore convertView and inflate every time, so a recycled member or unit row
        // is never reused as a header.
        if (organization.getType().equals(Organization.OrgType.title)) {
            convertView = inflater.inflate(R.layout.contact_organization_title, null);
            ((TextView) convertView.findViewById(R.id.organization_title_name))
                    .setText(organization.getName());
            // The string tag lets a later getView tell this view apart from a holder-tagged row
            // before casting its tag.
            convertView.setTag("title");
        } else {
            // A new holder is built when there is nothing to recycle or the recycled view is a
            // title row, because a title row's tag is the string, not a ViewHolder.
            if (convertView == null || convertView.getTag().equals("title")) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_contact_organization, null);

                holder.avatar = (CircleImageView) convertView
                        .findViewById(R.id.civ_organization_type);
                holder.name = (TextView) convertView.findViewById(R.id.organization_name);
                holder.number = (TextView) convertView
                        .findViewById(R.id.organization_unit_number);
                holder.in = (ImageView) convertView.findViewById(R.id.organization_unit_in);
                holder.status = (TextView) convertView.findViewById(R.id.organization_member_status);

                holder.selectOrg = (CheckBox) convertView.findViewById(R.id.cb_organize);

                convertView.setTag(holder);
            } else {
                // A recycled member or unit row keeps its holder, so findViewById is skipped.
                holder = (ViewHolder) convertView.getTag();
            }
            // Member rows show the avatar (remote image, or the default when no URL), the name and
            // the checkbox, and hide the count and arrow views.
            if (organization.getType().equals(Organization.OrgType.member)) {   //成员
                holder.avatar.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(organization.getAvatarurl())) {
                    BitmapHelp.getInstance(context).display(holder.avatar,
                            FecUtil.formatAvatarUrl(organization.getAvatarurl()));
                } else {
                    holder.avatar.setImageResource(R.drawable.ic_default_avatar);
                }
                holder.name.setText(organization.getName());
                // The status text is visible only for members that have a jid.
                if (organization.getJid() != null) {// 成员
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.status.setVisibility(View.GONE);
                }

                /** 设置CheckBox */
                holder.selectOrg.setVisibility(View.VISIBLE);
                // 设置是否可点击
                if (!organization.isIfClickable()) {
                    holder.selectOrg.setBackgroundResource(R.drawable.checkbox_unable);
                } else {
                    holder.selectOrg.setBackgroundResource(R.drawable.checkbox_circular_green);
                }
                // 设置是否选中
                if (organization.isIfSelected()) {
                    holder.selectOrg.setChecked(true);
                } else {
                    holder.selectOrg.setChecked(false);
                }

                // A found presence shows the online text with the avatar enabled; no presence
                // shows the offline text with the avatar disabled.
                if (presence != null) {
                    holder.status.setText(R.string.online_state);
                    holder.avatar.setEnabled(true);
                } else {
                    holder.status.setText(R.string.offline_state);
                    holder.avatar.setEnabled(false);
                }
                holder.number.setVisibility(View.GONE);
                holder.in.setVisibility(View.GONE);
            } else if (organization.getType().equals(Organization.OrgType.unit)) {
                // Unit rows use the group icon, hide the checkbox and status, and show present
                // over total members, e.g. 3 online of 10 gives "3/10".
                holder.avatar.setImageResource(R.drawable.ic_group_default);
                holder.avatar.setEnabled(true);
                holder.selectOrg.setVisibility(View.GONE);
                holder.name.setText(organization.getName());
                holder.number.setText(organization.getNumberOfPresence() + "/"
                        + organization.getNumberOfMember());
                holder.number.setVisibility(View.VISIBLE);
                holder.in.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of a member or unit row so recycled rows need no lookups.
     */
    public final class ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView number;
        public ImageView in;
        public TextView status;
        public CheckBox selectOrg;
    }
}
