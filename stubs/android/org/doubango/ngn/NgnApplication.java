/*
 * Stand-in for the SIP engine's application base (not served): the app's Application class
 * extends it, and the engine reaches the application context through it.
 */
package org.doubango.ngn;

import android.app.Application;
import android.content.Context;

public class NgnApplication extends Application {
	private static NgnApplication sInstance;

	public NgnApplication() {
		super();
		sInstance = this;
	}

	public static Context getContext() {
		return sInstance;
	}
}
