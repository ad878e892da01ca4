/*
 * Sends one form-encoded POST per call over HttpURLConnection and reads the whole reply body as
 * UTF-8 text. Any status other than 200 and any exception, timeouts included, come back as the
 * string "404", so callers can't tell a network failure from a server error.
 */
package elmetia.wmtel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a form to the server and returns the answer's body, or "404" when there is none.
 */
public class HttpRequest {

	public static String HttpPost(String url, String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows up to 10 s to connect and 20 s between reads; going past either throws and
			// ends in the catch.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// Only 200 counts as success; any other code, 204 included, gives "404".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "404";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			// The bytes are collected first and decoded once, so a multi-byte character split
			// across two reads stays whole.
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "404";
		}
	}
}
