/*
 * Builds the whole layout in code: a vertical LinearLayout holding the description, size, a 0–100
 * horizontal bar, the percent text and a cancel button, styled with the platform's light Material
 * alert-dialog theme. The caller fills it through setDescription, setSize and progress. These
 * touch views, so they must run on the main thread.
 */
package kr.co.CysaZo.Lib.fileupload;

import android.app.Activity;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress of one upload: a description, the file size, a bar with the percent and a cancel button
 * that asks the listener (the caller pauses, asks, then resumes or cancels). Back does not close
 * it.
 */
public class UploadProgressDialog extends Dialog {
    public interface ProgressListener {
        void onClickCancel();
    }

    public final TextView descriptionText;
    public final TextView sizeText;
    public final ProgressBar progressBar;
    public final TextView percentText;

    public UploadProgressDialog(Activity activity, final ProgressListener listener) {
        super(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither Back nor a touch outside closes the dialog; the caller must dismiss it.
        setCancelable(false);

        // Converts 20 dp to pixels; at density 3 that gives 60 px, with half that at the bottom.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        descriptionText = new TextView(getContext());
        sizeText = new TextView(getContext());
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, a percent can be passed straight to setProgress.
        progressBar.setMax(100);
        percentText = new TextView(getContext());
        percentText.setText("0%");
        Button cancelButton = new Button(getContext());
        cancelButton.setText("취소");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only reports to the listener; the dialog stays open until the caller
                // closes it.
                listener.onClickCancel();
            }
        });

        root.addView(descriptionText);
        root.addView(sizeText);
        root.addView(progressBar);
        root.addView(percentText);
        root.addView(cancelButton);
        setContentView(root);
    }

    public void setSize(String size) {
        sizeText.setText(size);
    }

    public void setDescription(String description) {
        descriptionText.setText(description);
    }

    /**
     * The bar limits the value to its 0–100 range, but the text shows the number as given.
     */
    public void progress(int percent) {
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }
}
