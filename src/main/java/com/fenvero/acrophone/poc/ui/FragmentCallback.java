/*
 * Declares the host operations: switch tab by index, reset icon, show spinner, show group name.
 */
package com.fenvero.acrophone.poc.ui;

public interface FragmentCallback {
	public void switchTab(int paramInt);
	public void resetIcon();
	public void showSpinner();
	public void showGroupName(String groupName);
}
