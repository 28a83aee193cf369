/*
 * Login-screen fragment where the user enters a company number, which is looked up over the
 * network before login continues. The submit button stays disabled while the field is empty.
 * Pressing it shows a blocking progress dialog, hides the keyboard and requests the company's
 * domain-lookup URL. A successful JSON answer is saved into LoginPreference and the shared
 * Company, and either outcome is reported to LoginActivity.checkCompanySeq. For packages whose
 * name contains Mstandard, a phone box is shown that opens the dialer.
 */
package kr.co.CysaZo.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fensaza.domain.DomainAddress;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.R;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class InputSeqXmlFragment extends Fragment implements ILoginFragment, View.OnClickListener, TextView.OnEditorActionListener {

    public View rootView;
    public LoginActivity loginActivity;
    public Company company;
    public TextView messageView;
    public EditText inputSeqField;
    public Button submitButton;
    public LinearLayout telBox;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied. initLayout
        // must run after rootView and loginActivity are set, because it reads both.
        rootView = inflater.inflate(R.layout.input_seq_activity, null);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // LoginActivity.
        loginActivity = (LoginActivity)getActivity();
        company = loginActivity.getCompany();

        initLayout();

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    public void initLayout(){
        messageView = (TextView) rootView.findViewById(R.id.tvInputSeqMsg);
        inputSeqField = (EditText) rootView.findViewById(R.id.etInputSeq);
        submitButton = (Button) rootView.findViewById(R.id.btnInputSeq);
        telBox = (LinearLayout) rootView.findViewById(R.id.llTelBox);
        inputSeqField.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        telBox.setOnClickListener(this);
        inputSeqField.addTextChangedListener(textWatcher);

        messageView.setText(Html.fromHtml(getResources().getString(R.string.input_company_seq_message)));

        // Starts disabled on an empty field; the text watcher enables it once text is typed.
        if(inputSeqField.getText().toString().equals("")){
            submitButton.setEnabled(false);
        }
        // The same package-name test in onClick decides whether tapping the box dials, so the box
        // only acts when it is visible.
        if(loginActivity.getPackageName().contains("Mstandard")) {
            telBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the submit button on each edit: empty text disables it, and any other text enables
     * it, even non-digits. Edits are ignored while the field is not focusable.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!inputSeqField.isFocusable())
                return;
            String str = s.toString();
            if(str.equals("")) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnInputSeq) {
                int seq;
                try {
                    // Input that is not a number or is out of range, such as "abc" or
                    // "99999999999", falls back to Integer.MAX_VALUE. That value is still sent to
                    // the lookup rather than rejected.
                    seq = Integer.parseInt(inputSeqField.getText().toString());
                }
                catch (NumberFormatException e) {
                    seq = Integer.MAX_VALUE;
                }
                final int companySeq = seq;

                ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
                // Cannot be cancelled by the user; every answer of the lookup below dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(ctw);

                progressDialog.setMessage("로딩중입니다");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false); //바깥영역 터치시 dialog창 안꺼짐
                progressDialog.show();



                AppMain.setSoftKeyboardVisible(v, false);

                // Company builds the lookup URL from the parsed number, and the answer arrives in
                // onResponse below.
                new Call(company.getDomainUrl(getContext(), companySeq)).call(new Callback() {

                    @Override
                    public void onResponse(Call call, int status, Response response) {
                        // Request and response are logged only when not on the real server.
                        if(!DomainAddress.isRealServer()) {
                            Log.d("TEST", "url : " + call.getUrl());
                            Log.d("TEST", "response : " + response);
                        }

                        // Success needs a JSON response whose IsSuccess equals YES in any letter
                        // case. A non-JSON response, or any other IsSuccess value, dismisses the
                        // dialog and reports false.
                        if (response instanceof JsonResponse) {
                            JsonResponse jsonResponse = (JsonResponse)response;
                            if ("YES".equalsIgnoreCase(jsonResponse.getString("IsSuccess"))) {
                                progressDialog.dismiss();

                                String domain = jsonResponse.getString("CompanyDomain");
                                String idRule = jsonResponse.getString("UserIdRule");
                                String gateLogoUrl = jsonResponse.getString("GateLogoUrl");
                                String bgColor = jsonResponse.getString("BgColor");
                                String idRuleDisplayYn = jsonResponse.getString("IdRuleDisplayMobileYn");
                                String idRuleDescription = jsonResponse.getString("UserIdRuleDescription");
                                String pwRuleDescription = jsonResponse.getString("PasswordRule");
                                int versionGubun = jsonResponse.getInt("versionGubun");
                                String joinYn = jsonResponse.getString("joinYn");

                                // The lookup results are stored here before Company is updated and
                                // LoginActivity is notified.
                                LoginPreference preference = new LoginPreference(getContext());
                                preference.setCompanySeq(companySeq);
                                preference.setDomainInfo(domain);
                                preference.setRuleId(idRule);
                                preference.setGateLogoUrl(gateLogoUrl);
                                preference.setBgColor(bgColor);

                                // Rule hints are kept only when IdRuleDisplayMobileYn is Y in any
                                // case. Otherwise both hints are set to empty strings, so hints
                                // saved for an earlier company are overwritten.
                                if("Y".equalsIgnoreCase(idRuleDisplayYn)){
                                    preference.setIdRuleDisplayMobileYn(true);
                                    preference.setUserIdRuleHint(idRuleDescription);
                                    preference.setPasswordRuleHint(pwRuleDescription);
                                }else{
                                    preference.setIdRuleDisplayMobileYn(false);
                                    preference.setUserIdRuleHint("");
                                    preference.setPasswordRuleHint("");
                                }

                                // joinYn is honoured only when versionGubun is 9; for example,
                                // versionGubun 3 with joinYn Y still hides member join.
                                if(versionGubun == 9){
                                    if("Y".equalsIgnoreCase(joinYn)){
                                        preference.setMemberJoinDisplayYn(true);
                                    }else{
                                        preference.setMemberJoinDisplayYn(false);
                                    }
                                }else{
                                    preference.setMemberJoinDisplayYn(false);
                                }

                                // The same value 9 turns the tab bar off; every other value turns
                                // it on.
                                if(versionGubun == 9){
                                    company.setTabBarEnable(false);
                                }else{
                                    company.setTabBarEnable(true);
                                }

                                // Company receives the new host and id rule before
                                // checkCompanySeq(true), so the activity sees the updated company
                                // when it continues.
                                company.setDefaultHost(getContext(), domain);
                                company.setRuleId(idRule);

                                loginActivity.checkCompanySeq(true);
                            } else {
                                progressDialog.dismiss();

                                loginActivity.checkCompanySeq(false);
                            }
                        } else {
                            progressDialog.dismiss();
                            loginActivity.checkCompanySeq(false);
                        }
                    }
                });
        }
        // Tested independently of the submit branch; the dialer opens only under the same package
        // condition that shows the box.
        if (v.getId() == R.id.llTelBox) {

                if(loginActivity.getPackageName().contains("Mstandard"))
                    loginActivity.openDial("tel:5550100");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * These ILoginFragment hooks are empty and have no effect on this screen.
     */
    @Override
    public void setPasswordText(String text) {

    }

    @Override
    public void refreshScreen() {

    }

    @Override
    public void setPasswordText() {

    }

    @Override
    public void focusUserIdField() {

    }

    @Override
    public void focusUserPasswordField() {

    }
}
