package com.fenvero.acrophone.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.contacts.ContactsFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The contact screens as a user reaches them: the contacts tab of the main screen, list rows,
 * the options popups and the dialogs they open.
 */
public final class ContactScreens {

    private ContactScreens() {
    }

    /** The view of the main screen's contacts tab. */
    public static View contactsTab(MainTab main) {
        return fragment(main, ContactsFragment.class).getView();
    }

    /** The first fragment of this class the activity holds. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the contacts tab of the main screen and returns its view. */
    public static View openContactsTab(MainTab main) {
        CityTabs.open(main, main.getString(R.string.contact));
        return contactsTab(main);
    }

    /** Taps the main screen's options button, then the popup entry with this id (e.g. R.id.ll_add_friend). */
    public static void mainOption(MainTab main, int entryId) {
        main.findViewById(R.id.btn_option).performClick();
        View entry = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(entryId);
        if (entry.getVisibility() != View.VISIBLE) {
            throw new AssertionError("the options popup does not offer " + main.getResources().getResourceEntryName(entryId));
        }
        entry.performClick();
    }

    /** The contact list of the contacts tab. */
    public static ListView contactList(MainTab main) {
        return (ListView) contactsTab(main).findViewById(R.id.lv_listview);
    }

    /** The texts of a list row. */
    public static List<String> row(AdapterView<?> list, int position) {
        return AppDriver.texts(list.getAdapter().getView(position, null, list));
    }

    /** Waits until a row of the list shows this text; returns its position. */
    public static int awaitRow(final AdapterView<?> list, final String text) {
        final int[] found = {-1};
        AppDriver.waitUntil("a row showing " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(list, text);
                return found[0] >= 0;
            }
        });
        return found[0];
    }

    /** The position of the first row showing this text, or -1. */
    public static int find(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** A condition: no row of the list shows this text. */
    public static Callable<Boolean> noRow(final AdapterView<?> list, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(list, text) < 0;
            }
        };
    }

    /** Taps a row. */
    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the entry with this label in the popup window shown last (a list of menu entries). */
    public static void choosePopup(String label) {
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.menu_list_view);
        int position = find(menu, label);
        if (position < 0) {
            throw new AssertionError("no popup entry " + label + " in " + AppDriver.texts(menu));
        }
        tap(menu, position);
    }

    /** Installs a phone app on the device: an activity that takes ACTION_DIAL for tel: numbers. */
    public static void installDialer() throws Exception {
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        ShadowPackageManager pm = shadowOf(AppDriver.app().getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, filter);
    }

    /** The dialog shown last. */
    public static android.support.v7.app.AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (android.support.v7.app.AlertDialog) dialog;
    }

    /** The first text field of the dialog shown last. */
    public static EditText dialogField() {
        EditText field = firstField(dialog().getWindow().getDecorView());
        if (field == null) {
            throw new AssertionError("no text field in the dialog");
        }
        return field;
    }

    private static EditText firstField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the item with this label in the list of the dialog shown last. */
    public static void chooseItem(String label) {
        ListView items = dialog().getListView();
        int position = find(items, label);
        if (position < 0) {
            throw new AssertionError("no dialog item " + label);
        }
        tap(items, position);
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
    }
}
