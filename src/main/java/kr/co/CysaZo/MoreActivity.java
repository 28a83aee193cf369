/*
 * Builds the More screen in code. After the company creates its menu models, developer and
 * laboratory entries are added when ShowDevOption is set, and each model becomes a tappable text
 * row. A tap goes through openMenu, which either switches tabs or maps the tab id through
 * getActivityCode and asks the company to start that screen. setMenuContentView is the shared
 * layout that the schedule and version screens also use.
 */
package kr.co.CysaZo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Company.ViewModel;

/**
 * 더보기(설정) 탭 화면 (420, 코드 150). 회사의 메뉴(Company.ViewModelList)를 목록으로 보이고, 누르면 그 메뉴의 화면을 연다.
 */
public class MoreActivity extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Company company = getCompany();
        // The models are created first so the checks below can see whether the developer and
        // laboratory entries already exist. Each is added only when ShowDevOption is on and it is
        // missing, so no duplicate row appears.
        company.CreateViewModel(this);
        if (company.ShowDevOption && company.getViewModel(Company.eTAB_DEVOPTION) == null) {
            company.setViewModel(Company.eTAB_DEVOPTION, "개발자 옵션");
        }
        if (company.ShowDevOption && company.getViewModel(Company.eTAB_LABORATORY) == null) {
            company.setViewModel(Company.eTAB_LABORATORY, "실험실");
        }

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final ViewModel model : company.ViewModelList) {
            TextView item = new TextView(this);
            item.setText(model.Title);
            item.setTextSize(16);
            item.setPadding(32, 36, 32, 36);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenu(model);
                }
            });
            list.addView(item);
        }

        Bundle extra = getIntent().getExtras();
        // Here SHOW_TAB defaults to Y, so the tab bar is hidden only when the extra is exactly N.
        // The schedule and version screens default the other way.
        setMenuContentView(this, getBundleValue(extra, "HEADER_TITLE", "더보기"), list,
                !"N".equals(getBundleValue(extra, "SHOW_TAB", "Y")), Company.eTAB_MORE);
    }

    @Override
    public void onFirstResume() {
    }

    /** 메뉴의 탭 번호에 맞는 화면을 연다. 다운로드 센터는 탭을 바꾼다. */
    public void openMenu(ViewModel model) {
        // The download center is opened by a tab switch through the company, not as a new screen.
        if (model.TabId == Company.eTAB_DOWNLOAD_CENTER) {
            getCompany().onChangeTab(this, model.TabId, Company.eTAB_MORE);
            return;
        }
        int activityCode = getActivityCode(model.TabId);
        // Tab ids with no mapped screen give 0, and the tap then does nothing.
        if (activityCode == 0) return;
        // The opened screen gets a header, a tab bar, the tab id and the menu title, which is put
        // into the query as it stands.
        getCompany().setStartActivity(this, activityCode,
                String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d&HEADER_TITLE=%s", model.TabId, model.Title), false, 0);
    }

    /**
     * Maps a menu tab id to the activity code the company starts. Any id not listed, the download
     * center included, yields 0.
     */
    public static int getActivityCode(int tabId) {
        switch (tabId) {
            case Company.eTAB_NOTICE: return Company.eACTIVITY_NOTICE;
            case Company.eTAB_QNA: return Company.eACTIVITY_QNA;
            case Company.eTAB_MEMBERINFO: return Company.eACTIVITY_MEMBERINFO;
            case Company.eTAB_FAQ: return Company.eACTIVITY_FAQ;
            case Company.eTAB_PASSWORD: return Company.eACTIVITY_PASSWORD;
            case Company.eTAB_PUSH_HISTORY: return Company.eACTIVITY_PUSH_HISTORY;
            case Company.eTAB_HREMINDER: return Company.eACTIVITY_HREMINDER;
            case Company.eTAB_HSTORY: return Company.eACTIVITY_HSTORY;
            case Company.eTAB_SURVEY: return Company.eACTIVITY_SURVEY;
            case Company.eTAB_ALL_MENU: return Company.eACTIVITY_ALL_MENU;
            case Company.eTAB_SCHEDULE: return Company.eACTIVITY_SCHEDULE;
            case Company.eTAB_CONFIG: return Company.eACTIVITY_CONFIG;
            case Company.eTAB_VERSION: return Company.eACTIVITY_VERSION;
            case Company.eTAB_DEVOPTION: return Company.eACTIVITY_DEVOPTION;
            case Company.eTAB_LABORATORY: return Company.eACTIVITY_LABORATORY;
            case Company.eTAB_CHANGE_COMPANYINFO: return Company.eACTIVITY_CHANGE_COMPANYINFO;
        }
        return 0;
    }

    /**
     * 메뉴 화면들(더보기, 버전, 학습 알림, 실험실)의 화면: 제목, 내용, 탭바.
     * showTab 이면 탭바에 tabId 를 선택해 보이고, 아니면 탭바를 숨긴다.
     */
    public static void setMenuContentView(TabActivity activity, String title, View content, boolean showTab, int tabId) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(32, 32, 32, 32);
        root.addView(titleView);

        LinearLayout topBar = new LinearLayout(activity);
        root.addView(topBar);

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // Height 0 with weight 1 lets the scroll view take all the height left between the top
        // rows and the bottom tab bar.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout tabMenu = new LinearLayout(activity);
        root.addView(tabMenu);
        activity.setContentView(root);

        // The tab control is built and the tab selected after the content view is set. The bars
        // are hidden only afterwards, so the tab is selected even when they are not shown.
        activity.CreateTabControl(tabMenu, topBar);
        activity.setSelectTab(tabId);
        if (!showTab) {
            tabMenu.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
        }
    }
}
