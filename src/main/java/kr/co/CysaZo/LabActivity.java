/*
 * Shows three checkboxes that read their starting state from PlayerPreference and write each
 * change straight back to it. It then places them in the shared menu layout through
 * MoreActivity.setMenuContentView. The header title and whether the tab bar shows come from intent
 * extras, with "실험실" and "N" as fallbacks, and eTAB_LABORATORY is passed as the tab.
 */
package kr.co.CysaZo;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import fensaza.SharedPreference.PlayerPreference;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 실험실 화면 (432, 코드 171). 시험 중인 학습 기능(학습 분석, 빠른 학습, 플로팅 플레이어)을 켜고 끈다 (PlayerPreference).
 */
public class LabActivity extends TabActivity {
    public PlayerPreference playerPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the checkboxes, because each one reads its initial value from it.
        playerPreference = new PlayerPreference(this);

        LinearLayout switches = new LinearLayout(this);
        switches.setOrientation(LinearLayout.VERTICAL);
        switches.addView(switchBox("학습 분석", playerPreference.isUseStudyAnalytics(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playerPreference.setUseStudyAnalytics(isChecked);
            }
        }));
        // 빠른 학습: 웹 화면의 빠른 학습 버튼(button_quick_play)으로 마지막 학습을 다시 연다.
        switches.addView(switchBox("빠른 학습", playerPreference.isUseQuickStudy(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playerPreference.setUseQuickStudy(isChecked);
            }
        }));
        // 플로팅 플레이어: 플레이어의 플로팅 버튼과 다운로드 학습의 플로팅 재생을 켠다.
        switches.addView(switchBox("플로팅 플레이어", playerPreference.isUseFloatingPlayer(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playerPreference.setUseFloatingPlayer(isChecked);
            }
        }));

        // The tab bar shows only when SHOW_TAB is exactly "Y"; "N" is passed as the fallback when
        // the extra is absent.
        Bundle extra = getIntent().getExtras();
        MoreActivity.setMenuContentView(this, getBundleValue(extra, "HEADER_TITLE", "실험실"), switches,
                "Y".equals(getBundleValue(extra, "SHOW_TAB", "N")), Company.eTAB_LABORATORY);
    }

    public final CheckBox switchBox(String label, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox check = new CheckBox(this);
        check.setText(label);
        // Padding is in raw pixels, not dp, so it looks smaller on denser screens.
        check.setPadding(32, 32, 32, 32);
        // setChecked runs before the listener is attached, so setting the initial state does not
        // write the preference back.
        check.setChecked(checked);
        check.setOnCheckedChangeListener(listener);
        return check;
    }

    /**
     * Does nothing on first resume; all state is read in onCreate.
     */
    @Override
    public void onFirstResume() {
    }
}
