/*
 * Reads one barcode of any format, either from live frames of the back camera or from a picked
 * image, and finishes with it as the result. onCreate builds the detector, makes this activity its
 * processor, and builds the camera source and a layout with a full-screen preview and a pick
 * button. The camera starts when the preview surface exists and stops when the surface goes away.
 * Both paths end in deliver, which the delivered flag lets act only once.
 */
package kr.co.fensaza.hnmobileframework.qr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.io.InputStream;

/**
 * QR / barcode reader. The back camera's frames (CameraSource on the preview) or an image the
 * user picks go to a BarcodeDetector; the first code read is returned as RESULT_OK with the
 * Barcode in the extra "barcode_data". The caller has asked for the CAMERA permission.
 */
public class HNQRCodeActivity extends Activity implements Detector.Processor<Barcode> {
    public static final String EXTRA_BARCODE = "barcode_data";
    /**
     * Request code matched in onActivityResult for the image picker.
     */
    public static final int REQUEST_PICK_IMAGE = 1;

    public BarcodeDetector detector;
    public CameraSource cameraSource;
    public SurfaceView preview;
    /**
     * Set by the first deliver or by release; after that, deliver does nothing.
     */
    public boolean delivered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ALL_FORMATS accepts every barcode type, not only QR codes.
        detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        // Every camera frame's detections arrive in receiveDetections on this activity.
        detector.setProcessor(this);
        cameraSource = new CameraSource.Builder(this, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build();

        FrameLayout root = new FrameLayout(this);
        preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button pickButton = new Button(this);
        pickButton.setText("이미지에서 읽기");
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        root.addView(pickButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        // The camera can only start on a created surface, so start and stop follow the surface
        // lifecycle.
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    cameraSource.start(holder);
                } catch (IOException | RuntimeException e) {
                    // A start failure, such as a missing camera permission, only shows a toast;
                    // the activity stays open so the image path still works.
                    Toast.makeText(HNQRCodeActivity.this, "카메라를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // the camera source sizes the preview itself
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a canceled picker and a result without a URI.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;

        Bitmap bitmap = decode(data.getData());
        // A bitmap that cannot be decoded counts as no codes found. Otherwise the same detector
        // runs synchronously on the still image.
        SparseArray<Barcode> codes = bitmap == null ? new SparseArray<Barcode>()
                : detector.detect(new Frame.Builder().setBitmap(bitmap).build());
        if (codes.size() > 0) {
            // When several codes are found, the one at index 0 of the SparseArray is used.
            deliver(codes.valueAt(0));
        } else {
            Toast.makeText(this, "QR 코드를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when the stream cannot be opened or read or access is refused; decodeStream
     * also returns null for data that is not an image.
     */
    private Bitmap decode(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) return null;
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Camera frames, on the detector's thread. */
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> codes = detections.getDetectedItems();
        // Frames without codes are skipped, so scanning goes on.
        if (codes.size() == 0) return;
        final Barcode barcode = codes.valueAt(0);
        // The detector thread hands off to the UI thread, where setResult and finish are called.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deliver(barcode);
            }
        });
    }

    @Override
    public void release() {
        // Called when the detector is released; marking delivered keeps detections still queued
        // from ending the activity.
        delivered = true;
    }

    /** The first code read ends the activity; later frames are ignored. */
    public void deliver(Barcode barcode) {
        if (delivered) return;
        delivered = true;
        Intent result = new Intent();
        // Barcode is Parcelable, so the whole object goes into the extra.
        result.putExtra(EXTRA_BARCODE, barcode);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera source is released before the detector it feeds.
        cameraSource.release();
        detector.release();
    }
}
