/*
 * Builds URL query strings that describe the device, the app and the network for report requests.
 * Each build method starts from a null string and chains appendParam, which URL-encodes every name
 * and value and joins the pairs with this instance's separators. The shared fields are the app id,
 * the package name, the model, the OS release, the device id and two codes from getNetworkCode.
 * One code is for the carrier, read from the subscriber id, and the other is for the connection
 * type. Each variant then adds its own fields, such as the screen resolution, a timestamp and
 * token, a download type, or a click count and coordinates.
 */
package pushscreen.guomob.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.URLEncoder;

public class ParamBuilder {
	public static String downloadReportUrl;
	public static boolean logEnabled = false;
	public static boolean testing = false;
	public static boolean debugMode = false;
	public static boolean wifiOnly = false;
	public static String clickReportUrl;
	public static String showReportUrl;
	public static String version;
	private static AdLogger logger = new AdLogger(ParamBuilder.class.getSimpleName());
	private Context context;
	/**
	 * Public and mutable: changing either separator alters every string built on this instance
	 * afterwards.
	 */
	public String keyValueSeparator = "=";
	public String pairSeparator = "&";

	public ParamBuilder(final Context context) {
		this.context = context;
	}

	/**
	 * Maps the current cellular network type to fast (true) or slow (false); types not listed,
	 * including unknown ones, reach the default branch and return false.
	 */
	private boolean isFastNetwork(Context context) {
		boolean flag = false;
		TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonymanager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			flag = false;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			flag = false;
			break;

		case TelephonyManager.NETWORK_TYPE_EDGE:
			flag = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			flag = true;
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			flag = true;
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			flag = true;

		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			flag = true;
			break;

		case TelephonyManager.NETWORK_TYPE_GPRS:
			flag = false;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			flag = true;
			break;

		case TelephonyManager.NETWORK_TYPE_HSPA:
			flag = true;
			break;

		case TelephonyManager.NETWORK_TYPE_HSPAP:
			flag = true;
			break;

		case TelephonyManager.NETWORK_TYPE_HSUPA:
			flag = true;
			break;

		case TelephonyManager.NETWORK_TYPE_IDEN:
			flag = false;
			break;

		case TelephonyManager.NETWORK_TYPE_LTE:
			flag = true;
			break;

		case TelephonyManager.NETWORK_TYPE_UMTS:
			flag = true;
			break;
		default:
			break;
		}

