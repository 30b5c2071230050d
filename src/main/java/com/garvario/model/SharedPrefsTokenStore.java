/*
 * TokenStore backed by app preferences through AppUtils. A token is saved as "token&secret" under
 * the given key and parsed back on load; the service argument is not used.
 */
package com.garvario.model;

import android.text.TextUtils;

import com.garvario.util.AppUtils;

public class SharedPrefsTokenStore implements TokenStore {
	private final String prefsName = "OAuthSharedPreferencesStore";

	 
	public SharedPrefsTokenStore() {
		
	}


	@Override
	public void storeToken(String key, OAuthToken token) {
		AppUtils.getInstance().putPrefString(key, serialize(token));
	}



	@Override
	public OAuthToken loadToken(String key, String service) {
		return deserialize(AppUtils.getInstance().getPrefString(key, ""));
	}

	/**
	 * For example, token "abc" with secret "def" is stored as "abc&def".
	 */
	private String serialize(OAuthToken token) {
		return new StringBuilder(String.valueOf(token.getToken())).append("&").append(token.getTokenSecret()).toString();
	}

	private OAuthToken deserialize(String joinedTokenAndSecret) {
		String[] spl = TextUtils.split(joinedTokenAndSecret, "&");
		// Only a value that splits into exactly two parts becomes a token. Anything else,
		// including a secret that itself contains '&', loads as null.
		if(spl.length==2)
			return new OAuthToken(spl[0], spl[1]);
		return null;
	}
}
