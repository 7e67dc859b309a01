/*
 * Declares an empty class with no declared members.
 */
package com.fenvero.acrophone.util;

public class EventBusArgs {
}
