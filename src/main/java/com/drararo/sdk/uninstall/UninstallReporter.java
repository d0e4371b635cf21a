/*
 * Builds the raw text of an HTTP POST request carrying the device IMSI, game ID and SDK version,
 * signed with an MD5 hash. start gathers those values through AppUtils and passes the request, a
 * site URL, the app's data directory path and the platform API level to
 * UninstallObserver.startWork. buildRequest computes the sign and the headers, and buildUrl turns
 * the parameters into the path and query of the request line.
 */
package com.drararo.sdk.uninstall;

import android.content.Context;
import android.util.Log;

import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/***
 * 
 * 输入参数：
 * 		douGameId		游戏后台的游戏ID
 * 		version			SDK的版本编号
 * 		imsi			手机串号
 * 		sign			签名，做加密校验用
 */

public class UninstallReporter {

	private static final String REQUEST_ID = "48";
	private static final String KEY = "YOUR_SIGN_KEY";
	
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, two digits per byte, 32 characters in all:
	 * byte 10 gives "0a", byte -1 becomes 255 and gives "ff"; returns null if MD5 or UTF-8 is
	 * unavailable.
	 */
	public static final String md5(String md5) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes("utf-8"));
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < array.length; ++i) {
				int b = array[i];
				if (b < 0)
					b += 256;
				if (b < 16)
					sb.append("0");
				sb.append(Integer.toHexString(b));
			}
			md.reset();
			return sb.toString().toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			Logger.d("系统加密异常"+e);
		} catch (UnsupportedEncodingException e) {
			Logger.d("系统加密异常编码"+e);
		}
		return null;
	}
	
	public static String buildRequest(String douGameId, String version, String imsi){
		// The sign is the MD5 of the four values joined by "&" in this fixed order, so a checker
		// must join them the same way.
		String sign = md5(douGameId + "&" + version + "&" + imsi + "&" + KEY);
		HashMap hashMap = new HashMap();
		hashMap.put("requestId", REQUEST_ID);
		hashMap.put("douGameId",douGameId);
		hashMap.put("version", version);
		hashMap.put("imsi",imsi);
		hashMap.put("sign", sign);
		// Removing the scheme leaves just the host name for the Host header.
		String requestUrl = "http://api.vendor.example".replaceAll("http://","");
		String httpUrl = buildUrl(hashMap);
		
		String httpVer = "HTTP/1.1";
		
		String content = "";
		String jsonStr = "jsonStr="+content;
		
		// 请求的URI
		String strRequest = "POST "+httpUrl+" "+httpVer + "\n";
		String strServer = "Host: "+requestUrl+"\n";
		String strType = "Content-Type: text/html\n";
		String strLength = "Content-Length: "+content.length()+"\n\n";

		String request = strRequest + strServer+  strType + strLength + jsonStr+"\r\n\r\n";
		
		Log.i("dd","---"+request);
		
		return request;
	}
	
	/**
	 * Adds "a" and "b" set to "0", joins every entry as ?key=value&key=value in HashMap order,
	 * which is unspecified, without URL-encoding, then removes the scheme and host so the result
	 * starts with "/uninstall?".
	 */
	private static String buildUrl(HashMap hashMap) {
		hashMap.put("a","0");
		hashMap.put("b","0");
		String requestUrl = "";
		if(hashMap != null){
			StringBuffer sBuffer = null;
			Set keys = hashMap.keySet();
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				String value = (String)hashMap.get(key);
				if (sBuffer == null) {
					sBuffer = new StringBuffer();
					sBuffer.append("?");
				} else {
					sBuffer.append("&");
				}
				sBuffer.append(key);
				sBuffer.append("=");
				sBuffer.append(value);
			}
			
			requestUrl = "http://api.vendor.example/uninstall"+sBuffer.toString();
		} else {
			requestUrl = "http://api.vendor.example/uninstall";
		}
		
		requestUrl = requestUrl.replaceAll("http://api.vendor.example", "");
		return requestUrl;
	}
	
	public static void start(Context context){
		String imsi = AppUtils.getImsi(context);
		String douGameId = AppUtils.getGameId(context);
		String ver = "1.4.1";
		String packagename = context.getPackageName();
		// Build.VERSION.SDK is the API level as a string, parsed to an Integer for startWork.
		String sdkVersion = android.os.Build.VERSION.SDK;
		String url = "http://www.vendor.example/";
		Logger.d("requestUrl-->>"+url);
		Logger.d("addressPath-->>"+"data/data/"+packagename);
		UninstallObserver.startWork("data/data/"+packagename,url, buildRequest(douGameId, ver, imsi), Integer.valueOf(sdkVersion));
	}
	
}
