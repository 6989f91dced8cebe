/*
 * Builds OAuth 1.0 parameter strings signed with HMAC-SHA1. Both getPostParams overloads start
 * from the oauth_* set made by oauthParams, add their own non-null fields, and pass the list to
 * sign. sign sorts the pairs, joins them, signs them and appends oauth_signature. Each call takes
 * a fresh timestamp and nonce, and the result is already percent-encoded.
 */
package com.weibo.qq;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * OAuth 1.0 signing with HMAC-SHA1: builds the signed, form-encoded parameter string of a request.
 */
public class OAuth {

	private static final String CONSUMER_KEY = "YOUR_QQ_APP_KEY";
	private static final String CONSUMER_SECRET = "YOUR_QQ_APP_SECRET";

	private static final Random RANDOM = new Random();

	/**
	 * Parameters for the token steps: a callback (request token), or a token with its secret and a
	 * verifier (access token); a null value is left out.
	 */
	public static String getPostParams(String url, String httpMethod,
			String callback, String tokenSecret, String oauthToken,
			String verifier) throws Exception {
		// The argument order differs from the other overload: here callback comes before
		// tokenSecret and oauthToken, while there oauthToken comes first. Fields a step does not
		// use are passed as null.
		List<String[]> params = oauthParams(oauthToken);
		add(params, "oauth_callback", callback);
		add(params, "oauth_verifier", verifier);
		return sign(url, httpMethod, tokenSecret, params);
	}

	/**
	 * Parameters for an API call made with an access token; a null value is left out.
	 */
	public static String getPostParams(String url, String httpMethod,
			String oauthToken, String tokenSecret, String content,
			String format, String clientip, String jing, String wei)
			throws Exception {
		List<String[]> params = oauthParams(oauthToken);
		add(params, "content", content);
		add(params, "format", format);
		add(params, "clientip", clientip);
		add(params, "jing", jing);
		add(params, "wei", wei);
		return sign(url, httpMethod, tokenSecret, params);
	}

	private static List<String[]> oauthParams(String oauthToken) {
		List<String[]> params = new ArrayList<String[]>();
		add(params, "oauth_consumer_key", CONSUMER_KEY);
		add(params, "oauth_signature_method", "HMAC-SHA1");
		// Seconds since the epoch, taken from milliseconds divided by 1000.
		add(params, "oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		add(params, "oauth_nonce", String.valueOf(Math.abs(RANDOM.nextLong())));
		add(params, "oauth_version", "1.0");
		add(params, "oauth_token", oauthToken);
		return params;
	}

	private static void add(List<String[]> params, String name, String value) {
		if (value != null) {
			// Names and values are encoded once, here, so sign sorts and joins the encoded forms.
			params.add(new String[] { encode(name), encode(value) });
		}
	}

	private static String sign(String url, String httpMethod,
			String tokenSecret, List<String[]> params) throws Exception {
		Collections.sort(params, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				// Pairs are sorted by encoded name, and by value when a name repeats. String order
				// follows character codes.
				return a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0]
						.compareTo(b[0]);
			}
		});
		StringBuilder normalized = new StringBuilder();
		for (String[] param : params) {
			if (normalized.length() > 0) {
				normalized.append('&');
			}
			normalized.append(param[0]).append('=').append(param[1]);
		}
		// The joined pairs are encoded a second time, so a=b&c=d becomes a%3Db%26c%3Dd. The url is
		// used exactly as given.
		String base = httpMethod.toUpperCase() + "&" + encode(url) + "&"
				+ encode(normalized.toString());
		// The & stays even without a token secret, as in the request-token step.
		String key = encode(CONSUMER_SECRET) + "&"
				+ (tokenSecret == null ? "" : encode(tokenSecret));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		// NO_WRAP keeps the Base64 text free of line breaks.
		String signature = Base64.encodeToString(
				mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		// The signature is appended after the sorted pairs rather than sorted in. It is encoded
		// because Base64 can contain +, / and =.
		return normalized + "&oauth_signature=" + encode(signature);
	}

	static String encode(String value) {
		try {
			// The replaces turn form encoding into percent-encoding: "a b*~" becomes "a+b*%7E"
			// from URLEncoder, then "a%20b%2A~". A literal + is already %2B, so it is left alone.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20")
					.replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
