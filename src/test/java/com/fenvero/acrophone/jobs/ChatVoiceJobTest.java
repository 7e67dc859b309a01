/*
 * Checks voice messages both ways: a received recording is saved, played through the earpiece and
 * stopped, and one recorded by holding the voice button is uploaded and sent to bob. A recording
 * that is too short, or that is cancelled by sliding the finger up, must produce a toast, remove
 * its file and send nothing. The test feeds the fake microphone by writing SOUND into the output
 * file of the button's MediaRecorder, reached by reflection, and collects every MediaPlayer
 * created so that the playing one can be checked. Each test uses a new pair of users from a
 * class-wide counter.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.UC.OutLineSendMessage;
import com.bw.asmack.UC.OutLineVoiceMsgProvider;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.voice.util.VoiceConstant;
import com.fenvero.acrophone.message.view.TapeButton;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.ChatScreens;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Voice messages between alice (the app) and bob. Each test has its own pair of users. */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceJobTest {

    /** What the microphone "records": an AMR header and a few silent frames. */
    private static final byte[] SOUND = {'#', '!', 'A', 'M', 'R', '\n', 0x04, 0, 0, 0, 0x04, 0, 0, 0};

    /**
     * Class-wide test counter; each setUp takes the next number for its alice and bob accounts.
     */
    private static int sPair;

    private StubServers servers;
    private ChatPeer bob;
    private MainTab main;
    private String alice;
    private String aliceName;
    private String bobName;
    /**
     * Collects every MediaPlayer in the order they are created; the synchronized wrapper lets the
     * create listener add from any thread.
     */
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        sPair++;
        aliceName = "alice" + sPair;
        bobName = "bob" + sPair;
        alice = aliceName + "@" + servers.xmpp.getDomain();
        servers.addAccount(aliceName, "secret");
        servers.addAccount(bobName, "secret");
        main = AppDriver.login(servers, aliceName, "secret");
        bob = ChatPeer.login(servers, bobName, "secret");
        // like a device, the picture decoder takes no sound file for a picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Registered before any tap, so the player created for playback is in the list.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    @After
    public void tearDown() {
        bob.close();
        servers.stop();
    }

    @Test
    public void voiceIsReceivedPlayedRecordedAndSent() throws Exception {
        // bob's phone sends a 3 second voice message; the server keeps it on the file server
        bob.send(voice("hello.amr", "3"));
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        // Received voice files are kept per local user, in a recv folder named after the account.
        final File received = new File(VoiceConstant.AUDIO_DIR + "/" + aliceName + "/recv/hello.amr");
        AppDriver.waitUntil("the voice downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the whole 14 bytes, so a file that is only partly written does not
                // pass.
                return received.length() == SOUND.length;
            }
        });
        assertArrayEquals(SOUND, Files.readAllBytes(received.toPath()));
        ChatScreens.awaitRows(chat.get(), 1);
        View row = ChatScreens.row(chat.get(), 0);
        // The "3" sent in the voice.time property is shown as 3 followed by a double quote.
        assertEquals("3\"", ChatScreens.text(row, R.id.tv_voice_length));

        // a tap plays it, through the earpiece as chosen in the settings
        new XMPPConfiguration(main).putBoolean("paly_use_receiver", true, true);
        row.findViewById(R.id.layout_voice).performClick();
        AppDriver.settle(200);
        // The most recently created player is the one the tap started.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Earpiece playback puts the phone's audio into in-call mode.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        // a second tap stops it, and the phone's audio leaves the in-call mode
        ChatScreens.row(chat.get(), 0).findViewById(R.id.layout_voice).performClick();
        AppDriver.settle(200);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // alice holds the voice button for two seconds and lets go: bob gets the recording
        chat.get().findViewById(R.id.btn_chat_voice).performClick();
        // Holding for 2100 ms is expected to be sent as a 2 second message.
        record(chat.get(), 2100, 0);
        Message got = bob.awaitMessage("acroUC:group:voice");
        // The extension lists the file names and, for each name, a path on the file server.
        OutLineVoiceMsgProvider info = (OutLineVoiceMsgProvider) got.getExtension("VoiceInfo", "acroUC:group:voice");
        String name = info.getFileName().get(0);
        assertEquals("2", got.getProperty("voice.time"));
        File stored = new File(servers.ftp.getRoot(), info.getFilePath().get(name));
        // The file on the server holds the recording as Base64 text, which must decode back to
        // SOUND.
        assertArrayEquals(SOUND, Base64.decode(new String(Files.readAllBytes(stored.toPath()), "US-ASCII"),
                Base64.DEFAULT));
        ChatScreens.awaitRows(chat.get(), 2);
        assertEquals("2\"", ChatScreens.text(ChatScreens.row(chat.get(), 1), R.id.tv_voice_length));
        // the sending task stores "success" only after the message has gone out to bob
        AppDriver.waitUntil("the voice stored as sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Index 1 is alice's voice message, after bob's received one.
                return "success".equals(MessageDao.getInstance().getMessages(bobJid(), "18").get(1).getSendStatus());
            }
        });
    }

    @Test
    public void tooShortOrCancelledRecordingIsNotSent() throws Exception {
        bob.send(alice, "talk to me");
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        chat.get().findViewById(R.id.btn_chat_voice).performClick();

        // A 500 ms hold is too short: a toast explains why, and the recorded file is deleted.
        File recorded = record(chat.get(), 500, 0);
        assertEquals(chat.get().getString(R.string.btn_voice_send_message_time), ShadowToast.getTextOfLatestToast());
        assertTrue(!recorded.exists());

        // Sliding 300 pixels up from y 10 before letting go cancels a recording of sending length.
        recorded = record(chat.get(), 2100, -300);
        assertEquals(chat.get().getString(R.string.btn_voice_send_message_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(!recorded.exists());

        // Gives any sending task time to run, so that an unwanted message would be stored by now.
        AppDriver.settle(500);
        // Only bob's text is stored; neither recording was sent.
        assertEquals(1, MessageDao.getInstance().getMessages(bobJid(), "18").size());
    }

    private String bobJid() {
        return bobName + "@" + servers.xmpp.getDomain();
    }

    /** A voice message as bob's app sends it: the file's name and its data in Base64. */
    private Message voice(String name, String seconds) {
        // Built like bob's app's message: a placeholder body, the length in seconds as a property,
        // and the recording carried inline as Base64 under its file name.
        OutLineSendMessage message = new OutLineSendMessage(alice, Message.Type.chat);
        message.setBody("[语音]");
        message.setProperty("voice.time", seconds);
        List<String> names = new ArrayList<String>();
        names.add(name);
        Map<String, String> data = new HashMap<String, String>();
        data.put(name, Base64.encodeToString(SOUND, Base64.NO_WRAP));
        message.setFileName(names);
        message.setFilePath(data);
        return message;
    }

    /**
     * Holds the voice button for ms milliseconds while the microphone records SOUND, moving the
     * finger up by moveUp pixels (negative) before letting go. Returns the recorded file.
     */
    private File record(SingleChatActivity chat, long ms, float moveY) throws Exception {
        TapeButton tape = (TapeButton) chat.findViewById(R.id.btn_chat_tape);
        long down = SystemClock.uptimeMillis();
        // The recorder is set up on ACTION_DOWN, so its output path can only be read after this
        // event.
        tape.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        File file = new File(shadowOf(recorder(tape)).getOutputPath());
        // Fills the file the recorder is writing, since the shadow recorder writes no data.
        FileOutputStream out = new FileOutputStream(file);
        out.write(SOUND);
        out.close();
        AppDriver.settle(ms);
        // With moveY 0 no move is sent; the finger still lifts at y 0, 10 pixels above where it
        // went down, and that counts as a normal release.
        if (moveY != 0) {
            tape.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_MOVE, 10, moveY, 0));
        }
        tape.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 10, moveY, 0));
        return file;
    }

    /** The device's recorder the button records with (to put the "recorded" sound in its file). */
    private static MediaRecorder recorder(TapeButton tape) throws Exception {
        // Reads the button's private mediaRecorder field; it must not be null, so this is only
        // called after a touch down.
        Field field = TapeButton.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(tape);
        assertNotNull(recorder);
        return recorder;
    }
}
