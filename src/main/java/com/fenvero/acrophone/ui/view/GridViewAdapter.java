package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.ChatBaseActivity;

import java.util.List;

/**
 * Backs a grid of AddFunc entries. A tap on an icon reports that entry's mId through Callback.
 */
public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChatBaseActivity.AddFunc> mList;
    private Callback mCallback;
    private boolean mFire;
    private boolean mBack;

    public GridViewAdapter(Context context, List<ChatBaseActivity.AddFunc> list, Callback callback){
        mContext = context;
        mList = list;
        mCallback = callback;
        mFire = false;
        mBack = false;
    }

    /**
     * The flag is read only inside getView, so the change shows only after the grid redraws its
     * items.
     */
    public void setFire(boolean flag){
        mFire = flag;
    }

    public void setBack(boolean flag){
        mBack = flag;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public ChatBaseActivity.AddFunc getItem(int position) {
        return mList.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // Row ids come from the data (mId), not from the position.
        return getItem(position).mId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatBaseActivity.AddFunc func = getItem(position);
        // Captured so the listener reports the id of the item that was bound to this cell.
        final long id = func.mId;
        // convertView is never reused, so a fresh view is inflated on every call. With a null
        // parent, the layout root's XML layout params are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_add_function, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_add_func);
        TextView tv = (TextView) view.findViewById(R.id.tv_add_func);
        iv.setImageResource(func.mResId);
        tv.setText(func.mStrId);
        // Only the image is clickable. Taps on the label do nothing.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.processItemSelected(id);
            }
        });

        // Items 10005 and 10006 mirror the mFire and mBack flags through the icon's selected
        // state.
        if (func.mId == ChatBaseActivity.FIRE) {
            iv.setSelected(mFire);
        }

        if (func.mId == ChatBaseActivity.CALLBACK) {
            iv.setSelected(mBack);
        }
        return view;
    }

    public interface Callback{
        /**
         * Receives the item's mId, not its adapter position.
         */
        void processItemSelected(long id);
    }
}
