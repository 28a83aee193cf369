package kr.co.CysaZo.SharedPreference;

import android.content.Context;

/**
 * kr.co.fensaza.mlccustom.pref.BasePreference 와 같은 규약 (getPreferenceName 이름의 파일, pref).
 */
public abstract class BasePreference extends kr.co.fensaza.mlccustom.pref.BasePreference {

	public BasePreference(Context context) {
		super(context);
	}
}
