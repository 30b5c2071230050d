/*
 * Holds the app's built-in settings as a static Properties table of OAuth endpoints, keys, scopes
 * and service ids, filled once when the class loads. Every read goes through getProperty. There a
 * JVM system property of the same name wins, then the table is tried, then a system property named
 * by a name.fallback entry. Finally {name} placeholders are expanded by reading other settings.
 * The typed getters only pass their key constant.
 */
package com.garvario.util;

import java.security.AccessControlException;
import java.util.Properties;

public class AppConfig {
	/**
	 * These constants are lookup keys, not values; the same string serves both as a system
	 * property name and as the key in the built-in table.
	 */
	public static final String CONSUMER_KEY_KEY = "garvario.oauth.consumerKey";
	public static final String CONSUMER_SECRET_KEY = "garvario.oauth.consumerSecret";

	public static final String baidu_map_key = "garvario.bdmkey";

	public static final String mcsid = "garvario.mscid";

	// 获取QQkey
	public static final String CONSUMER_QQ_KEY = "garvario.oauth.consumerQQKey";

	// 获取QQSecret
	public static final String CONSUMER_QQ_SECRET = "garvario.oauth.consumerQQSecret";

	public static final String CONSUMER_SINA_AUTHORIZE = "garvario.oauth.consumerSinaAuthorize";

	public static final String CONSUMER_SINA_CALLBACK = "garvario.oauth.consumerSinaCallback";

	// 获取SinaKey
	public static final String CONSUMER_SINA_KEY = "garvario.oauth.consumerSinaKey";

	// 获取SinaSecret
	public static final String CONSUMER_SINA_SECRET = "garvario.oauth.consumerSinaSecret";

	public static final String CONSUMER_SINA_TOKEN = "garvario.oauth.consumerSinaToken";

	public static final String CONSUMER_QQ_AUTHORIZE = "garvario.oauth.consumerQQAuthorize";

	public static final String CONSUMER_QQ_CALLBACK = "garvario.oauth.consumerQQCallback";

	public static final String CONSUMER_QQ_SCOPE = "garvario.oauth.consumerQQScope";

	public static final String CONSUMER_QQ_TOKEN = "garvario.oauth.consumerQQToken";

	/**
	 * Filled by loadProperties from the static initializer, before any static method can read it.
	 */
	private static Properties properties;

	static {
		// new an instance of Properties
		loadProperties();
	}

	static void loadProperties() {
		properties = new Properties();
		properties.setProperty(CONSUMER_KEY_KEY,
				"YOUR_CONSUMER_KEY");
		properties
				.setProperty(CONSUMER_SECRET_KEY,
						"YOUR_CONSUMER_SECRET");
		
		properties.setProperty(CONSUMER_SINA_KEY, "YOUR_SINA_APP_KEY");
		properties.setProperty(CONSUMER_SINA_SECRET,
				"YOUR_SINA_APP_SECRET");
		properties.setProperty(CONSUMER_SINA_CALLBACK,
				"http://sns.whalecloud.com/sina2/callback");
		properties.setProperty(CONSUMER_SINA_TOKEN,
				"https://api.weibo.com/oauth2/access_token");
		properties.setProperty(CONSUMER_SINA_AUTHORIZE,
				"https://api.weibo.com/oauth2/authorize");

		properties.setProperty(CONSUMER_QQ_KEY, "YOUR_QQ_APP_ID");
		properties
				.setProperty(CONSUMER_QQ_SECRET, "YOUR_QQ_APP_SECRET");
		properties.setProperty(CONSUMER_QQ_CALLBACK, "http://www.qq.com");
		properties.setProperty(CONSUMER_QQ_TOKEN,
				"https://graph.z.qq.com/moc2/token");
		properties.setProperty(CONSUMER_QQ_AUTHORIZE,
				"https://graph.z.qq.com/moc2/authorize");
		properties.setProperty(
				CONSUMER_QQ_SCOPE,
				"add_t,add_pic_t,get_info,get_other_info,get_fanslist,get_idollist,add_idol,"
						+ "get_simple_userinfo,add_share,check_page_fans");
		
		properties.setProperty(baidu_map_key, "YOUR_BAIDU_MAP_KEY");
		properties.setProperty(mcsid, "YOUR_MSC_APP_ID");
	}
	
