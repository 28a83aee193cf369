package kr.co.fensaza.network;

/**
 * What a server answered: the status code and the raw body, which toString() returns.
 */
public class Response {
	private final int responseCode;
	private final String body;

	public Response(int responseCode, String body) {
		this.responseCode = responseCode;
		this.body = body;
	}

	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public String toString() {
		return body;
	}
}
