/*
 * Stand-in for the SIP engine's URI helpers (not served): user part, phone number and SIP URI of
 * "sip:", "sips:" and "tel:" URIs, also in the form "Name" <uri>. A '#' in a user part travels
 * escaped as "%23".
 */
package org.doubango.ngn.utils;

import org.doubango.ngn.NgnEngine;

import java.util.regex.Pattern;

public class NgnUriUtils {
	private static final Pattern PHONE_NUMBER = Pattern.compile("\\+?[0-9*#]+");
	private static final Pattern VISUAL_SEPARATORS = Pattern.compile("[\\s\\-().]");

	/**
	 * The URI without a display name or angle brackets.
	 */
	private static String stripNameAddr(String uri) {
		final int start = uri.indexOf('<');
		final int end = uri.indexOf('>', start + 1);
		if (start >= 0 && end > start) {
			return uri.substring(start + 1, end).trim();
		}
		return uri.trim();
	}

	private static int schemeLength(String uri) {
		if (uri.startsWith("sip:") || uri.startsWith("tel:")) {
			return 4;
		}
		if (uri.startsWith("sips:")) {
			return 5;
		}
		return 0;
	}

	/**
	 * The user part, e.g. "1001" for "sip:1001@example.org" or "+8610" for "tel:+8610"; "" for a
	 * null URI.
	 */
	public static String getDisplayName(String uri) {
		if (uri == null) {
			return "";
		}
		final String addr = stripNameAddr(uri);
		String user = addr.substring(schemeLength(addr));
		final int at = user.indexOf('@');
		if (at >= 0) {
			user = user.substring(0, at);
		}
		final int params = user.indexOf(';');
		if (params >= 0) {
			user = user.substring(0, params);
		}
		return user;
	}

	/**
	 * The domain of a SIP URI, e.g. "example.org" for "sip:1001@example.org:5060", or null.
	 */
	public static String getDomain(String uri) {
		if (uri == null) {
			return null;
		}
		final String addr = stripNameAddr(uri);
		final int at = addr.indexOf('@');
		if (at < 0 || at == addr.length() - 1) {
			return null;
		}
		String domain = addr.substring(at + 1);
		final int cut = indexOfAny(domain, ":;?>");
		if (cut >= 0) {
			domain = domain.substring(0, cut);
		}
		return domain.length() == 0 ? null : domain;
	}

	private static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The phone number in the URI's user part, without visual separators, or null when the user
	 * part is not a phone number.
	 */
	public static String getValidPhoneNumber(String uri) {
		if (uri == null) {
			return null;
		}
		final String user = VISUAL_SEPARATORS.matcher(getDisplayName(uri).replace("%23", "#")).replaceAll("");
		return PHONE_NUMBER.matcher(user).matches() ? user : null;
	}

	/**
	 * A SIP or tel URI for what the user typed: a URI is kept, "user@host" gets the "sip:"
	 * scheme, and a bare number or name gets the domain of the configured public identity. Null
	 * when there is nothing to call or no domain is known.
	 */
	public static String makeValidSipUri(String uri) {
		if (uri == null) {
			return null;
		}
		String addr = stripNameAddr(uri);
		if (addr.length() == 0) {
			return null;
		}
		if (schemeLength(addr) > 0) {
			if (addr.startsWith("tel:") || addr.indexOf('@') > 0) {
				return getDisplayName(addr).length() == 0 ? null : addr;
			}
			addr = addr.substring(schemeLength(addr));
		}
		if (addr.indexOf('@') > 0) {
			return "sip:" + addr;
		}
		String user = addr.replace("#", "%23");
		if (getValidPhoneNumber("tel:" + user) != null) {
			user = VISUAL_SEPARATORS.matcher(user).replaceAll("");
		}
		final NgnEngine engine = NgnEngine.getInstance();
		final String domain = engine == null ? null : getDomain(engine.getConfigurationService()
				.getString(NgnConfigurationEntry.IDENTITY_IMPU, null));
		if (user.length() == 0 || domain == null) {
			return null;
		}
		return "sip:" + user + "@" + domain;
	}
}
