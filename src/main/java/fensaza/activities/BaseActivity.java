package fensaza.activities;

import android.app.Activity;

/**
 * Base of the player library's own screens (HtmlCourseActivity, the download centre). It is not
 * kr.co.CysaZo.Base.BaseActivity: these screens keep their own ShowDialog/HideDialog.
 */
public class BaseActivity extends Activity {
}
