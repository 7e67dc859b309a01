/*
 * Binds a mixed list of organization entries, which are titles, units and members, to list rows,
 * choosing the layout from each entry's OrgType. Title rows always inflate a fresh header view
 * tagged with the string "title". Other rows reuse convertView through a ViewHolder tag unless
 * that view is a title. Member rows show an avatar and online or offline state from the XMPP
 * presence of their jid. Unit rows show a group icon and a present/total count. resetList and
 * setList both just swap the list reference without notifying the view.
 */
package com.bw.acrophone.Screens;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.R;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.model.Organization;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class ContactOrganizationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<Organization> list;
	private Context context;

	public ContactOrganizationAdapter(Context context, List<Organization> memberList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = memberList;
	}
	
	/**
	 * Keeps the given list itself rather than a copy, and does not call notifyDataSetChanged.
	 */
	public void resetList(List<Organization> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Organization getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setList(List<Organization> list)
	{
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Organization organization = getItem(position);
		// Presence stays null when there is no jid, which later makes the row show offline.
		Presence presence = null;
		if (organization.getJid() != null) {
			presence = XmppEngine.getInstance().getStatusManager().getPresenceByJid(organization.getJid());
		}
		// Title rows never reuse convertView. The string tag lets later binds tell this view apart
		// from a ViewHolder view.
		if (organization.getType().equals(Organization.OrgType.title)) {
			convertView = inflater.inflate(R.layout.contact_organization_title, null);
			TextView organizationTitleName = (TextView) convertView.findViewById(R.id.organization_title_name);
			organizationTitleName.setText(organization.getName());
			convertView.setTag("title");
		}else {
			final ViewHolder holder;
			// A view tagged "title" holds a String, not a ViewHolder, so it cannot be cast and a
			// new item layout is inflated instead.
			if (convertView == null || convertView.getTag().equals("title")) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_contact_organization, null);
					holder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_organization_type);
				holder.name = (TextView) convertView.findViewById(R.id.organization_name);
				holder.number = (TextView) convertView.findViewById(R.id.organization_unit_number);
				holder.in = (ImageView) convertView.findViewById(R.id.organization_unit_in);
				holder.status = (TextView) convertView.findViewById(R.id.organization_member_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (organization.getType().equals(Organization.OrgType.member)) {
				holder.avatar.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(organization.getAvatarurl())) {
					BitmapHelp.getInstance(context).display(holder.avatar,
							FecUtil.formatAvatarUrl(organization.getAvatarurl()));
				} else {
					holder.avatar.setImageResource(R.drawable.ic_default_avatar);
				}
				holder.name.setText(organization.getName());
				// Status is shown only for members with a jid, but its text is still set below in
				// either case.
				if (organization.getJid() != null) {
					holder.status.setVisibility(View.VISIBLE);
				} else {
					holder.status.setVisibility(View.GONE);
				}
				// Any non-null presence counts as online. The avatar's enabled state mirrors it.
				if (presence != null) {
					holder.status.setText(R.string.online_state);
					holder.avatar.setEnabled(true);
				} else {
					holder.status.setText(R.string.offline_state);
					holder.avatar.setEnabled(false);
				}
				// Hidden here because a reused holder may last have shown a unit row.
				holder.number.setVisibility(View.GONE);
				holder.in.setVisibility(View.GONE);
			} else if (organization.getType().equals(Organization.OrgType.unit)) {
				holder.avatar.setImageResource(R.drawable.ic_group_default);
				// Enabled again because a reused holder may come from an offline member.
				holder.avatar.setEnabled(true);
				holder.name.setText(organization.getName());
				// Example: 3 present of 10 members shows "3/10".
				holder.number.setText(organization.getNumberOfPresence() +"/" +organization.getNumberOfMember());
				holder.number.setVisibility(View.VISIBLE);
				holder.in.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.GONE);
			}
		}

		return convertView;

	}

	/**
	 * Caches the child views of item_contact_organization so that findViewById runs once per
	 * inflated row.
	 */
	public final class ViewHolder {
		public CircleImageView avatar;
		public TextView name;
		public TextView number;
		public TextView status;
		public ImageView in;
	}

}
