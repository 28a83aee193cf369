/*
 * A classroom tab that shows course pages in a web view. It chooses the page from intent extras
 * that may arrive in onCreate or onNewIntent. The extras are copied into fields and read back in
 * onFirstResume to build one of three page URLs, falling back to the base tab page when the type
 * is unknown. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * reloads the web view when a progress sync finishes.
 */
package kr.co.CysaZo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fensaza.domain.DomainAddress;
import fensaza.library.Utilities;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

public class ClassroomActivity extends TabWebviewActivity {
    
    public String pageType = "";
    public String processCd = "";
    public String processYear = "";
    public String processTerm = "";
    public String courseCd = "";
    public String takeCourseSeq = "";
    public String cSeq = "";
    public String userId = "";
    
    /**
     * Missing extras default to empty strings. Calling setFirstResume(true) afterwards marks the
     * first-resume state again through the base class, so a new intent can cause onFirstResume to
     * rebuild the page URL from these fields.
     */
    public final void loadIntentExtras(Intent intent) {
    	
		if (intent == null)
			return;
		
		Bundle extra = intent.getExtras();
		pageType = getBundleValue(extra, "type", "");
		processCd = getBundleValue(extra, "processCd", "");
		processYear = getBundleValue(extra, "processYear", "");
		processTerm = getBundleValue(extra, "processTerm", "");
		courseCd = getBundleValue(extra, "courseCd", "");
		takeCourseSeq = getBundleValue(extra, "takeCourseSeq", "");
		cSeq = getBundleValue(extra, "cSeq", "");
		userId = getBundleValue(extra, "userId", "");
		
		setFirstResume(true);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TEST", "ClassroomActivity onCreate()");
		setSelectTab(Company.eTAB_CLASSROOM);
		
		loadIntentExtras(getIntent());

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("ProgressSyncCourseCompleted");
        mIntentFilter.addAction("ProgressSyncImagineCompleted");

        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, mIntentFilter);
	}

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onDestroy();
    }
    
	@Override
	public void onFirstResume() {
		
		String selUrl = "";	
		
		// For example, type "userMenu" with processCd "P1", processYear "Y1", processTerm "T1",
		// courseCd "C1" and takeCourseSeq "S1" gives the MLC base address plus
		// "/My/MyCourseHome.aspx?processCd=P1&processYear=Y1&processTerm=T1&courseCd=C1&takeCourseSeq=S1".
		// Empty fields still appear as empty parameters.
		if ("userMenuInmun".equals(pageType)) {

			selUrl = String.format(
					DomainAddress.getUrlMLC(this) + "/My/MyCourse_Inmun.aspx?processCd=%s&processYear=%s&processTerm=%s&courseCd=%s",
					processCd, processYear, processTerm, courseCd);       	
		} else if ("userMenu".equals(pageType)) {

			selUrl = String.format(
					DomainAddress.getUrlMLC(this) + "/My/MyCourseHome.aspx?processCd=%s&processYear=%s&processTerm=%s&courseCd=%s&takeCourseSeq=%s",
					processCd, processYear, processTerm, courseCd, takeCourseSeq);       	
		} else if("userCourseRoom".equals(pageType)) {

			selUrl = String.format(
					DomainAddress.getUrlMLC(this) + "/SSO/StudyGate.aspx?processCd=%s&processYear=%s&processTerm=%s&cSeq=%s&userId=%s",
					processCd, processYear, processTerm, cSeq, userId);       		
		}

		// An unrecognised or empty type leaves selUrl empty, so the base class decides what to
		// load.
		if("".equals(selUrl))
			super.onFirstResume();
		else {
			setLoadUrl(selUrl);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Fields are refreshed before the base class handles the new intent, so any resume logic
		// it triggers sees the new values.
		loadIntentExtras(intent);
		super.onNewIntent(intent);
	}

    @Override
	public void onResume() {
		super.onResume();
		Log.d("TEST", "ClassroomActivity onResume()");
	}

    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // hdrm 버전에서 진도갱신이 필요할 경우 receive를받아 페이지를 다시 리로드
            if("HDRMPlayer".equalsIgnoreCase(Utilities.getAgentString())){
                if(action.equalsIgnoreCase("ProgressSyncCourseCompleted") || action.equalsIgnoreCase("ProgressSyncImagineCompleted")) {
                    m_WebView.reload();
                }
            }
        }
    };
}
