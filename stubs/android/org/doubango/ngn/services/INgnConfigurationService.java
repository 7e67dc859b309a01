/*
 * Stand-in for the SIP engine's configuration service contract (not served): typed settings under
 * any key. A put is staged until commit(), or committed at once when its commit flag is true.
 */
package org.doubango.ngn.services;

public interface INgnConfigurationService extends INgnBaseService {
	boolean putString(String entry, String value, boolean commit);
	boolean putString(String entry, String value);
	boolean putInt(String entry, int value, boolean commit);
	boolean putInt(String entry, int value);
	boolean putBoolean(String entry, boolean value, boolean commit);
	boolean putBoolean(String entry, boolean value);

	String getString(String entry, String defaultValue);
	int getInt(String entry, int defaultValue);
	boolean getBoolean(String entry, boolean defaultValue);

	boolean commit();
}
