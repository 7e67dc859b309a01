/*
 * Fetches a contact's avatar in the background when no jid-named .jpg exists under
 * ConnectionUtils.avatar. It loads the contact's VCard over the shared connection and passes it to
 * Util.loadImage. When the task finishes, on the main thread, it broadcasts
 * "update_chat_activity_unrefresh" and frees the jid for another download.
 */
package com.fenvero.acrophone.util;

import android.content.Intent;
import android.os.AsyncTask;

import com.bw.acrophone.IMSDroid;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public class AvatarUtil {
    /**
     * Jids with a download in flight; an entry lasts from execute until onPostExecute.
     */
    public static ConcurrentHashMap<String, AsyncTask> downLoadingMap = new ConcurrentHashMap<>();

    public static void DownLoadAvatar(final String jid) {

        AsyncTask<String, Void, Void> downLoad = new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                String userJID = params[0];
                String pathName = ConnectionUtils.avatar + userJID
                        + ".jpg";
                File f = new File(pathName);
                if (!f.exists()) {
                    VCard vcard = new VCard();
                    // A failed load is only printed, and loadImage still gets the VCard.
                    try {
                        vcard.load(ConnectionUtils.getConnection(), userJID);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Util.loadImage(vcard, userJID);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Intent intent = new Intent();
                intent.setAction("update_chat_activity_unrefresh");
                IMSDroid.getInstance().getApplicationContext()
                        .sendBroadcast(intent);
                super.onPostExecute(result);
                downLoadingMap.remove(jid);
            }
        };
        // A jid already in the map is skipped, so repeat calls start no second task.
        if (downLoadingMap.get(jid) == null) {
            downLoadingMap.put(jid, downLoad);
            downLoad.execute(jid);
        }
    }
}
