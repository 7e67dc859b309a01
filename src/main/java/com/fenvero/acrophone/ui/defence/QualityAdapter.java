/*
 * Renders a list of TaskInfo rows in one of two layouts, chosen per row by comparing the row's
 * sender with the current user's member name from the XMPP contact manager. Rows from someone else
 * use item_quality_1, and rows from the user, or any row when that name can't be found, use
 * item_quality_2. Both layouts show the title, a shortened time, the sender and a read or unread
 * label. The values set by setStepView are read only while a row is bound in getView, and they
 * only decide whether the first other-sender row is highlighted red.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.TaskInfo;
import com.fenvero.acrophone.message.adapter.ViewHolder;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.List;

public class QualityAdapter extends BaseListAdapter<TaskInfo> {
    public QualityAdapter(Context context, List<TaskInfo> listData) {
        super(context, listData);
    }
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    /**
     * Step this screen is showing; only compared for equality with step to pick the first row's
     * colour.
     */
    private int currentStep;
    private int step;
    public void setStepView(int current,int step){
        currentStep = current;
        this.step = step;
    }

    /**
     * 根据数据源的position返回需要显示的的layout的type
     *
     * type的值必须从0开始
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The name is looked up again on every call, so a change in the contact data can change a
        // row's type between binds.
        String name = XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid());
        // A null sender also counts as different, because equals(null) is false, so that row gets
        // TYPE_1.
        if(!TextUtils.isEmpty(name) && !name.equals(data.get(position).getSender())){
            return TYPE_1;
        }else {
            return TYPE_2;
        }
    }

    /**
     * 返回所有的layout的数量
     *
     * @return
     */
    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns (0 and 1), so the list
        // only hands getView a recycled view of the same layout.
        return 2;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TaskInfo quality = data.get(position);
        int style = getItemViewType(position);
        // 0 is TYPE_1, the other-sender layout.
        if(style == 0){
            // Reuse needs no type check, because with two view types the recycled view always
            // comes from item_quality_1.
            if (convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quality_1, null);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
            tv_content.setText(quality.getTitle());
            // Only position 0 can turn red, and only when setStepView got equal values; every
            // other row is gray.
            if(position == 0 && currentStep == step){
                tv_content.setTextColor(mContext.getResources().getColor(R.color.tab_bottom_red));
            }else {
                tv_content.setTextColor(mContext.getResources().getColor(R.color.tab_bottom_gray));
            }
            // A literal "null" string counts as no time; the single space keeps the view's text
            // non-empty.
            if(TextUtils.isEmpty(quality.getTime()) || "null".equals(quality.getTime())){
                tv_time.setText(" ");
            }else {
                String [] dateAndTime = quality.getTime().split(" ");
                String time = quality.getTime();
                // For "yyyy-MM-dd HH:mm", dateAndTime[0] is "yyyy-MM-dd" and substring(5) keeps "MM-dd". If
                // the first token has 5 or fewer characters, the whole string is shown.
                if(dateAndTime.length > 0 && dateAndTime[0].length() > 5){
                      time = dateAndTime[0].substring(5,dateAndTime[0].length());
                }
                tv_time.setText(time);
            }
            TextView tv_sender = ViewHolder.get(convertView, R.id.tv_sender);
            tv_sender.setText(quality.getSender());
            TextView tv_read = ViewHolder.get(convertView, R.id.tv_read);
            // Only the exact string "1" means read, shown in gray; null or any other value shows
            // unread in the primary colour.
            tv_read.setText("1".equals(quality.getIsRead())?"已读":"未读");
            tv_read.setTextColor("1".equals(quality.getIsRead())?mContext.getResources().getColor(R.color.gray):mContext.getResources().getColor(R.color.colorPrimary));
        }else {
            // Own-message layout; the content colour is never set here, so it stays as
            // item_quality_2 defines it.
            if (convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quality_2, null);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
            tv_content.setText(quality.getTitle());
            if(TextUtils.isEmpty(quality.getTime()) || "null".equals(quality.getTime())){
                tv_time.setText(" ");
            }else {
                String [] dateAndTime = quality.getTime().split(" ");
                String time = quality.getTime();
                // Same date trimming as in the first layout, e.g. "2020-05-06 10:00" shows
                // "05-06".
                if(dateAndTime.length > 0 && dateAndTime[0].length() > 5){
                    time = dateAndTime[0].substring(5,dateAndTime[0].length());
                }
                tv_time.setText(time);
            }
            TextView tv_sender = ViewHolder.get(convertView, R.id.tv_sender);
            tv_sender.setText(quality.getSender());
            TextView tv_read = ViewHolder.get(convertView, R.id.tv_read);
            tv_read.setText("1".equals(quality.getIsRead())?"已读":"未读");
            tv_read.setTextColor("1".equals(quality.getIsRead())?mContext.getResources().getColor(R.color.gray):mContext.getResources().getColor(R.color.colorPrimary));
        }
        return convertView;
    }
}
