package kr.co.CysaZo.Base;

/**
 * 권한 요청 결과를 받는 리스너 (BaseActivity.requestPermissionToGrant)
 */
public interface PermissionCheckListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
