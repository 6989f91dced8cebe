/*
 * STAND-IN, not part of the app: Sina weibo's Android SDK is absent and served by no registry.
 * Only the members the app calls, speaking plain OAuth 1.0 steps and API calls to the stub server
 * (stubs/java/stubs/StubServer.java), whose host stubs/hosts points at this machine.
 */
package com.weibo.sina;

public class RequestToken {

    private final String token;

    public RequestToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
