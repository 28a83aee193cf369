package fensaza.library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import fensaza.SharedPreference.AppPreference;
import fensaza.data.enumdata.StorageType;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kr.co.fensaza.mlccustom.company.DomainCustom;

public class Utilities {
    /** The player module of this build; web pages see it in the user agent. */
    private static final String PLAYER_MODULE_NAME = "HDRMPlayer";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * "mm:ss", or "hh:mm:ss" from one hour on or when showHour is set.
     */
    public static String GetTimeString(long millis, boolean showHour) {
        long totalSec = millis / 1000;
        long hour = totalSec / 3600;
        long min = (totalSec % 3600) / 60;
        long sec = totalSec % 60;
        if (showHour || hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
        }
        return String.format(Locale.US, "%02d:%02d", min, sec);
    }

    /** The date in the language of the app ("a hh:mm" gives "오후 03:20" in Korean). */
    @SuppressWarnings("deprecation")
    public static String GetFormattedDateString(Context context, Date date, String pattern) {
        return new SimpleDateFormat(pattern, context.getResources().getConfiguration().locale).format(date);
    }

    /** The date rewritten from inPattern to outPattern; a date that does not parse is returned as is. */
    public static String getFormattedDateString(String date, String inPattern, String outPattern) {
        try {
            return new SimpleDateFormat(outPattern, Locale.US).format(new SimpleDateFormat(inPattern, Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * Days from today to the "yyyy-MM-dd" end date: 0 on the last day, negative once it has passed.
     * A date that does not parse counts as expired (-1).
     */
    public static long getRemainStudyDate(String endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        try {
            return (format.parse(endDate).getTime() - format.parse(today).getTime()) / DAY_MILLIS;
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /** Milliseconds from "from" to "to", both "yyyy-MM-dd HH:mm:ss.SSS"; 0 if either does not parse. */
    public static long GetDiffDateSSSToMill(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        try {
            return format.parse(to).getTime() - format.parse(from).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Companies with their own CDN (DomainCustom) get the movie from it instead of the main CDN.
     */
    public static String urlPrefixChange(String url, int companySeq) {
        DomainCustom domain = DomainCustom.valueOf(companySeq);
        if (domain == DomainCustom.NORMAL) {
            return url;
        }
        return url.replace("://" + DomainCustom.NORMAL.getCdnDomainUrl() + "/", "://" + domain.getCdnDomainUrl() + "/");
    }

    /** The first IPv4 address that is not loopback, or "" without one. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return "";
        }
        return "";
    }

    public static String getAgentString() {
        return getPlayerModuleName();
    }

    public static String getPlayerModuleName() {
        return PLAYER_MODULE_NAME;
    }

    public static boolean isHdrmPlayer() {
        return "HDRMPlayer".equalsIgnoreCase(getPlayerModuleName());
    }

    /** Storage permissions for downloads and the gallery, as the running Android asks them. */
    public static String[] getDownloadPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** Default file of a downloaded chapter: download/{takeCourseSeq}_{chapterNo}.mp4 in the chosen storage. */
    public static String getDownloadPullPath(Context context, String takeCourseSeq, String chapterNo) {
        return new File(getDownloadDirectory(context), takeCourseSeq + "_" + chapterNo + ".mp4").getAbsolutePath();
    }

    /**
     * Files in the old single-file hdrm format are refused above API 27 (HdrmPlayerActivity), so
     * there courses are downloaded per frame by the module.
     */
    public static boolean isModuleDownload(Context context) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
    }

    /** Whether anything has been downloaded to the chosen storage. */
    public static boolean isDownloadFile(Context context) {
        File[] files = getDownloadDirectory(context).listFiles();
        return files != null && files.length > 0;
    }

    /** Whether removable memory (an SD card) is mounted. */
    public static boolean getExternalMemoryCheck(Context context) {
        File removable = getRemovableDirectory(context);
        return removable != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(removable));
    }

    /** The StorageType code downloads go to now: "2" only if chosen and mounted. */
    public static String getExternalMemorySettingValue(Context context) {
        return getStorageType(context).getCode();
    }

    /** {width, height} of the floating player: a 16:9 box widthRate of the shorter screen side wide. */
    public static int[] getFloatingViewSize(Context context, float widthRate) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * widthRate);
        return new int[]{width, width * 9 / 16};
    }

    /** Colours the title bar in the primary colour of the app theme. */
    public static void changeTitlebarColor(Activity activity, int layoutId, int textId) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        changeTitlebarColor(activity, layoutId, textId, value.data);
    }

    /** Colours the title bar; its title turns white. */
    public static void changeTitlebarColor(Activity activity, int layoutId, int textId, int color) {
        activity.findViewById(layoutId).setBackgroundColor(color);
        ((TextView) activity.findViewById(textId)).setTextColor(Color.WHITE);
    }

    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static StorageType getStorageType(Context context) {
        if (new AppPreference(context).getStorageType() == StorageType.EXTERNAL && getExternalMemoryCheck(context)) {
            return StorageType.EXTERNAL;
        }
        return StorageType.INTERNAL;
    }

    private static File getDownloadDirectory(Context context) {
        File root = getStorageType(context) == StorageType.EXTERNAL ? getRemovableDirectory(context) : context.getFilesDir();
        File directory = new File(root, "download");
        directory.mkdirs();
        return directory;
    }

    /** The app directory on removable memory; the first external directory is the built-in one. */
    private static File getRemovableDirectory(Context context) {
        File[] directories = context.getExternalFilesDirs(null);
        return directories.length > 1 ? directories[1] : null;
    }
}
