/*
 * Tests the room-history screen against chat records seeded on the stub app server: which messages
 * each page shows, how the date fields limit the range, the empty view, opening a picture, and how
 * a mention of the room is shown. openHistory seeds the records relative to today, logs the user
 * in and walks from the room list through the room details to the history screen. pickDate sets a
 * date field to today plus some days, and the tests press enter_time to run the query.
 * awaitContents polls the adapter until the rows containing "msg" match the expected list in
 * order. Pull-down paging is driven by calling onRefresh directly.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ScreenQueryGroupChat;
import com.bw.asmack.im.ui.ImageActivity;
import com.bw.asmack.im.ui.UCChatDetail;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Rooms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** A room's chat history as the server keeps it, by date range and page. */
@RunWith(RobolectricTestRunner.class)
public class MessageHistoryQueryTest {

    private StubServers servers;
    /**
     * Room JID created by openHistory, kept so the picture test can compare it with the viewer's
     * "jid" extra.
     */
    private String dev;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        servers.addAccount("bob", "secret");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void roomHistoryIsShownByDateRangeAndPagedBack() throws Exception {
        ScreenQueryGroupChat history = openHistory("hal");
        final ListView rows = (ListView) history.findViewById(R.id.querywebchat_listView);
        // The first page is the five newest records; msg 1 and 2 from yesterday are left for
        // paging.
        awaitContents(rows, "msg 3", "msg 4", "msg 5", "msg 6", "msg 7");

        // pull down: the page before goes above
        history.onRefresh();
        // The earlier page goes above the current rows; "old msg" from five days ago stays out of
        // the default range.
        awaitContents(rows, "msg 1", "msg 2", "msg 3", "msg 4", "msg 5", "msg 6", "msg 7");

        // from a week ago: the older message is found too, newest page first
        pickDate(history, R.id.from_time, -7);
        assertTrue(history.findViewById(R.id.enter_time).isEnabled());
        history.findViewById(R.id.enter_time).performClick();
        // Widening the range reloads from the newest page, and the next page then holds old msg
        // with msg 1 and 2.
        awaitContents(rows, "msg 3", "msg 4", "msg 5", "msg 6", "msg 7");
        history.onRefresh();
        awaitContents(rows, "old msg", "msg 1", "msg 2", "msg 3", "msg 4", "msg 5", "msg 6", "msg 7");
    }

    @Test
    public void endBeforeStartCannotBeQueried() throws Exception {
        ScreenQueryGroupChat history = openHistory("hap");
        // An end three days back lies before the default start (which covers yesterday), so
        // enter_time is disabled; an end of today enables it again.
        pickDate(history, R.id.to_time, -3);
        assertFalse(history.findViewById(R.id.enter_time).isEnabled());
        pickDate(history, R.id.to_time, 0);
        assertTrue(history.findViewById(R.id.enter_time).isEnabled());
    }

