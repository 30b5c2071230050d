/*
 * Token and secret passed to OAuthToken with the fixed label "request_token".
 */
package com.garvario.model;

public class RequestTokenParams extends OAuthToken {

    public RequestTokenParams(String token, String secret) {
        super(token, secret, "request_token");
    }
}
