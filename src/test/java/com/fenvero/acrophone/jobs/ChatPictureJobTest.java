/*
 * Exercises picture messages between the app's user and a peer client, writing real PNG files
 * while graphics run in native mode. Each test takes a freshly numbered pair of accounts, so one
 * test's stored messages never match the other's users. The first test receives a picture that is
 * waiting on the file server, views it and saves it, and then sends a picture from the gallery.
 * The second test takes a camera picture through a minimal media store provider and sends it as an
 * original.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.bw.asmack.UC.ImageOutLineMsgProvider;
import com.bw.asmack.UC.OutLineMsg4FTP;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.ui.ImageActivity;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.ChatScreens;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServers;

/** Picture messages between alice (the app) and bob. Each test has its own pair of users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPictureJobTest {

    /**
     * Static so that it keeps counting across test instances. Each setUp increments it, so the
     * first test run uses pair 1 and the next uses pair 2.
     */
    private static int sPair;

    private StubServers servers;
    private ChatPeer bob;
    private MainTab main;
    private String alice;
    /**
     * Name of the peer account, for example "bob1" on the first run. It is needed to open the chat
     * and to look up that chat's stored messages.
     */
    private String bobName;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        sPair++;
        bobName = "bob" + sPair;
        alice = "alice" + sPair + "@" + servers.xmpp.getDomain();
        servers.addAccount("alice" + sPair, "secret");
        servers.addAccount(bobName, "secret");
        main = AppDriver.login(servers, "alice" + sPair, "secret");
        bob = ChatPeer.login(servers, bobName, "secret");
    }

    @After
    public void tearDown() {
        bob.close();
        servers.stop();
    }

    @Test
    public void pictureIsReceivedViewedSavedAndSentFromTheGallery() throws Exception {
        // bob's phone has put the picture on the file server and sends its path with a thumbnail
        File onServer = new File(servers.ftp.getRoot(), "offlineMessage/" + alice + "/beach.png");
        // The picture is written where the message's path points, under the app user's folder on
        // the FTP root, before the peer sends the path.
        onServer.getParentFile().mkdirs();
        png(onServer, 64, 48);
        bob.send(picture("beach.png", "offlineMessage/" + alice + "/beach.png", onServer));
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        ChatScreens.awaitRows(chat.get(), 1);
        final View row = ChatScreens.row(chat.get(), 0);
        // The download runs asynchronously. The newest stored message of the chat reaching
        // "receive_success" marks that the picture is loaded.
        AppDriver.waitUntil("the picture loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "receive_success".equals(lastMessage().getSendStatus());
            }
        });

        // a tap opens the viewer on it; a long press saves it to the gallery
        row.findViewById(R.id.iv_picture).performClick();
        Intent viewer = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("beach.png", viewer.getStringExtra("fileName"));
        Activity images = AppDriver.open(viewer);
        AppDriver.settle(300);
        // A long press opens an options dialog. Row 1 of its list is built from the adapter and
        // clicked through performItemClick.
        images.findViewById(R.id.photo).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = options.getListView();
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        // Folder under external storage that the save writes to. It must hold exactly one
        // non-empty file once the save is done.
        final File saved = new File(Environment.getExternalStorageDirectory() + "/Acrophone/gzrf/down/pic/");
        // The toast signals that the save has finished. Only its prefix is checked.
        AppDriver.waitUntil("the picture saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已经保存到"));
        assertEquals(1, saved.listFiles().length);
        assertTrue(saved.listFiles()[0].length() > 0);

        // alice picks a picture of the gallery: it goes up to the file server and bob gets its path
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/sunset.png");
        gallery.getParentFile().mkdirs();
        png(gallery, 640, 480);
        chat.get().findViewById(R.id.btn_chat_add).performClick();
        AppDriver.settle(300);
        GridView functions = (GridView) ((ViewGroup) chat.get().findViewById(R.id.pager_add)).getChildAt(0);
        assertEquals(chat.get().getString(R.string.picture), ChatScreens.text(
                functions.getAdapter().getView(0, null, functions), R.id.tv_add_func));
        // Grid position 0 is the picture entry, confirmed by its label just above. Clicking its
        // icon starts the multi-image selector.
        functions.getAdapter().getView(0, null, functions).findViewById(R.id.iv_add_func).performClick();
        Intent picker = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The selector's result is supplied directly: one chosen path under "select_result" and
        // is_original false, delivered to the chat as RESULT_OK.
        ArrayList<String> picked = new ArrayList<String>(Collections.singletonList(gallery.getPath()));
        shadowOf(chat.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked).putExtra("is_original", false));

        Message got = bob.awaitMessage("acroUC:group:img");
        ImageOutLineMsgProvider info = (ImageOutLineMsgProvider) got.getExtension("ImgInfo", "acroUC:group:img");
        // A non-original picture reports "0" here. The camera test shows that an original reports
        // its byte size instead.
        assertEquals("0", info.getIsOriginal());
        assertNotNull(info.getThumbnail());
        // The uploaded file is resolved from the message's path against the FTP root. The path is
        // the assertion message, so a failure shows where the file was looked for.
        File uploaded = new File(servers.ftp.getRoot(), info.getFilePath());
        assertTrue(uploaded.getPath(), uploaded.length() > 0);
        assertTrue(info.getFileName().endsWith(".png"));
        ChatScreens.awaitRows(chat.get(), 2);
    }

    @Test
    public void cameraPictureIsConfirmedAndSentAsOriginal() throws Exception {
        // Registers the provider below under the media store authority, so the app's camera step
        // can resolve a file to hand to the camera.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        bob.send(alice, "show me");
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        chat.get().findViewById(R.id.btn_chat_add).performClick();
        chat.get().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its picture where it was asked to
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        png(shot, 320, 240);
        shadowOf(chat.get()).receiveResult(camera, Activity.RESULT_OK, null);

        // After the camera returns, a confirm dialog appears. Ticking its original box before
        // sending is what makes the message carry the file size.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.cb_send_orignal)).setChecked(true);
        confirm.findViewById(R.id.update_sub_btn).performClick();

        Message got = bob.awaitMessage("acroUC:group:img");
        ImageOutLineMsgProvider info = (ImageOutLineMsgProvider) got.getExtension("ImgInfo", "acroUC:group:img");
        // An original reports the picture's length as a string, for example "1234" for a 1234-byte
        // shot, where a non-original reports "0".
        assertEquals(String.valueOf(shot.length()), info.getIsOriginal());
        assertTrue(new File(servers.ftp.getRoot(), info.getFilePath()).length() > 0);
    }

    /**
     * The device's media store as far as the camera intent needs it: a file the app hands to the
     * camera is scanned in place (the camera then writes that file).
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any method by wrapping arg as a file URI under EXTRA_STREAM and ignores method
         * and extras, so arg must be a file path.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded. The remaining operations do nothing and
         * return null or zero.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads the stored messages of the chat with the peer's full address and returns the last one
     * in the list. It throws when the chat has no stored messages yet.
     */
    private IMMessage lastMessage() {
        List<IMMessage> rows = MessageDao.getInstance().getMessages(bobName + "@" + servers.xmpp.getDomain(), "18");
        return rows.get(rows.size() - 1);
    }

    /** A picture message as bob's app sends it once the picture is on the file server. */
    private Message picture(String name, String path, File file) throws Exception {
        // The file name goes in both as a one-element list and as the key of the name-to-path map,
        // so the name finds its path.
        OutLineMsg4FTP message = new OutLineMsg4FTP(alice, Message.Type.chat);
        message.setBody("[图片]");
        List<String> names = new ArrayList<String>();
        names.add(name);
        Map<String, String> paths = new HashMap<String, String>();
        paths.put(name, path);
        message.setFileName(names);
        message.setFilePath(paths);
        message.setOriginal(false);
        // The thumbnail is a 16x12 PNG written to a temp file and Base64-encoded without line
        // breaks for the message.
        File thumb = File.createTempFile("thumb", ".png");
        png(thumb, 16, 12);
        message.setThumbnail(Base64.encodeToString(Files.readAllBytes(thumb.toPath()), Base64.NO_WRAP));
        return message;
    }

    /**
     * Draws one orange pixel per column on black so the PNG is valid and not blank. Because x <
     * width, x*height/width stays below height: for a 64x48 picture, x=32 sets pixel (32,24) and
     * x=63 sets row 47.
     */
    private static void png(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            image.setRGB(x, x * height / width, 0xff8800);
        }
        ImageIO.write(image, "png", file);
    }
}
