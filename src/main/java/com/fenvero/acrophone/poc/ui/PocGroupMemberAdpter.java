/*
 * Turns a list of PocMember entries into rows of poc_member_layout. For each row, getView builds a
 * jid from the member's SSI and PocRunningService.host. It takes the display name from the local
 * vcard when one exists and loads the avatar from a URL built from the jid and
 * PocRunningService.baseUrl. The row whose SSI equals PocRunningService.mPocNumber shows the "me"
 * marker in place of the other icon. The list is held by reference, so after setmMemberList or
 * edits to it the adapter only redraws when notifyDataSetChanged is called.
 */
package com.fenvero.acrophone.poc.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.view.CircleImageView;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.group.PocMember;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.model.Vcard;

import java.util.ArrayList;
import java.util.List;

public class PocGroupMemberAdpter extends BaseAdapter {
	private List<PocMember> mMemberList;
	private Context context;
	private StoreMapDataUtil store;
	private LayoutInflater mInflater;

	/**
	 * Stores the given list itself, not a copy, so later changes by the caller show up in getCount
	 * and getView.
	 */
	PocGroupMemberAdpter(Context pocContext, ArrayList<PocMember> list) {
		this.mMemberList = list;
		this.context = pocContext;
		mInflater = LayoutInflater.from(context);
		store = new StoreMapDataUtil(this.context);
	}

	public List<PocMember> getmMemberList() {
		return mMemberList;
	}

	public void setmMemberList(List<PocMember> mMemberList) {
		this.mMemberList = mMemberList;
	}

	@Override
	public int getCount() {
		// Count, item and row all read the same list, so a null list fails here first.
		return this.mMemberList.size();
	}

	@Override
	public PocMember getItem(int position) {
		return this.mMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever entries are inserted or removed before a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and the passed convertView is replaced rather
		// than reused.
		convertView = mInflater.inflate(R.layout.poc_member_layout, null);
		Log.v("wangyang", position + "");
		// Guards against a position past the end, which yields an empty inflated row instead of an
		// exception.
		if (position < mMemberList.size()) {
			// The SSI is turned into text before joining, e.g. SSI 2001 with host "h" gives jid
			// "2001@h".
			String userSsi = mMemberList.get(position).getwMembSSi() + "";
			String jid = userSsi + "@" + PocRunningService.host;
			Vcard vcard = FecUtil.getMyLocalVcard(jid);

			String name = null;
			if (vcard != null) {
				name = vcard.getName();
			} else {
				// With no vcard, the member name is used, and the placeholder only when that
				// name is empty.
				name = mMemberList.get(position).getwMembName();
				if (TextUtils.isEmpty(name)) {
					name = "未知";
				}
			}
			// This second check covers a vcard that exists but has an empty name, which falls back
			// to the member name, and that name may itself be empty.
			if (TextUtils.isEmpty(name)) {
				name = mMemberList.get(position).getwMembName();
			}

			TextView mem_name = (TextView) convertView
					.findViewById(R.id.member_name);
			TextView mem_num = (TextView) convertView
					.findViewById(R.id.member_number);
			TextView mem_me = (TextView) convertView
					.findViewById(R.id.member_me);
			CircleImageView mem_img = (CircleImageView) convertView
					.findViewById(R.id.member_image);
			ImageView mem_poc = (ImageView) convertView
					.findViewById(R.id.member_poc);

			// Read from the static field on every row, so a change to the logged-in number shows
			// up on the next redraw.
			int mPocNumber = PocRunningService.mPocNumber;

			mem_name.setText(name);
			mem_num.setText(mMemberList.get(position).getwMembSSi() + "");

			BitmapHelp.getInstance(context).display(
					mem_img,
					FecUtil.getFtpUrlByJid(jid,
							PocRunningService.baseUrl));

			// Exactly one of the two indicators is visible; INVISIBLE keeps the hidden one's space
			// so rows stay aligned.
			if (mPocNumber == mMemberList.get(position).getwMembSSi()) {
				mem_me.setVisibility(View.VISIBLE);
				mem_poc.setVisibility(View.INVISIBLE);
			} else {
				mem_me.setVisibility(View.INVISIBLE);
				mem_poc.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}

}
