/*
 * Receives a Call's status code and Response on the main thread.
 */
package kr.co.fensaza.network;

public interface Callback {
	void onResponse(Call call, int responseCode, Response response);
}
