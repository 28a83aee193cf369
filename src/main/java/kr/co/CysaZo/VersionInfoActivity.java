/*
 * Shows the installed version at once, then on first resume asks the company's app version URL for
 * the latest one. The reply fills the second line. Only a version that compareVersion ranks above
 * the installed one reveals the update button, whose tap opens the store page of this package.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * 버전 정보 화면 (423, 코드 154). 설치된 버전과 서버의 최신 버전(Company URL 40)을 보이고, 더 새 버전이 있으면 마켓으로 보낸다.
 */
public class VersionInfoActivity extends TabActivity {
    public TextView latestVersionText;
    public Button updateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);

        TextView currentVersionText = new TextView(this);
        currentVersionText.setText("현재 버전 : " + getPackageVersion());
        content.addView(currentVersionText);

        latestVersionText = new TextView(this);
        latestVersionText.setText("최신 버전 : 확인 중");
        content.addView(latestVersionText);

        updateButton = new Button(this);
        updateButton.setText("업데이트");
        // Hidden until the server reports a newer version.
        updateButton.setVisibility(View.GONE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
        content.addView(updateButton);

        Bundle extra = getIntent().getExtras();
        MoreActivity.setMenuContentView(this, getBundleValue(extra, "HEADER_TITLE", "버전 정보"), content,
                "Y".equals(getBundleValue(extra, "SHOW_TAB", "N")), Company.eTAB_VERSION);
    }

    @Override
    public void onFirstResume() {
        // The company URL is a format string that takes the package name.
        String url = String.format(getCompany().getUrl(this, Company.eURL_APP_VERSION), getPackageName());
        new Call(url).call(new Callback() {
            @Override
            public void onResponse(Call call, int responseCode, Response response) {
                // A reply that is not JSON, or whose IsSuccess is not YES ignoring letter case,
                // shows the connection error instead.
                if (!(response instanceof JsonResponse) || !"YES".equalsIgnoreCase(((JsonResponse) response).getString("IsSuccess"))) {
                    latestVersionText.setText("최신 버전 : " + getString(R.string.message_conected_error));
                    return;
                }
                String latestVersion = ((JsonResponse) response).getString("Version");
                // Only a strictly newer version offers the update; an equal or older one reads as
                // up to date.
                if (compareVersion(latestVersion, getPackageVersion()) > 0) {
                    latestVersionText.setText("최신 버전 : " + latestVersion);
                    updateButton.setVisibility(View.VISIBLE);
                } else {
                    latestVersionText.setText("최신 버전을 사용하고 있습니다.");
                }
            }
        });
    }

    /** "1.0.52" 꼴의 버전을 숫자 마디마다 비교한다. */
    public static int compareVersion(String a, String b) {
        // The dot is escaped because split takes a regular expression.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // The loop runs to the longer length and pads the shorter with 0, so 1.0 equals 1.0.0. For
        // 1.0.52 against 1.0.9 it gives 52-9=43, so 1.0.52 is newer although it sorts lower as
        // text.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = part(x, i) - part(y, i);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // A part that is not a number counts as 0, so 1.a equals 1.0.
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
