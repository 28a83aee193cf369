package kr.co.fensaza.network;

import org.json.JSONObject;

/**
 * A body that is a JSON object. A missing or null key reads as "" and as 0.
 */
public class JsonResponse extends Response {
	private final JSONObject json;

	public JsonResponse(int responseCode, String body, JSONObject json) {
		super(responseCode, body);
		this.json = json;
	}

	public String getString(String key) {
		return json.isNull(key) ? "" : json.optString(key, "");
	}

	/** Numeric strings are parsed; anything else gives 0. */
	public int getInt(String key) {
		return json.optInt(key, 0);
	}
}
