/*
 * Robolectric tests for LoginPreference that also read the "Login" shared preferences file through
 * raw, to see what is actually stored. They check that the password and id are not kept in plain
 * text, and that a password written by the deprecated kr.co.CysaZo class is read until a new one
 * replaces it. They also check that both classes agree on the change-domain flag. Each check
 * builds a fresh LoginPreference so that values come back from storage.
 */
package kr.co.fensaza.mlccustom.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginPreferenceTest {
    private Application app;
    private SharedPreferences raw;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        raw = app.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    @Test
    public void loginInfoIsStoredEncryptedAndReadBack() {
        assertEquals("", new LoginPreference(app).getPassword());

        // The password mixes ASCII, a space and Hangul, so the encrypted round trip covers
        // non-ASCII text.
        assertTrue(new LoginPreference(app).setLoginInfo("hong01", 25059, "hong!2345 비번", true, false));

        LoginPreference pref = new LoginPreference(app);
        assertEquals("hong!2345 비번", pref.getPassword());
        assertEquals("hong01", pref.getUserId());
        assertEquals(25059, pref.getCompanySeq());
        assertFalse(pref.isSaveId());
        // The stored values must exist but must not contain the plain password or id.
        String stored = raw.getString("enc_pwd", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("hong!2345"));
        assertFalse(raw.getString("enc_id", "").contains("hong01"));
    }

    @Test
    public void legacyPasswordOfDeprecatedPreferenceIsReadUntilReplaced() {
        new kr.co.CysaZo.SharedPreference.LoginPreference(app).setPassword("old!pw");
        assertFalse(raw.getString("pwd", "").contains("old!pw"));

        LoginPreference pref = new LoginPreference(app);
        assertEquals("old!pw", pref.getPassword());

        pref.setPassword("new!pw");
        // Setting a new password removes the legacy "pwd" key, so only the encrypted value is read
        // afterwards.
        assertFalse(raw.contains("pwd"));
        assertEquals("new!pw", new LoginPreference(app).getPassword());
    }

    @Test
    public void deprecatedPreferenceReadsChangeDomainUnderTheKeyItWrites() {
        kr.co.CysaZo.SharedPreference.LoginPreference old = new kr.co.CysaZo.SharedPreference.LoginPreference(app);
        old.setChangeTransDomain(true);

        assertTrue(old.getChangeDomain());
        assertTrue(new LoginPreference(app).getChangeDomain());
    }
}
