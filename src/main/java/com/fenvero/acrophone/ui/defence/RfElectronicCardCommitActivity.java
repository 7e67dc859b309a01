package com.fenvero.acrophone.ui.defence;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

/**
 * Entry of a new electronic evacuation card, opened again from RfEleCardResultActivity to
 * regenerate a stored card. The form is the household information collection of
 * InformationCollectionFragment.
 */
public class RfElectronicCardCommitActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new InformationCollectionFragment();
    }
}
