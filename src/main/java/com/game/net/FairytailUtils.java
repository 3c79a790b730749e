/*
 * Stateless helpers: getSig signs a parameter map, httpPost sends a map as a form body and returns
 * the raw reply, and decodeJson maps a reply onto a FairytailResult subclass. httpPost reports any
 * failure as null, while getSig and decodeJson throw to the caller.
 */
package com.game.net;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signing, posting and decoding for FairytailService's requests to the game server.
 */
public class FairytailUtils {
	/**
	 * MD5, in lower-case hex, of the parameters sorted by name and joined as name=value with
	 * nothing between them, so the order of the map does not matter.
	 */
	public static String getSig(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys case-sensitively, upper case first, e.g. {b=2, A=1} is hashed as
		// A=1b=2.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest(sb.toString().getBytes("UTF-8"))) {
			// Masking gives an int from 0 to 255, so each byte prints as exactly two digits and
			// the 16-byte digest as 32 characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Posts the parameters form-encoded and returns the answer's body, or null on any failure.
	 */
	public static String httpPost(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Uses the map's own iteration order, unlike getSig; names and values are UTF-8
			// percent-encoded, a space becoming +, and a null value ends the call in null.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Throws for HTTP error statuses, so such replies also yield null instead of an error
			// body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				answer.write(buf, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static FairytailResult decodeJson(String json, Class<? extends FairytailResult> cls) {
		// Gson builds a new cls instance and fills it by matching JSON keys to field names.
		return new Gson().fromJson(json, cls);
	}
}
