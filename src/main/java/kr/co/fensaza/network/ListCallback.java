/*
 * Receives a FileAction's Responses on the main thread, one per file, in list order.
 */
package kr.co.fensaza.network;

import java.util.List;

public interface ListCallback {
	void onResponse(FileAction action, List<Response> responses);
}