	/**
	 * Each getter from here on passes a null fallback, so the full lookup order in
	 * getProperty(name, fallbackValue) applies.
	 */
	public static String getQQKey() {
		return getProperty(AppConfig.CONSUMER_QQ_KEY);
	}

	public static String getQQSecret() {
		return getProperty(AppConfig.CONSUMER_QQ_SECRET);
	}

	public static String getSinaKey() {
		return getProperty(AppConfig.CONSUMER_SINA_KEY);
	}

	public static String getSinaSecret() {
		return getProperty(AppConfig.CONSUMER_SINA_SECRET);
	}

	public static String getSinaCallback() {
		return getProperty(AppConfig.CONSUMER_SINA_CALLBACK);
	}

	public static String getSinaToken() {
		return getProperty(AppConfig.CONSUMER_SINA_TOKEN);
	}

	public static String getSinaAuthorize() {
		return getProperty(AppConfig.CONSUMER_SINA_AUTHORIZE);
	}

	public static String getQQCallback() {
		return getProperty(AppConfig.CONSUMER_QQ_CALLBACK);
	}

	public static String getQQToken() {
		return getProperty(AppConfig.CONSUMER_QQ_TOKEN);
	}

	public static String getQQAuthorize() {
		return getProperty(AppConfig.CONSUMER_QQ_AUTHORIZE);
	}

	public static String getQQScope() {
		return getProperty(AppConfig.CONSUMER_QQ_SCOPE);
	}

	public static String getConsumerKey() {
		return getProperty(AppConfig.CONSUMER_KEY_KEY);
	}

	public static String getConsumerSecret() {
		return getProperty(AppConfig.CONSUMER_SECRET_KEY);
	}

	public static String getBdmKey() {
		return getProperty(AppConfig.baidu_map_key);
	}

	/**
	 * 
	 * @param name
	 * @return configuration value if available, otherwise null
	 */
	public static String getProperty(String name) {
		return getProperty(name, null);
	}

	/**
	 * 
	 * @param name
	 * @param fallbackValue
	 * @return configuration value if available, otherwise fallback value.
	 */
	public static String getProperty(String name, String fallbackValue) {
		String value;
		try {
			// With a non-null fallbackValue, System.getProperty returns it when the system
			// property is absent, so the built-in table and the .fallback step are only reached
			// when fallbackValue is null.
			value = System.getProperty(name, fallbackValue);
			if (null == value) {
				value = properties.getProperty(name);
			}
			if (null == value) {
				// loadProperties defines no key ending in .fallback, so with the built-in table
				// alone this step never changes the result.
				String fallback = properties.getProperty(name + ".fallback");
				if (null != fallback) {
					value = System.getProperty(fallback);
				}
			}
		} catch (AccessControlException ace) {
			// System properties are not accessible
			value = fallbackValue;
		}
		// Expansion runs on every path, including the fallbackValue from the catch branch; a null
		// value passes through unchanged.
		return expandPlaceholders(value);
	}

	/**
	 * Replaces the first {name} with getProperty(name) and calls itself again while the text
	 * changed, resolving one placeholder per call. Example: with x set to 1, a{x}b{x} becomes
	 * a1b{x}, then a1b1. An unset name is concatenated as the text null. If the first { is
	 * followed directly by }, as in {}, or has no } after it, expansion stops there and later
	 * placeholders stay.
	 */
	private static String expandPlaceholders(String template) {
		if (template != null) {
			String expanded = template;
			int i = template.indexOf("{", 0);
			if (-1 != i) {
				int j = template.indexOf("}", i);
				if (j > i + 1) {
					String propName = template.substring(i + 1, j);
					if (propName.length() > 0) {
						expanded = template.substring(0, i)
								+ getProperty(propName)
								+ template.substring(j + 1);
					}
				}
			}
			// this is the case when i don't know how many placeholders are in
			// the template.
			if (!expanded.equals(template)) {
				template = expandPlaceholders(expanded);
			}
		}
		return template;
	}

}
