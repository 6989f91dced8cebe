/*
 * STAND-IN, not part of the app: Sina weibo's Android SDK is absent and served by no registry.
 * Only the members the app calls. It asks the stub server (stubs/java/stubs/StubServer.java, whose
 * host stubs/hosts points at this machine) for a request token and, with the verifier, an access
 * token, in plain unsigned requests; API calls carry the access token, and a picture goes as a
 * multipart upload.
 */
package com.weibo.sina;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one shared instance whose request token, verifier and access token persist between calls,
 * so generateRequestToken must run before generateAccessToken, which throws without it, and
 * addOauthverifier belongs between them or an empty verifier is sent. API calls send the stored
 * access token, or an empty one when none is set, and turn a non-200 status into an IOException
 * and any body containing a quoted error key into a SinaWeiboException.
 */
public class SinaWeibo {

    public static final String APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String SERVER = "http://api.weibo.example/";
    public static final String URL_AUTHORIZE = SERVER + "oauth/authorize";

    private static final String BOUNDARY = "----sina-upload-boundary";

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

    /**
     * One API call with the access token; returns the response body. A "pic" parameter names a
     * file: its bytes go as the "pic" part of a multipart/form-data POST, the other parameters as
     * plain parts, and a file that cannot be read ends in an IOException.
     */
    String request(String url, Parameters params, String method) throws IOException, SinaWeiboException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("oauth_token", accessToken == null ? "" : accessToken.getToken());
        values.putAll(params.values());
        HttpURLConnection conn;
        if (values.containsKey("pic")) {
            String pic = values.remove("pic");
            conn = post(url, "multipart/form-data; boundary=" + BOUNDARY, multipart(values, pic));
        } else if ("POST".equals(method)) {
            conn = post(url, "application/x-www-form-urlencoded", query(values).getBytes("UTF-8"));
        } else {
            conn = (HttpURLConnection) new URL(url + "?" + query(values)).openConnection();
        }
        String body = read(conn);
        if (body.contains("\"error\"")) {
            throw new SinaWeiboException(body);
        }
        return body;
    }

    private static HttpURLConnection post(String url, String type, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", type);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        return conn;
    }

    private static String query(Map<String, String> values) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return query.toString();
    }

    private static byte[] multipart(Map<String, String> values, String picPath) throws IOException {
        if (picPath == null) {
            throw new FileNotFoundException("no picture");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : values.entrySet()) {
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
                + new File(picPath).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(readAll(new FileInputStream(picPath)));
        body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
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
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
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
