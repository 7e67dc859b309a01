/*
 * Hosts a single SearchRoomListFragment, copying the search text, domain and exact-match flag from
 * the launching intent into it.
 */
package com.fenvero.acrophone.ui.room;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class SearchRoomListActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        String content = getIntent().getStringExtra(SearchRoomListFragment.EXTRA_SEARCH_ROOM_CONTENT);
        String domain = getIntent().getStringExtra(SearchRoomListFragment.EXTRA_SEARCH_ROOM_DOMAIN);
        // A missing flag defaults to false.
        boolean isAccurate = getIntent().getBooleanExtra(SearchRoomListFragment.EXTRA_SEARCH_ROOM_ACCURATE, false);
        return SearchRoomListFragment.newInstance(content, domain, isAccurate);
    }
}
