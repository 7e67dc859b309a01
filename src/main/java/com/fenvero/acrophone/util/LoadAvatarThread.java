/*
 * Refreshes one contact's avatar on its own thread. It compares the VCard's AVATAR_M value with
 * the stored one and saves it in the database when it differs. It then fetches the image when the
 * value is non-empty and has either changed or has no file in the avatar cache. An empty or null
 * value deletes the cached jid-named .jpg.
 */
package com.fenvero.acrophone.util;

import android.database.sqlite.SQLiteDatabase;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import java.io.File;

import org.jivesoftware.smackx.packet.VCard;

/**
 * 加载好友头像，并更新本地缓存
 *
 */
public class LoadAvatarThread extends Thread {

    private VCard mVCard;
    private String mJid;

    public LoadAvatarThread(VCard vCard, String jid) {
        mVCard = vCard;
        mJid   = jid;
    }

    @Override
    public void run() {
        SQLiteDatabase db = DBUtil.getDB();
        // The read and the possible update run in one transaction on the shared database.
        db.beginTransaction();
        String old_url = MessageDao.getInstance().getMemberAvatar(mJid);
        boolean same   = FecUtil.equals(old_url, mVCard.getField("AVATAR_M"));
        if(!same){
            MessageDao.getInstance().updateMemberAvatar(mJid, mVCard.getField("AVATAR_M"));
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        if (mVCard.getField("AVATAR_M") != null && !mVCard.getField("AVATAR_M").isEmpty()) {
            if (!same) {
                Util.loadImage(mVCard, mJid);
            } else {
                // An unchanged value still triggers a fetch when the cached file is gone.
                String pathName = ConnectionUtils.avatar + mJid + ".jpg";
                File f = new File(pathName);
                if (!f.exists()) {
                    Util.loadImage(mVCard, mJid);
                }
            }

        } else {
            String pathName = ConnectionUtils.avatar + mJid + ".jpg";
            File f = new File(pathName);
            if (f.exists()) {
                f.delete();
            }
        }
    }
}
