/*
 * STAND-IN, not part of the app: Sina weibo's Android SDK is absent and served by no registry.
 * Only the members the app calls. It asks the stub server (stubs/java/stubs/StubServer.java, whose
 * host stubs/hosts points at this machine) for a request token and, with the verifier, an access
 * token, in plain unsigned requests; API calls carry the access token, and a picture goes as a
 * multipart upload.
 */
package com.weibo.sina;

public class SinaWeiboException extends Exception {

    public SinaWeiboException(String message) {
        super(message);
    }
}
