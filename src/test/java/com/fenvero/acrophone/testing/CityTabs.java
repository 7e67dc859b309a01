package com.fenvero.acrophone.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bw.acrophone.MainActivity;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.BaseFragment;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.LoginActivity;
import com.fenvero.acrophone.ui.defence.CityActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen's tabs and the city picker, as a user taps them. */
public final class CityTabs {

    private CityTabs() {
    }

    /** Opens the city picker from the main screen's location button. */
    public static CityActivity openPicker(MainTab main) {
        main.findViewById(R.id.ll_location).performClick();
        return (CityActivity) AppDriver.next(main);
    }

    /** Taps a city in the picker and hands the picker's result back to the main screen. */
    public static void pick(MainTab main, CityActivity picker, String city) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv);
        AppDriver.settle(100);
        View cell = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.tv_city_name);
            if (city.contentEquals(name.getText())) {
                cell = grid.getChildAt(i);
            }
        }
        if (cell == null) {
            throw new AssertionError("no city " + city + " in the picker");
        }
        cell.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Chooses the city through the picker; the app restarts from its launcher at the login form,
     * where the user logs in again. Returns the new main screen.
     */
    public static MainTab choose(MainTab main, String city, String user, String password) {
        pick(main, openPicker(main), city);
        MainActivity launcher = AppDriver.waitForActivity(main, MainActivity.class);
        return AppDriver.login(AppDriver.waitForActivity(launcher, LoginActivity.class), user, password);
    }

    /** Taps the bottom tab with the title and returns the fragment it shows. */
    public static Fragment open(MainTab main, String title) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (AppDriver.texts(tabs.getChildAt(i)).contains(title)) {
                tabs.getChildAt(i).performClick();
                AppDriver.settle(100);
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof BaseFragment && title.equals(((BaseFragment) f).getTitle())) {
                        return f;
                    }
                }
            }
        }
        throw new AssertionError("no tab " + title + " in " + AppDriver.texts(tabs));
    }

    /** The row of a list at the adapter position, scrolled into view as a user scrolls to it. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppDriver.settle(60);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
        }
        return holder.itemView;
    }

    /** The texts of every row of a list, scrolling through it. */
    public static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<String>();
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            texts.addAll(AppDriver.texts(row(list, i)));
        }
        if (count > 0) {
            row(list, 0);
        }
        return texts;
    }

    /** Waits until a row of the list shows the text. */
    public static void waitForRow(final RecyclerView list, final String text) {
        AppDriver.waitUntil("row \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowTexts(list).contains(text);
            }
        });
    }

    /** Waits until the text shows somewhere under the view. */
    public static void waitForText(final View root, final String text) {
        AppDriver.waitUntil("\"" + text + "\" shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(root).contains(text);
            }
        });
    }

    /** Taps the view and opens the screen it started. */
    public static Activity tap(Activity from, View view) {
        view.performClick();
        Activity next = AppDriver.next(from);
        if (next == null) {
            throw new AssertionError("the tap started nothing");
        }
        return next;
    }
}
