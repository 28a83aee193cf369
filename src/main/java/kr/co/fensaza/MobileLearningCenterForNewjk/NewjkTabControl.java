/*
 * Sets up the tab bar: the colours passed to the base constructor and theme 3 icons. InitTab
 * records the chosen tab, resets the container, then adds four tabs in a fixed order.
 */
package kr.co.fensaza.MobileLearningCenterForNewjk;

import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Control.TabControl;
import kr.co.CysaZo.Control.TabIconType;

/*
각 회사별 Tab 구성을 설정한다.
 */

public class NewjkTabControl extends TabControl {
    public NewjkTabControl() {
        //------------------------------------------------------------------------------//
        super("#f8f8f8", "#aaaaaa", "#aaaaaa", "#d62329", "#d62329");
        setIconType(TabIconType.THEME_3);
        //------------------------------------------------------------------------------//
    }

    @Override
    public void InitTab(int SelectTab) {
        // The selection is stored before any tab is added, so the tabs added below can read it.
        this.selected_tab = SelectTab;

        InitTabContainer();

        super.initAddTabView(Company.eTAB_HOME, "홈");
        super.initAddTabView(Company.eTAB_CLASSROOM, "나의강의실");
        super.initAddTabView(Company.eTAB_DOWNLOAD_CENTER, "다운로드");
        super.initAddTabView(Company.eTAB_MORE, "설정");
    }
}
