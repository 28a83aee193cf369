/*
 * Offers to save an image the user long-presses in the WebView. It reads the hit-test URL, accepts
 * only URLs ending in jpg, jpeg, png or gif, and picks a file extension. It then shows a
 * confirmation dialog whose OK button carries the URL, extension, permission list and granted
 * flag.
 */
package kr.co.CysaZo.Base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import fensaza.library.Utilities;

import kr.co.CysaZo.R;

public class LongPressListener implements View.OnLongClickListener {

    /*package*/final TabWebviewActivity activity;

    public LongPressListener(TabWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // the pressed image, not the page holding it
        String url = ((WebView) v).getHitTestResult().getExtra();
        // Null when the press is not on an element with a URL; the event is then left unhandled.
        if (url == null) return false;
        String lowerUrl = url.toLowerCase();
        // Matches the raw tail of the lowercased URL, so a URL with a query string is not treated
        // as an image; e.g. .../A.JPEG gives ".jpeg".
        boolean isImageFile = lowerUrl.endsWith("jpg") || lowerUrl.endsWith("jpeg") || lowerUrl.endsWith("png") || lowerUrl.endsWith("gif");

        if (isImageFile) {
            String extension;
            if (lowerUrl.endsWith("jpg")) {
                extension = ".jpg";
            } else if (lowerUrl.endsWith("jpeg")) {
                extension = ".jpeg";
            } else if (lowerUrl.endsWith("png")) {
                extension = ".png";
            } else if (lowerUrl.endsWith("gif")) {
                extension = ".gif";
            } else {
                extension = ".jpg";
            }

            String message = activity.getString(R.string.dialog_download_image_info);

            String[] permissions = Utilities.getDownloadPermission();
            // The same granted flag decides two things: whether the storage notice is appended
            // here, and whether the confirm listener asks for permission before downloading.
            boolean granted = activity.isPermissionGrantedAlready(permissions);
            if (!granted) {
                message += activity.getString(R.string.dialog_permission_storage_info);
            }

            new AlertDialog.Builder(activity)
                    .setTitle(R.string.message_notice)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, new DownloadConfirmListener(this, granted, url, extension, permissions))
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // Returns false even after showing the dialog, so the long click is never consumed.
        return false;
    }
}//end - LongPressListener
