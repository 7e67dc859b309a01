package com.fenvero.acrophone.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.asmack.im.ui.UCChatDetail;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.PersistentGroupChatActivity;
import com.fenvero.acrophone.ui.room.RoomListActivity;

import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.MucRoom;

/**
 * The room screens as a user reaches them: the room list behind the contacts tab's room button,
 * a room's chat and its details, and the dialogs they open.
 */
public final class Rooms {

    private Rooms() {
    }

    /** Taps the contacts tab's room button and returns the room list. */
    public static RoomListActivity openRoomList(MainTab main) {
        ContactScreens.contactsTab(main).findViewById(R.id.btn_contacts_three_room).performClick();
        return AppDriver.waitForActivity(main, RoomListActivity.class);
    }

    /** The list of the room list (or of the search results). */
    public static ListView list(Activity rooms) {
        return (ListView) rooms.findViewById(R.id.lv_room_list);
    }

    /** Waits until the room list shows the room, taps it and returns its chat. */
    public static PersistentGroupChatActivity openRoom(RoomListActivity rooms, String name) {
        ListView list = list(rooms);
        int position = ContactScreens.awaitRow(list, name);
        list.getAdapter().getView(position, null, list).findViewById(R.id.re_item).performClick();
        return AppDriver.waitForActivity(rooms, PersistentGroupChatActivity.class);
    }

    /** Opens the room details from the chat's settings button. */
    public static UCChatDetail openDetails(PersistentGroupChatActivity chat) {
        chat.findViewById(R.id.btn_chat_setting).performClick();
        return AppDriver.waitForActivity(chat, UCChatDetail.class);
    }

    /** Hands the result of an activity that finished to the activity that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished + " has not finished");
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppDriver.settle(100);
    }

    /** Taps the view showing this text in a dialog (for dialogs whose buttons have no id). */
    public static void press(Dialog dialog, String text) {
        View view = withText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the text view shows this text. */
    public static void awaitText(final TextView view, final String text) {
        AppDriver.waitUntil("\"" + text + "\" shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.contentEquals(view.getText());
            }
        });
    }

    /** The server's room with this name, or null. */
    public static MucRoom serverRoom(StubServers servers, String name) {
        for (MucRoom room : servers.xmpp.getMucService().getRooms()) {
            if (name.equals(room.getName())) {
                return room;
            }
        }
        return null;
    }
}
