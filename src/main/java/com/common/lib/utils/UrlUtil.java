/*
 * Builds request data for the SDK: signed query strings for the web pages, a base parameter map
 * for HTTP posts, an image loader and two URL encoders. addWapParams and addPayParams both start
 * from Constant.WAPURL, take the token from preferences and the name from DataStore, and add a
 * timestamp, a random number and an MD5 signature of the two; the pay version adds game and role
 * fields. getUrlDataParams reads game and device data that DataStore must already hold.
 */
package com.common.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.lib.DataStore;
import com.common.lib.entity.CosumerData;
import com.common.lib.sdk.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class UrlUtil {


	public static String addWapParams(String url, Context context){

		String wapUrl = Constant.WAPURL;

		// Reads the token saved under "token" at login or registration; an empty string is used
		// when none is stored.
		String token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
		String name = "";
		if(DataStore.getInstance().getUserInfo()!=null){
			if(DataStore.getInstance().getUserInfo().getName()!=null){
				name = DataStore.getInstance().getUserInfo().getName();
			}
		}
		long vtimestamp = System.currentTimeMillis();//时间戳
		// Math.random() is in [0,1), so 1 + 9r is in [1,10) and the truncated product is a
		// six-digit number from 100000 to 999999; r = 0.5 gives 550000.
		int vrand = (int) ((1 + Math.random() * (9)) * 100000);//随机数
		// The signature input is the two numbers joined as text, e.g. timestamp 1000 and vrand
		// 550000 give "1000550000".
		String str = vtimestamp + "" + vrand;
		String vsign = CommonUtil.stringToMD5(str);//签名
		wapUrl = wapUrl+"?token="+token+"&name="+toUrlEncode(name)+"&redirect_uri="+toUrlEncode(url)+"&platform=sdk&origin=sdk&vtimestamp="+vtimestamp+"&vrand="+vrand+"&vsign="+vsign;
		return wapUrl;
	}

	/**
	 * A null cosumerData leaves all five ids as empty strings; gid, sid, cpsid and role_id are
	 * appended as they are, while name, role_name and extension go through toUrlEncode and
	 * redirect_uri through URLEncoder.encode.
	 */
	public static String addPayParams(String url, Context context, CosumerData cosumerData, String extension){

		String wapUrl = Constant.WAPURL;

		String token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
		String name = "";
		if(DataStore.getInstance().getUserInfo()!=null){
			if(DataStore.getInstance().getUserInfo().getName()!=null){
				name = DataStore.getInstance().getUserInfo().getName();
			}
		}
		long vtimestamp = System.currentTimeMillis();//时间戳
		int vrand = (int) ((1 + Math.random() * (9)) * 100000);//随机数
		String str = vtimestamp + "" + vrand;
		String vsign = CommonUtil.stringToMD5(str);//签名
		String gid = "";//游戏ID
		String sid = "";//大区ID
		String cpsid = "";//游戏内部的大区id
		String role_id = "";
		String role_name = "";
		if(cosumerData!=null){
			gid = cosumerData.getGame_id();
			sid = cosumerData.getServer_id();
			cpsid = cosumerData.getCpsid();
			role_id = cosumerData.getRole_id();
			role_name = cosumerData.getRole_name();
		}
		wapUrl = wapUrl+"?token="+token+"&name="+toUrlEncode(name)+"&redirect_uri="+URLEncoder.encode(url)+"&platform=sdk&origin=sdk&vtimestamp="+vtimestamp+"&vrand="+vrand+"&vsign="+vsign+"&gid="+gid+"&sid="+sid+"&cpsid="+cpsid+"&role_id="+role_id+"&role_name="+toUrlEncode(role_name)+"&extension="+toUrlEncode(extension);
		return wapUrl;
	}

	/**
	 * Returns a new map on each call, so callers can add their own entries; when either the game
	 * params or the device info is missing in DataStore, the map is empty.
	 */
	public static  HashMap<String,String> getUrlDataParams(){

		DataStore dataStore = DataStore.getInstance();

		HashMap<String, String> params = new HashMap<>();

		if(dataStore.getGameParams()!=null&&dataStore.getDeviceInfo()!=null){
			params.put("pid", dataStore.getGameParams().getPid());
			params.put("gid", dataStore.getGameParams().getGid());
			params.put("version", dataStore.getDeviceInfo().getVersion());
			params.put("refer","android");
			params.put("device",dataStore.getDeviceInfo().getDevice());
			params.put("device_brand",dataStore.getDeviceInfo().getDevice_brand());
			params.put("device_manufacturer",dataStore.getDeviceInfo().getDevice_manufacturer());
			params.put("device_model",dataStore.getDeviceInfo().getDevice_model());
			params.put("device_id",dataStore.getDeviceInfo().getDevice_id());
		}
		return params;
	}
	/**
	 * Downloads and decodes on a new thread and hands the bitmap to the UI thread with
	 * runOnUiThread, since views may only be changed there; network errors are printed and leave
	 * the image as it was.
	 */
	public static void setImageBitmap(final Activity context, final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					URL imgUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream(); // 获得图片的数据流
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Null or empty text gives ""; otherwise the text is percent-encoded as UTF-8 by URLEncoder,
	 * where a space becomes "+", e.g. "a b&c" becomes "a+b%26c".
	 */
	public static String toUrlEncode(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		try {
			text = new String(text.getBytes(), "UTF-8");
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Escapes only the eight characters below and leaves all others unchanged, e.g. "a=1&b c"
	 * becomes "a%3D1%26b%20c".
	 */
	public static String reUrlEncode(String url) {
		if(TextUtils.isEmpty(url)){
			return "";
		}
		// "%" first, so the escapes added below are not encoded again
		url = url.replace("%", "%25");

		url = url.replace("+", "%2B");
		url = url.replace(" ", "%20");

		url = url.replace("=", "%3D");
		url = url.replace("/", "%2F");
		url = url.replace("?", "%3F");

		url = url.replace("#", "%23");

		url = url.replace("&", "%26");
		return url;
	}
	
}
