/*
 * Supplies a ViewPager with one DefPhoto view per IMMessage, built in instantiateItem and removed
 * in destroyItem. A message counts as operated when its isOperated value is non-null and not "0";
 * that flag and the message type decide what DefPhoto loads. An unoperated message with a
 * non-null, non-"0" file size gets a button handler that marks it "1", saves it through MessageDao
 * and reloads the page from its file path.
 */
package com.bw.asmack.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.uk.co.senab.photoview.DefPhoto;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SamplePagerAdapter extends PagerAdapter {
    private List<IMMessage> mImages = new ArrayList<IMMessage>();

    public SamplePagerAdapter(List<IMMessage> mImages) {
        this.mImages = mImages;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        final DefPhoto photo = new DefPhoto(container.getContext());
        boolean bl = false;
        // For example isOperated "1" gives bl = true, while null or "0" leaves it false.
        if (mImages.get(position).getIsOperated() != null && !"0".equals(mImages.get(position).getIsOperated()))
            bl = true;
        // Type 1 loads by file name with mode 1; other types load by file path with mode 0 and the
        // operated flag.
        if (mImages.get(position).getMsgType() == 1)
            photo.setPhoto(mImages.get(position).getFileName(), 1, false);
        else
            photo.setPhoto(mImages.get(position).getFilePath(), 0, bl);
        LogUtils.e("&&&&&&" + mImages.get(position).getFileSize() + "&&&&&" + mImages.get(position).getFilePath());
        String size = mImages.get(position).getFileSize();
        photo.setOriginal(size, bl, mImages.get(position).getMsgType());
        if (size != null && !"0".equals(size) && !bl) {
            photo.btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mImages.get(position).setIsOperated("1");//标志为已经点击原图按钮
                    MessageDao.getInstance().updateMessageOperated(mImages.get(position));
                    photo.setPhoto(mImages.get(position).getFilePath(), 0, true);
                }
            });
        }
        // Now just add PhotoView to ViewPager and return it
        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view itself, so identity comparison matches what
        // instantiateItem returned.
        return view == object;
    }

}
