/*
 * STAND-IN, not part of the app: Sina weibo's Android SDK is absent and served by no registry.
 * Only the members the app calls, speaking plain OAuth 1.0 steps and API calls to the stub server
 * (stubs/java/stubs/StubServer.java), whose host stubs/hosts points at this machine.
 */
package com.weibo.sina;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SinaWeibo {

    public static final String APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String SERVER = "http://api.weibo.example/";
    public static final String URL_AUTHORIZE = SERVER + "oauth/authorize";

    private static SinaWeibo instance;

    private RequestToken requestToken;
    private String verifier;
    private AccessToken accessToken;

    public static synchronized SinaWeibo getInstance() {
        if (instance == null) {
            instance = new SinaWeibo();
        }
        return instance;
    }

    public RequestToken generateRequestToken(Context context, String callback) throws SinaWeiboException {
        Map<String, String> reply = form(SERVER + "oauth/request_token?source=" + APP_KEY + "&oauth_callback="
                + encode(callback));
        requestToken = new RequestToken(reply.get("oauth_token"));
        return requestToken;
    }

    public void addOauthverifier(String verifier) {
        this.verifier = verifier;
    }

    public AccessToken generateAccessToken(Context context) throws SinaWeiboException {
        if (requestToken == null) {
            throw new SinaWeiboException("no request token");
        }
        Map<String, String> reply = form(SERVER + "oauth/access_token?oauth_token=" + requestToken.getToken()
                + "&oauth_verifier=" + encode(verifier));
        accessToken = new AccessToken(reply.get("oauth_token"), reply.get("oauth_token_secret"), reply.get("user_id"));
        return accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** One API call with the access token; returns the response body. */
    String request(String url, Parameters params, String method) throws IOException, SinaWeiboException {
        StringBuilder query = new StringBuilder("oauth_token=").append(accessToken == null ? "" : accessToken.getToken());
        for (Map.Entry<String, String> e : params.values().entrySet()) {
            query.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        HttpURLConnection conn;
        if ("POST".equals(method)) {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        } else {
            conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
        }
        String body = read(conn);
        if (body.contains("\"error\"")) {
            throw new SinaWeiboException(body);
        }
        return body;
    }

    private static Map<String, String> form(String url) throws SinaWeiboException {
        try {
            Map<String, String> map = new HashMap<String, String>();
            for (String pair : read((HttpURLConnection) new URL(url).openConnection()).trim().split("&")) {
                int idx = pair.indexOf('=');
                if (idx > 0) {
                    map.put(pair.substring(0, idx), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            }
            if (map.get("oauth_token") == null) {
                throw new SinaWeiboException("no token in reply");
            }
            return map;
        } catch (IOException e) {
            throw new SinaWeiboException(e.toString());
        }
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
