/*
 * Keeps the network token, service authority and two UUID strings in an in-memory map and persists
 * them to a private SharedPreferences file. The process-wide instance comes from a lazy holder
 * class; init must run before loadConfig or saveConfig, since both read contextRef, which stays
 * null until then. loadConfig replaces the whole map from the file, so values set beforehand are
 * discarded; saveConfig writes the map back with apply(), which writes to disk asynchronously.
 * Getters return null until their key is loaded or set.
 */
package com.bravimex.weathergo.core.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NetworkConfig {
	private final static String TAG = NetworkConfig.class.getName();

	public static final String KEY_TOKEN = "key_token";
	public static final String KEY_AUTHORITY = "key_authority";

	public static final String KEY_UUID_UU = "key_uuid_uu";
	public static final String KEY_UUID_ID = "key_uuid_id";

	private static final String ARG_FILE = "network_configuration";

	/**
	 * Read once at class load and lower-cased so the comparison in loadConfig matches the
	 * lower-case SECONDARY_BRANDS entries.
	 */
	private static final String BRAND = Build.BRAND.toLowerCase();

	private static final String[] SECONDARY_BRANDS = { "sugar", "soap" };

	private Map<String,String> params = new HashMap<String,String>();

	/**
	 * Weak, so this singleton does not keep the Context alive; once it is collected, loadConfig
	 * and saveConfig do nothing.
	 */
	private WeakReference<Context> contextRef;

	/**
	 * The holder class initializes INSTANCE on the first getInstance call, and class
	 * initialization makes that creation happen once even across threads.
	 */
	private static class InstanceHolder {
		private static NetworkConfig INSTANCE = new NetworkConfig();
	}

	/**
	 * 返回NetworkConfig对象实例
	 */
	public static NetworkConfig getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	/**
	 * 从文件中读取配置信息
	 */
	public void loadConfig() {
		Context context = contextRef.get();

		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(ARG_FILE, Context.MODE_PRIVATE);
			// A missing token or UUID loads as an empty string.
			String token = preferences.getString(KEY_TOKEN, "");
			// 品牌在列表中时使用备用服务地址
			boolean useDefaultAuthority = true;
			for (String brand : SECONDARY_BRANDS) {
				if (brand.equals(BRAND)) {
					useDefaultAuthority = false;
					break;
				}
			}
			String authority = null;
			// A stored authority always wins; the brand only decides which default applies when
			// none is stored.
			if (useDefaultAuthority) {
				authority = preferences.getString(KEY_AUTHORITY, "weather.primary.example");
			} else {
				authority = preferences.getString(KEY_AUTHORITY, "weather.secondary.example");
			}
			params.clear();
			params.put(KEY_TOKEN, token);
			params.put(KEY_AUTHORITY, authority);
			String uuidUu = preferences.getString(KEY_UUID_UU, "");
			String uuidId = preferences.getString(KEY_UUID_ID, "");
			params.put(KEY_UUID_UU, uuidUu);
			params.put(KEY_UUID_ID, uuidId);
		}
	}

	/**
	 * 持久化网络配置信息至文件中
	 */
	public void saveConfig() {
		Context context = contextRef.get();

		// A key never loaded or set is read as null here and passed to putString as null.
		if (context != null) {
         String token = params.get(KEY_TOKEN);
         String authority = params.get(KEY_AUTHORITY);
         String uuidUu = params.get(KEY_UUID_UU);
			String uuidId = params.get(KEY_UUID_ID);
         SharedPreferences preferences = context.getSharedPreferences(ARG_FILE, Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = preferences.edit();
         editor.putString(KEY_TOKEN, token);
         editor.putString(KEY_AUTHORITY, authority);
         editor.putString(KEY_UUID_UU, uuidUu);
         editor.putString(KEY_UUID_ID, uuidId);
         editor.apply();
		}
	}

	/**
	 * 设定Token串
	 * @param token Token串
	 */
	public void setToken(String token) {
		this.params.put(KEY_TOKEN, token);
	}

	/**
	 * 获取Token串
	 * @return Token串
	 */
	public String getToken() {
		return this.params.get(KEY_TOKEN);
	}


	/**
	 * 设定服务地址
	 * @param authority 服务地址
	 */
	public void setAuthority(String authority) {
		this.params.put(KEY_AUTHORITY, authority);
	}

	/**
	 * 获取服务地址
	 * @return 服务地址
	 */
	public String getAuthority() {
		return this.params.get(KEY_AUTHORITY);
	}

	/**
	 * 设定UUID
	 * @param uuidUu UUID
	 */
	public void setUuidUu(String uuidUu) {
		this.params.put(KEY_UUID_UU, uuidUu);
	}

	/**
	 * 获取UUID
	 * @return UUID
	 */
	public String getUuidUu() {
		return this.params.get(KEY_UUID_UU);
	}

	/**
	 * 设定UUID
	 * @param uuidId UUID
	 */
	public void setUuidId(String uuidId) {
		this.params.put(KEY_UUID_ID, uuidId);
	}

	/**
	 * 获取UUID
	 * @return UUID
	 */
	public String getUuidId() {
		return this.params.get(KEY_UUID_ID);
	}

	private NetworkConfig() {}
}
