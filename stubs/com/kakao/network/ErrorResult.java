/*
 * Stand-in for the Kakao link SDK v1 (not served): why a Kakao request failed.
 */
package com.kakao.network;

public class ErrorResult {
	private final int errorCode;
	private final String errorMessage;

	public ErrorResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "ErrorResult{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
	}
}
