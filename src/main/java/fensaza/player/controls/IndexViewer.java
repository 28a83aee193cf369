/*
 * Builds a translucent overlay with a close button above a scrolling column of tappable mark rows.
 * SetIndexContetns rebuilds the rows from a mark list, and taps on the close button or on a row go
 * to the listener given to SetEventListener. Until a listener is set, taps do nothing.
 */
package fensaza.player.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import fensaza.library.Utilities;
import fensaza.player.interfaces.IIndexViewerEventListener;
import fensaza.player.model.MarkDataModel;

/**
 * The index of the movie: one row per mark with its number and time. A row moves the movie to
 * its mark; the close button closes the index.
 */
public class IndexViewer extends FrameLayout {
	/**
	 * Holds only the mark rows, which SetIndexContetns clears before each fill.
	 */
	public final LinearLayout list;
	public final Button btnClose;
	/**
	 * Null until SetEventListener; click handlers read it when tapped, so a listener set after the
	 * rows are built still gets their taps.
	 */
	private IIndexViewerEventListener listener;

	public IndexViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ARGB black with alpha 0xCC, so what lies under the index stays partly visible.
		setBackgroundColor(0xCC000000);

		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		btnClose = new Button(context);
		btnClose.setText("닫기");
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnIndexClose();
				}
			}
		});
		column.addView(btnClose);

		ScrollView scroll = new ScrollView(context);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		column.addView(scroll);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void SetEventListener(IIndexViewerEventListener listener) {
		this.listener = listener;
	}

	public void SetIndexContetns(ArrayList<MarkDataModel> marks) {
		// Clearing first makes each call replace the rows instead of appending; a null list leaves
		// the index empty.
		list.removeAllViews();
		if (marks == null) {
			return;
		}
		// The mark is final so each row's click handler keeps its own mark.
		for (final MarkDataModel mark : marks) {
			TextView row = new TextView(getContext());
			row.setTextColor(Color.WHITE);
			row.setPadding(24, 16, 24, 16);
			// Row text is the mark number, a dot and two spaces, then Utilities.GetTimeString of
			// the mark's milliseconds with false.
			row.setText(mark.markNo + ".  " + Utilities.GetTimeString(mark.markValue, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Passes the mark's position in milliseconds; the boolean answer is not
						// used here.
						listener.OnIndexChnaged(mark.markValue);
					}
				}
			});
			list.addView(row);
		}
	}
}
