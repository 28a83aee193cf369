/*
 * A base screen that keeps currentActivity pointing at the last created or resumed screen and
 * calls onFirstResume once per arming. While resumed, it is registered with FensazaReceiver under
 * its class name, and it turns connectivity broadcasts into offline and online toasts only when
 * the state really changes. It owns a loading dialog and an upload progress dialog; the upload
 * dialog is always touched through runOnUiThread. Permission requests share one request code and a
 * listener that is used once.
 */
package kr.co.CysaZo.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import fensaza.data.SQLiteManager;
import fensaza.library.BundleUtility;
import fensaza.net.Network;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Common.FensazaReceiver;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.IFensazaReceiverEventListener;
import kr.co.CysaZo.R;

/**
 * 모든 화면의 기본. 로딩/업로드 다이얼로그, 권한 요청, 네트워크 변경 알림, 첫 onResume 처리를 한다.
 */
public abstract class BaseActivity extends FragmentActivity implements IFensazaReceiverEventListener {
    /**
     * onRequestPermissionsResult ignores answers carrying any other code.
     */
    private static final int REQUEST_CODE_PERMISSION = 9000;

    /** 마지막으로 생성/재개된 화면 */
    public static Activity currentActivity;

    /**
     * True so the first onResume calls onFirstResume; setFirstResume(true) arms it again for the
     * next onResume.
     */
    private boolean firstResume = true;
    /**
     * The last known state, compared in OnFensazaReceiverEvent so only changes raise a toast.
     */
    private boolean networkOffline;
    /**
     * Null whenever no loading dialog is up; ShowDialog tests this to avoid stacking a second one.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog uploadDialog;
    /**
     * Only one pending listener: a second request made before the answer replaces the first.
     */
    private PermissionCheckListener permissionListener;
    private SQLiteManager playerSQLiteManager;

    /** 첫 onResume (또는 setFirstResume(true) 뒤의 onResume) 에서 한 번 호출된다. */
    public abstract void onFirstResume();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        currentActivity = this;

        // Sampled again on each resume, so a change that happened while the screen was paused
        // raises no toast.
        networkOffline = new Network(this).getNetworkType() == Network.STATUS.OFFLINE;
        // Removed in onPause under the same class name, so broadcasts reach the screen only while
        // it is resumed.
        FensazaReceiver.AddEventListner(getClass().getName(), this, true);

        if (firstResume) {
            // Cleared before the call, so onFirstResume runs once until re-armed.
            firstResume = false;
            onFirstResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FensazaReceiver.RemoveEventListener(getClass().getName());
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed so neither outlives the window; on the UI thread hideProgress
        // runs at once.
        HideDialog();
        hideProgress();
        super.onDestroy();
    }

    public Company getCompany() {
        return AppMain.CompanyInfo;
    }

    public void setFirstResume(boolean firstResume) {
        this.firstResume = firstResume;
    }

