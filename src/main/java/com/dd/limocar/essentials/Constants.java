/*
 * Holds app-wide fixed values: server base addresses, a help phone number, default country and
 * phone-format codes, two map coordinates and the key name for the login flag.
 */
package com.dd.limocar.essentials;

import com.google.android.gms.maps.model.LatLng;

public class Constants {


	public final static String PHONE_NO_HELP = "0800-555-0100";
	public static final String BASE_URL = "https://203.0.113.10:84";
	public static final String BETA_URL = "https://203.0.113.10:84";
	public static final String LIVE_URL = "https://newversion.example";
	public static final String DEFAULT_COUNTRY_CODE = "+1";
	public static final LatLng CHIGAGO_LOCATION = new LatLng(41.850033, -87.6500523);
	public static final LatLng USA_CENTER_LOCATION = new LatLng(25.7616822, -80.1917946);
	public static final String PHONE_FORMAT_DEFAULT = "US";
	public static String USER_LOGIN_KEY = "isUserLogin";

}
