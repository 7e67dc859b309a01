/*
 * Declares tip display and dial-pad setup callbacks for an implementing class.
 */
package com.bw.acrophone;

public interface FragmentCallBack {
    void hideTips();
    void showTips(final int tipTag, boolean isSuccess);
    void initDialPad();
    void showTips(final int tipTag, final int delay);
}
