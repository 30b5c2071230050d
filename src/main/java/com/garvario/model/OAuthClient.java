package com.garvario.model;

import oauth.signpost.OAuthProvider;

import org.apache.http.HttpRequest;

/**
 * Wrapper around the OAuth consumer and provider configured for one service.
 */
public class OAuthClient {
	protected LogHelper logger = LogHelper.getInstance(OAuthClient.class);

	// OAuth specific stuff
	protected oauth.signpost.OAuthConsumer consumer = null;
	protected OAuthProvider provider = null;
	protected RequestTokenParams accessToken = null;
	protected AccessTokenParams cachedToken = null;

	private TokenStore tokenStore = null;
	
	public OAuthClient(String key, String secret, String req, String acc,
			String auth,TokenStore store) {
		tokenStore=store;
		consumer = new oauth.signpost.commonshttp.CommonsHttpOAuthConsumer(key, secret);
		provider = new oauth.signpost.commonshttp.CommonsHttpOAuthProvider(req, acc, auth);
		consumer.setMessageSigner(new oauth.signpost.signature.HmacSha1MessageSigner());
	}

	/**
	 * The three endpoints are appended to the host.
	 */
	public OAuthClient(String key, String secret, String host,TokenStore store,String req,String acc,String auth) {
		this(key, secret,host+req, host+acc, host+auth,store);
	}

	/**
	 * Runs the provider step with the "oob" callback and stores the
	 * consumer's resulting token.
	 * 
	 * @return the string returned by the provider
	 */
	public String authorize() throws oauth.signpost.exception.OAuthException {
		String url = "";
		url = provider.retrieveRequestToken(consumer, "oob");
		// Must follow the provider call, which leaves the new token and secret on the consumer.
		accessToken = new RequestTokenParams(consumer.getToken(), consumer.getTokenSecret());
		saveToken();
		return url;
	}

	/**
	 * Save access oauth token in store
	 */
	public void saveToken() {
		// Uses accessToken, so it needs authorize to have run first; the key matches the one
		// getAccessToken reads.
		tokenStore.storeToken(consumer.getConsumerKey(), accessToken);
	}

	/**
	 * Return the cached token, or else the token stored for the consumer key
	 */
	public OAuthToken getAccessToken() {
		String key = consumer.getConsumerKey();
		// cachedToken wins when set; otherwise the store is read under the consumer key.
		return (cachedToken != null ? cachedToken : tokenStore.loadToken(key,"access_token"));
	}

	/**
	 * Sign HTTP request
	 * 
	 * @param req
	 * @param reAuth
	 *            mean do authorization process once again
	 */
	public void signRequest(org.apache.http.HttpRequest req, boolean reAuth)
			throws ApiException {
		try {
			OAuthToken token = getAccessToken();
			// With no stored token, authorize first; reAuth then authorizes again even if that
			// just happened.
			if (token == null) {
				authorize();
				token = getAccessToken();
			}
			if (reAuth) {
				authorize();
				token = getAccessToken();
			}
			consumer.setTokenWithSecret(token.getToken(),
					token.getTokenSecret());
			consumer.sign(req);
		} catch (Exception e) {
			throw new ApiException("Cann't sign request: " + e.getMessage(), e);
		}
	}

}
