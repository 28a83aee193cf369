/*
 * A request is built with chained setters, then call() starts a thread that runs request().
 * request() puts paramMap into the query or the body, swaps the host through serverUrl, sends the
 * cookies, gathers Set-Cookie values into responseCookies and turns the answer into a Response
 * through read(). Any Exception becomes an ErrorResponse with code -1. The callback runs on the
 * main thread after the dialog is dismissed. FileAction reuses serverUrl and read().
 */
package kr.co.fensaza.network;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request. call() runs it on a background thread and hands the answer to the callback on
 * the main thread: a JsonResponse for a JSON object body, an ErrorResponse for an HTTP error status
 * or a failure (code -1), otherwise a plain Response.
 */
public class Call {
	private static final Pattern HOST_PART = Pattern.compile("^https?://[^/?#]*", Pattern.CASE_INSENSITIVE);

	private final String url;
	private String method = "GET";
	private String requestType = "application/x-www-form-urlencoded";
	private Map<String, String> paramMap;
	private String cookies;
	/**
	 * Empty until a request finishes. Each request replaces it, with "" when no Set-Cookie came.
	 */
	private String responseCookies = "";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private int timeout = 15000;
	private ProgressDialog dialog;

	public Call(String url) {
		this.url = url;
	}

	/**
	 * With the system property fensaza.server set (e.g. "http://127.0.0.1:41234"), an http(s) URL
	 * goes to that base instead of its own scheme://host[:port], keeping path and query.
	 */
	public static String serverUrl(String url) {
		String base = System.getProperty("fensaza.server");
		// Without the property, or for a null URL, the URL is used as given.
		if (base == null || url == null) return url;
		Matcher m = HOST_PART.matcher(url);
		return m.find() ? base + url.substring(m.end()) : url;
	}

	public Call setMethod(String method) {
		this.method = method;
		return this;
	}

	public Call setRequestType(String requestType) {
		this.requestType = requestType;
		return this;
	}

	public Call setParamMap(Map<String, String> paramMap) {
		this.paramMap = paramMap;
		return this;
	}

	public Call setCookies(String cookies) {
		this.cookies = cookies;
		return this;
	}

	public Call setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public Call setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
		return this;
	}

	public String getUrl() {
		return url;
	}

	/** The cookies the answer set (Set-Cookie), as "name=value; ..." for a later Cookie header. */
	public String getResponseCookies() {
		return responseCookies;
	}

	public void call(final Callback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// The dialog is shown on the calling thread before the request starts. It is dismissed on
		// the main thread just before the callback runs.
		if (dialog != null) dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// request() turns every Exception into an ErrorResponse with code -1, so the
				// posted callback still runs after a failure.
				final Response response = request();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) dialog.dismiss();
						callback.onResponse(Call.this, response.getResponseCode(), response);
					}
				});
			}
		}).start();
	}

	private Response request() {
		try {
			// Any method other than POST, in any letter case, is sent as GET.
			boolean post = "POST".equalsIgnoreCase(method);
			String target = url;
			String body = null;
			if (post) {
				// A request type containing "json" sends paramMap as a JSON object. Anything else,
				// including null, sends a form body.
				body = requestType != null && requestType.contains("json") ? jsonBody() : formBody();
			} else if (paramMap != null && !paramMap.isEmpty()) {
				// GET parameters join an existing query with '&' or start a new one with '?'. For
				// example, "x?a=1" with {k=v} becomes "x?a=1&k=v".
				target += (target.contains("?") ? "&" : "?") + formBody();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(target)).openConnection();
			conn.setRequestMethod(post ? "POST" : "GET");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (requestType != null) conn.setRequestProperty("Content-Type", requestType);
			if (cookies != null) conn.setRequestProperty("Cookie", cookies);
			if (post) {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			StringBuilder setCookies = new StringBuilder();
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) continue;
				// Only the name=value part before the first ';' of each Set-Cookie is kept, joined
				// by "; ". So "sid=1; Path=/" and "lang=ko" give "sid=1; lang=ko". For a GET,
				// reading the header fields is what sends the request.
				for (String c : h.getValue()) setCookies.append(setCookies.length() > 0 ? "; " : "").append(c.split(";", 2)[0].trim());
			}
			responseCookies = setCookies.toString();
			return read(conn);
		} catch (Exception e) {
			return new ErrorResponse(-1, e.toString());
		}
	}

	private String formBody() throws IOException {
		StringBuilder sb = new StringBuilder();
		if (paramMap != null) {
			for (Map.Entry<String, String> e : paramMap.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				// A null value is sent as an empty value, and URLEncoder turns a space into '+'.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private String jsonBody() {
		return paramMap == null ? "{}" : new JSONObject(paramMap).toString();
	}

	/** Reads the status and body of an answered connection; FileAction uses it for uploads. */
	static Response read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Status 400 and above read the error stream, which may be null and then leaves the body
		// empty.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String body = "";
		if (in != null) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
			in.close();
			body = buf.toString("UTF-8");
		}
		conn.disconnect();
		if (code >= 400) return new ErrorResponse(code, body);
		// Only a body that starts with '{' and parses becomes a JsonResponse. A JSON array or a
		// broken object falls through to a plain Response.
		if (body.trim().startsWith("{")) {
			try {
				return new JsonResponse(code, body, new JSONObject(body));
			} catch (JSONException ignored) {
			}
		}
		return new Response(code, body);
	}
}
