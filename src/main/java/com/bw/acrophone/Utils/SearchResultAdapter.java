/*
 * Shows contact search results and paints in red the part of each entry that matched the search
 * text. Data arrives through resetList, and setContentView fills each row. It loads the avatar
 * from the contact's URL or falls back to a default image. The avatar is enabled only when the
 * XMPP status manager returns a presence for the contact's JID. A checkbox shows the contact's
 * selected state, and its visibility follows ifVisibility, set in the constructor or through
 * setVisibilty.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.SelectContact;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

/**
 * 搜索结果页面适配器
 */
public class SearchResultAdapter extends BaseAdapter {

	Context mContext;
	List<SelectContact> mList = new ArrayList<SelectContact>();
	boolean ifVisibility = false;

	public SearchResultAdapter(Context mContext, boolean isVisibility) {
		super();
		this.mContext = mContext;
		this.ifVisibility = isVisibility;
	}

	/**
	 * 改变数据源
	 * 
	 * @param mlist
	 */
	public void resetList(List<SelectContact> mlist) {
		// This only swaps the reference and, unlike setVisibilty, does not call
		// notifyDataSetChanged, so callers must call it for the list to redraw.
		this.mList = mlist;
	}

	public void setVisibilty(boolean select) {
		this.ifVisibility = select;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SelectContact getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, null);
			ViewHolder viewholder = new ViewHolder();
			viewholder.nameTv = (TextView) convertView.findViewById(R.id.tv_contact_name);
			viewholder.imageAv = (ImageView) convertView.findViewById(R.id.civ_organization_type);
			viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(viewholder);
		}
		// This runs for new and recycled rows alike, so every view in the holder is reset for the
		// current contact.
		setContentView(convertView, position);
		return convertView;
	}

	private final class ViewHolder {
		TextView nameTv;
		ImageView imageAv;
		CheckBox checkBox;
	}

	/**
	 * 填充内容
	 * 
	 * @param contentView
	 * @param position
	 */
	private void setContentView(View contentView, int position) {
		final SelectContact contact = getItem(position);
		Presence presence = null;
		final ViewHolder viewholder = (ViewHolder) contentView.getTag();
		// A contact without a JID gets no presence lookup, so presence stays null and its avatar
		// is shown disabled.
		if (contact.getJid() != null)
			presence = XmppEngine.getInstance().getStatusManager().getPresenceByJid(contact.getJid());
		if (!TextUtils.isEmpty(contact.getAvatar())) {
			BitmapHelp.getInstance(mContext).display(viewholder.imageAv, FecUtil.formatAvatarUrl(contact.getAvatar()));
		} else {
			viewholder.imageAv.setImageResource(R.drawable.ic_default_avatar);
		}

		if (presence != null) {
			viewholder.imageAv.setEnabled(true);
		} else {
			viewholder.imageAv.setEnabled(false);
		}

		// The words are joined and searched, and the hit is turned into word indexes that are used
		// as character offsets into the name, so each word stands for one character of the name.
		// For example, with words [zhang, san] and search text san, the joined string zhangsan
		// gives wStart 5 and wEnd 8. Only word 1 spans 5 to 8, so begin is 1, end is 2, and the
		// second character of the name turns red.
		if (contact.getWordList() != null) {
			List<String> wordList = contact.getWordList();
			String nameStr = "";
			for (String s : wordList) {
				nameStr += s;
			}
			int wStart = nameStr.indexOf(contact.getSearchContent());
			int wEnd = wStart + contact.getSearchContent().length();
			// map the match in the joined words back to word indexes in the name
			int begin = 0, end = 1;
			int count = 0;
			for (int i = 0; i < wordList.size(); i++) {
				int befor = count;
				count += wordList.get(i).length();
				if (wStart >= befor && wStart < count)
					begin = i;
				if (wEnd > befor && wEnd <= count)
					end = i + 1;
			}
			SpannableString spStr = new SpannableString(contact.getName());
			spStr.setSpan(new ForegroundColorSpan(Color.RED), begin, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewholder.nameTv.setText(spStr);
		} else if (FecUtil.isNullString(contact.getPhoneNum())) {
			SpannableString spStr = new SpannableString(contact.getName());
			int start = contact.getName().indexOf(contact.getSearchContent());
			int end = start + contact.getSearchContent().length();
			spStr.setSpan(new ForegroundColorSpan(Color.RED), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewholder.nameTv.setText(spStr);
		} else {
			// Otherwise the row shows the name, four spaces and then the phone number. The match
			// is searched in the number and shifted past the name and spaces. For example, name
			// Li, number 13800 and search 380 give a prefix length of 6 plus an index of 1, so the
			// span runs from 7 to 10.
			String spaceStr = "    ";
			String nameAndSpace = contact.getName() + spaceStr;
			int start = nameAndSpace.length() + contact.getPhoneNum().indexOf(contact.getSearchContent());
			int end = start + contact.getSearchContent().length();
			SpannableString spStr = new SpannableString(nameAndSpace + contact.getPhoneNum());
			spStr.setSpan(new ForegroundColorSpan(Color.RED), start, end,
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewholder.nameTv.setText(spStr);
		}
		
		viewholder.checkBox.setChecked(contact.isIfSelected());
		viewholder.checkBox.setVisibility(ifVisibility ? View.VISIBLE : View.GONE);
	}
}
