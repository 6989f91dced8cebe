/*
 * Builds the authentication parameters token, signature and once. The Signatures result is fetched
 * once and cached in sub, and the clock offset from the server is fetched once and cached. once is
 * the local time minus that offset, and the signature is MD5Util's signature of token, secret and
 * once concatenated.
 */
package com.calrator.wader.struct.utils;

import com.calrator.util.MD5Util;
import com.calrator.util.ServerTimer;
import com.calrator.util.SignatureBean;
import com.calrator.util.Signatures;
import com.calrator.util.SubBase;
import com.calrator.wader.struct.diyclasses.RequestParams;

import java.io.IOException;

/**
 * 封装了签名的获取方法
 * 
 */
public class TSAuthUtil {

	private static SubBase sub = null;
	private static long timeDiffWithServer;

	private static String sKey = "YOUR_SIGNATURE_KEY";

	public static RequestParams getAuthParams() {
		RequestParams params = new RequestParams();
		// If the fetch fails, sub stays null, the returned params are empty, and the next call
		// tries again.
		if (sub == null) {
			try {
				sub = Signatures.getSignature(sKey);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		if (sub != null) {
			SignatureBean sig = sub.getData();

			getTimeDiffWithServer();
			// Example: the server reports 1000099, so onceNum is 1000100; with a local time of
			// 1000500 the offset is 400, and a later local 1000600 gives once 1000200.
			String once = System.currentTimeMillis() - timeDiffWithServer + "";
			String signature = MD5Util.getSignature(sig.getToken() + sig.getSecret() + once);
			params.add("token", sig.getToken());
			params.add("signature", signature);
			params.add("once", once);
		}
		return params;
	}

	private static void getTimeDiffWithServer() {
		// Zero means not yet measured, so a failed fetch, or an offset that is exactly zero, is
		// measured again on the next call.
		if (timeDiffWithServer == 0) {

			try {
				Long onceNum = Long.valueOf(new ServerTimer().getTime()) + 1;
				timeDiffWithServer = System.currentTimeMillis() - onceNum;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
