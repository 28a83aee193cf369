/*
 * Permission result callback for uploads. On grant it calls UrlAction.callOpenUploadChooser with
 * the click listener's UrlAction and value; a denial does nothing.
 */
package kr.co.CysaZo.Common;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class UploadPermissionListener implements PermissionCheckListener {

    public final UploadPermissionClickListener clickListener;

    public UploadPermissionListener(UploadPermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionGranted() {
        UrlAction.callOpenUploadChooser(clickListener.urlAction, clickListener.value);
    }

    @Override
    public void onPermissionDenied() {
        // 권한 거부
    }
}
