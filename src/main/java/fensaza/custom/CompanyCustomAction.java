package fensaza.custom;

import android.content.Context;

import fensaza.SharedPreference.AppPreference;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Per-company play rules, held process-wide. The login screen of a company sets its rules after
 * login (NewjkLoginActivity); the player models read them. For the per-course rates a negative
 * value means "not set", and the models then fall back to the player-wide limits.
 */
public class CompanyCustomAction {
    private static final float NOT_SET = -1f;

    // Player-wide speed limits, and the limits once a passed course is freed from them.
    private static float playerMaxRate = 2.0f;
    private static float playerMinRate = 0.8f;
    private static float playerDefaultMaxRate = 2.0f;
    private static float playerDefaultMinRate = 0.8f;
    private static float sangsangMaxRate = 2.0f;
    private static float sangsangMinRate = 0.8f;

    // Per-course rules, keyed by course code.
    private static HashMap<String, Float> maxRates = new HashMap<>();
    private static final HashMap<String, Float> minRates = new HashMap<>();
    private static final HashMap<String, Float> startRates = new HashMap<>();
    private static final HashMap<String, Float> moduleFrameMinRates = new HashMap<>();
    private static final HashSet<String> disablePlayRateCourses = new HashSet<>();
    private static final HashSet<String> passCheckCourses = new HashSet<>();
    private static final HashSet<String> autoPlayNextCourses = new HashSet<>();
    private static final HashMap<String, Boolean> progressBarCourses = new HashMap<>();

    // Company-wide switches.
    private static boolean hiddenPassCheckPlayRate = false;
    private static boolean passPlayRateCancellation = false;
    private static boolean coursePlayRateDisable = false;
    private static boolean playerSpeedKeep = true;
    private static boolean autoPlayOver = false;
    private static boolean accidentQuizControl = false;
    private static boolean realTimeProgressImagine = false;

    // Study alerts of the Sangsang player, keyed by company seq.
    private static final HashMap<Integer, Integer> alertShowTypes = new HashMap<>();
    private static final HashMap<String, Integer> alertSecs = new HashMap<>();
    // "companySeq/userId" of learners free of the progress restriction.
    private static final HashSet<String> progressRestrictionFree = new HashSet<>();

    /** Replaces the per-course maximum rates. */
    public static void setMaxRate(HashMap<String, Float> rates) {
        maxRates = new HashMap<>(rates);
    }

    /** Hides the speed control of the course. */
    public static void addDisablePlayRateCourse(String courseCd) {
        disablePlayRateCourses.add(courseCd);
    }

    public static float getMaxRate(String courseCd) {
        return getRate(maxRates, courseCd);
    }

    public static float getMinRate(String courseCd) {
        return getRate(minRates, courseCd);
    }

    public static float getModuleFrameMinRate(String courseCd, String chapterNo, String frameNo) {
        return getRate(moduleFrameMinRates, courseCd + "/" + chapterNo + "/" + frameNo);
    }

    /** The speed a course starts at; 0 or less keeps the current speed. */
    public static float getStartRate(String courseCd) {
        return getRate(startRates, courseCd);
    }

    public static float getPlayerMaxRate() {
        return playerMaxRate;
    }

    public static float getPlayerMinRate() {
        return playerMinRate;
    }

    public static float getPlayerDefaultMaxRate() {
        return playerDefaultMaxRate;
    }

    public static float getPlayerDefaultMinRate() {
        return playerDefaultMinRate;
    }

    public static float getSangsangMaxRate() {
        return sangsangMaxRate;
    }

    public static float getSangsangMinRate() {
        return sangsangMinRate;
    }

    public static boolean isEnablePlayRate(String courseCd) {
        return !disablePlayRateCourses.contains(courseCd);
    }

    /** The speed control stays hidden until the course is passed. */
    public static boolean isPassCheckCourse(String courseCd) {
        return passCheckCourses.contains(courseCd);
    }

    /** isPassCheckCourse for every course of the company. */
    public static boolean isHiddenPassCheckPlayRate() {
        return hiddenPassCheckPlayRate;
    }

    /** A passed course plays within the player default limits instead of its own. */
    public static boolean isPassPlayRateCancellation() {
        return passPlayRateCancellation;
    }

    public static boolean isCoursePlayRateDisable() {
        return coursePlayRateDisable;
    }

    /** The player starts at the speed the learner chose last. */
    public static boolean isPlayerSpeedKeep() {
        return playerSpeedKeep;
    }

    /** Multi-video frames go on to the next video without waiting for Next. */
    public static boolean isAutoPlayOver() {
        return autoPlayOver;
    }

    public static boolean isAutoPlayNext(String courseCd) {
        return autoPlayNextCourses.contains(courseCd);
    }

    public static boolean hadAccidentQuizControl() {
        return accidentQuizControl;
    }

    public static boolean isRealTimeProgressImagine() {
        return realTimeProgressImagine;
    }

    /** The data-charge warning follows the learner's setting. */
    public static boolean isNeedShowMobileDataWarnPopup(Context context) {
        return new AppPreference(context).isShowDataAlarmPopup();
    }

    /** The course has its own rule for moving the progress bar. */
    public static boolean isControlProgressBarCourse(String courseCd) {
        return progressBarCourses.containsKey(courseCd);
    }

    public static boolean canMoveProgressBar(String courseCd) {
        return !Boolean.FALSE.equals(progressBarCourses.get(courseCd));
    }

    /** True means the learner has no progress restriction. */
    public static boolean CheckProgressRestriction(String companySeq, String userId) {
        return progressRestrictionFree.contains(companySeq + "/" + userId);
    }

    /** 0 repeats the alert every alert_sec; other types show it once at alert_sec. */
    public static int getAlertShowType(int companySeq) {
        Integer type = alertShowTypes.get(companySeq);
        return type == null ? 0 : type;
    }

    /** 0 = no study alert. */
    public static int getAlertSec(String companySeq) {
        Integer sec = alertSecs.get(companySeq);
        return sec == null ? 0 : sec;
    }

    private static float getRate(HashMap<String, Float> rates, String key) {
        Float rate = rates.get(key);
        return rate == null ? NOT_SET : rate;
    }
}
