package com.fenvero.acrophone.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.oa.OAFragment;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The OA tab (tab 0 of the main screen): its function grid, as a user sees and taps it. */
public final class OaTab {

    private OaTab() {
    }

    public static GridView grid(MainTab main) {
        return (GridView) main.findViewById(R.id.oa_grid);
    }

    /** The grid cell labelled with the string, scrolled into view, or null when the user has no such function. */
    public static View cell(MainTab main, int labelId) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((OAFragment.AddFunc) grid.getItemAtPosition(i)).mStrId == labelId) {
                if (i < grid.getFirstVisiblePosition() || i > grid.getLastVisiblePosition()) {
                    grid.setSelection(i);
                    AppDriver.settle(60);
                }
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** Taps the function labelled with the string and returns the intent it started. */
    public static Intent tap(MainTab main, int labelId) {
        GridView grid = grid(main);
        View cell = cell(main, labelId);
        if (cell == null) {
            throw new AssertionError("no OA function " + main.getString(labelId));
        }
        int position = grid.getFirstVisiblePosition() + grid.indexOfChild(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the function and opens (creates and resumes) the screen it started. */
    public static Activity open(MainTab main, int labelId) {
        Intent intent = tap(main, labelId);
        if (intent == null) {
            throw new AssertionError(main.getString(labelId) + " started nothing");
        }
        return AppDriver.open(intent);
    }

    /** Waits until the list has its adapter (some set it when the first answer arrives), rows, and one showing the text. */
    public static void waitForRow(final RecyclerView list, final String text) {
        AppDriver.waitUntil("row \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && CityTabs.rowTexts(list).contains(text);
            }
        });
    }

    /** Points the app's web backend setting at a path the stand-in doesn't serve, so every call answers 404. */
    public static void loseWebBackend(StubServers servers) {
        AppDriver.app().getSharedPreferences(StubServers.APP_SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("http_base_url", servers.http.getBaseUrl() + "gone/").commit();
    }
}
