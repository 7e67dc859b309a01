/*
 * Turns a list of PocMs entries into poc_member_layout rows, with different name fallbacks and an
 * online check. Each row's jid is the entry's SSI plus "@" and PocRunningService.host. The name
 * comes from the local vcard, and the avatar URL is built from the jid and
 * PocRunningService.baseUrl. The row matching PocRunningService.mPocNumber shows the "me" marker.
 * Every other row shows the other icon and disables its avatar when the online state is "离线".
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
import com.fenvero.acrophone.poc.group.PocMs;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.model.Vcard;

import java.util.ArrayList;
import java.util.List;

public class PocMsMemberAdpter extends BaseAdapter {
	private List<PocMs> mMemberList;
	private Context context;
	private StoreMapDataUtil store;
	private LayoutInflater mInflater;

	/**
	 * Holds the passed list by reference; replacing it through setmMemberList needs
	 * notifyDataSetChanged to redraw.
	 */
	PocMsMemberAdpter(Context pocContext, ArrayList<PocMs> list) {
		this.mMemberList = list;
		this.context = pocContext;
		mInflater = LayoutInflater.from(context);
		store = new StoreMapDataUtil(this.context);
	}

	public List<PocMs> getmMemberList() {
		return mMemberList;
	}

	public void setmMemberList(List<PocMs> mMemberList) {
		this.mMemberList = mMemberList;
	}

	@Override
	public int getCount() {
		return this.mMemberList.size();
	}

	@Override
	public PocMs getItem(int position) {
		return this.mMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call rather than reusing convertView.
		convertView = mInflater.inflate(R.layout.poc_member_layout, null);
		Log.v("wangyang", position + "");
		if (position < mMemberList.size()) {
			String userSsi = mMemberList.get(position).getUserSsi() + "";
			String jid = userSsi + "@" + PocRunningService.host;
			Vcard vcard = FecUtil.getMyLocalVcard(jid);

			String name = null;
			// Without a vcard the placeholder is used directly and the member's own data is not
			// consulted.
			if (vcard != null) {
				name = vcard.getName();
			} else {
				name = "未知";
			}
			// Reached with an empty name only when a vcard exists but its name is empty; then the
			// SSI becomes the name, e.g. "2001".
			if (TextUtils.isEmpty(name)) {
				name = mMemberList.get(position).getUserSsi() + "";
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

			int mPocNumber = PocRunningService.mPocNumber;

			mem_name.setText(name);
			mem_num.setText(mMemberList.get(position).getUserSsi() + "");

			// The avatar URL is derived from the same jid used for the vcard lookup.
			String aurl = FecUtil.getFtpUrlByJid(jid,
					PocRunningService.baseUrl);

			BitmapHelp.getInstance(context).display(mem_img, aurl);

			if (mPocNumber == mMemberList.get(position).getUserSsi()) {
				mem_me.setVisibility(View.VISIBLE);
				mem_poc.setVisibility(View.INVISIBLE);
			} else {
				mem_me.setVisibility(View.INVISIBLE);
				mem_poc.setVisibility(View.VISIBLE);
				// Only the exact string "离线" disables the avatar; any other state enables it. The
				// "me" row never reaches this check and keeps the view's default state.
				if (mMemberList.get(position).getOnlineState().equals("离线")) {
					mem_img.setEnabled(false);
				} else {
					mem_img.setEnabled(true);
				}
			}

		}
		return convertView;
	}

}
