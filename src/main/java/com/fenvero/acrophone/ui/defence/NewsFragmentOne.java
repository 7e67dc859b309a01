package com.fenvero.acrophone.ui.defence;

import android.os.Bundle;

/**
 * Shows the type 1 news list under a banner header, as NewsFragmentTwo does for type 2.
 */
public class NewsFragmentOne extends NewsFragmentTwo {

    public NewsFragmentOne() {
        type = 1;
    }

    public static NewsFragmentOne newInstance(String args) {
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        NewsFragmentOne fragment = new NewsFragmentOne();
        fragment.setArguments(bundle);
        return fragment;
    }
}
