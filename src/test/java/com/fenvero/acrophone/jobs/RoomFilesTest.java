/*
 * Checks sharing files in a room end to end against stub servers: each test registers accounts,
 * creates the "Dev team" group, logs alice in through the app and walks from the room list to the
 * room details and then to the file list screen. The first test seeds a file owned by bob,
 * downloads it, uploads one of alice's own through the file chooser result, and then deletes it
 * again. The second test shrinks the room's space and expects the upload to be refused with a
 * toast and nothing recorded on the server. Every check on the server side goes through the shared
 * servers field.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.asmack.im.ui.UCChatDetail;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.Rooms;
import com.fenvero.acrophone.ui.room.RoomFileListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** A room's shared files. */
@RunWith(RobolectricTestRunner.class)
public class RoomFilesTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so accounts, groups and stored files do not
     * carry over from one test to the next.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void downloadUploadAndDeleteSharedFiles() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        // The returned room id is the key used later to read the group's shared-file records back
        // from the app server.
        final String dev = servers.app.createGroup("dev", "Dev team", "bob", "alice");
        // The file is written under the FTP stub's root at the same relative path that is
        // registered below, so a download serves exactly these bytes.
        File stored = new File(servers.ftp.getRoot(), "groupFile/dev/plan.txt");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "the plan".getBytes("UTF-8"));
        // The recorded size is the real length of the stored file, 8 bytes for "the plan" in
        // UTF-8.
        servers.app.addSharedFile(dev, "bob", "plan.txt", "groupFile/dev/plan.txt", stored.length());
        MainTab main = AppDriver.login(servers, "alice", "secret");
        UCChatDetail details = Rooms.openDetails(Rooms.openRoom(Rooms.openRoomList(main), "Dev team"));
        details.findViewById(R.id.query_file).performClick();
        final RoomFileListActivity files = AppDriver.waitForActivity(details, RoomFileListActivity.class);
        final ListView list = (ListView) files.findViewById(R.id.lv_room_file);
        // awaitRow blocks until a row with that text exists and returns its position; row() then
        // builds a view for that position.
        View plan = row(list, ContactScreens.awaitRow(list, "plan.txt"));
        // The counter shows one because plan.txt is the only file registered for the room.
        assertEquals("文件数：1", ((TextView) files.findViewById(R.id.group_file_num)).getText().toString());
        // A member may not delete another member's file.
        assertFalse(plan.findViewById(R.id.btn_op_delete).isEnabled());

        plan.findViewById(R.id.btn_op_download).performClick();
        // The download lands under the group file root, then the room's display name, then the
        // logged-in user's name: ".../Dev team/alice/plan.txt".
        final File local = new File(Util.GROUPFILEPATH + "/Dev team/alice/plan.txt");
        AppDriver.waitUntil("downloaded and shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is looked up and rebuilt on each poll, because a view built earlier does
                // not change when the adapter's data does.
                return local.isFile() && row(list, ContactScreens.find(list, "plan.txt"))
                        .findViewById(R.id.btn_op_open).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("the plan", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        files.findViewById(R.id.btn_upload).performClick();
        // The upload button starts an activity for a result, and its intent is captured so the
        // picked file can be answered to that same request.
        Intent chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        File notes = new File(Files.createTempDirectory("sd").toFile(), "notes.txt");
        Files.write(notes.toPath(), "my notes".getBytes("UTF-8"));
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        int mine = ContactScreens.awaitRow(list, "notes.txt");
        // Two records now exist, the seeded one and the upload; the next line takes the upload to
        // be second in the list.
        assertEquals(2, servers.app.getSharedFiles(dev).size());
        File uploaded = new File(servers.ftp.getRoot(), servers.app.getSharedFiles(dev).get(1).getPath());
        assertEquals("my notes", new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));

        // alice's own file has a usable delete button, unlike bob's plan.txt.
        row(list, mine).findViewById(R.id.btn_op_delete).performClick();
        // Confirms the delete dialog with its positive button.
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitUntil("my file gone", ContactScreens.noRow(list, "notes.txt"));
        assertEquals(1, servers.app.getSharedFiles(dev).size());
        assertEquals("plan.txt", servers.app.getSharedFiles(dev).get(0).getName());
    }

    @Test
    public void noUploadWhenTheRoomIsFull() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        String dev = servers.app.createGroup("dev", "Dev team", "bob", "alice");
        // Limits the room's space to 4, so uploading the 8-byte notes file below is expected to be
        // refused.
        servers.app.setRoomSpace(4);
        MainTab main = AppDriver.login(servers, "alice", "secret");
        UCChatDetail details = Rooms.openDetails(Rooms.openRoom(Rooms.openRoomList(main), "Dev team"));
        details.findViewById(R.id.query_file).performClick();
        RoomFileListActivity files = AppDriver.waitForActivity(details, RoomFileListActivity.class);
        files.findViewById(R.id.btn_upload).performClick();
        Intent chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        File notes = new File(Files.createTempDirectory("sd").toFile(), "notes.txt");
        Files.write(notes.toPath(), "my notes".getBytes("UTF-8"));
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        final String full = main.getString(R.string.group_share_file_not_enough);
        AppDriver.waitUntil("told the room is full", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return full.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The extra wait gives a late upload time to reach the server, so the zero count below is
        // not passing only because the transfer had not finished yet.
        AppDriver.settle(1000);
        assertEquals(0, servers.app.getSharedFiles(dev).size());
    }

    /**
     * Asks the adapter for a new view without a view to reuse, so the result shows the adapter's
     * current data for that position rather than a child already laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
