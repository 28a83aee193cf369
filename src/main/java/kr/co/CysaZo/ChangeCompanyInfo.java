/*
 * An activity that lets the user switch the company this app is bound to by entering a company
 * number. Pressing the submit button shows a blocking progress dialog and sends the number to a
 * server address built by the Company object. A successful JSON reply is written into
 * LoginPreference and the shared Company object, and then a confirmation dialog appears.
 * Confirming it clears the stored login and restarts at the login screen; any failure shows an
 * error dialog instead.
 */
package kr.co.CysaZo;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fensaza.domain.DomainAddress;
import fensaza.library.Utilities;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Base.BaseApplication;
import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class ChangeCompanyInfo extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{

	public LinearLayout closeButton;
	public ImageView logoImage;
	
	public TextView seqMessage;
	public EditText seqInput;
	public Button seqButton;
	public Company company;
	
	@Override
	public void onClick(View v) {
		
		if (closeButton==v) {
			finish();
		} else if (seqButton==v) {
			
			// Empty or non-numeric text, or a number too big for an int, leaves MAX_VALUE here.
			// That value passes the package check below and is still sent to the server, so such
			// input is rejected only by the server's reply.
			int companySeq = Integer.MAX_VALUE;
			try {
				companySeq = Integer.parseInt(seqInput.getText().toString());
			} catch (NumberFormatException e) {
			}

			// The dialog cannot be cancelled by the back key or an outside touch, so the user is
			// blocked until one of the callback branches dismisses it.
			final ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
			progressDialog.setMessage("로딩중입니다");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			AppMain.setSoftKeyboardVisible(v, false);

			// Bestedu builds reject company numbers of 300000 or below
			if(getPackageName().contains("Bestedu")){
				if(companySeq<=300000){
					progressDialog.dismiss();
					changeCompanySeq(false);
					return;
				}

			}

			// The anonymous callback can only capture a final local, so the parsed number is
			// copied here for use after the reply arrives.
			final int selectedSeq = companySeq;
			new Call(getCompany().getDomainUrl(this, companySeq)).call(new Callback() {
					@Override
					public void onResponse(Call call, int responseCode, Response response) {
						
						// Request URL and raw response are logged only when not running against
						// the real server.
						if(!DomainAddress.isRealServer()) {
							Log.d("TEST", "url : " + call.getUrl());
							Log.d("TEST", "response : " + response);
						}
						
						if (response instanceof JsonResponse) {
							
							JsonResponse jsonResponse = (JsonResponse) response;
							// IsSuccess is compared case-insensitively, so "yes" also counts as
							// success. A missing value or any other text falls through to the
							// error dialog.
							if ("YES".equalsIgnoreCase(jsonResponse.getString("IsSuccess"))) {
								
								progressDialog.dismiss();
								
								String companyDomain = jsonResponse.getString("CompanyDomain");
								String userIdRule = jsonResponse.getString("UserIdRule");
								String mobileGateLogoUrl = jsonResponse.getString("GateLogoUrl");
								String bgColor = jsonResponse.getString("BgColor");
								
								String idRuleDisplayMobileYn = jsonResponse.getString("IdRuleDisplayMobileYn");
								String userIdRuleDescription = jsonResponse.getString("UserIdRuleDescription");
								String passwordRule = jsonResponse.getString("PasswordRule");
								
								int versionGubun = jsonResponse.getInt("versionGubun");
								String joinYn = jsonResponse.getString("joinYn");
								
								// Preferences are written before the Company object is updated and
								// before the success dialog. This way the new domain, rules, logo
								// and colour are already stored when the dialog's OK handler reads
								// the company number back.
								LoginPreference loginPreference = new LoginPreference(getApplicationContext());
								loginPreference.setCompanySeq(selectedSeq);
								loginPreference.setDomainInfo(companyDomain);
								loginPreference.setRuleId(userIdRule);
								loginPreference.setGateLogoUrl(mobileGateLogoUrl);
								loginPreference.setBgColor(bgColor);
								
								// Hints are stored only when the flag is "Y". Otherwise they are
								// reset to empty, so hints from the previously selected company do
								// not remain.
								if ("Y".equalsIgnoreCase(idRuleDisplayMobileYn)) {
									loginPreference.setIdRuleDisplayMobileYn(true);
									loginPreference.setUserIdRuleHint(userIdRuleDescription);
									loginPreference.setPasswordRuleHint(passwordRule);
								} else {
									loginPreference.setIdRuleDisplayMobileYn(false);
									loginPreference.setUserIdRuleHint("");
									loginPreference.setPasswordRuleHint("");
								}
								
								// Member join is shown only when both conditions hold. For
								// example, versionGubun 9 with joinYn "N" stores false, and
								// versionGubun 8 with "Y" also stores false.
								if (9 == versionGubun && "Y".equalsIgnoreCase(joinYn)) {
									loginPreference.setMemberJoinDisplayYn(true);
								} else {
									loginPreference.setMemberJoinDisplayYn(false);
								}

								// The tab bar is turned off exactly when versionGubun is 9 and on
								// for every other value.
								if(9 == versionGubun)
									company.setTabBarEnable(false);
								else
									company.setTabBarEnable(true);

								company.setDefaultHost(getApplicationContext(), companyDomain);
								company.setRuleId(userIdRule);
								changeCompanySeq(true);

					  		} else {
					  			
								progressDialog.dismiss();
								changeCompanySeq(false);
							}
						} else {
							// A reply that is not a JsonResponse is treated the same as an
							// unsuccessful one.
							progressDialog.dismiss();
							changeCompanySeq(false);
						}
					}
				});
		}
	}
	
	/**
	 * True shows a completion dialog whose OK button clears the login fields and calls
	 * logoutAndRestart. False shows an input-error dialog whose OK button only closes it.
	 */
	public void changeCompanySeq(boolean result) {
		
		AlertDialog.Builder builder;
		if (result) {
			
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
			builder.setMessage("기업정보 변경이 완료되었습니다.")
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
					LoginPreference loginPreference = new LoginPreference(getApplicationContext());
					// Blanks the stored login fields but carries over the company number saved by
					// the successful reply, so the restart keeps the new company.
					loginPreference.setLoginInfo("", loginPreference.getCompanySeq(), "", false, true);
					dialog.dismiss();
					
					logoutAndRestart();
				}

			}).show();
		} else {
			
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
			builder.setMessage("기업고유번호가 잘못 입력되었습니다.\n다시 확인 후 입력해 주세요.")
			.setPositiveButton(R.string.button_ok, null).show();
		}
	}
	
	@Override
	public void onFirstResume() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_seq_activity);
		
		company = getCompany();
		LoginPreference loginPreference = new LoginPreference(this);

		// For package names containing any of these three substrings, the title bar takes the
		// background colour saved in preferences by a previous successful change. Other packages
		// use the default colouring.
		if(getPackageName().contains("Mstandard")|| getPackageName().contains("Bestedu")
				|| getPackageName().contains("Hrdflex")){

			Utilities.changeTitlebarColor(this, R.id.change_company_info_fl, R.id.header_text_color, Color.parseColor(loginPreference.getBgColor()));
		}else{
			Utilities.changeTitlebarColor(this, R.id.change_company_info_fl, R.id.header_text_color);
		}

		initViews();
	}

	/**
	 * Returning false leaves the keyboard action to the default EditText handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		return false;
	}
	
	
	/**
	 * Re-initialises the application first when no Company is available, because every later step
	 * dereferences getCompany(). It then turns off auto-login, marks the company as logged out,
	 * drops session cookies and opens the company's login activity.
	 */
	public final void logoutAndRestart() {
		
		if (getCompany() == null) {
			Application application = getApplication();
			if (application instanceof BaseApplication) {
				((BaseApplication) application).init();
			}
		}

		LoginPreference loginPreference = new LoginPreference(this);
		loginPreference.setAutoLogin(false);   	

        getCompany().setLoginBoolean(false);
		
		CookieManager.getInstance().removeSessionCookie();
		
		Intent intent = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
		// CLEAR_TOP together with finish() removes this screen and any activities above the login
		// activity, so back navigation does not return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}
	
	public final void initViews(){
		
		LoginPreference loginPreference = new LoginPreference(this);
		
		closeButton = (LinearLayout) findViewById(R.id.main_btnTopPriv);
		logoImage = (ImageView) findViewById(R.id.ivMainLogo);
		seqMessage = (TextView) findViewById(R.id.tvInputSeqMsg);
		seqInput = (EditText) findViewById(R.id.etInputSeq);
		seqButton = (Button) findViewById(R.id.btnInputSeq);

		closeButton.setOnClickListener(this);
		seqInput.setOnClickListener(this);
		seqButton.setOnClickListener(this);
		// The submit button stays disabled until the text watcher below sees non-empty input.
		seqButton.setEnabled(false);

		// 로고 이미지
		Glide.with(this)
				.load(loginPreference.getGateLogoUrl())
				.into(logoImage);

		String message = getResources().getString(R.string.change_company_seq_message);
		// The message resource is rendered through Html.fromHtml, so markup in the string is shown
		// as formatting.
		seqMessage.setText(Html.fromHtml(message));

		seqInput.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The button is enabled only for non-empty text, and only while the field is
				// focusable; clearing the field disables it again.
				if (seqInput.isFocusable()){
					if (!s.toString().equals("")){
						seqButton.setEnabled(true);
					}else{
						seqButton.setEnabled(false);
					}
				}
			}
		});
	}
}
