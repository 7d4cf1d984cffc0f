/*
 * Gathers a snapshot of the handset into one object of string fields and renders it as hand-built
 * JSON text. The static factory getAndroidDeviceInfo reads the telephony and Wi-Fi system
 * services, then fills the remaining fields from isWiFiActive, getDisplayMetrics and getDateXX,
 * and sets userID to an empty string. Every value is stored as a string, so numeric codes are
 * converted with String.valueOf before they are set. toJsonString then writes the fields in a
 * fixed order; mac is filled by the factory but is not part of that output.
 */
package cn.obritra.carbaby.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * user's deviceinfo
 * 
 * is wifi 是否连接无线wifi wifi//3g/4g
 * 
 * 
 */
public class AndroidDeviceInfo {
	private String mac;// mac
	/**
	 * Filled by getDateXX in the yy-MM-dd HH:mm pattern, so it carries minutes but no seconds.
	 */
	private String sysDateTime; // 系统时间
	private String deviceName; // 用户机型
	private String deviceSoftwareVersion; // 固件版本
	private String line1Number; // 手机号码
	private String imei; // IMEI号码
	/**
	 * Holds the int code from TelephonyManager.getNetworkType as decimal text, not a readable
	 * name.
	 */
	private String networkType; // 通信类型
	private String networkCountryIso;// 运营商国家代码
	private String operatorName; // 运营商名称
	private String phoneType; // 手机类型
	/**
	 * Width and height in pixels joined by an asterisk, as built by getDisplayMetrics.
	 */
	private String screenSize; // 屏幕参数
	/**
	 * The text "true" or "false" taken from isWiFiActive.
	 */
	private String isWifi; // 是否连接无线wifi
	private String userID; // 用户 id

	/**
	 * 获得手机的一些基本信息
	 * 
	 * @param cx
	 * @return
	 */
	public static AndroidDeviceInfo getAndroidDeviceInfo(Context cx) {
		AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo();
		// The telephony manager supplies the firmware version, IMEI, line number, country code,
		// operator name and the two type codes below; the setters store whatever it returns,
		// including null.
		TelephonyManager tm = (TelephonyManager) cx
				.getSystemService(Context.TELEPHONY_SERVICE);

		// IMEI value
		// ---------------------------------------------------------------------
		deviceInfo.setDeviceName(Build.MODEL);
		// 设置固件版本
		deviceInfo.setDeviceSoftwareVersion(tm.getDeviceSoftwareVersion());
		// 设置IMEI值
		deviceInfo.setImei(tm.getDeviceId());

		// 获取当前网络MAC值
		// -----------------------------------------------------------------
		WifiManager wifi = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
		// Connection info is read regardless of the connected state that isWiFiActive reports
		// further down.
		WifiInfo info = wifi.getConnectionInfo();
		deviceInfo.setMac(info.getMacAddress());

		// Network type
		// ---------------------------------------------------------------------
		deviceInfo.setIsWifi(String.valueOf(isWiFiActive(cx)));
		deviceInfo.setLine1Number(tm.getLine1Number());
		deviceInfo.setNetworkCountryIso(tm.getNetworkCountryIso());
		// getNetworkType and getPhoneType return ints, so String.valueOf turns, for example, an
		// int 13 into the text "13".
		deviceInfo.setNetworkType(String.valueOf(tm.getNetworkType()));
		deviceInfo.setOperatorName(tm.getNetworkOperatorName());
		deviceInfo.setPhoneType(String.valueOf(tm.getPhoneType()));
		// 设置屏幕尺寸
		deviceInfo.setScreenSize(getDisplayMetrics(cx));

		// sysdate time
		// ---------------------------------------------------------------------
		deviceInfo.setSysDateTime(getDateXX());

		// userId
		// ---------------------------------------------------------------------
		deviceInfo.setUserID("");

		// userID is always empty on return, so any id has to be set by the caller with setUserID
		// afterwards.
		return deviceInfo;

	}

