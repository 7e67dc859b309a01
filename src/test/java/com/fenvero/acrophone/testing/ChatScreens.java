package com.fenvero.acrophone.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * The chat screens as a user reaches them: the recent chats list of the main screen and the
 * one-to-one chat opened from it.
 */
public final class ChatScreens {

    /** The main screen under the open chat, resumed when the chat is left. */
    private static MainTab sUnder;

    private ChatScreens() {
    }

    /** Waits for the chat with this name in the recent chats list, taps it and opens the chat. */
    public static ActivityController<SingleChatActivity> open(MainTab main, final String name) {
        final ListView list = (ListView) main.findViewById(R.id.lv_message_list);
        final int[] position = {-1};
        AppDriver.waitUntil("chat " + name + " listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getCount(); i++) {
                    if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.name_value))) {
                        position[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], position[0]);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AppDriver.controller(main).pause();
        ActivityController<SingleChatActivity> chat = Robolectric.buildActivity(SingleChatActivity.class, intent)
                .setup();
        AppDriver.controller(main).stop();
        sUnder = main;
        AppDriver.settle(300);
        return chat;
    }

    /** The message rows of a chat. */
    public static ListView messages(Activity chat) {
        return (ListView) chat.findViewById(R.id.lv_chat_content_list);
    }

    /** The adapter of the chat's messages (without the list's header and footer). */
    public static ListAdapter adapter(Activity chat) {
        ListAdapter adapter = messages(chat).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : adapter;
    }

    /** The view of a message of the chat (position counted from the end when negative). */
    public static View row(Activity chat, int position) {
        ListAdapter adapter = adapter(chat);
        int index = position < 0 ? adapter.getCount() + position : position;
        return adapter.getView(index, null, messages(chat));
    }

    /** Waits until the chat shows this many messages. */
    public static void awaitRows(final Activity chat, final int count) {
        final int[] shown = {-1};
        try {
            AppDriver.waitUntil(count + " messages shown", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    shown[0] = adapter(chat).getCount();
                    return shown[0] == count;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (" + shown[0] + " shown)");
        }
    }

    public static String text(View row, int id) {
        View view = row.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Types the text into the input box and taps send. */
    public static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText(text);
        chat.findViewById(R.id.btn_chat_send).performClick();
    }

    /** Taps the back button of the chat and lets the screen close. */
    public static void leave(ActivityController<? extends Activity> chat) {
        chat.get().findViewById(R.id.btn_chat_back).performClick();
        chat.pause();
        if (sUnder != null) {
            AppDriver.controller(sUnder).restart().resume();
            sUnder = null;
        }
        chat.stop().destroy();
        AppDriver.settle(300);
    }
}
