/*
 * Stand-in for the Kakao link SDK v1 (not served): the callback of a Kakao request.
 */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
	public abstract void onFailure(ErrorResult errorResult);

	public abstract void onSuccess(T result);
}
