/*
 * Posts a map as a URL-encoded form to a path on the server named by the sydalor.server system
 * property, and returns the reply body as UTF-8 text. Any exception while encoding, connecting or
 * reading returns null, and so does a non-200 status. The connection is disconnected in the
 * finally block on every path.
 */
package com.sydalor.method;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 向后台提交数据。服务器地址由系统属性 sydalor.server 指定，形如 http://主机:端口/。
 */
public class RequestUrl {

	public static String sendData(String path, Map<String, Object> data) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Each key and value is encoded on its own and joined as k=v, with & between pairs. A
			// null value is sent as an empty string, so {a=1, b=null} becomes "a=1&b=". An empty
			// map sends an empty body.
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				Object value = entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
			// The path is appended to the property text as it stands, so "common/getVersion.do"
			// needs the property to end with a slash. An unset property makes the URL begin with
			// "null", which ends in the catch and returns null.
			conn = (HttpURLConnection) new URL(System.getProperty("sydalor.server") + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Callers get null both for a non-200 reply and for a network error, so they cannot
			// tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				result.write(buffer, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
