/*
 * Shows a list of image paths as pictures loaded with Glide, reusing each row's ImageView through
 * a tagged ViewHolder. Each entry takes one of three paths. An empty string gets the gray shape
 * without a request. A string containing "http:" or "https:" is loaded as given. Anything else is
 * treated as a relative path and prefixed with RetrofitBuild.QUALITY_URL. The gray shape is used
 * as both the placeholder and the error image, so failed loads look the same as empty entries.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;

import java.util.List;

public class QualityPicAdapter extends BaseListAdapter<String> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quality_detail_pic, null);

            final QualityPicAdapter.ViewHolder viewHolder = new QualityPicAdapter.ViewHolder();
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(viewHolder);
        }
        setContentView(convertView, position);

        return convertView;
    }

    public QualityPicAdapter(Context context, List<String> data) {
        super(context, data);
    }


    private void setContentView(View view, int position) {
        QualityPicAdapter.ViewHolder holder = (QualityPicAdapter.ViewHolder) view.getTag();

        // TextUtils.isEmpty treats null as empty, so null entries also get the gray shape.
        if (TextUtils.isEmpty(data.get(position))) {
            holder.ivPic.setImageResource(R.drawable.shape_gray);
        } else if (data.get(position).contains("http:") || data.get(position).contains("https:")) {
            // asBitmap loads a single static frame, and dontTransform with fitCenter scales the
            // whole image into the view without cropping.
            Glide.with(mContext).load(data.get(position)).asBitmap().dontAnimate().dontTransform().fitCenter().error(R.drawable.shape_gray).placeholder(R.drawable.shape_gray).into(holder.ivPic);
        } else {

            // The path is joined to QUALITY_URL with no separator added. For example, "img/a.jpg"
            // becomes QUALITY_URL followed directly by "img/a.jpg", so the slash must come from
            // one side or the other.
            Glide.with(mContext).load(RetrofitBuild.QUALITY_URL + data.get(position)).asBitmap().dontAnimate().dontTransform().fitCenter().error(R.drawable.shape_gray).placeholder(R.drawable.shape_gray).into(holder.ivPic);
        }

    }

    private final class ViewHolder {

        ImageView ivPic;

    }


}
