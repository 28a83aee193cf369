/*
 * Permission result callback paired with DownloadPermissionClickListener. On grant it passes that
 * listener's UrlAction and value to UrlAction.callDownloadFile; a denial does nothing.
 */
package kr.co.CysaZo.Common;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class DownloadPermissionListener implements PermissionCheckListener {
    public final DownloadPermissionClickListener clickListener;

    public DownloadPermissionListener(DownloadPermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionGranted() {
        UrlAction.callDownloadFile(clickListener.urlAction, clickListener.value);
    }

    @Override
    public void onPermissionDenied() {
        // 권한 거부
    }
}
