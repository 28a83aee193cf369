/*
 * Checks how the saved server choice rewrites hosts. companyOn saves a ServerDomainType in
 * ConfigPreference, merges it, passes it to DomainAddress and builds a MainCompany on a fixed
 * default host. REAL keeps hosts as given, STAGING turns them into test hosts except the
 * version-check URL, and a fensaza.server system property replaces every host. DomainAddress holds
 * the type statically, so tearDown restores REAL and clears the property.
 */
package fensaza.domain;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.MobileLearningCenterForNewjk.MainCompany;

@RunWith(RobolectricTestRunner.class)
public class DomainAddressTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		DomainAddress.setServerDomainType(ServerDomainType.REAL);
		System.clearProperty("fensaza.server");
	}

	/** As TabWebviewActivity.onResume: the saved developer option decides the server. */
	private Company companyOn(ServerDomainType type) {
		ConfigPreference config = new ConfigPreference(context);
		config.saveServerDomainType(type);
		// The type is read back after the merge, so the test checks what the preference yields and
		// not just what was saved.
		config.mergeServerDomainInfo();
		DomainAddress.setServerDomainType(config.getServerDomainType());
		Company company = new MainCompany();
		company.setDefaultHost(context, "https://lms.example");
		return company;
	}

	@Test
	public void realServerUsesTheHostsAsTheyAre() {
		Company company = companyOn(ServerDomainType.REAL);

		assertEquals("https://lms.example", company.getDefaultHostUrl(context));
		assertEquals("http://edu.lms.example/ApiRoute/CompanyInfo/0", company.getDomainUrl(context));
		assertEquals("https://api.player.example", DomainAddress.getUrlApi(context));
	}

	@Test
	public void stagingPrefixesEveryHostButTheVersionCheck() {
		Company company = companyOn(ServerDomainType.STAGING);

		assertEquals("http://testlms.example", company.getDefaultHostUrl(context));
		assertEquals("http://testedu.lms.example/ApiRoute/CompanyInfo/0", company.getDomainUrl(context));
		assertEquals("http://testapi.player.example", DomainAddress.getUrlApi(context));
		// Under STAGING the version-check URL keeps its live host, and the %s is left unformatted.
		assertEquals("http://mlc.lms.example/App/JLog.aspx?type=28&device=android&app=%s",
				company.getUrl(context, Company.eURL_APP_VERSION));

		// A host that already names the test server is not prefixed twice.
		company.setDefaultHost(context, "http://testlms.example");
		assertEquals("http://testlms.example", company.getDefaultHostUrl(context));
	}

	@Test
	public void theServerSettingTakesOverEveryHost() {
		Company company = companyOn(ServerDomainType.DEV);
		// The property is set after the company is built, so it is read on each URL request and
		// not at construction.
		System.setProperty("fensaza.server", "http://127.0.0.1:41234");

		assertEquals("http://127.0.0.1:41234", company.getDefaultHostUrl(context));
		// Only the host is replaced; the path and query stay as they were.
		assertEquals("http://127.0.0.1:41234/ApiRoute/CompanyInfo/0", company.getDomainUrl(context));
		assertEquals("http://127.0.0.1:41234/App/JLog.aspx?type=28&device=android&app=%s",
				company.getUrl(context, Company.eURL_APP_VERSION));
	}
}
