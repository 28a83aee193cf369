/*
 * Holds the state and rules for one full-screen study video. The constructor copies Intent extras
 * into the public fields and loads the download record and app settings from the local SQL
 * manager. It then sets the speed-bar and company flags and sends the first overlap check.
 * StartPlayLog writes a start row and keeps its id and model, and EndPlayLog later finishes that
 * row. onResponse takes in the overlap check reply and keeps its Data, which the next
 * requestOverlapCheck sends as the guid. getSavingPlayData and restoreSavedPlayData copy the
 * fields through a SangSangPlayData and reload the database-backed models. The multi-video,
 * subtitle, quiz and frame hooks return false, NONE, null or "".
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.AppSettingsModel;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.library.BundleUtility;
import fensaza.library.ExceptionReporter;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;
import fensaza.player.data.SangSangPlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Implements Callback so the model itself receives the reply to the overlap check it sends in
 * requestOverlapCheck.
 */
public class PlayerWSModel extends PlayerModelBase implements Callback {

	public final static String TAG = "PlayerWSModel";

	/**
	 * If the Intent has no extras, construction stops here. appSettings and sangSangModel then
	 * stay null, and no overlap check is sent.
	 */
	public PlayerWSModel(final Activity activity) {
		super(activity);

		// 전달받은 Intent Extras로부터 parameter 값 읽음.
		final Bundle extras = activity.getIntent().getExtras();
		if (null == extras)
			return;

		if (extras.containsKey("company_seq"))
			companySeq = BundleUtility.getValue(extras, "company_seq", "0");
		// companySeq starts as "", so both an absent key and an explicit "0" fall back to the
		// company stored in the login preference.
		if (TextUtils.isEmpty(companySeq) || "0".equals(companySeq))
			companySeq = String.valueOf(new LoginPreference(m_ParentActivity).getCompanySeq());

		if (extras.containsKey("contract_no"))
			contractNo = BundleUtility.getValue(extras, "contract_no", 0);
		if (extras.containsKey("contents_seq"))
			contentsSeq = BundleUtility.getValue(extras, "contents_seq", 0);
		if (extras.containsKey("goods_nm"))
			goodsName = BundleUtility.getValue(extras, "goods_nm", "");
		if (extras.containsKey("goods_id"))
			goodsId = BundleUtility.getValue(extras, "goods_id", "");
		if (extras.containsKey("se_goods_id"))
			seGoodsId = BundleUtility.getValue(extras, "se_goods_id", "");
		if (extras.containsKey("userId"))
			userId = BundleUtility.getValue(extras, "userId", "");
		if (extras.containsKey("contents_nm"))
			contentsName = BundleUtility.getValue(extras, "contents_nm", "");
		if (extras.containsKey("study_end_date"))
			studyEndDate = BundleUtility.getValue(extras, "study_end_date", "");
		if (extras.containsKey("contents_url"))
			contentsUrl = BundleUtility.getValue(extras, "contents_url", "");
		if (extras.containsKey("pass_yn"))
			passYn = BundleUtility.getValue(extras, "pass_yn", "");
		if (extras.containsKey("view_no"))
			BundleUtility.getValue(extras, "view_no", 0);
		if (extras.containsKey("last_view_sec"))
			lastViewSec = BundleUtility.getValue(extras, "last_view_sec", 0);
		if (extras.containsKey("localFilePath"))
			localFilePath = BundleUtility.getValue(extras, "localFilePath", "");
		if (extras.containsKey("view_sec"))
			viewSec = BundleUtility.getValue(extras, "view_sec", 0);
		if (extras.containsKey("external_memory"))
			externalMemory = BundleUtility.getValue(extras, "external_memory", "");
		if (extras.containsKey("alert_sec"))
			alertSec = BundleUtility.getValue(extras, "alert_sec", 0);
		if (extras.containsKey("contents_pass_yn"))
			contentsPassYn = BundleUtility.getValue(extras, "contents_pass_yn", "N");

		// The download record must be loaded before the company block below reads
		// sangSangModel.lgcare_player_custom.
		sangSangModel = m_SqlManager.GetDownStudySangSangData(goodsId, contentsSeq, externalMemory);

		title = contentsName;

		// 스피드에디터의 조작버튼 표시의 여부를 설정
		appSettings = m_SqlManager.GetAppSettings(Integer.parseInt(companySeq));
		useSpeedBar = "Y".equalsIgnoreCase(appSettings.enable_sangsang_player_speedbar);

		// For these codes the speed bar is forced on. If the download record also enables
		// lgcare_player_custom, the bar is shown only when passYn is "y" in any case. Example:
		// "19162", custom "Y", passYn "N" gives useSpeedBar false.
		final String playerCustomCodes[] = {"19162", "19163", "19164", "19165", "19166", "19167", "19159", "19160"};
		if (Arrays.asList(playerCustomCodes).contains(companySeq)) { // LG CARE
			isLGCare = true;
			useSpeedBar = true;
			lgcarePlayerCustom = "y".equalsIgnoreCase(sangSangModel.lgcare_player_custom);
			if (lgcarePlayerCustom)
				useSpeedBar = "y".equalsIgnoreCase(passYn);
		}

		if (52333 == Integer.parseInt(companySeq)) { // NHIS
			isNhis = true;
		}

		// Runs last so that appSettings and userId are already filled in.
		requestOverlapCheck();
	}

