package kr.co.fensaza.hnmobileframework.network;

import java.util.HashMap;

/**
 * HNApiCallMgr 요청 결과. 메인 스레드에서 불린다.
 * 성공: "result"(응답 본문), 실패: "error"(메시지), "responseCode", "result".
 */
public interface HNCallback {
    void executeSuccess(HashMap<String, Object> map);

    void executeFail(HashMap<String, Object> map);
}
