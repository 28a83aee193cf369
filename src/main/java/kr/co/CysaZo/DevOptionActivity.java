/*
 * Developer options screen that lets the user switch the server domain between real, staging and
 * dev, and copy the database when not on the real server. onCreate wires the views and builds the
 * tab bar only when the SHOW_TAB extra is "Y". It then calls refreshDomainRadios, which reads the
 * saved domain back from ConfigPreference. Each radio click sets serverDomainType, stores it and
 * passes it to DomainAddress through saveServerDomainType, then re-reads it, so the radios and the
 * copy button show what was stored. configPreference must be created before refreshDomainRadios
 * first runs.
 */
package kr.co.CysaZo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import fensaza.library.Utilities;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Common.DevUtility;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class DevOptionActivity extends TabActivity implements ITabControlEventListener {

    public RadioButton realRadio;
    public RadioButton stagingRadio;
    public RadioButton devRadio;

    public ConfigPreference configPreference;
    public ServerDomainType serverDomainType;

    public LinearLayout backLayout;

    @Override
    public void onFirstResume() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devoption_activity);

        LoginPreference loginPreference = new LoginPreference(this);
        // Packages whose name contains none of the three listed substrings get the default title
        // bar colours. The others pass the background colour stored in LoginPreference, and
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (!getPackageName().contains("Mstandard") && !getPackageName().contains("Bestedu") && !getPackageName().contains("Hrdflex")) {
            Utilities.changeTitlebarColor(this, R.id.mainHeader, R.id.header_text_color);
        } else {
            Utilities.changeTitlebarColor(this, R.id.mainHeader, R.id.header_text_color, Color.parseColor(loginPreference.getBgColor()));
        }

        backLayout = (LinearLayout)findViewById(R.id.more_ll_config_back);

        realRadio = (RadioButton) findViewById(R.id.dev_option_real);
        stagingRadio = (RadioButton) findViewById(R.id.dev_option_staging);
        devRadio = (RadioButton) findViewById(R.id.dev_option_dev);

        String showTab = getIntent().getStringExtra("SHOW_TAB");
        // Only the exact string "Y" shows the tab bar. A missing extra (null) or any other value
        // hides the top bar, and calling equals on the literal avoids a null dereference.
        if ("Y".equals(showTab)) {
            CreateTabControl((LinearLayout)findViewById(R.id.more_ll_config_tab), findViewById(R.id.more_tab_topbar));
            setSelectTab(Company.eTAB_DEVOPTION);
        } else {
            findViewById(R.id.more_tab_topbar).setVisibility(View.GONE);
        }

        // Must be created before refreshDomainRadios, which reads the stored domain from this
        // preference.
        configPreference = new ConfigPreference(this);
        refreshDomainRadios();

        realRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverDomainType = ServerDomainType.REAL;
                // Saving comes first, because refreshDomainRadios then overwrites serverDomainType
                // with the stored value; reversing the two calls would show and save the old
                // domain.
                saveServerDomainType();
                refreshDomainRadios();
            }
        });

        stagingRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverDomainType = ServerDomainType.STAGING;
                saveServerDomainType();
                refreshDomainRadios();
            }
        });

        devRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverDomainType = ServerDomainType.DEV;
                saveServerDomainType();
                refreshDomainRadios();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The copy button is only visible while the stored domain is not REAL; see
        // updateCopyDbButton.
        findViewById(R.id.button_copy_db).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevUtility.pullDbToSd(v.getContext());
            }
        });

        TextView textPlayerName = (TextView) findViewById(R.id.text_player_name);
        textPlayerName.setText("PLAYER : " + Utilities.getPlayerModuleName());
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * serverDomainType must already hold the chosen value. It is written both to ConfigPreference
     * and to DomainAddress, so the two stay in step.
     */
    public final void saveServerDomainType() {
        configPreference.saveServerDomainType(serverDomainType);
        DomainAddress.setServerDomainType(serverDomainType);
    }

    /**
     * The field is reloaded from the preference, not trusted from the click. Exactly one radio is
     * checked for REAL, STAGING or DEV; any other stored value leaves all three unchecked.
     * Example: after tapping dev, DEV is stored, so only devRadio is checked and the copy button
     * appears.
     */
    public final void refreshDomainRadios() {
        serverDomainType = configPreference.getServerDomainType();
        realRadio.setChecked(serverDomainType == ServerDomainType.REAL);
        stagingRadio.setChecked(serverDomainType == ServerDomainType.STAGING);
        devRadio.setChecked(serverDomainType == ServerDomainType.DEV);
        updateCopyDbButton();
    }

    public final void updateCopyDbButton() {
        // The button is hidden only for REAL. STAGING, DEV and any other value show it.
        if (serverDomainType != ServerDomainType.REAL) {
            findViewById(R.id.button_copy_db).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.button_copy_db).setVisibility(View.GONE);
        }
    }
}