	@Override
	public void CheckOverlapStudy() {
		requestOverlapCheck();
	}

	public boolean isLGCare;
	public boolean lgcarePlayerCustom;
	public boolean isNhis;

	@Override
	public String getAlertMessage() {
		// isLGCare is checked before isNhis, so the isLGCare message wins if both flags are set.
		if (isLGCare) {
			return m_ParentActivity.getString(R.string.play_msg_study_alert_lgcare_message);
		} else if (isNhis) {
			return m_ParentActivity.getString(R.string.play_msg_study_alert_nhis_health_message);
		} else {
			return m_ParentActivity.getString(R.string.play_msg_study_alert_message);
		}
	}

	@Override
	public Boolean getAlertRepeatYN() {
		return true;
	}

	@Override
	public long getAlertSec() {
		return alertSec;
	}

	@Override
	public int getAlertShowType() {
		return CompanyCustomAction.getAlertShowType(Integer.parseInt(companySeq));
	}

	@Override
	public boolean CheckOverlapStudyRestriction() {
		return "Y".equalsIgnoreCase(appSettings.enable_sangsang_player_overlap_study);
	}

	@Override
	public boolean CheckProgressRestriction() {
		// A company/user exemption from CompanyCustomAction, or the isLGCare case without the
		// custom flag, turns the restriction off. Otherwise it is on only when passYn is exactly
		// "N"; the check is case-sensitive, so "n" gives false.
		if (CompanyCustomAction.CheckProgressRestriction(companySeq, userId))
			return false;

		if (isLGCare && !lgcarePlayerCustom) {
			return false;
		}

		//"N"만 구간설정 가능.
		return TextUtils.equals("N", passYn);
	}

	@Override
	public DirectionButtonType showDirectionButton() {
		return DirectionButtonType.NONE;
	}

	@Override
	public FrameContentType getFrameContentType() {
		return FrameContentType.NONE;
	}

