package com.fenvero.acrophone.ui.defence;

import android.support.v4.app.Fragment;

/**
 * Common type of the news and city tab fragments, so a host such as RFDTActivity can keep them in
 * one list. Each tab passes its title as the "args" argument.
 */
public abstract class BaseFragment extends Fragment {
}
