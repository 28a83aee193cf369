/*
 * A settings screen for auto-login, mobile-data popup, movie playback, push and external-storage
 * download, plus a button that mails the log file. onCreate binds the views and tags each checkbox
 * with a number from 1 to 5. onResume rebuilds both preference objects and syncs each checkbox
 * from them. onCheckedChanged uses the tag to write the new state back to the matching preference.
 * Some rows are hidden depending on company settings, the intent extra SHOW_TAB and storage
 * availability.
 */
package kr.co.CysaZo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import fensaza.SharedPreference.AppPreference;
import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.StorageType;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class ConfigActivity extends TabActivity implements ITabControlEventListener, CompoundButton.OnCheckedChangeListener {

	public LinearLayout backButton;
	
	public CheckBox autoLoginCheck;
	public CheckBox dataPopupCheck;
	public CheckBox movieCheck;
	public CheckBox pushCheck;
    public CheckBox externalMemoryCheck;
    public LinearLayout externalMemoryLayout;

	public LoginPreference loginPreference;
	public AppPreference appPreference;
	
	/**
	 * Read from the company in onCreate. When false, the push setting row is hidden.
	 */
	public boolean gcmManageEnabled;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.config_activity);
		
		LoginPreference loginPreference = new LoginPreference(this);
		if(getPackageName().contains("Mstandard")|| getPackageName().contains("Bestedu")
				|| getPackageName().contains("Hrdflex")){
			Utilities.changeTitlebarColor(this, R.id.mainHeader, R.id.header_text_color, Color.parseColor(loginPreference.getBgColor()));
		}else{
			Utilities.changeTitlebarColor(this, R.id.mainHeader, R.id.header_text_color);
		}
		
        backButton = (LinearLayout) findViewById(R.id.more_ll_config_back);
       
		autoLoginCheck = (CheckBox) findViewById(R.id.config_cb_auto_login);
		dataPopupCheck = (CheckBox) findViewById(R.id.config_cb_3g_textdata);
		movieCheck = (CheckBox) findViewById(R.id.config_cb_3g_mov);
		pushCheck = (CheckBox) findViewById(R.id.config_cb_push_msg);
        externalMemoryCheck = (CheckBox) findViewById(R.id.config_cb_external_memory_download);

        LinearLayout gcmCheckLayout = (LinearLayout) findViewById(R.id.ll_gcm_manage);

        externalMemoryLayout = (LinearLayout) findViewById(R.id.ll_external_memory_download);

		gcmManageEnabled = getCompany().getGCMSendManageEnabled();
		
		// The tab bar is built only when the caller passes SHOW_TAB = "Y"; otherwise the tab top
		// bar is hidden.
		if ("Y".equals(getIntent().getStringExtra("SHOW_TAB"))) {
    			
			CreateTabControl((LinearLayout) findViewById(R.id.more_ll_config_tab), findViewById(R.id.more_tab_topbar));
			setSelectTab(Company.eTAB_CONFIG);
		}
		else {
			
			findViewById(R.id.more_tab_topbar).setVisibility(View.GONE);
		}
			
		if (gcmManageEnabled == false)
            gcmCheckLayout.setVisibility(View.GONE);
		
		autoLoginCheck.setOnCheckedChangeListener(this);
		// The tag is the key onCheckedChanged switches on, so tags and switch cases must stay in
		// step: 1 auto-login, 2 data popup, 3 movie, 4 push, 5 external storage.
		autoLoginCheck.setTag(1);
		
		dataPopupCheck.setOnCheckedChangeListener(this);
		dataPopupCheck.setTag(2);
		
		movieCheck.setOnCheckedChangeListener(this);
		movieCheck.setTag(3);
		
		pushCheck.setOnCheckedChangeListener(this);
		pushCheck.setTag(4);

        externalMemoryCheck.setOnCheckedChangeListener(this);
        externalMemoryCheck.setTag(5);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
				public void onClick(View v) {
				finish();
			}
		});
		
		// The auto-login row is hidden when the config preference says this company does not use
		// auto-login.
		if (!new ConfigPreference(this).isUseAutoLoginCompany()) {
			findViewById(R.id.layout_auto_login).setVisibility(View.GONE);
		}
		
		findViewById(R.id.config_btn_sending_log).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				callShowSendLogDialog(ConfigActivity.this);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		loginPreference = new LoginPreference(this);
		appPreference = new AppPreference(this);
			
		StorageType storageType = appPreference.getStorageType();

        // If external storage is the saved choice but no external memory is detected now, the user
        // gets a warning toast. The saved preference is left as it is.
        if (storageType == StorageType.EXTERNAL && Utilities.getExternalMemoryCheck(getApplicationContext()) == false) {
            runOnUiThread(new Runnable() { public void run() {
                Toast.makeText(getApplicationContext(), "이동식 메모리가 제거 되었습니다..", Toast.LENGTH_LONG).show();}
            });
        }

        // The external-download row is made visible only when external memory is present and the
        // company uses DRM.
        if (Utilities.getExternalMemoryCheck(getApplicationContext()) && getCompany().getDrmUse()) {

            externalMemoryLayout.setVisibility(View.VISIBLE);

        }

		// Calling setChecked fires onCheckedChanged whenever a box's state changes, which writes
		// the same value straight back to its preference.
		autoLoginCheck.setChecked(loginPreference.isAutoLogin());
		dataPopupCheck.setChecked(appPreference.isShowDataAlarmPopup());
		movieCheck.setChecked(appPreference.isAllowPlayMovie());
		pushCheck.setChecked(appPreference.isAllowPush());
        // The box is ticked only when the saved storage type is EXTERNAL.
        externalMemoryCheck.setChecked(storageType == StorageType.EXTERNAL ? true : false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		int tag = (Integer) buttonView.getTag();
		
		// Both preference objects are created lazily here as well, in case a checkbox change
		// arrives before onResume has built them.
		if (loginPreference == null)
			loginPreference = new LoginPreference(this);
		if (appPreference == null)
			appPreference = new AppPreference(this);
			
		switch (tag) {
		case 1:
			loginPreference.setAutoLogin(isChecked);
			break;
		case 2:
			appPreference.setShowDataPopup(isChecked);
			break;
		case 3:
			appPreference.setAllowPlayMovie(isChecked);
			break;
		case 4:
			appPreference.setAllowPush(isChecked);
			break;
		case 5:
			// The storage type is saved only while external memory is detected. Without it the box
			// is forced back to unchecked. That fires this listener again with false, and since
			// the box is then already unchecked, the repeat makes no further change.
			if (Utilities.getExternalMemoryCheck(getApplicationContext()))
                appPreference.setStorageType(isChecked ? StorageType.EXTERNAL : StorageType.INTERNAL);
			else
			    externalMemoryCheck.setChecked(false);
			break;
		}
	}

	@Override
	public void onFirstResume() {

	}
	
	public static void callShowSendLogDialog(final ConfigActivity activity) {
		activity.showSendLogDialog();
	}
	
	/**
	 * A confirmation dialog: the yes button sends the log file on the UI thread, and the no button
	 * only closes the dialog.
	 */
	public final void showSendLogDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
			.setMessage(R.string.dialog_sending_log_message)
			.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					
				public void onClick(DialogInterface dialog, int which) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callSendLogFile(ConfigActivity.this);
                        }
                    });
				}
			}).setNegativeButton(R.string.button_no, null);

		builder.show();
	}

	public static void callSendLogFile(final ConfigActivity activity) {
		activity.sendLogFile();
	}

	public final void sendLogFile() {
		
		// The log file prefix is the stored user id and the company's unique app name joined by an
		// underscore. For example, user "u01" with app name "app" gives "u01_app".
		String logPrefixFileName = new LoginPreference(this).getUserId() + "_" + getCompany().getUniqueAppName();
		FensazaLog.get(this).sendLogFileForMail(this, logPrefixFileName);
		
		Toast.makeText(getBaseContext(), "참여해주셔서 감사합니다", Toast.LENGTH_SHORT).show();
	}
}
