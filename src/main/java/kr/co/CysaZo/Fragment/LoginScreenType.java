package kr.co.CysaZo.Fragment;

/**
 * 로그인 화면 종류: XML 화면(회사 번호 입력 후 로그인) 또는 서버/번들의 HTML 로그인 페이지.
 */
public enum LoginScreenType {
    XML_LAYOUT,
    HTML_LAYOUT
}
