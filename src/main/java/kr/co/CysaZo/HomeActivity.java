/*
 * Home screen: a tabbed WebView activity that, on creation, clears the WebView cache, runs a sync,
 * registers a notification channel and shows a company-specific event popup. Incoming intents
 * drive navigation: CheckNextUrl sends NOBACK_URL to NoBackActivity and TAB_INDEX to a company tab
 * change. onResume and onNewIntent read KILL_APP and HOME_RELOAD from currentIntent, which
 * onCreate and onNewIntent keep up to date. onFirstResume arms clearHistoryPending so that the
 * first finished page wipes the WebView history. The back key walks WebView history toward the
 * home page, then needs a second press within three seconds to stop the services and hand off to
 * the login activity with KILL_APP set.
 */
package kr.co.CysaZo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.library.SyncUtility;
import fensaza.player.PipPlayerService;
import fensaza.player.floating.FloatingUtility;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.IWebViewEventListener;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class HomeActivity extends TabWebviewActivity implements IWebViewEventListener {

    /**
     * Set true in onFirstResume and consumed by the next OnPageFinished. History is therefore
     * cleared once, after the first page loads, and later loads keep their history.
     */
    public boolean clearHistoryPending;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. The starting value 0
     * makes the first press at home always show the toast, because the gap from 0 is far above
     * 3000.
     */
    public long lastBackPressTime = 0;
    /**
     * Holds the launch intent and is replaced in onNewIntent, so onResume reads its flags from the
     * most recent intent.
     */
    public Intent currentIntent;

    @Override
    public void CheckNextUrl(Intent intent) {
        Bundle bundle = intent.getExtras();
        int tabIndex = this.getBundleValue(bundle, "TAB_INDEX", 0);
        String nextUrl = this.getBundleValue(bundle, "NEXT_URL", "");
        String indexDetail = this.getBundleValue(bundle, "INDEX_DETAIL", "");

        String nextoffUrl = this.getBundleValue(bundle, "NOBACK_URL", "");
        // A NOBACK_URL opens NoBackActivity without a header in addition to, not instead of, the
        // tab routing below.
        if (!TextUtils.isEmpty(nextoffUrl)) {
            Intent noBackIntent = new Intent(HomeActivity.this, NoBackActivity.class);
            noBackIntent.putExtra("LOAD_URL", nextoffUrl);
            noBackIntent.putExtra("SHOW_HEADER", "N");
            startActivity(noBackIntent);
        }

        // Tab index 0, which is also the default when the extra is missing, falls back to the base
        // handling. Otherwise the index is mapped to a menu number, and -1 (no such child tab)
        // also falls back. Example: TAB_INDEX 2 mapped to menu 5 calls onChangeTab(this, 5, 0,
        // nextUrl, indexDetail).
        if (tabIndex == 0) {
            super.CheckNextUrl(intent);
        } else {
            int menuno = m_TabControl.GetChildTabId(tabIndex);
            if (menuno == -1) {
                super.CheckNextUrl(intent);
            } else {
                getCompany().onChangeTab(this, menuno, 0, nextUrl, indexDetail);
            }
        }
    }

    @Override
    public void CreateTabControl(LinearLayout tabLayout, View tabTopBarView) {
        // The base builds the tab bar first; only then can the home tab be marked as selected.
        super.CreateTabControl(tabLayout, tabTopBarView);
        setSelectTab(Company.eTAB_HOME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWebViewEventListener(this);

        // Passing true also removes the cache files on disk, not just the in-memory cache.
        m_WebView.clearCache(true);

        SyncUtility syncUtil = SyncUtility.get(this);
        syncUtil.syncAll(false, false);

        createNotificationChannel();

        initEventPopup();
        
        currentIntent = getIntent();
    }

    /**
     * Only company sequence 297 gets the event dialog. Its popup code is the user ID plus "_1",
     * and the message and date range are passed to showEventDialog.
     */
    public final void initEventPopup() {
        LoginPreference preference = new LoginPreference(this);
        int nCompany = preference.getCompanySeq();

        String eMessage = "";
        String strPopCode = "";
        String strStartDate = "";
        String strEndDate = "";


        //시원한 여름나기 이벤트.
        if(nCompany == 297){
            eMessage = "시원한 여름나기 이벤트가 진행 중입니다.\n" + "스마트아카데미 PC(웹)에서 확인 하세요!";
            strPopCode = preference.getUserId() + "_1";
            strStartDate = "20180813";
            strEndDate = "20180821";
            super.showEventDialog(this, eMessage, strPopCode, strStartDate, strEndDate);
        }


        //초기화 하자.
        PlayerPreference playerPreference = new PlayerPreference(getBaseContext());
        // Runs for every company, not only the one that gets the popup, so the study analytics
        // flag is reset to false on each creation.
        playerPreference.setUseStudyAnalytics(false);
    }

    public final void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // The ID "NOTI_CHANEL_ID" is the handle notifications must use to land on this
            // channel. Creating a channel that already exists does not add a second one, so this
            // can run on every create.
            NotificationChannel channel = new NotificationChannel("NOTI_CHANEL_ID", "푸시 알림", importance);
            channel.setDescription("푸시 수신시 알림");

            channel.enableVibration(true);
            // The pattern alternates wait and vibrate durations in milliseconds: wait 100, vibrate
            // 200, wait 100, vibrate 200.
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFirstResume() {
        // Set before delegating to the base method, so a page load started from there is already
        // covered when it finishes.
        clearHistoryPending = true;

        super.onFirstResume();
    }

    @Override
    public void OnPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void OnPageFinished(WebView view, String url) {
        // Every page after the first finishes here without touching history.
        if (clearHistoryPending == false) {
            return;
        }
        clearHistoryPending = false;
        view.clearHistory();
    }

    @Override
    public boolean OnShouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    @Override
    public void OnReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                String host ="";
                // A null WebView or URL counts as an empty string. Lowercasing lets "/HOME" match
                // as well.
                String currentUrl = m_WebView != null && m_WebView.getUrl() != null ? m_WebView.getUrl().toLowerCase() : "";
                if (!currentUrl.endsWith("/home")) {
                    if (m_WebView != null) {
                        // Away from the home page, back goes one step in history or, with no
                        // history, loads the company default host plus "/home". Either way the key
                        // is consumed.
                        if (m_WebView.canGoBack()) {
                            m_WebView.goBack();
                        } else {
                            host = getCompany().getDefaultHostUrl(getApplicationContext());
                            m_WebView.loadUrl(host + "/home");
                        }
                        return true;
                    }
                }

                long lastTime = System.currentTimeMillis();
                long gabTime = lastTime - lastBackPressTime;

                // Double-press exit. Example: a press at t=10000 stores the time and shows the
                // toast. A press at t=12500 gives a gap of 2500 ≤ 3000 and exits. A press at
                // t=14000 instead would give 4000, show the toast again and reset the time.
                if (gabTime <= 3000) {
                    stopService(new Intent(this, FloatingViewService.class));
                    stopService(new Intent(this, PipPlayerService.class));
                    FloatingUtility.unregisterReceiver(this);
                    Intent startMain = new Intent(HomeActivity.this, this.getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
                    // CLEAR_TOP removes activities above the login activity if it is already in
                    // the task, and the KILL_APP extra travels with it.
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startMain.putExtra("KILL_APP", true);
                    startActivity(startMain);
                    finish();
                } else {
                    lastBackPressTime = lastTime;
                    ShowToast(getString(R.string.app_msg_exit));
                }
                return true;
        }
        // Keys other than back are not handled here.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoginPreference loginPreference = new LoginPreference(this);
        int companySeq = loginPreference.getCompanySeq();

        currentIntent = intent;

        // Only company sequence 3752 acts on HOME_RELOAD here, by loading the WebView's current
        // URL again.
        switch (companySeq) {
            case 3752 :
                Bundle bundle = intent.getExtras();
                boolean isHomeReload = this.getBundleValue(bundle, "HOME_RELOAD", false);
                if (isHomeReload) {
                    m_WebView.loadUrl(m_WebView.getUrl());
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flags come from currentIntent, so they stay in effect on later resumes until a new
        // intent replaces it.
        Bundle bundle = currentIntent.getExtras();
        boolean isKillApp = this.getBundleValue(bundle, "KILL_APP", false);
        boolean isHomeReload = this.getBundleValue(bundle, "HOME_RELOAD", false);

        // KILL_APP is checked first and wins over HOME_RELOAD when both are set.
        if (isKillApp) {
            stopService(new Intent(this, FloatingViewService.class));
            FloatingUtility.unregisterReceiver(this);
            Intent startMain = new Intent(HomeActivity.this, this.getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startMain.putExtra("KILL_APP", true);
            startActivity(startMain);
            finish();
        } else if (isHomeReload) {
            m_WebView.reload();
        }
    }
}
