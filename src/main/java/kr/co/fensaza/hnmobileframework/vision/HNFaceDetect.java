package kr.co.fensaza.hnmobileframework.vision;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;

import java.io.IOException;

/**
 * Study-presence view: the front camera (no preview) feeds a FaceDetector with classification that
 * tracks the largest face. While the timer runs, every SAMPLE_MS it reports onSendingLog() and then,
 * on a worker thread, onDetectFace() with the tracked face's eye-open and smile probabilities, or -1
 * values and id -1 when no face is seen; losing the face reports onMissing() on the main thread.
 * The caller holds the CAMERA permission; without a usable camera every sample reports no face.
 */
public class HNFaceDetect extends FrameLayout {
    public static final long SAMPLE_MS = 10000;

    public interface EventListener {
        void onDetectFace(float leftEye, float rightEye, float smile, int faceId);

        void onMissing();

        void onSendingLog();
    }

    public Activity activity;
    public EventListener eventListener;
    public FaceDetector detector;
    public CameraSource cameraSource;
    public boolean cameraStarted = false;
    public final Handler handler = new Handler(Looper.getMainLooper());

    private volatile Face face;

    public final Runnable sample = new Runnable() {
        @Override
        public void run() {
            final EventListener listener = eventListener;
            if (listener != null) {
                final Face current = face;
                listener.onSendingLog();
                // off the main thread, as the detector's tracker calls come: the listener may post
                // the report over the network
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (current != null) {
                            listener.onDetectFace(current.getIsLeftEyeOpenProbability(), current.getIsRightEyeOpenProbability(),
                                    current.getIsSmilingProbability(), current.getId());
                        } else {
                            listener.onDetectFace(Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY, -1);
                        }
                    }
                }).start();
            }
            handler.postDelayed(this, SAMPLE_MS);
        }
    };

    public HNFaceDetect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void startTimer() {
        startCamera();
        handler.removeCallbacks(sample);
        handler.postDelayed(sample, SAMPLE_MS);
    }

    public void stopTimer() {
        handler.removeCallbacks(sample);
    }

    public void releaseCameraSource() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
            cameraStarted = false;
        }
        if (detector != null) {
            detector.release();
            detector = null;
        }
        face = null;
    }

    private void startCamera() {
        if (cameraStarted) return;
        if (cameraSource == null) {
            detector = new FaceDetector.Builder(getContext())
                    .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                    .setTrackingEnabled(true)
                    .build();
            detector.setProcessor(new LargestFaceFocusingProcessor(detector, new FaceTracker()));
            cameraSource = new CameraSource.Builder(getContext(), detector)
                    .setFacing(CameraSource.CAMERA_FACING_FRONT)
                    .setRequestedFps(2f)
                    .build();
        }
        try {
            cameraSource.start();
            cameraStarted = true;
        } catch (IOException | RuntimeException e) {
            cameraStarted = false;
        }
    }

    class FaceTracker extends Tracker<Face> {
        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face item) {
            face = item;
        }

        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            face = null;
            if (activity != null && eventListener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onMissing();
                    }
                });
            }
        }
    }
}
