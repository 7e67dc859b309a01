/*
 * Declares a single generic method for passing a result of any type back to a listener.
 */
package com.fenvero.acrophone.ui;

public interface FragmentCallback {
    public  <T> void callback(T result);
}
