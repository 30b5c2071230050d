/*
 * Immutable holder for an OAuth token, its secret and an optional extra string, with value
 * equality over all three fields. toString prints only the token and secret.
 */
package com.garvario.model;

public class OAuthToken {

	@Override
	public String toString() {
		return "OAuthToken [mToken=" + token + ", mTokenSecret=" + tokenSecret
				+ "]";
	}

	private String token = null;
	private String tokenSecret = null;
	private String extra;


	public OAuthToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public OAuthToken(String token, String tokenSecret,String extra) {
		this(token, tokenSecret);
		this.extra=extra;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	/**
	 * Two tokens are equal only if they are the same class and their token, secret and extra are
	 * each both null or equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OAuthToken other = (OAuthToken) obj;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		if (tokenSecret == null) {
			if (other.tokenSecret != null)
				return false;
		} else if (!tokenSecret.equals(other.tokenSecret))
			return false;
		if (extra == null) {
			if (other.extra != null)
				return false;
		} else if (!extra.equals(other.extra))
			return false;
		return true;
	}

}
