package kr.co.CysaZo.hybridBridge;

/**
 * 하이브리드 html 페이지 위치 설정
 */
public class HybridConstant {
    /** true : 내려받은 html (/data/data/패키지/html/), false : 개발용 컨텐츠 서버 */
    public static boolean CURRENT_MODE = true;

    /** 개발용 컨텐츠 서버 호스트 (http://CONTENT_URL:8080/앱코드/) */
    public static String CONTENT_URL = "content.example";
}
