/*
 * Builds one horizontal list row in code: a number label, a title that fills the remaining width,
 * and three buttons. A screen fills the row with SetDownStudyIndexInfo or SetDownSangSangInfo,
 * which keep the model so the listener can read it back through the getters. It then registers
 * itself with SetEventListener, and each button click is handed to that listener together with
 * this row.
 */
package fensaza.drm.download;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.library.hunetplayer.R;

/**
 * One downloaded chapter (or Sangsang content) in a list: its number, its name and the play,
 * sync and remove buttons, which call the listener with this row.
 */
public class CourseIndexLayout extends LinearLayout implements View.OnClickListener {
	public TextView index;
	public TextView title;
	public Button playButton;
	public Button syncButton;
	public Button removeButton;

	private ICourseIndexEventListener listener;
	private StudySangSangModel sangSangModel;
	private StudyIndexModel studyIndexModel;

	public CourseIndexLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp converted to pixels with the screen density. For example, density 2.0 gives 16 px,
		// used on all four sides and after the number label.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		index = new TextView(context);
		index.setPadding(0, 0, padding, 0);
		addView(index);
		title = new TextView(context);
		// Width 0 with weight 1 lets the title take whatever width the label and the three buttons
		// leave.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		playButton = addButton("학습");
		syncButton = addButton(context.getString(R.string.message_sync));
		removeButton = addButton("삭제");
	}

	private Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		addView(button);
		return button;
	}

	public void SetDownSangSangInfo(StudySangSangModel model) {
		sangSangModel = model;
		title.setText(model.contents_nm);
	}

	public StudySangSangModel GetDownStudySangSangModel() {
		return sangSangModel;
	}

	public void SetDownStudyIndexInfo(StudyIndexModel model) {
		studyIndexModel = model;
		// The label is the chapter number followed by the chapter unit string. The Sangsang setter
		// never sets this label, so such rows leave it empty.
		index.setText(model.chapter_no + getContext().getString(R.string.chapter_unit));
		title.setText(model.index_nm);
	}

	public StudyIndexModel GetDownStudyIndexModel() {
		return studyIndexModel;
	}

	/** null detaches the row from its screen. */
	public void SetEventListener(ICourseIndexEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks on a row with no listener are dropped.
		if (listener == null) {
			return;
		}
		if (v == playButton) {
			listener.OnClickPlay(this);
		} else if (v == syncButton) {
			listener.OnClickSync(this);
		} else {
			listener.OnClickRemove(this);
		}
	}
}
