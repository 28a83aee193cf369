/*
 * Finishes a confirmed image download after the requested permissions are granted, reusing the URL
 * and extension held by the confirm listener.
 */
package kr.co.CysaZo.Base;

public class DownloadPermissionListener implements PermissionCheckListener {

    private final DownloadConfirmListener confirmListener;

    public DownloadPermissionListener(DownloadConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onPermissionGranted() {
        confirmListener.longPressListener.activity.downloadFile(confirmListener.url, confirmListener.extension);
    }

    /**
     * A denial drops the download silently.
     */
    @Override
    public void onPermissionDenied() {
    }
}//end - DownloadPermissionListener
