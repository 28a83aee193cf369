/*
 * Positive-button handler for the image download dialog. If storage permission was already granted
 * it downloads at once. Otherwise it asks the activity for the permissions and passes itself to a
 * DownloadPermissionListener, which reads these package-private fields to download after the
 * grant.
 */
package kr.co.CysaZo.Base;

import android.content.DialogInterface;

public class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final LongPressListener longPressListener;
    final boolean granted;
    final String url;
    final String extension;
    final String[] permissions;

    public DownloadConfirmListener(LongPressListener longPressListener, boolean granted, String url, String extension, String[] permissions) {
        this.longPressListener = longPressListener;
        this.granted = granted;
        this.url = url;
        this.extension = extension;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (granted) {
            longPressListener.activity.downloadFile(url, extension);
        } else {
            longPressListener.activity.requestPermissionToGrant(permissions, new DownloadPermissionListener(this));
        }
    }
}//end - DownloadConfirmListener
