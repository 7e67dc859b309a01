/*
 * Callback interface; onItemSelect receives the index of a selected item.
 */
package com.fenvero.acrophone.ui.view.time;

/**
 * 循环滚动条目选择监听器
 *
 */
public interface LoopListener {
    void onItemSelect(int index);
}