    public void ShowToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 로딩 다이얼로그. 이미 떠 있으면 msg 와 cancelable 은 무시된다. msg 가 "" 이면 기본 문구를 쓴다.
     */
    public void ShowDialog(Context ctx, String msg, boolean cancelable) {
        // A finishing screen gets no dialog, and if one is already up, the new msg and cancelable
        // are ignored.
        if (isFinishing() || progressDialog != null) return;

        // Only an empty string is replaced by the default text.
        if ("".equals(msg)) msg = ctx.getString(R.string.message_loading);
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void HideDialog() {
        if (progressDialog == null) return;
        // Dismissed only if still showing, then dropped so the next ShowDialog builds a new one.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }

    /** 업로드 진행률 다이얼로그 (0~100) */
    public void showProgress() {
        // Posted to the UI thread so upload workers may call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing dialog is reused, but its progress is reset to 0 on every call.
                if (uploadDialog == null) {
                    uploadDialog = new ProgressDialog(BaseActivity.this);
                    uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    uploadDialog.setMessage(getString(R.string.message_loading));
                    uploadDialog.setMax(100);
                    uploadDialog.setCancelable(false);
                }
                uploadDialog.setProgress(0);
                if (!isFinishing()) uploadDialog.show();
            }
        });
    }

    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog == null) return;
                if (uploadDialog.isShowing()) uploadDialog.dismiss();
                uploadDialog = null;
            }
        });
    }

    public void inProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing before showProgress; the maximum is 100.
                if (uploadDialog != null) uploadDialog.setProgress(percent);
            }
        });
    }

    /** bundle 이 null 이거나 값이 없으면 def. 값은 def 의 형으로 바꿔 돌려준다 (BundleUtility). */
    public String getBundleValue(Bundle bundle, String key, String def) {
        return BundleUtility.getValue(bundle, key, def);
    }

    public int getBundleValue(Bundle bundle, String key, int def) {
        return BundleUtility.getValue(bundle, key, def);
    }

    public boolean getBundleValue(Bundle bundle, String key, boolean def) {
        return BundleUtility.getValue(bundle, key, def);
    }

    public boolean isPermissionGrantedAlready(String[] permissions) {
        // One missing permission is enough for false; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** 권한을 요청하고 결과를 listener 로 알린다. */
    public void requestPermissionToGrant(String[] permissions, PermissionCheckListener listener) {
        permissionListener = listener;
        // The answer comes back through onRequestPermissionsResult with this code.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION || permissionListener == null) return;

        PermissionCheckListener listener = permissionListener;
        // Cleared before calling, so each listener fires once and may start a new request.
        permissionListener = null;
        for (int result : grantResults) {
            // A single denial reports denied for the whole request.
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        listener.onPermissionGranted();
    }

    /** versionName */
    public String getPackageVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version.
            return "";
        }
    }

    /** 플레이어/다운로드 DB */
    public SQLiteManager getPlayerSQLiteManager() {
        // Made on first use and kept for the life of this screen.
        if (playerSQLiteManager == null) playerSQLiteManager = new SQLiteManager(this);
        return playerSQLiteManager;
    }

    /**
     * 이벤트 팝업. 오늘(yyyyMMdd)이 기간 안일 때 popCode 마다 한 번만 보여 준다.
     */
    public void showEventDialog(Activity activity, String message, String popCode, String startDateYmd, String endDateYmd) {
        // Both bounds are inclusive; fixed-width yyyyMMdd strings compare in the same order as the
        // dates.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
        if (today.compareTo(startDateYmd) < 0 || today.compareTo(endDateYmd) > 0) return;

        SharedPreferences pref = activity.getSharedPreferences("EventPopup", MODE_PRIVATE);
        if (pref.getBoolean(popCode, false)) return;
        // The flag is saved before showing, so the popup counts as seen even if dismissed at once.
        pref.edit().putBoolean(popCode, true).apply();

        new AlertDialog.Builder(activity)
                .setTitle(R.string.message_notice)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    /** 공유하기 (text/plain) */
    public void showShareDialog(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is given no title.
        startActivity(Intent.createChooser(intent, null));
    }

    /** 네트워크가 끊겼을 때 */
    public void onChangeNetworkOffline() {
        ShowToast(getString(R.string.app_msg_none_network));
    }

    /** 네트워크가 다시 연결되었을 때 */
    public void onChangeNetworkOnline() {
        ShowToast(getString(R.string.app_msg_network_connected));
    }

    /** 연결 변경 방송을 받아 끊김/연결로 바뀌었을 때만 알린다. */
    @Override
    public void OnFensazaReceiverEvent(String action) {
        // Every other action is ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) return;

        boolean offline = new Network(this).getNetworkType() == Network.STATUS.OFFLINE;
        // A broadcast that leaves the state unchanged is dropped; going from offline to online
        // raises the online toast once.
        if (offline == networkOffline) return;
        networkOffline = offline;

        if (offline) {
            onChangeNetworkOffline();
        } else {
            onChangeNetworkOnline();
        }
    }
}
