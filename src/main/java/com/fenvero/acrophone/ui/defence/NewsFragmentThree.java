package com.fenvero.acrophone.ui.defence;

import android.os.Bundle;

/**
 * Shows the type 3 news list under a banner header, as NewsFragmentTwo does for type 2.
 */
public class NewsFragmentThree extends NewsFragmentTwo {

    public NewsFragmentThree() {
        type = 3;
    }

    public static NewsFragmentThree newInstance(String args) {
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        NewsFragmentThree fragment = new NewsFragmentThree();
        fragment.setArguments(bundle);
        return fragment;
    }
}