	/**
	 * 获取手机尺寸
	 * 
	 * @param cx
	 * @return
	 */
	public static String getDisplayMetrics(Context cx) {
		DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800p）

		// Builds width, "*", height, so a 480 by 800 pixel display yields "480*800".
		return new StringBuilder().append(String.valueOf(screenWidth))
				.append("*").append(String.valueOf(screenHeight)).toString();

	}

	/**
	 * 获得时间 yy-MM-dd HH:mm格式
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getDateXX() {
		// java.sql.Date extends java.util.Date, so the formatter still sees the full timestamp,
		// including hours and minutes.
		Date dNow = new Date(System.currentTimeMillis());
		// Two-digit year, month and day joined by dashes, then a 24-hour time; a new formatter is
		// built on each call and uses the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm");
		return formatter.format(dNow);
	}

	/**
	 * 检查wifi是否已连接
	 * 
	 * @param inContext
	 * @return
	 */
	public static boolean isWiFiActive(Context inContext) {
		// Stays false unless a matching network is found; a null manager, a null array or any
		// exception inside the try leaves it false.
		boolean wifiConnected = false;
		try {
			Context context = inContext.getApplicationContext();
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取所有网络连接信息
				NetworkInfo[] infos = connectivity.getAllNetworkInfo();
				if (infos != null) {
					// 判断当前网络是否已经连接
					for (int i = 0; i < infos.length; i++) {
						// 判断获取到的网络信息的类型是不是wifi
						if (infos[i].getTypeName().equals("WIFI")
								&& infos[i].isConnected()) {
							// A network counts only when its type name is exactly "WIFI" and it is
							// connected; the loop goes on scanning after a match, which cannot
							// turn the result back to false.
							wifiConnected = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return wifiConnected;
	}

	/**
	 * Each field is appended between quotes, so every JSON value is a string, and a null field
	 * appears as the quoted text null.
	 */
	public String toJsonString() {
		StringBuilder s = new StringBuilder();
		s.append("{");
		s.append("\"deviceName\":\"");
		s.append(deviceName).append("\",");

		s.append("\"deviceSoftwareVersion\":\"");
		s.append(deviceSoftwareVersion).append("\",");

		s.append("\"line1Number\":\"");
		s.append(line1Number).append("\",");

		s.append("\"imei\":\"");
		s.append(imei).append("\",");

		s.append("\"networkType\":\"");
		s.append(networkType).append("\",");

		s.append("\"operatorName\":\"");
		s.append(operatorName).append("\",");

		s.append("\"networkCountryIso\":\"");
		s.append(networkCountryIso).append("\",");

		s.append("\"phoneType\":\"");
		s.append(phoneType).append("\",");

		s.append("\"screenSize\":\"");
		s.append(screenSize).append("\",");

		s.append("\"isWifi\":\"");
		s.append(isWifi).append("\",");

		s.append("\"userID\":\"");
		s.append(userID).append("\",");

		// sysDateTime is written last and without a trailing comma, so it has to stay the final
		// entry if fields are added or reordered.
		s.append("\"sysDateTime\":\"");
		s.append(sysDateTime).append("\"");

		s.append("}");
		return s.toString();
	}

	public String getSysDateTime() {
		return sysDateTime;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceSoftwareVersion() {
		return deviceSoftwareVersion;
	}

	public String getLine1Number() {
		return line1Number;
	}

	public String getImei() {
		return imei;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getNetworkCountryIso() {
		return networkCountryIso;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public String getUserID() {
		return userID;
	}

	public void setSysDateTime(String sysDateTime) {
		this.sysDateTime = sysDateTime;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
		this.deviceSoftwareVersion = deviceSoftwareVersion;
	}

	public void setLine1Number(String line1Number) {
		this.line1Number = line1Number;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setNetworkCountryIso(String networkCountryIso) {
		this.networkCountryIso = networkCountryIso;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getIsWifi() {
		return isWifi;
	}

	public void setIsWifi(String isWifi) {
		this.isWifi = isWifi;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

}
