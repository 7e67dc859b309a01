/*
 * Reports the kind of network the phone is on and the phone's own IP address. getCurrentNetType
 * asks ConnectivityManager for the active network and maps mobile subtypes to generation labels.
 * Both address lookups share findAddress, which walks the running, non-loopback interfaces. It
 * keeps the first usable address, or returns at once for an address on an interface whose name
 * starts with a preferred prefix. ipToInt packs a dotted IPv4 string into one int.
 */
package com.fenvero.acrophone.poc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 当前网络类型与本机IP地址
 */
public class DealIPAddressUtil {

	private static String Tag = "DealIPAddressUtil";

	/**
	 * 当前网络类型
	 * @return "wifi"、"2g"、"3g"、"4g"，无网络时为"null"，其他网络为其类型名(小写)
	 */
	public static String getCurrentNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No connectivity service, no active network, or a network that is not connected all give
		// the literal string "null", not a null reference.
		if (info == null || !info.isConnected()) {
			return "null";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Subtypes not listed below fall through to the type name at the end, so such a mobile
			// network reports "mobile".
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "4g";
			default:
				break;
			}
		}
		// Any other type is reported by its framework type name, lower-cased with Locale.US so
		// that the device language cannot change the letters.
		return info.getTypeName().toLowerCase(Locale.US);
	}

	/**
	 * 当前wifi的IP地址：优先wlan网卡的地址
	 * @param useIPv4 true取IPv4地址，false取IPv6地址
	 * @return IP地址，没有时为""
	 */
	public static String getLocalIpAddress(boolean useIPv4) {
		// Prefers interfaces named "wlan"; if none has a matching address, the first address of
		// any other interface is returned, so the result need not be a Wi-Fi address.
		return findAddress(useIPv4, "wlan");
	}

	/**
	 * 当前上网网卡的IPv4地址
	 * @return IP地址，没有时为""
	 */
	public static String getIpAddress() {
		// With no preferred prefix, the first IPv4 address in interface order wins.
		return findAddress(true, null);
	}

	/**
	 * "a.b.c.d"转成整数a<<24|b<<16|c<<8|d，不是IPv4地址时为0
	 */
	public static int ipToInt(String ip) {
		if (ip == null) {
			return 0;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		int result = 0;
		for (String part : parts) {
			int value;
			try {
				value = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				return 0;
			}
			if (value < 0 || value > 255) {
				return 0;
			}
			result = (result << 8) | value;
		}
		return result;
	}

	/**
	 * 已启用网卡上第一个非回环、非链路本地的地址；网卡名以preferredPrefix开头的优先
	 */
	private static String findAddress(boolean useIPv4, String preferredPrefix) {
		// Holds the first usable address seen; stays "" when nothing qualifies.
		String found = "";
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// NetworkInterface.getNetworkInterfaces returns null when the device has no
			// interfaces, hence the null test.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address.isLoopbackAddress() || address.isLinkLocalAddress()
							|| (address instanceof Inet4Address) != useIPv4) {
						continue;
					}
					String ip = address.getHostAddress();
					// IPv6 host strings can carry a scope suffix such as "%wlan0"; it is cut off
					// so only the address itself is returned.
					int zone = ip.indexOf('%');
					if (zone >= 0) {
						ip = ip.substring(0, zone);
					}
					// An address on a preferred interface is returned even if another address was
					// found earlier.
					if (preferredPrefix != null && networkInterface.getName().startsWith(preferredPrefix)) {
						return ip;
					}
					if (found.isEmpty()) {
						found = ip;
					}
				}
			}
		} catch (SocketException e) {
			// If listing fails part way, the address found so far, possibly "", is returned.
			Log.e(Tag, "cannot list the network interfaces", e);
		}
		return found;
	}
}
