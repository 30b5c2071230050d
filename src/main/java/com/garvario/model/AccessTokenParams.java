/*
 * Token and secret passed to OAuthToken with the fixed label "access_token".
 */
package com.garvario.model;

public class AccessTokenParams extends OAuthToken {

    public AccessTokenParams(String token, String secret) {
        super(token, secret, "access_token");
    }
}
