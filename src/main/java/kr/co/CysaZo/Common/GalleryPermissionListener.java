/*
 * Permission result callback for the gallery flow. On grant it calls UrlAction.callOpenGallery
 * with the click listener's UrlAction and value; a denial does nothing.
 */
package kr.co.CysaZo.Common;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class GalleryPermissionListener implements PermissionCheckListener {
    public final GalleryPermissionClickListener clickListener;

    public GalleryPermissionListener(GalleryPermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionGranted() {
        UrlAction.callOpenGallery(clickListener.urlAction, clickListener.value);
    }

    @Override
    public void onPermissionDenied() {
        // 권한 거부
    }
}
