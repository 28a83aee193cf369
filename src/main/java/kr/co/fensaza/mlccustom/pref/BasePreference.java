package kr.co.fensaza.mlccustom.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * getPreferenceName() 이름의 앱 전용 SharedPreferences 를 pref 로 연다.
 */
public abstract class BasePreference {
    protected final SharedPreferences pref;

    public BasePreference(Context context) {
        pref = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
    }

    public abstract String getPreferenceName();
}
