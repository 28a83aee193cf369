/*
 * Builds the bottom tab bar inside a LinearLayout. setTabLayout must supply the container and
 * listener before InitTab. InitTab clears the container and adds the home, lecture, classroom and
 * more tabs in that order. Each tab is a vertical cell with an optional icon and a title, colored
 * by whether its id equals selected_tab. tabIds records the added ids in display order for
 * containsTabId and GetChildTabId. Tapping a tab calls the listener's OnTabChanged with that tab's
 * id.
 */
package kr.co.CysaZo.Control;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.ITabControlEventListener;

/**
 * 하단 탭바. 색상은 (배경, 글자, 아이콘, 선택 글자, 선택 아이콘) 순서이다.
 */
public class TabControl {
    public int backgroundColor;
    public int textColor;
    public int iconColor;
    public int selectTextColor;
    public int selectIconColor;

    public TabIconType iconType;
    public int selected_tab = 0;

    public LinearLayout tabContainer;
    public ITabControlEventListener listener;
    public final List<Integer> tabIds = new ArrayList<Integer>();

    public TabControl(String backgroundColor, String textColor, String iconColor, String selectTextColor, String selectIconColor) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so each
        // argument must be in a form it accepts, such as "#RRGGBB".
        this.backgroundColor = Color.parseColor(backgroundColor);
        this.textColor = Color.parseColor(textColor);
        this.iconColor = Color.parseColor(iconColor);
        this.selectTextColor = Color.parseColor(selectTextColor);
        this.selectIconColor = Color.parseColor(selectIconColor);
    }

    public void setIconType(TabIconType iconType) {
        this.iconType = iconType;
    }

    /** 탭을 그릴 레이아웃과 탭 선택 리스너를 연결한다. */
    public void setTabLayout(LinearLayout tabContainer, ITabControlEventListener listener) {
        this.tabContainer = tabContainer;
        this.listener = listener;
    }

    /** 기본 탭을 만든다. SelectTab 이 선택된 탭이다. */
    public void InitTab(int SelectTab) {
        // selected_tab must be set before the tabs are built, because each tab takes its colors
        // and selected state from it when created; nothing here recolors tabs that already exist.
        this.selected_tab = SelectTab;

        InitTabContainer();

        initAddTabView(Company.eTAB_HOME, "홈");
        initAddTabView(Company.eTAB_LECTURE, "강의");
        initAddTabView(Company.eTAB_CLASSROOM, "나의강의실");
        initAddTabView(Company.eTAB_MORE, "더보기");
    }

    public void InitTabContainer() {
        // Clearing tabIds together with the views keeps each index in tabIds matching the same
        // child of tabContainer.
        tabIds.clear();
        tabContainer.removeAllViews();
        tabContainer.setBackgroundColor(backgroundColor);
    }

    public void initAddTabView(final int tabId, String title) {
        Context context = tabContainer.getContext();
        boolean selected = tabId == selected_tab;

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        // 6 dp converted to pixels for the current density, e.g. 18 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        tab.setPadding(0, padding, 0, padding);
        tab.setSelected(selected);
        tab.setTag(tabId);

        if (iconType != null) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconType.getIcon(tabId));
            icon.setColorFilter(selected ? selectIconColor : iconColor);
            tab.addView(icon);
        }

        TextView text = new TextView(context);
        text.setText(title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text.setTextColor(selected ? selectTextColor : textColor);
        tab.addView(text);

        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at click time, so a listener replaced later through
                // setTabLayout receives the click.
                listener.OnTabChanged(tabId);
            }
        });

        // Width 0 with weight 1 gives every tab an equal share of the bar's width.
        tabContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabIds.add(tabId);
    }

    public int getSelectTab() {
        return selected_tab;
    }

    public boolean containsTabId(int tabId) {
        return tabIds.contains(tabId);
    }

    /** 푸시의 탭 순번(1부터)을 탭 id 로 바꾼다. 없으면 -1 */
    public int GetChildTabId(int tabIndex) {
        // With the four default tabs, 1 gives eTAB_HOME and 4 gives eTAB_MORE, while 0 or 5 gives
        // -1.
        if (tabIndex < 1 || tabIndex > tabIds.size()) return -1;
        return tabIds.get(tabIndex - 1);
    }
}
