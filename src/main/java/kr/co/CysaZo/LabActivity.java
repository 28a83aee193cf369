package kr.co.CysaZo;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import fensaza.SharedPreference.PlayerPreference;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 실험실 화면 (432, 코드 171). 시험 중인 학습 기능(학습 분석, 빠른 학습)을 켜고 끈다 (PlayerPreference).
 */
public class LabActivity extends TabActivity {
    public PlayerPreference playerPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerPreference = new PlayerPreference(this);

        CheckBox analyticsCheck = new CheckBox(this);
        analyticsCheck.setText("학습 분석");
        analyticsCheck.setPadding(32, 32, 32, 32);
        analyticsCheck.setChecked(playerPreference.isUseStudyAnalytics());
        analyticsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playerPreference.setUseStudyAnalytics(isChecked);
            }
        });

        // 빠른 학습: 웹 화면의 빠른 학습 버튼(button_quick_play)으로 마지막 학습을 다시 연다.
        CheckBox quickStudyCheck = new CheckBox(this);
        quickStudyCheck.setText("빠른 학습");
        quickStudyCheck.setPadding(32, 32, 32, 32);
        quickStudyCheck.setChecked(playerPreference.isUseQuickStudy());
        quickStudyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playerPreference.setUseQuickStudy(isChecked);
            }
        });

        LinearLayout switches = new LinearLayout(this);
        switches.setOrientation(LinearLayout.VERTICAL);
        switches.addView(analyticsCheck);
        switches.addView(quickStudyCheck);

        Bundle extra = getIntent().getExtras();
        MoreActivity.setMenuContentView(this, getBundleValue(extra, "HEADER_TITLE", "실험실"), switches,
                "Y".equals(getBundleValue(extra, "SHOW_TAB", "N")), Company.eTAB_LABORATORY);
    }

    @Override
    public void onFirstResume() {
    }
}
