/*
 * Shows a fingerprint prompt dialog and passes the sensor's outcome to a FingerprintListener. The
 * constructor themes and lays out the dialog, then wires authentication straight away, so sensor
 * callbacks can fire before any listener is set. Those callbacks read the listener field when they
 * run and skip it while it is null. Success notifies the listener and dismisses the dialog.
 * Errors, help messages and unrecognised prints show a toast and report a failure, but leave the
 * dialog open. Cancelling through the button or the back key stops the sensor through
 * FingerPrint.cancel.
 */
package kr.co.CysaZo.Lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import kr.co.CysaZo.R;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintDialog extends Dialog {

    /**
     * Read when each callback fires, not captured at setup, so a listener set after construction
     * still receives sensor results.
     */
    public FingerprintListener listener;
    public FingerPrint fingerPrint;

    public FingerprintDialog(@NonNull Context context) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog_Alert));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fingerprint_auth);

        setupAuthentication();
    }

    public final void setupAuthentication() {
        // When the device has no fingerprint hardware nothing is initialized, but the cancel
        // button and cancel listener below are still wired.
        fingerPrint = new FingerPrint(getContext());
        if(fingerPrint.isFingerHardware()) {
            if(fingerPrint.isFingerPassCode()) {

                fingerPrint.initialize(new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);


                        // Errors caused by this dialog's own cancel are suppressed, so closing the
                        // dialog neither shows an error toast nor reports a failure.
                        if(!fingerPrint.isSelfCancel()) {
//                        인증오류 -> 사용자가 취소한 경우는 안나오게
                            Toast.makeText(getContext(), "인식 오류 : " + errString, Toast.LENGTH_SHORT).show();

                            if (listener != null)
                                listener.onFail();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();


//                        인증 실패 -> 등록되지 않은 지문이 인식되었을 때
                        Toast.makeText(getContext(), "등록되지 않은 지문입니다.", Toast.LENGTH_SHORT).show();

                        // The dialog stays open after an unmatched print so the user can try
                        // again, and each such attempt reports onFail once.
                        if(listener != null)
                            listener.onFail();
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        super.onAuthenticationHelp(helpCode, helpString);
                        // Help messages from the sensor count as failures here, except after this
                        // dialog cancelled the sensor itself.
                        if(!fingerPrint.isSelfCancel()) {

                            Toast.makeText(getContext(), "인식 실패 : " + helpString, Toast.LENGTH_SHORT).show();

                            if (listener != null)
                                listener.onFail();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);

                        if(listener != null)
                            listener.onSuccess();
                        // The listener is notified before the dialog closes.
                        dismiss();
                    }
                });



            }else {

                // The hardware exists but nothing is enrolled, so the user is sent to the security
                // settings screen and no authentication is started.
                getContext().startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));

                if(listener != null)
                    listener.onFail();
            }
        }

        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerPrint.cancel();
                // dismiss() does not fire the OnCancelListener, so the sensor is cancelled
                // explicitly before closing.
                dismiss();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Covers cancellation by the back key, which closes the dialog without going
                // through the button.
                fingerPrint.cancel();
            }
        });
    }

    public void setListener(FingerprintListener listener) {
        this.listener = listener;
        // The constructor ran before any listener was set, so a sensor without enrolled
        // fingerprints is reported to this one here.
        if (listener != null && fingerPrint.isFingerHardware() && !fingerPrint.isFingerPassCode())
            listener.onFail();
    }

    public interface FingerprintListener {

        void onSuccess();

        void onFail();

    }
}
