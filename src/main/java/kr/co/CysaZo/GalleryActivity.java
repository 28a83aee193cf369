/*
 * Builds its screen in code: a header with a count title and a done button, above a three-column
 * grid of photo thumbnails. loadImages fills imagePaths from MediaStore. A tap on a cell toggles
 * that path in checkedPaths. ImageAdapter reads both lists, so each thumbnail shows whether it was
 * picked and in what order. checkedPaths keeps the pick order, which drives both the numbers on
 * the thumbnails and the comma-joined result that complete returns.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Lib.FileUtil;

/**
 * Picks up to max_upload_count photos of the device (extra, default 4) for a page's photo upload.
 * "완료" returns RESULT_OK with path (the folder type given, default "Community") and checkData,
 * the chosen images' absolute paths joined by commas in the order they were picked.
 */
public class GalleryActivity extends BaseActivity {
    public int maxUploadCount;
    public String path;
    public final ArrayList<String> imagePaths = new ArrayList<>();
    public final ArrayList<String> checkedPaths = new ArrayList<>();
    public TextView titleText;
    public GridView gridView;
    public ImageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 4; with 0 or less, every tap on an unpicked photo shows the limit
        // message.
        maxUploadCount = getIntent().getIntExtra("max_upload_count", 4);
        path = getIntent().getStringExtra("path");
        // An absent or empty path falls back to "Community"; it is only passed back unchanged in
        // the result.
        if (TextUtils.isEmpty(path)) path = "Community";

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(this);
        titleText.setTextSize(18);
        Button doneButton = new Button(this);
        doneButton.setText("완료");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        header.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(doneButton);

        gridView = new GridView(this);
        gridView.setNumColumns(3);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index straight into imagePaths, which the adapter also reads, so
                // the two stay aligned as long as every list change is followed by
                // notifyDataSetChanged.
                toggle(imagePaths.get(position));
            }
        });

        root.addView(header);
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateTitle();
    }

    @Override
    public void onFirstResume() {
        // imagePaths stays empty, and the grid shows no cells, until this runs.
        loadImages();
    }

    /** The device's photos, newest first, that exist as files. */
    public final void loadImages() {
        imagePaths.clear();
        // Only the DATA column (the file path) is read, newest DATE_ADDED first; a null cursor
        // leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(0);
                    // Rows whose path is null or no longer a regular file are skipped, so the
                    // adapter never decodes a missing file.
                    if (imagePath != null && new File(imagePath).isFile()) imagePaths.add(imagePath);
                }
            } finally {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    public final void toggle(String imagePath) {
        // Removing a pick moves later picks up one number; e.g. after picks A, B, C, tapping A
        // leaves B as 1 and C as 2.
        if (checkedPaths.contains(imagePath)) {
            checkedPaths.remove(imagePath);
        } else if (checkedPaths.size() >= maxUploadCount) {
            ShowToast(String.format("사진은 최대 %d장까지 선택할 수 있습니다.", maxUploadCount));
            return;
        } else {
            checkedPaths.add(imagePath);
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    public final void updateTitle() {
        titleText.setText(String.format("사진 선택 (%d/%d)", checkedPaths.size(), maxUploadCount));
    }

    public final void complete() {
        // An empty selection is refused, so RESULT_OK always carries at least one path.
        if (checkedPaths.isEmpty()) {
            ShowToast("사진을 선택해 주세요.");
            return;
        }
        Intent result = new Intent();
        result.putExtra("path", path);
        // Paths are joined with commas in pick order, e.g. "/a.jpg,/b.jpg".
        result.putExtra("checkData", TextUtils.join(",", checkedPaths));
        setResult(RESULT_OK, result);
        finish();
    }

    /** A thumbnail per photo; a picked one is dimmed and shows its pick number. */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                // A new cell's height is a third of the grid width, so it is square in three
                // columns; before layout the width is 0 and 300 pixels is used instead.
                int size = parent.getWidth() / 3;
                cell = new FrameLayout(GalleryActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 300));
                ImageView image = new ImageView(GalleryActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView number = new TextView(GalleryActivity.this);
                number.setTextColor(Color.WHITE);
                number.setTextSize(20);
                cell.addView(number, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            String imagePath = imagePaths.get(position);
            // Child 0 is the image and child 1 the number label, in the order they were added;
            // recycled cells rely on the same order.
            ImageView image = (ImageView) cell.getChildAt(0);
            // The thumbnail is decoded on every bind, using the sample size that keeps both sides
            // at least 200 pixels where the image allows.
            image.setImageBitmap(FileUtil.decodeSampledBitmapFromResource(imagePath, 200));
            // indexOf gives the pick position, so the label shows it plus one; -1 means unpicked,
            // giving full opacity and an empty label.
            int order = checkedPaths.indexOf(imagePath);
            image.setAlpha(order >= 0 ? 0.5f : 1f);
            ((TextView) cell.getChildAt(1)).setText(order >= 0 ? String.valueOf(order + 1) : "");
            return cell;
        }
    }
}
