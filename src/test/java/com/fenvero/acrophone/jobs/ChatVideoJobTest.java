/*
 * Checks video messages both ways: a received clip is fetched from the stub file server and opened
 * in the player, and a clip recorded in the app's recorder screen is uploaded and sent to bob. The
 * test puts the device on a mobile network so a received video waits for a tap before it is
 * downloaded. Intents that screens start are taken from Robolectric's shadows instead of being
 * run, and the recorder's result is handed back to the chat screen by hand. Bob's message must
 * carry the file name inside markers in the body and a thumbnail in a video extension.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.ChatScreens;
import com.fenvero.acrophone.ui.message.VideoPlayActivity;
import com.fenvero.acrophone.xmpp.extension.VideoExtension;
import com.fenvero.videorecorder.MainActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Video messages between alice (the app) and bob. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoJobTest {

    /** What the camera "records". */
    private static final byte[] CLIP = "ftypmp42 a short clip".getBytes();

    /**
     * A single alice and bob are enough here, since the class has only one test.
     */
    private StubServers servers;
    private ChatPeer bob;
    private MainTab main;
    private String alice;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        alice = "alice@" + servers.xmpp.getDomain();
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        main = AppDriver.login(servers, "alice", "secret");
        bob = ChatPeer.login(servers, "bob", "secret");
    }

    @After
    public void tearDown() {
        bob.close();
        servers.stop();
    }

    @Test
    public void videoIsReceivedPlayedRecordedAndSent() throws Exception {
        // on a mobile network a received video waits for a tap before it is fetched
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network, not Wi-Fi, which is what makes the download wait for a tap.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));

        // bob's phone has put the clip on the file server and sends its name with a thumbnail
        File onServer = new File(servers.ftp.getRoot(), "video/clip.mp4");
        // Creates the video folder under the file server root before the clip is written into it.
        onServer.getParentFile().mkdirs();
        Files.write(onServer.toPath(), CLIP);
        // The body holds the clip's file name inside the markers the app reads; the thumbnail
        // travels in its own extension as Base64.
        Message video = ChatPeer.chat(alice, "/~#>clip.mp4<C%~");
        VideoExtension thumbnail = new VideoExtension();
        thumbnail.setThumbnail(Base64.encodeToString("a jpeg".getBytes(), Base64.NO_WRAP));
        video.addExtension(thumbnail);
        bob.send(video);

        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, "bob");
        ChatScreens.awaitRows(chat.get(), 1);
        View row = ChatScreens.row(chat.get(), 0);
        // The download icon is shown because the clip is not fetched by itself on a mobile
        // network.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_download_video).getVisibility());
        row.findViewById(R.id.iv_download_video).performClick();
        final SingleChatActivity screen = chat.get();
        // Once the clip is on the phone, the row swaps the download icon for a play icon.
        AppDriver.waitUntil("the clip fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = ChatScreens.row(screen, 0);
                return row.findViewById(R.id.iv_play_video).getVisibility() == View.VISIBLE;
            }
        });
        ChatScreens.row(chat.get(), 0).findViewById(R.id.iv_play_video).performClick();
        // Robolectric records started activities without running them, so the player's intent is
        // taken here and checked.
        Intent play = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        File fetched = new File(play.getStringExtra("VideoPlayActivity.video_path"));
        // The file the player would open holds exactly the bytes put on the server.
        assertArrayEquals(CLIP, Files.readAllBytes(fetched.toPath()));

        // alice records a clip: it goes up to the file server and bob gets its name and thumbnail
        chat.get().findViewById(R.id.btn_chat_add).performClick();
        AppDriver.settle(300);
        // The first page of the add-function pager; the item at position 1 must be the video
        // function, which the label assertion below checks.
        GridView functions = (GridView) ((ViewGroup) chat.get().findViewById(R.id.pager_add)).getChildAt(0);
        View videoItem = functions.getAdapter().getView(1, null, functions);
        assertEquals(chat.get().getString(R.string.micro_vedio), ChatScreens.text(videoItem, R.id.tv_add_func));
        videoItem.findViewById(R.id.iv_add_func).performClick();
        Intent record = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), record.getComponent().getClassName());
        // The recorder is told where to write through two extras, a folder and a base name, and
        // the clip ends in ".mp4".
        String clipPath = record.getStringExtra("vedio_path") + "/" + record.getStringExtra("vedio_name") + ".mp4";
        // the camera's first frame becomes the thumbnail
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clipPath), 0,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        Activity recorder = AppDriver.open(record);
        // The first click starts recording; the clip's bytes are then written to the path while it
        // records, and the second click, after 500 ms, stops it.
        recorder.findViewById(R.id.tv_record_start).performClick();
        FileOutputStream out = new FileOutputStream(clipPath);
        out.write(CLIP);
        out.close();
        AppDriver.settle(500);
        recorder.findViewById(R.id.tv_record_start).performClick();
        // Stopping finishes the recorder with RESULT_OK.
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // Hands the recorder's result intent to the chat screen as the answer to the intent that
        // started it, which makes the chat upload and send the clip.
        shadowOf(chat.get()).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

        // Waits on the video extension's namespace string instead of on body text.
        Message got = bob.awaitMessage("com.fenvero.acrophone.video");
        String name = new File(clipPath).getName();
        assertEquals("/~#>" + name + "<C%~", got.getBody());
        assertNotNull(((VideoExtension) got.getExtension("videoInfo", "com.fenvero.acrophone.video")).getThumbnail());
        // The uploaded file sits under video/ on the file server with the same name as the local
        // clip and the same bytes.
        assertArrayEquals(CLIP, Files.readAllBytes(new File(servers.ftp.getRoot(), "video/" + name).toPath()));
        ChatScreens.awaitRows(chat.get(), 2);
    }
}
