package de.ralsalia.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.ralsalia.android.common.Assert;

/**
 * Utility methods for connectivity-related functions
 */
public class ConnectivityUtil {

	/**
	 * Checks if there currently is an internet connection 
	 * @param context The application context
	 * @return true if there is an internet connection otherwise false
	 */
	public static boolean hasInternetConnection(Context context) {
		Assert.notNull(context, "context cannot be null");
		
		// Every network the manager reports is checked, not just the active one.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworks = cm.getAllNetworkInfo();
		for (NetworkInfo network : allNetworks) {
			// Dummy networks never count. A network must be fully connected, whereas
			// hasConnectionOfType also accepts one that is still connecting.
			if (network.getType() != ConnectivityManager.TYPE_DUMMY && network.isConnected()) {
				return true;
			}
		}
		// An empty network list also gives false.
		return false;
	}
	
	/**
	 * Checks if there is currently a connections of a specific type
	 * @param context The application context
	 * @param type The type as defined in {@link NetworkInfo#getType()}
	 * @return true if there is a connection of the given type otherwise false
	 */
	public static boolean hasConnectionOfType(Context context, int type) {
		Assert.notNull(context, "context cannot be null");
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworks = cm.getAllNetworkInfo();
		for (NetworkInfo network : allNetworks) {
			// A network that is still connecting counts as a connection of this type.
			if (network.getType() == type && network.isConnectedOrConnecting()) {
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Checks if there is currently a WiFi connection
	 * @param context The application context
	 * @return true if there is a WiFi connection otherwise false
	 */
	public static boolean hasWifiConnection(Context context) {
		return hasConnectionOfType(context, ConnectivityManager.TYPE_WIFI);
	}
	
}
