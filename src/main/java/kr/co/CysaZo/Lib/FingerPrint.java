package kr.co.CysaZo.Lib;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;

/**
 * The fingerprint sensor for FingerprintDialog: whether there is one and a fingerprint is
 * enrolled, starting an authentication and cancelling it. isSelfCancel tells the error that our
 * own cancel() causes from the others.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerPrint {
    public final FingerprintManager fingerprintManager;
    public CancellationSignal cancellationSignal;
    public boolean selfCancel = false;

    public FingerPrint(Context context) {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isFingerHardware() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    /** Enrolled fingerprints (which need a secure lock screen). */
    public boolean isFingerPassCode() {
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public void initialize(FingerprintManager.AuthenticationCallback callback) {
        selfCancel = false;
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, callback, null);
    }

    public boolean isSelfCancel() {
        return selfCancel;
    }

    public void cancel() {
        if (cancellationSignal != null) {
            selfCancel = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
