/*
 * Binds each Quality entry to a row that shows its name and an unread-count badge. Rows are
 * recycled, and a ViewHolder stored in the view's tag caches the two TextViews so that
 * findViewById runs only when a row is first inflated.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.Quality;

import java.util.List;

public class QualityListAdapter extends BaseListAdapter<Quality> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entity is read before the recycle check, so both new and reused rows bind the same
        // item.
        Quality entity = data.get(position);
        // A view is inflated only when none is offered for reuse; setContentView relies on the tag
        // set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quality_list, null);
            final QualityListAdapter.ViewHolder viewHolder = new QualityListAdapter.ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(viewHolder);
        }
        setContentView(convertView, entity);
        return convertView;
    }

    public QualityListAdapter(Context context, List<Quality> data) {
        super(context, data);
    }


    private void setContentView(View view, Quality entity) {
        QualityListAdapter.ViewHolder holder = (QualityListAdapter.ViewHolder) view.getTag();
        holder.tv_name.setText(entity.getPname());
        // Appending "" turns the int into a String, because setText with a bare int would be read
        // as a resource ID.
        holder.tv_count.setText(entity.getNotReadCount() + "");
        // A count of zero hides the badge. For example, 3 shows "3" and 0 hides the badge, so a
        // reused row never keeps an old number.
        holder.tv_count.setVisibility(entity.getNotReadCount() == 0 ? View.GONE : View.VISIBLE);


    }

    private final class ViewHolder {

        TextView tv_count;
        TextView tv_name;
    }
}
