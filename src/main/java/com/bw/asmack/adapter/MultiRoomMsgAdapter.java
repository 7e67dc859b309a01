/*
 * Binds a list of IMMessage chat entries to a ListView with two row layouts: the inbound layout
 * for message type 0 (and any other value), the outbound one for type 1. getView inflates or
 * recycles a row, keeps a ViewHolder1 or ViewHolder2 in its tag and calls setData. setData fills
 * name, time and avatar, then rebuilds the message text by splitting the content on the "/~#>" and
 * "<B%~" markers. Marked pieces go through addText, which turns "[UC]"-prefixed text into
 * expression spans or decodes a picture file under Util.PICPATH into an ImageSpan, and starts or
 * stops the row's loading animation depending on whether that file exists yet. The refresh methods
 * replace the backing list and move the selection before redrawing.
 */
package com.bw.asmack.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.R;
import com.bw.asmack.bean.ExpressionUtil;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;

import java.io.File;
import java.util.List;

public class MultiRoomMsgAdapter extends BaseAdapter {
    private Context context;
    private List<IMMessage> items;
    /**
     * View type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1 so
     * ListView can recycle rows per type.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    private ListView adapterList;


    public MultiRoomMsgAdapter(Context context, List<IMMessage> items, ListView adapterList) {
        this.context = context;
        this.items = items;
        this.adapterList = adapterList;
    }

    /**
     * Swaps in the new list and selects its last row so the newest message is in view; with 30
     * items the selection goes to index 29.
     */
    public void refreshList(List<IMMessage> items) {
        this.items = items;
        adapterList.setSelection(items.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Swaps in a longer list and treats each page as 18 rows when choosing the selection: with 100
     * items and page 2 it becomes 100 - 3 * 18 = 46.
     */
    public void refreshHistoryList(List<IMMessage> items, int page) {
        this.items = items;
        adapterList.setSelection(items.size() - (page + 1) * 18);
        notifyDataSetChanged();
    }

    /**
     * 关键是写好这个方法 ，根据position 判断哪种类型
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 maps to TYPE_1 and type 1 to TYPE_2; any other value, say 5, also falls back to
        // TYPE_1, so getView always has a holder for the type it gets.
        return items.get(position).getMsgType() == 0 ? TYPE_1 : (items.get(position).getMsgType() == 1 ? TYPE_2 : TYPE_1);
    }

    /**
     * 返回所有的layout的数量
     */
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, or ListView could
        // hand getView a recycled row of the other layout.
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = items.get(position);
        int type = getItemViewType(position);
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        // A fresh row stores its new holder in the tag and a recycled row reads it back; the cast
        // relies on ListView recycling rows only within the same view type.
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.team_layout_main_singlechat_item, null);
                    holder1 = new ViewHolder1(convertView);
                    convertView.setTag(holder1);
                    break;
                case TYPE_2:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.team_layout_main_singlechat_item_out, null);
                    holder2 = new ViewHolder2(convertView);
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }
        // Binding runs for new and recycled rows alike, so setData has to reset everything left
        // over from the previous message.
        switch (type) {
            case TYPE_1:
                holder1.setData(message);
                break;
            case TYPE_2:
                holder2.setData(message);
                break;
        }
        return convertView;
    }

    /**
     * Holder for the inbound layout; caches the child views and the loading indicator's background
     * animation, which addText starts and stops.
     */
    private class ViewHolder1 {
        ImageView image;
        TextView text;
        TextView text_time;
        TextView text_name;
        View picture_loading;
        AnimationDrawable loadingAnimation;
        View convertView;

        public ViewHolder1(View convertView) {
            this.image = (ImageView) convertView
                    .findViewById(R.id.team_singlechat_id_listiteam_headicon);
            this.text = (TextView) convertView
                    .findViewById(R.id.team_singlechat_id_listiteam_message);
            this.text_time = (TextView) convertView
                    .findViewById(R.id.text_msg_time);
            this.text_name = (TextView) convertView
                    .findViewById(R.id.text_msg_person_name);
            this.picture_loading = convertView.findViewById(R.id.picture_loading);
            // The cast requires the picture_loading view in the layout to have an animation-list
            // background.
            this.loadingAnimation = (AnimationDrawable) picture_loading.getBackground();
            this.convertView = convertView;
        }

        @SuppressWarnings("deprecation")
        public void setData(IMMessage msg) {
            this.text_name.setText(msg.getPersonName());
            this.text_time.setText(msg.getTime());
            // Clears the text because the rest of setData only appends; without this a recycled
            // row would keep the previous message.
            this.text.setText(null);
            // A non-empty portrait path is used when that file exists; otherwise the avatar is
            // looked up as AVATARPATH/<sender sub-jid>.jpg, and the default icon is shown whenever
            // the chosen file is missing.
            String url = msg.getProtrait();
            if (url != null && !url.equals("")) {
                if (new File(url).exists()) {
                    image.setImageURI(Uri
                            .parse(url));
                } else {
                    image.setImageResource(R.drawable.icon_avatar_70);
                }
            } else {
                String avatarPath = Util.AVATARPATH + "/"
                        + msg.getFromSubJid() + ".jpg";
                if (new File(avatarPath).exists()) {
                    image.setImageURI(Uri
                            .parse(avatarPath));
                } else {
                    image.setImageResource(R.drawable.icon_avatar_70);
                }
            }
            String content = msg.getContent();
            // Content that is exactly "*#img" is shown as the download_fail bitmap spanning those
            // five characters instead of as text.
            if ("*#img".equals(content)) {
                Resources res = IMSDroid.getInstance().getApplicationContext().getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.download_fail);
                ImageSpan imageSpan = new ImageSpan(bitmap);
                SpannableString spannable = new SpannableString("*#img");
                spannable.setSpan(imageSpan, 0, "*#img".length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append(spannable);
            } else {
                // A piece without "<B%~" is plain text, a piece ending in "<B%~" goes whole to
                // addText, and a piece with "<B%~" inside is split again: head to addText, tail
                // appended as text. For example "hi/~#>a.jpg<B%~ ok" yields "hi", then
                // addText("a.jpg"), then " ok".
                String[] arr = content.split("/~#>");
                int num = arr.length;
                for (int i = 0; i < num; i++) {
                    String imagestring = arr[i];
                    if (!imagestring.contains("<B%~")) {
                        text.append(arr[i]);
                        // A plain piece hides the indicator only when the whole content has no
                        // "/~#>", so for content with marked pieces the indicator is left to
                        // addText.
                        if (picture_loading.getVisibility() == View.VISIBLE
                                && loadingAnimation.isRunning()
                                && !content.contains("/~#>")) {
                            loadingAnimation.stop();
                            picture_loading.setVisibility(View.GONE);
                        }
                    } else {
                        if (imagestring.endsWith("<B%~")) {
                            addText(text, imagestring, msg.msgType, picture_loading, loadingAnimation, convertView);
                        } else {
                            String[] in = imagestring.split("<B%~");
                            for (int j = 0; j < in.length; j++) {
                                switch (j) {
                                    case 0:
                                        String frist = in[0];
                                        //添加图片文本和普通文本
                                        addText(text, frist, msg.msgType, picture_loading, loadingAnimation, convertView);
                                        break;
                                    case 1:
                                        text.append(in[1]);
                                        break;
                                }
                            }
                        }
                    }

                }

            }

        }

    }

    /**
     * Holder for the outbound layout; it looks up the same view ids as ViewHolder1, but its
     * setData takes the avatar from the logged-in account and has no "*#img" case.
     */
    private class ViewHolder2 {
        ImageView image;
        TextView text;
        TextView text_time;
        TextView text_name;
        View picture_loading;
        AnimationDrawable loadingAnimation;
        View convertView;

        public ViewHolder2(View convertView) {
            this.image = (ImageView) convertView
                    .findViewById(R.id.team_singlechat_id_listiteam_headicon);
            this.text = (TextView) convertView
                    .findViewById(R.id.team_singlechat_id_listiteam_message);
            this.text_time = (TextView) convertView
                    .findViewById(R.id.text_msg_time);
            this.text_name = (TextView) convertView
                    .findViewById(R.id.text_msg_person_name);
            this.picture_loading = convertView.findViewById(R.id.picture_loading);
            this.loadingAnimation = (AnimationDrawable) picture_loading.getBackground();
            this.convertView = convertView;
        }

        @SuppressWarnings("deprecation")
        public void setData(IMMessage msg) {
            text_name.setText(msg.getPersonName());
            text_time.setText(msg.getTime());
            this.text.setText(null);
            String url = msg.getProtrait();
            if (url != null && !url.equals("")) {
                File f = new File(url);
                if (f.exists()) {
                    image.setImageURI(Uri
                            .parse(url));
                } else {
                    image.setImageResource(R.drawable.icon_avatar_70);
                }
            }
            // Path built as AVATARPATH/<loginName>/vcard/<loginName>@<host>_M.jpg; this check runs
            // after the portrait check and sets the image in both branches, so its result is what
            // the row shows.
            String ftpAvatarName = Util.AVATARPATH + "/"
                    + ConnectionUtils.loginName + "/vcard/"
                    + ConnectionUtils.loginName + "@"
                    + ConnectionUtils.host + "_M"
                    + ".jpg";
            if (new File(ftpAvatarName).exists()) {
                image.setImageURI(Uri
                        .parse(ftpAvatarName));
            } else {
                image.setImageResource(R.drawable.icon_avatar_70);
            }
            String content = msg.getContent();
            // Same splitting as in ViewHolder1.setData: plain pieces are appended and marked
            // pieces go through addText.
            String[] arr = content.split("/~#>");
            int num = arr.length;
            for (int i = 0; i < num; i++) {
                String imagestring = arr[i];
                if (!imagestring.contains("<B%~")) {
                    text.append(arr[i]);
                    if (picture_loading.getVisibility() == View.VISIBLE
                            && loadingAnimation.isRunning()
                            && !content.contains("/~#>")) {
                        loadingAnimation.stop();
                        picture_loading.setVisibility(View.GONE);
                    }
                } else {
                    if (imagestring.endsWith("<B%~")) {//是一个完整的图片地址
                        addText(text, imagestring, msg.msgType, picture_loading, loadingAnimation, convertView);

                    } else {//部分文字和部分图片
                        String[] in = imagestring.split("<B%~");
                        for (int j = 0; j < in.length; j++) {
                            switch (j) {
                                case 0:
                                    String frist = in[0];
                                    //添加图片文本和普通文本
                                    addText(text, frist, msg.msgType, picture_loading, loadingAnimation, convertView);
                                    break;
                                case 1:
                                    text.append(in[1]);
                                    break;
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * Renders one marked piece into text. A trailing 4-character "<B%~" is removed first; a value
     * starting with "[UC]" goes to ExpressionUtil with a pattern matching em000 to em099 and em100
     * to em109; anything else is taken as a file name under Util.PICPATH.
     */
    public void addText(TextView text, String textvalue, int msgType, View picture_loading, AnimationDrawable loadingAnimation, View convertView) {
        if (textvalue.endsWith("<B%~")) {
            textvalue = textvalue.substring(0, textvalue.length() - 4);
        }
        if (textvalue.startsWith("[UC]")) {
            // Drops the 4-character prefix and the last 5 characters; a 20-character value keeps
            // substring(4, 15), 11 characters.
            textvalue = textvalue.substring(4, textvalue.length() - 5);
            String zhengze = "em0[0-9]{2}|em10[0-9]";
            try {
                SpannableString spannableString = ExpressionUtil.getExpressionString(context, textvalue, zhengze);
                text.append(spannableString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            String filepath = Util.PICPATH + "/" + textvalue;
            if (Util.isFileExits(filepath)) {//文件存在
                try {
                    // Two passes: the first, with inJustDecodeBounds, reads only the image size,
                    // which Util.computeSampleSize takes along with -1 and 40000 to set
                    // inSampleSize; the second decodes the subsampled bitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filepath, options);
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = Util.computeSampleSize(options, -1, 40000);
                    Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
                    ImageSpan imageSpan = new ImageSpan(bitmap);
                    SpannableString spannable = new SpannableString(textvalue);
                    spannable.setSpan(imageSpan, 0, textvalue.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.append(spannable);
                } catch (Exception e) {
                    text.append("[图片]");
                    e.printStackTrace();
                }
                // Once the file exists a running, visible indicator is stopped and hidden and the
                // row stops being clickable.
                if (picture_loading.getVisibility() == View.VISIBLE
                        && loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                    picture_loading.setVisibility(View.GONE);
                    convertView.setClickable(false);
                }
            } else {//文件不存在
                text.append("[图片]");
                // While the file is missing the indicator is started only if it is idle, so
                // binding the row again does not restart it.
                if (picture_loading.getVisibility() == View.GONE
                        && !loadingAnimation.isRunning()) {
                    loadingAnimation.start();
                    picture_loading.setVisibility(View.VISIBLE);
                    convertView.setClickable(true);
                }

            }
        }
    }
}