		return flag;
	}

	/**
	 * A null value encodes as empty. Returns null if encoding fails.
	 */
	private String urlEncode(String str) {
		String encodeStr = null;
		try {
			encodeStr = URLEncoder.encode(str == null ? "" : str, "UTF-8");
		} catch (Exception e) {
			logger.debug("enCode error:" + str);
			e.printStackTrace();
		}
		return encodeStr;
	}

	/**
	 * Mode 2 returns a carrier code and mode 1 a connection code; any other argument skips both
	 * branches and returns 0.
	 */
	public int getNetworkCode(int networkType) {
		int snet = 0;
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		ConnectivityManager connService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connService.getActiveNetworkInfo();

		String imsi = telMgr.getSubscriberId();
		// A matching prefix gives 1, 3 or 2; a subscriber id with none of the listed prefixes
		// keeps 0, while a missing one gives 4.
		if (networkType == 2) {
			if (imsi != null) {
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
					logger.info("移动");
					snet = 1;
				} else if (imsi.startsWith("46001")) {
					logger.info("联通");
					snet = 3;
				} else if (imsi.startsWith("46003")) {
					logger.info("电信");
					snet = 2;
				}

			} else {
				logger.info("未知运营商");
				snet = 4;
			}
		}
		// Gives 5 when nothing is connected and 1 for Wi-Fi; mobile gives 2 or 3 by isFastNetwork,
		// or 4 when a proxy is set; any other type name keeps 0.
		if (networkType == 1) {
			if (networkInfo == null || !networkInfo.isConnected()) {
				snet = 5;
				logger.info("无网络");
			} else {
				String typeName = networkInfo.getTypeName();
				if (typeName.equalsIgnoreCase("WIFI")) {
					snet = 1;
					logger.info("Wifi 网络");
				} else if (typeName.equalsIgnoreCase("MOBILE")) {
					// A non-empty default proxy host overrides the speed check and yields 4.
					if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
						if (!isFastNetwork(context))
							snet = 3;
						else
							snet = 2;
					} else {
						snet = 4;
					}
					logger.info(snet + "网络");
				}
			}
		}
		return snet;
	}

	/**
	 * Sends the resolution as width_height in pixels, for example 1080_1920, and is the only
	 * variant that reads display metrics.
	 */
	public String buildParams(String appId) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		String params = null;
		params = appendParam(params, "code", appId);
		params = appendParam(params, "bsid", context.getPackageName());
		params = appendParam(params, "czxt", "1");
		params = appendParam(params, "pid", android.os.Build.MODEL);
		params = appendParam(params, "bid", Build.VERSION.RELEASE);
		params = appendParam(params, "xhid", "Android");
		params = appendParam(params, "key", telMgr.getDeviceId());
		// Each getNetworkCode call looks up the telephony and connectivity services again, so
		// these two lines make four service lookups.
		params = appendParam(params, "operator", getNetworkCode(2) + "");
		params = appendParam(params, "nid", getNetworkCode(1) + "");
		params = appendParam(params, "fbl", metrics.widthPixels + "_"
				+ metrics.heightPixels);
		return params;
	}

	/**
	 * After the shared fields, adds the given id as cid, the timestamp as its decimal text and the
	 * token as so.
	 */
	public String buildTimedParams(String appId, String qstid,
			long timestamp, String requestToken) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		String params = null;
		params = appendParam(params, "code", appId);
		params = appendParam(params, "bsid", context.getPackageName());
		params = appendParam(params, "czxt", "1");
		params = appendParam(params, "pid", android.os.Build.MODEL);
		params = appendParam(params, "bid", Build.VERSION.RELEASE);
		params = appendParam(params, "xhid", "Android");
		params = appendParam(params, "key", telMgr.getDeviceId());
		params = appendParam(params, "operator", getNetworkCode(2) + "");
		params = appendParam(params, "nid", getNetworkCode(1) + "");
		params = appendParam(params, "cid", qstid);
		params = appendParam(params, "t", timestamp + "");
		params = appendParam(params, "so", requestToken);

		return params;
	}

	/**
	 * Same shared fields followed by cid and downtype, with no timestamp or token.
	 */
	public String buildDownloadParams(String appId, String qstid,
			String downtype) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		String params = null;
		params = appendParam(params, "code", appId);
		params = appendParam(params, "bsid", context.getPackageName());
		params = appendParam(params, "czxt", "1");
		params = appendParam(params, "pid", android.os.Build.MODEL);
		params = appendParam(params, "bid", Build.VERSION.RELEASE);
		params = appendParam(params, "xhid", "Android");
		params = appendParam(params, "key", telMgr.getDeviceId());
		params = appendParam(params, "operator", getNetworkCode(2) + "");
		params = appendParam(params, "nid", getNetworkCode(1) + "");
		params = appendParam(params, "cid", qstid);
		params = appendParam(params, "downtype", downtype);

		return params;
	}

	/**
	 * Count and coordinate are passed through as given and are only URL-encoded.
	 */
	public String buildClickParams(String appId, String qstid,
			String count, String coordinate, long timestamp,
			String requestToken) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		String params = null;
		params = appendParam(params, "code", appId);
		params = appendParam(params, "bsid", context.getPackageName());
		params = appendParam(params, "czxt", "1");
		params = appendParam(params, "pid", android.os.Build.MODEL);
		params = appendParam(params, "bid", Build.VERSION.RELEASE);
		params = appendParam(params, "xhid", "Android");
		params = appendParam(params, "key", telMgr.getDeviceId());
		params = appendParam(params, "operator", getNetworkCode(2) + "");
		params = appendParam(params, "nid", getNetworkCode(1) + "");
		params = appendParam(params, "cid", qstid);
		params = appendParam(params, "click", count);
		params = appendParam(params, "zb", coordinate);
		params = appendParam(params, "t", timestamp + "");
		params = appendParam(params, "so", requestToken);

		return params;
	}

	/**
	 * A null url starts a new string, so the first pair has no leading separator:
	 * appendParam(null, "code", "a b") gives code=a+b, and appending czxt=1 to that gives
	 * code=a+b&czxt=1. If urlEncode returns null, StringBuilder appends the text null in its
	 * place.
	 */
	public String appendParam(String url, String name, String value) {
		if (url == null) {
			return new StringBuilder().append(urlEncode(name)).append(keyValueSeparator).append(urlEncode(value)).toString();
		} else {
			return new StringBuilder().append(url).append(pairSeparator).append(urlEncode(name)).append(keyValueSeparator)
					.append(urlEncode(value)).toString();
		}
	}
}