	/**
	 * Finishes the row that StartPlayLog began, using that row's start_sec and start_date to build
	 * the end values.
	 */
	@Override
	public void EndPlayLog(int end_sec) {
		// 기학습목록에 추가되지 못했을 경우 EndPlayLog함수가 종료시점에 호출될 때를 대비해서
		// 로그를 저장해둔다.
		if (playLogId <= 0) {
			// Retries the insert of the start log kept by StartPlayLog. The model is cleared only
			// on success, so a failed insert can be retried on a later call.
			if (playLogModel != null) {
				playLogId = m_SqlManager.SetStartPlayLogImagine(playLogModel);
				if (playLogId > 0) {
					playLogModel = null;
				}
			}
		}
		final PlayLogImagineModel playLog = new PlayLogImagineModel();
		// 시작로그 생성시 오류가 날경우 로그ID가 초기화를 유실했을때 계산한다.
		if (playLogId <= 0)
			playLogId = m_SqlManager.GetPlayLogImagineCount();
		playLog.play_no = (int) playLogId;

		int start_sec = 0;
		final HashMap<String, String> item = m_SqlManager.GetPlayLogImagineItem(playLogId);

		try {
			// Integer.valueOf(null) also throws NumberFormatException, so a missing row or
			// start_sec lands in the catch and start_sec stays 0. For an empty row, playNo and
			// endSec are added so the warning log carries some context.
			start_sec = Integer.valueOf(item.get("start_sec")).intValue();
		}catch (final NumberFormatException e){
			e.printStackTrace();
			if(item.isEmpty()){
				item.put("playNo", String.valueOf(playLog.play_no));
				item.put("endSec", String.valueOf(end_sec));
			}
			LogSendManager.sendLog(m_ParentActivity, "_WARN_", "학습진도_저장_오류", "B2B_EXCEPTION_WarnParseData", e, item.toString());
		}
		final String start_date = item.get("start_date");

		// Clamps the end so it is never before the start. Example: start 120, end 90 gives end
		// 120.
		if(end_sec < start_sec){
			end_sec = start_sec;
		}

		playLog.end_sec = end_sec;
		if(!CompanyCustomAction.isRealTimeProgressImagine()){
			playLog.end_date = m_SqlManager.GetCurrentTime();
		}else{
			// In real-time mode, end_date is start_date plus the seconds actually played. Example:
			// start_date "…10:00:00", start_sec 120, end_sec 180 gives 60000 ms and "…10:01:00.0".
			// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss format. An empty start_date counts
			// from epoch 0.
			final long duration = (end_sec - start_sec) * 1000L;
			long startTime = 0;
			if(!TextUtils.isEmpty(start_date))
				startTime = Timestamp.valueOf(start_date).getTime();
			playLog.end_date = new Timestamp(startTime + duration).toString();
		}
		m_SqlManager.SetEndPlayLogImagine(playLog);
	}

	@Override
	public int getMaxViewSec() {
		return m_SqlManager.GetLocalDBImagineMaxViewSec(goodsId, Integer.parseInt(companySeq), contractNo, userId);
	}

	@Override
	public int GetLastViewSec() {
		// Returns the larger of the local database value and the last_view_sec extra. Example:
		// local 300, extra 450 gives 450.
		int localLastViewSec = m_SqlManager.GetLocalDBImagineLastViewSec(goodsId, Integer.parseInt(companySeq), contractNo, userId);
		if(localLastViewSec < lastViewSec){
			localLastViewSec = lastViewSec;
		}
		return localLastViewSec;
	}

	@Override
	public boolean hasNextVideo() {
		return false;
	}

	@Override
	public FrameContentType setNextVideo(final boolean withControl, final boolean movieEnded, final String studyGuid) {
		return FrameContentType.NONE;
	}

	@Override
	public FrameContentType setPrevVideo(final boolean withControl) {
		return FrameContentType.NONE;
	}

	@Override
	public boolean isMultiVideo() {
		return false;
	}

	@Override
	public int getTotalViewSec() {
		return viewSec;
	}

	@Override
	public int getMobileTotalViewSec() {
		return m_SqlManager.GetLocalDBImagineMobileTotalViewSec(goodsId, Integer.parseInt(companySeq), contractNo, userId);
	}

	@Override
	public String GetPlayerUrl() {
		String playerUrl = contentsUrl;
		// The local file replaces the stream URL only when a path was given, the download record
		// says exactly "Y", and the file exists on disk. Otherwise contentsUrl is played.
		if (TextUtils.isEmpty(localFilePath) == false) {
			if (TextUtils.isEmpty(sangSangModel.download_complete) == false) {
				if (TextUtils.equals(sangSangModel.download_complete, "Y") == true) {
					if ((new File(localFilePath).exists())) {
						playerUrl = localFilePath;
					}
				}
			}
		}
		return playerUrl;
	}

	@Override
	public void setMovComplete(final boolean _complete) {
		movComplete = _complete;
	}

	public boolean isMovComplete() {
		return movComplete;
	}

	@Override
	public float getDefaultRate() {
		return -1F;
	}

	@Override
	public String getPromiseUrl() {
		return null;
	}

	@Override
	public boolean hasSubtitle() {
		return false;
	}

	@Override
	public String getSubtitle(final long sec) {
		return null;
	}

	@Override
	public Call getCallFirstPlayCustomData() {
		return null;
	}

