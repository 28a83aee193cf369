package kr.co.CysaZo.Control;

import kr.co.CysaZo.Company.Company;

/**
 * 탭 아이콘 모양. 설정하지 않으면 탭은 글자만 보인다.
 */
public enum TabIconType {
    /** 아이콘 위, 글자 아래 */
    THEME_3;

    public int getIcon(int tabId) {
        switch (tabId) {
            case Company.eTAB_HOME: return android.R.drawable.ic_menu_myplaces;
            case Company.eTAB_CLASSROOM: return android.R.drawable.ic_menu_agenda;
            case Company.eTAB_DOWNLOAD_CENTER: return android.R.drawable.stat_sys_download_done;
            case Company.eTAB_MORE: return android.R.drawable.ic_menu_preferences;
            default: return android.R.drawable.ic_menu_more;
        }
    }
}
