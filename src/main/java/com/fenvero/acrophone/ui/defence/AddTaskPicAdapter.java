/*
 * Feeds the picture grid in AddTaskActivity: a "1" entry is drawn as the add-image icon with no
 * delete button, and any other entry is a file path drawn as a thumbnail with a delete button.
 * Deleting removes that entry and appends the "1" placeholder when the list falls below MAX_NUM
 * and lacks one. Images skip both Glide's memory and disk caches.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvero.acrophone.R;

import java.io.File;
import java.util.List;

/**
 * 添加、回复任务
 */
public class AddTaskPicAdapter extends BaseListAdapter<String> {

    public AddTaskPicAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are inflated once with a ViewHolder stored as the tag; recycled views reuse it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quality_pic, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);

            convertView.setTag(viewHolder);
        }
        setContentView(convertView, position);

        return convertView;
    }

    private void setContentView(View view, final int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if ("1".equals(data.get(position))) {  //添加图片的占位项
            Glide.with(mContext).load(R.drawable.gt_add_image_press)
                    .skipMemoryCache(true)
                    .override(165, 165)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(viewHolder.ivPic);
            viewHolder.ivDel.setVisibility(View.GONE);

        } else {
            Glide.with(mContext).load(new File(data.get(position)))
                    .skipMemoryCache(true)
                    .override(180, 180)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(viewHolder.ivPic);
            viewHolder.ivDel.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind, so a recycled view deletes the position it now
        // shows.
        viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.remove(position);
                // For example, deleting one of eight pictures leaves seven, so the placeholder is
                // appended as the last entry.
                if (data.size() < AddTaskActivity.MAX_NUM && !data.contains("1")) {

                    //在最后面加
                    data.add("1");
                }
                updateListView(data);
            }
        });
    }

    private final class ViewHolder {
        ImageView ivDel;
        ImageView ivPic;
    }


}