	@Override
	public void onResponse(final Call call, final int responseCode, final Response response) {
		// Only JSON replies change state. ResultCode 0 sets overlapStudy, and Data is kept as the
		// guid for the next check.
		if (response instanceof JsonResponse) {
			final JsonResponse jsonResponse = (JsonResponse) response;

			overlapStudy = (jsonResponse.getInt("ResultCode") == 0);
			overlapData = jsonResponse.getString("Data");
		}
	}

	@Override
	public StudyPlayData getSavingPlayData() {
		final SangSangPlayData result = new SangSangPlayData();

		result.contractNo = contractNo;
		result.contentsSeq = contentsSeq;
		result.goodsName = goodsName;
		result.goodsId = goodsId;
		result.seGoodsId = seGoodsId;
		result.userId = userId;
		result.contentsName = contentsName;
		result.contentsUrl = contentsUrl;
		result.studyEndDate = studyEndDate;
		result.passYn = passYn;
		result.lastViewSec = lastViewSec;
		result.viewSec = viewSec;
		result.showAlertTime = alertSec;
		result.localFilePath = localFilePath;
		result.externalMemory = externalMemory;
		result.title = title;
		result.useSpeedBar = useSpeedBar;
		result.isLGCare = isLGCare;
		result.lgcare_player_custom = lgcarePlayerCustom;
		try {
			// If companySeq is not numeric, the error is logged and reported, and
			// result.companySeq is left unset.
			result.companySeq = Integer.valueOf(companySeq);
		} catch (final NumberFormatException e) {
			FensazaLog.get(m_ParentActivity).printStackTrace(e);
			final ExceptionReporter reporter = ExceptionReporter.getReporter(m_ParentActivity.getApplicationContext());
			reporter.printException("company_seq : " + companySeq, e);
		}
		return result;
	}

	@Override
	public void restoreSavedPlayData(final StudyPlayData data) {
		// The cast throws ClassCastException for any other StudyPlayData subtype. The two models
		// are read again from the database because they are not part of the saved data.
		final SangSangPlayData savedData = (SangSangPlayData) data;
		companySeq = String.valueOf(savedData.companySeq);
		contractNo = savedData.contractNo;
		contentsSeq = savedData.contentsSeq;
		goodsName = savedData.goodsName;
		goodsId = savedData.goodsId;
		seGoodsId = savedData.seGoodsId;
		userId = savedData.userId;
		contentsName = savedData.contentsName;
		contentsUrl = savedData.contentsUrl;
		studyEndDate = savedData.studyEndDate;
		passYn = savedData.passYn;
		lastViewSec = savedData.lastViewSec;
		viewSec = savedData.viewSec;
		alertSec = savedData.showAlertTime;
		localFilePath = savedData.localFilePath;
		externalMemory = savedData.externalMemory;
		title = savedData.title;
		useSpeedBar = savedData.useSpeedBar;
		isLGCare = savedData.isLGCare;
		lgcarePlayerCustom = savedData.lgcare_player_custom;
		sangSangModel = m_SqlManager.GetDownStudySangSangData(goodsId, contentsSeq, externalMemory);
		appSettings = m_SqlManager.GetAppSettings(Integer.parseInt(companySeq));
	}

	@Override
	public boolean HasPpt() {
		return pptAvailable;
	}

	@Override
	public String getFrameHtmlUrl(final String studyStartFrameDay) {
		return "";
	}

	@Override
	public void SavePlayLogProgress() {
		// 진도 전송시도
		SyncUtility.get(m_ParentActivity).syncAll(false, false);
	}

