package kr.co.CysaZo.Control;

/**
 * 탭 아이콘 모양. 설정하지 않으면 탭은 글자만 보인다.
 */
public enum TabIconType {
    /** 아이콘 위, 글자 아래 */
    THEME_3;

    public int getIcon(int tabId) {
        switch (tabId) {
            case 401: return android.R.drawable.ic_menu_myplaces;
            case 405: return android.R.drawable.ic_menu_agenda;
            case 428: return android.R.drawable.stat_sys_download_done;
            case 420: return android.R.drawable.ic_menu_preferences;
            default: return android.R.drawable.ic_menu_more;
        }
    }
}
