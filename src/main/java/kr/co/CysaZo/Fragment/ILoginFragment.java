package kr.co.CysaZo.Fragment;

/**
 * LoginActivity 가 자신이 띄운 로그인 화면(프래그먼트)에 요청하는 동작.
 */
public interface ILoginFragment {
    void setPasswordText(String text);

    /** 비밀번호 입력값을 지운다. */
    void setPasswordText();

    void refreshScreen();

    void focusUserIdField();

    void focusUserPasswordField();
}
