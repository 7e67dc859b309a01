/*
 * Stand-in for the SIP engine's predicate (not served): a test applied to the items of the
 * engine's lists and session registries.
 */
package org.doubango.ngn.utils;

public interface NgnPredicate<T> {
	boolean apply(T object);
}