	/**
	 * Start and end are both set to the start position; EndPlayLog later moves the end. The model
	 * is kept in playLogModel so EndPlayLog can retry the insert when the id returned here is not
	 * positive.
	 */
	@Override
	public void StartPlayLog(int start_sec, String studyGuid, long durationSec, String movie_path, float speedRate) {
		final PlayLogImagineModel playLog = new PlayLogImagineModel();
		FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + start_sec);
		playLog.company_seq = Integer.parseInt(companySeq);
		playLog.contract_no = contractNo;
		playLog.goods_id = goodsId;
		playLog.contents_seq = contentsSeq;
		playLog.user_id = userId;
		playLog.reg_ip = Utilities.getLocalIpAddress();
		// 못얻어 올경우 방어용으로 만듬
		if (TextUtils.isEmpty(playLog.reg_ip)) {
			playLog.reg_ip = "0";
		}
		playLog.start_date = m_SqlManager.GetCurrentTime();
		playLog.end_date = m_SqlManager.GetCurrentTime();
		playLog.start_sec = start_sec;
		playLog.end_sec = start_sec;
		// Each start row gets a new upper-case random UUID as its sync guid.
		playLog.sync_guid = UUID.randomUUID().toString().toUpperCase();
		playLog.study_guid = studyGuid;
		playLog.synced = 0;
		playLog.movie_path = movie_path;
		// One decimal place in the default locale, for example 1.5 becomes "1.5".
		playLog.speed_rate = String.format("%1.1f", speedRate);
		playLog.player_type = "full";

		playLogId = m_SqlManager.SetStartPlayLogImagine(playLog);
		playLogModel = playLog;
	}

	@Override
	public Call getCallCheckRefundProgress() {
		return null;
	}

	@Override
	public String getQuizUrl() {
		return null;
	}

	@Override
	public void requestQuizMissing(final Callback callback) {
	}

	public final void requestOverlapCheck() {
		// Sent only against the real server and only when overlap checking is enabled. The first
		// call sends the initial empty overlapData as the guid, and later calls send the Data from
		// the previous reply.
		if (DomainAddress.isRealServer() == false)
			return;
		if ("Y".equalsIgnoreCase(appSettings.enable_sangsang_player_overlap_study) == false)
			return;

		final String requestUrl = String.format("%s/api.aspx", DomainAddress.getUrlMoc(m_ParentActivity));
		final String requestData = String.format("action=SangSangPlayerOverlapCheck&user_id=%s&guid=%s", userId, overlapData);
		// Asynchronous GET; the reply arrives in onResponse of this model.
		new Call(requestUrl + "?" + requestData).call(this);
	}

	public boolean pptAvailable = false;
	/**
	 * Read by getMaxSpeedRate; it is never set from the extras, only through setPassPercent, and
	 * it defaults to 0.
	 */
	public int passPercent;
	public int contractNo;
	public int contentsSeq;
	public String goodsId;
	public String seGoodsId;
	public String userId = "";
	public String contentsName = "";
	public String goodsName = "";
	public String studyEndDate = "";
	public String contentsUrl = "";
	public String passYn = "N";
	public String localFilePath = "";
	public StudySangSangModel sangSangModel;
	public String externalMemory = "";
	public boolean useSpeedBar = false;
	public long alertSec = 0;

	public int lastViewSec = 0;
	public int viewSec = 0;
	public String overlapData = "";
	public boolean overlapStudy = false;

	public String companySeq = "";
	public AppSettingsModel appSettings;

	/**
	 * -1 means no start row has been stored yet; EndPlayLog treats any value at or below 0 this
	 * way.
	 */
	public long playLogId = -1;
	public PlayLogImagineModel playLogModel = null;

	public boolean movComplete = false;

	public String contentsPassYn = "N";

	@Override
	public boolean loadVideo(final int takeCourseSeq, final String chapterNo, final int frameNo) {
		return false;
	}

	@Override
	public float getMaxSpeedRate() {
		// Content marked "Y" gets the full company maximum rate. Other content is capped at the
		// lower of that maximum and getMaxByPassPercent(passPercent).
		if("Y".equals(contentsPassYn)){
			return CompanyCustomAction.getSangsangMaxRate();
		}
		else{
			return Math.min(CompanyCustomAction.getSangsangMaxRate(), getMaxByPassPercent(passPercent));
		}
	}

	public void setPassPercent(final int _passPercent){
		passPercent = _passPercent;
	}

	@Override
	public float getMinSpeedRate() {
		return CompanyCustomAction.getSangsangMinRate();
	}

	@Override
	public boolean IsOverlapStudy() {
		return overlapStudy;
	}

	@Override
	public boolean ShowSpeedControl() {
		return useSpeedBar;
	}

	@Override
	public void setModelForNextChapter(final StudyPlayData studyData) {
	}
}
