/*
 * STAND-IN, not part of the app: Sina weibo's Android SDK is absent and served by no registry.
 * Only the members the app calls. It asks the stub server (stubs/java/stubs/StubServer.java, whose
 * host stubs/hosts points at this machine) for a request token and, with the verifier, an access
 * token, in plain unsigned requests; API calls carry the access token, and a picture goes as a
 * multipart upload.
 */
package com.weibo.sina;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onError(SinaWeiboException e);
    }

    private final SinaWeibo weibo;

    public AsyncWeiboRunner(SinaWeibo weibo) {
        this.weibo = weibo;
    }

    /** Runs the call on a new thread and reports to the listener from there. */
    public void request(Context context, final String url, final Parameters params, final String method,
            final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(weibo.request(url, params, method));
                } catch (IOException e) {
                    listener.onIOException(e);
                } catch (SinaWeiboException e) {
                    listener.onError(e);
                }
            }
        }.start();
    }
}
