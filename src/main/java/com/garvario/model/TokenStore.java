/*
 * Saves and loads OAuth tokens by key; loads can also pass a service name.
 */
package com.garvario.model;

public interface TokenStore {
	public abstract void storeToken(String key, OAuthToken token) ;
	public abstract OAuthToken loadToken(String key, String service);
}
