/*
 * Dialog button handler for the upload flow. It requests the permissions through the UrlAction's
 * activity and passes an UploadPermissionListener linked to itself. A grant then opens the upload
 * chooser with value.
 */
package kr.co.CysaZo.Common;

import android.content.DialogInterface;

public class UploadPermissionClickListener implements DialogInterface.OnClickListener {
    public final UrlAction urlAction;
    public final String[] permissions;
    public final String value;

    public UploadPermissionClickListener(UrlAction urlAction, String[] permissions, String value) {
        this.urlAction = urlAction;
        this.permissions = permissions;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        urlAction.m_Activity.requestPermissionToGrant(permissions, new UploadPermissionListener(this));
    }
}
