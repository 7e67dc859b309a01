/*
 * Renders breadcrumb entries for an organization hierarchy, one item per OrganizationLevel in the
 * list given to setLevels. A tapped entry's id is reported to an optional OnLevelClickListener.
 */
package com.fenvero.acrophone.ui.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;

import java.util.List;

/**
 * 组织结构文档的面包屑
 */
public class OrganizationLevelAdapter extends RecyclerView.Adapter<OrganizationLevelAdapter.ViewHolder> {

    private Context mContext;

    private List<OrganizationLevel> mLevels;

    private OnLevelClickListener mOnLevelClickListener;

    public OrganizationLevelAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnLevelClickListener(OnLevelClickListener onLevelClickListener) {
        this.mOnLevelClickListener = onLevelClickListener;
    }

    public void setLevels(List<OrganizationLevel> levels) {
        // Only the reference is stored and no change is signalled, so callers must notify the
        // adapter after calling this or after changing the list.
        this.mLevels = levels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_organization_level, null, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click listener is set again on every bind, so a recycled holder reports the level at
        // its current position.
        final OrganizationLevel level = mLevels.get(position);
        holder.mNameTv.setText(level.mName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps are ignored.
                if (mOnLevelClickListener != null) {
                    mOnLevelClickListener.onLevelClick(level.mId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, before setLevels is called, shows as an empty breadcrumb.
        return mLevels == null ? 0 : mLevels.size();
    }

    public static class OrganizationLevel {
        public String mName;
        public String mId;

        /**
         * extraId is what onLevelClick receives when this entry is tapped.
         */
        public OrganizationLevel(String name, String extraId) {
            this.mName = name;
            this.mId = extraId;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameTv;
        public ImageView mArrowIv;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.tv_level_name);
            mArrowIv = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }
    }

    public interface OnLevelClickListener {
        void onLevelClick(String id);
    }
}
