package kr.co.CysaZo.Common;

import kr.co.CysaZo.Base.PermissionCheckListener;

/**
 * Once permission is granted, opens the upload chooser with the click listener's UrlAction and
 * value; denial does nothing.
 */
public class UploadPermissionListener implements PermissionCheckListener {

    public final UploadPermissionClickListener outer;

    public UploadPermissionListener(UploadPermissionClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onPermissionGranted() {
        UrlAction.callOpenUploadChooser(outer.urlAction, outer.value);
    }

    @Override
    public void onPermissionDenied() {
        // 권한 거부
    }
}
