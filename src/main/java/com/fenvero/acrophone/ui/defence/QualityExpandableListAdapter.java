/*
 * Backs a two-level list where each QualityGroup is a header and the entries of its getList() are
 * its rows. Group rows show the title, an unread badge and an open or closed arrow, and child rows
 * show the entry's pname and its own unread badge. Both row kinds are tagged with their group
 * position, and child position or -1, under the group_text and tv_name ids. setList swaps the
 * backing list reference and does not notify the view by itself.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.QualityGroup;

import java.util.ArrayList;
import java.util.List;

public class QualityExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Starts empty, so the adapter reports zero groups until setList is called.
	 */
	private List<QualityGroup> group_list = new ArrayList<QualityGroup>();

	public QualityExpandableListAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<QualityGroup> group_list) {
		this.group_list = group_list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View mView = null;
		ChildHolder childholder;
		if (convertView != null) {
			mView = convertView;
			childholder = (ChildHolder) convertView.getTag();
		} else {
			mView = View.inflate(mContext, R.layout.item_quality_list, null);
			childholder = new ChildHolder();
			childholder.mName = ((TextView) mView.findViewById(R.id.tv_name));
			childholder.tv_count = (TextView) mView.findViewById(R.id.tv_count);
			mView.setTag(childholder);
		}
		// Tags hold the row's group and child positions, so code that only has the View can find
		// its data; group rows use -1 for the child.
		mView.setTag(R.id.group_text, Integer.valueOf(groupPosition));
		mView.setTag(R.id.tv_name, Integer.valueOf(childPosition));

		childholder.mName
				.setText(group_list.get(groupPosition).getList().get(childPosition).getPname());

        // Counts above 99 show "99+" (120 gives "99+", 5 gives "5"); the badge is hidden when the
        // count is 0 or less.
        if(group_list.get(groupPosition).getList().get(childPosition).getNotReadCount() > 99){
            childholder.tv_count.setText("99+");
        }else {
            childholder.tv_count.setText(""+group_list.get(groupPosition).getList().get(childPosition).getNotReadCount());
        }
        childholder.tv_count.setVisibility(group_list.get(groupPosition).getList().get(childPosition).getNotReadCount()>0?View.VISIBLE:View.GONE);
		return mView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from getSize(), while getChildView indexes getList(); getSize()
		// must not exceed that list's size.
		return group_list.get(groupPosition).getSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group_list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View mView = null;
		GroupHolder groupholder;
		if (convertView != null) {
			mView = convertView;
			groupholder = (GroupHolder) convertView.getTag();
		} else {
			mView = View.inflate(mContext, R.layout.item_quality_group, null);
			groupholder = new GroupHolder();
			groupholder.mSpaceText = ((TextView) mView.findViewById(R.id.group_text));
			groupholder.imGroup = (ImageView) mView.findViewById(R.id.iv_group);
			groupholder.mTvCount = (TextView) mView.findViewById(R.id.tv_count_group);
			mView.setTag(groupholder);
		}

		mView.setTag(R.id.group_text, Integer.valueOf(groupPosition));
		// -1 marks this view as a group header instead of a child row.
		mView.setTag(R.id.tv_name, Integer.valueOf(-1));

		groupholder.mSpaceText.setText(group_list.get(groupPosition).getTitle());
		int count = group_list.get(groupPosition).getUnReadCount();
		if(count > 99){
			groupholder.mTvCount.setText("99+");
		}else {
			groupholder.mTvCount.setText(""+count);
		}

		groupholder.mTvCount.setVisibility(group_list.get(groupPosition).getUnReadCount()>0?View.VISIBLE:View.GONE);

		// The arrow drawable is reset on every bind because recycled views keep whatever state
		// they were last given.
		if (isExpanded) {
			groupholder.imGroup.setBackgroundResource(R.drawable.item_group_open);
		} else {
			groupholder.imGroup.setBackgroundResource(R.drawable.item_group_unopen);
		}
		return mView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, so they only stay stable while the list keeps the same
		// order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class GroupHolder {
		TextView mSpaceText;
		ImageView imGroup;
		TextView mTvCount;
	}

	static class ChildHolder {
		TextView mName;
		TextView tv_count;
	}
}
