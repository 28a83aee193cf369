package kr.co.fensaza.network;

/**
 * A failed request: an HTTP error status with its body, or -1 with the exception text when no
 * answer came.
 */
public class ErrorResponse extends Response {
	public ErrorResponse(int responseCode, String message) {
		super(responseCode, message);
	}
}
