/*
 * STAND-IN, not part of the app: Sina weibo's Android SDK is absent and served by no registry.
 * Only the members the app calls. It asks the stub server (stubs/java/stubs/StubServer.java, whose
 * host stubs/hosts points at this machine) for a request token and, with the verifier, an access
 * token, in plain unsigned requests; API calls carry the access token, and a picture goes as a
 * multipart upload.
 */
package com.weibo.sina;

public class AccessToken {

    private final String token;
    private final String secret;
    private final String userId;

    public AccessToken(String token, String secret, String userId) {
        this.token = token;
        this.secret = secret;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getUserId() {
        return userId;
    }
}