    @Test
    public void emptyRangeShowsTheEmptyView() throws Exception {
        ScreenQueryGroupChat history = openHistory("hay");
        final View empty = history.findViewById(R.id.screen_querygroupchat_empty);
        AppDriver.waitUntil("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the first page to load, so a later VISIBLE comes from the new query
                // and not from the initial state.
                return empty.getVisibility() == View.GONE;
            }
        });
        // Nothing is seeded more than five days back, so 30 to 20 days ago returns no records.
        pickDate(history, R.id.from_time, -30);
        pickDate(history, R.id.to_time, -20);
        history.findViewById(R.id.enter_time).performClick();
        AppDriver.waitUntil("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void pictureOfTheHistoryOpensInTheRoomsViewer() throws Exception {
        // The extra content is seeded as the latest record of today, at 08:00, and makes a picture
        // row.
        ScreenQueryGroupChat history = openHistory("hex", "/~#>beach.png<B%~");
        final ListView rows = (ListView) history.findViewById(R.id.querywebchat_listView);
        final View[] picture = new View[1];
        AppDriver.waitUntil("the picture listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows are built from the adapter, and the last row with an iv_picture wins.
                for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                    View row = rows.getAdapter().getView(i, null, rows);
                    if (row != null && row.findViewById(R.id.iv_picture) != null) {
                        picture[0] = row.findViewById(R.id.iv_picture);
                    }
                }
                return picture[0] != null;
            }
        });
        picture[0].performClick();
        Intent viewer = shadowOf(history).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(dev, viewer.getStringExtra("jid"));
        assertEquals("beach.png", viewer.getStringExtra("fileName"));
    }

    @Test
    public void mentionOfTheRoomShowsAsAllMembers() throws Exception {
        String room = "dev@" + servers.xmpp.getMucDomain();
        // Seeded yesterday at 00:30, before msg 1 at 01:00, so it lands on top of the earlier
        // page.
        servers.app.addChatRecord("hm@acro.local", room, day(-1) + " 00:30:00", "[G@FB]" + room + "[/G@FE] msg all");
        ScreenQueryGroupChat history = openHistory("hm");
        final ListView rows = (ListView) history.findViewById(R.id.querywebchat_listView);
        awaitContents(rows, "msg 3", "msg 4", "msg 5", "msg 6", "msg 7");
        // pull down: the page before, the mention on top
        history.onRefresh();
        final String[] shown = new String[1];
        AppDriver.waitUntil("the mention shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the list's visible child views rather than the adapter, so the text is the
                // one actually shown.
                for (int i = 0; i < rows.getChildCount(); i++) {
                    for (String text : AppDriver.texts(rows.getChildAt(i))) {
                        if (text.contains("msg all")) {
                            shown[0] = text;
                        }
                    }
                }
                return shown[0] != null;
            }
        });
        // The room JID between the markers is shown as "@全部群内人员", followed by two spaces and the
        // rest of the text.
        assertEquals("@全部群内人员  msg all", shown[0]);
    }

    /**
     * Seeds the room's history (old msg five days ago, msg 1-2 yesterday, msg 3-7 and then the
     * latest contents today), logs the user in and opens room -> details -> history.
     */
    private ScreenQueryGroupChat openHistory(String user, String... latest) {
        servers.addAccount(user, "secret");
        // The group holds the user and bob; its JID goes into the field for later checks.
        dev = servers.app.createGroup("dev", "Dev team", user, "bob");
        servers.app.addChatRecord("bob@acro.local", dev, day(-5) + " 09:00:00", "old msg");
        for (int i = 1; i <= 7; i++) {
            // Even-numbered messages come from the user and odd ones from bob, e.g. i = 2 gives
            // the user, day(-1) at "02:00:00", "msg 2".
            String from = i % 2 == 0 ? user + "@acro.local" : "bob@acro.local";
            // The hour is "0" plus i, so it is a two-digit hour only while i stays below 10.
            servers.app.addChatRecord(from, dev, day(i <= 2 ? -1 : 0) + " 0" + i + ":00:00", "msg " + i);
        }
        for (String content : latest) {
            // Stamped 08:00 today, after msg 7, so these are the newest records.
            servers.app.addChatRecord("bob@acro.local", dev, day(0) + " 08:00:00", content);
        }
        MainTab main = AppDriver.login(servers, user, "secret");
        UCChatDetail details = Rooms.openDetails(Rooms.openRoom(Rooms.openRoomList(main), "Dev team"));
        details.findViewById(R.id.query_record).performClick();
        return AppDriver.waitForActivity(details, ScreenQueryGroupChat.class);
    }

    /** "yyyy-MM-dd" of today plus the days. */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar rolls over months and years, e.g. -1 on the first of a month gives the last day
        // of the month before.
        c.add(Calendar.DAY_OF_MONTH, days);
        // Locale.ROOT keeps the digits ASCII, matching the seeded "yyyy-MM-dd HH:mm:ss" times.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    /** Taps the date field and sets today plus the days in the date picker. */
    private static void pickDate(ScreenQueryGroupChat history, int field, int days) {
        history.findViewById(field).performClick();
        // Tapping a date field is expected to show a DatePickerDialog as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH is zero-based, like the month that updateDate takes.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the screen time to apply the picked date, e.g. to update enter_time's enabled
        // state.
        AppDriver.settle(100);
    }

    /** Waits until the list shows exactly these messages, top to bottom. */
    private static void awaitContents(final ListView rows, final String... contents) {
        final List<String> expected = new ArrayList<String>();
        for (String c : contents) {
            expected.add(c);
        }
        final List<String> shown = new ArrayList<String>();
        try {
            AppDriver.waitUntil("messages " + expected, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    shown.clear();
                    if (rows.getAdapter() != null) {
                        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                            View row = rows.getAdapter().getView(i, null, rows);
                            for (String text : AppDriver.texts(row)) {
                                // Only texts containing "msg" count, so names and times in a row
                                // are skipped while "old msg" is kept.
                                if (text.contains("msg")) {
                                    shown.add(text);
                                }
                            }
                        }
                    }
                    return shown.equals(expected);
                }
            });
        } catch (AssertionError e) {
            // If waitUntil gives up with an AssertionError, this assertEquals reports the expected
            // list against the last one read.
            assertEquals(expected, shown);
        }
    }
}
