/*
 * Builds the addresses of the hybrid web pages and reads and writes files in the app's data folder
 * and in a mobile_pos folder on external storage. getPrefixPath chooses between a local file URL
 * for the unpacked html folder and an http URL on the content host, and each page getter appends a
 * file name to that prefix. A zip is first stored in the package data folder by writeZipFile or
 * initDownloadFile, unzipFile then expands it into html/, and deleteZipFile or deleteZipFileOthers
 * can remove it afterwards. Most methods rebuild the same base path: the data directory, then
 * "/data/", then the package name.
 */
package kr.co.CysaZo.hybridBridge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.co.CysaZo.hybridBridge.HybridConstant;

/**
 쿠폰 페이지 / 로그인 페이지 등 각각의 페이지 위치 리턴
 등등
 */
public class FileUtil {

    /**
     * 컨텐츠 디렉토리 리턴
     */
    public static String getPrefixPath(Context c, String appCode) {
        String rtnStr = null;
        if (HybridConstant.CURRENT_MODE) {
            rtnStr = "file:///" + Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/html/";
        }
        else {
            rtnStr = "http://" + HybridConstant.CONTENT_URL + ":8080/" + appCode + "/";
        }
        return rtnStr;
    }

    /**
     * Desc : 로그인페이지를 리턴한다..
     */
    public static String getLoginHtmlNm(Context c, String appCode) {
        return getPrefixPath(c, appCode) + "login.html";
    }

    public static String getAuthCompHtml(Context c, String appCode) {
        return getPrefixPath(c, appCode) + "account_input.html";
    }

    /**
     * Desc : intro.html 의 location을 리턴한다.
     */
    public static String getIndexHtmlNm(Context c, String appCode) {
        return getPrefixPath(c, appCode) + "intro.html";
    }

    /**
     * In local mode this returns an empty string if the error page has not been unpacked. A remote
     * address is returned without any check.
     */
    public static String getErrorHandlePageNm(Context c, String appCode) {
        String page = getPrefixPath(c, appCode) + "errorhandle.html";
        String rtnStr = null;

        if (page.startsWith("file://")) {
            if (fileExist(page.substring("file://".length())))
                rtnStr = page;
            else
                rtnStr = "";
        } else {
            rtnStr = page;
        }
        return rtnStr;
    }

    /* 쿠폰상세정보를 보여주는 페이지 */
    public static String getBarcodePageNm(Context c, String appCode) {
        return getPrefixPath(c, appCode) + "coupon_detail.html";
    }

    /* 등록된 로그인 백그라운드를 리턴한다. */
    public static Drawable getLoginBg(Context c, String imgName) throws IOException {
        // Returns null when either the fdk_images folder or the named image is missing.
        String path = Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/fdk_images/";
        File dir = new File(path);
        if (!dir.exists()) return null;
        File imgFile = new File(dir + "/" + imgName);
        if (!imgFile.exists()) return null;
        // The image is copied to external storage before it is decoded. An IOException from the
        // copy propagates, so no drawable is returned in that case.
        pullFileToSd(imgFile, path, imgName);
        // The drawable is decoded from the fdk_images file, not from the copy on external storage.
        return BitmapDrawable.createFromPath(dir + "/" + imgName);
    }

    /**
     * Returns a File for the zip, deleting any older file with that name, but does not create the
     * file. mkdir creates only the package folder, not its parents.
     */
    public static File initDownloadFile(Context c, String zipName) throws IOException {
        String zipPath = Environment.getDataDirectory() + "/data/" + c.getPackageName();
        File dirFile = new File(zipPath);
        if (!dirFile.exists()) dirFile.mkdir();
        File zipFile = new File(zipPath + "/" + zipName);
        if (zipFile.exists()) zipFile.delete();
        return zipFile;
    }

    /**
     * 압축 풀기
     */
    public static void unzipFile(Context c, String zipName) throws IOException {
        // Expands the zip that writeZipFile or initDownloadFile placed in the package folder, so
        // one of those must run first with the same zipName.
        String unzipPath = Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/html/";
        String zipPath = Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/" + zipName;

        File dirFile = new File(unzipPath);
        if (!dirFile.isDirectory()) {
            dirFile.mkdirs();
        }

        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry ze;
        int size;
        int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            while ((ze = zis.getNextEntry()) != null) {
                String path = unzipPath + ze.getName();
                // The canonical form resolves ".." segments, so an entry named "../x" resolves
                // outside html/ and fails the check below.
                String canonicalPath = new File(unzipPath, ze.getName()).getCanonicalPath();

                //만약에 다른 부분이 검출되면 보안에 안 좋음
                if (!canonicalPath.startsWith(unzipPath)) {
                    // Throwing here stops the whole extraction. Entries written before the bad one
                    // stay on disk, and the finally block still closes the archive.
                    throw new SecurityException(canonicalPath + " is not valid data path");
                }

                if (ze.isDirectory()) {
                    File subDirPath = new File(path);
                    if (!subDirPath.isDirectory()) subDirPath.mkdirs();
                } else {
                    // false makes each extracted file replace any existing file of the same name.
                    FileOutputStream fout = new FileOutputStream(path, false);
                    BufferedOutputStream buffOut = new BufferedOutputStream(fout, BUFFER_SIZE);

                    try {
                        // read returns -1 at the end of the current entry, not the end of the
                        // archive, so this loop copies exactly one entry.
                        while ((size = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            buffOut.write(buffer, 0, size);
                        }
                        // closeEntry moves the stream to the next entry before the outer loop asks
                        // for it.
                        zis.closeEntry();
                    } finally {
                        buffOut.flush();
                        buffOut.close();
                    }

                    fout.close();
                }
            }
        } finally {
            // The archive is closed on normal completion and also after a SecurityException or
            // IOException.
            zis.close();
        }
    }

    /**
     * This is a substring match, not an exact name match: name "patch_" matches "patch_3.zip".
     * Outside CURRENT_MODE, each name it checks is logged.
     */
    public static boolean checkFileExist(String name, Context c) {
        String path = Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/";
        File file = new File(path);
        File[] fileList = file.listFiles();
        for (File f : fileList) {
            if (!HybridConstant.CURRENT_MODE) Log.i("TEST", f.getName());
            if (f.getName().contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes every file whose name starts with "patch_" except the one named exactly fileName.
     * Keeping "patch_5.zip" deletes "patch_4.zip" and leaves other files alone.
     */
    public static void deleteZipFileOthers(Context c, String fileName) {
        String path = Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/";
        File file = new File(path);

        if (!file.exists()) return;

        File[] fileList = file.listFiles();
        for (File f : fileList) {
            if (f.getName().startsWith("patch_") && !f.getName().equals(fileName)) {
                f.delete();
            }
        }
    }

    public static void deleteZipFile(Context c, String fileName) {
        String path = Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/";
        File file = new File(path);

        if (!file.exists()) return;

        File zipFile = new File(path + fileName);
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    public static void pullDbToSd(Context c) {
    }

    /**
     * Writes into the folder that unzipFile reads from, so writeZipFile(c, n, data) followed by
     * unzipFile(c, n) expands the saved data.
     */
    public static void writeZipFile(Context c, String fileName, byte[] data) throws IOException {
        String path = Environment.getDataDirectory() + "/data/" + c.getPackageName();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        File zipFile = new File(path + "/" + fileName);
        if (zipFile.exists()) zipFile.delete();
        FileOutputStream os = new FileOutputStream(zipFile);
        os.write(data);
        os.flush();
        os.close();
    }

    /**
     * Appends the exception message and two CRLF pairs to mobile_pos/dbio.txt. A null message is
     * written as "null", and any failure is only printed.
     */
    public static void writeInTextFile(Exception e) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/mobile_pos");
            if (!dir.exists()) dir.mkdir();
            File sdFile = new File(Environment.getExternalStorageDirectory().getPath() + "/mobile_pos/dbio.txt");

            BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile, true));
            bw.append(e.getMessage() + "\r\n\r\n");

            bw.flush();
            bw.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Keeps one file per type and overwrites it on each call. The content is url, three CRLF
     * pairs, then params. Failures are printed and not thrown.
     */
    public static void writeToTxtFile(String type, String url, String params) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/mobile_pos");
            if (!dir.exists()) {
                dir.mkdir();
            }
            // 파일 생성
            File file = new File(dir, "mobile_pos_sample_" + type + ".txt");
            if (file.exists()) file.delete();
            file.createNewFile();
            FileOutputStream fileout = new FileOutputStream(file);
            // 쓰기
            String data = url + "\r\n\r\n\r\n" + params;
            // getBytes without an argument uses the platform default charset.
            fileout.write(data.getBytes());
            fileout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 이미지 파일을 fdk_images 디렉토리에 새로 쓴다 */
    public static void writeImageFile(Context c, String fileName, byte[] data) throws IOException {
        // Unlike the zip helpers, this path ends with a slash and mkdirs creates any missing
        // parents.
        String path = Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/fdk_images/";

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File imgFile = new File(file + "/" + fileName);

        // Any existing image is deleted first, so the file ends up holding only the new data.
        if (imgFile.exists()) {
            imgFile.delete();
        }
        imgFile.createNewFile();
        FileOutputStream os = new FileOutputStream(imgFile);
        os.write(data);
        os.flush();
        os.close();
    }

    /**
     * Looks only in the package's databases folder. It returns false if that folder is missing.
     */
    public static boolean isDbExists(Context c, String dbName) {
        String path = Environment.getDataDirectory() + "/data/" + c.getPackageName() + "/databases";
        File file = new File(path);
        if (file.exists()) {
            String dbPath = file + "/" + dbName;
            File dbFile = new File(dbPath);
            if (dbFile.exists()) return true;
        }
        return false;
    }

    public static boolean fileExist(String path) {
        return new File(path).exists();
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        FileOutputStream os = new FileOutputStream(file);
        os.write(data);
        os.close();
    }

    public static Bitmap getSignBitmapFromFile(String fileName) throws Exception {
        Bitmap sign = null;

        File file = new File(fileName);
        // A missing file raises a plain Exception with a message, not a null result.
        if (!file.exists()) throw new Exception("서명파일이 없습니다.");

        // The whole file is read into one array sized from its length, which is cast to int.
        int fSize = (int) file.length();
        FileInputStream in = new FileInputStream(file);

        byte[] fByteArr = new byte[fSize];
        in.read(fByteArr);
        in.close();
        // BitmapFactory returns null when the bytes are not a decodable image, so callers can get
        // null without an exception.
        sign = BitmapFactory.decodeByteArray(fByteArr, 0, fSize);

        return sign;
    }

    public static byte[] getBytes(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from file.length(), so a missing file gives length 0 before
        // FileInputStream throws FileNotFoundException.
        byte[] buf = new byte[(int) file.length()];
        FileInputStream fileInputStream = new FileInputStream(file);
        //read file into bytes[]
        fileInputStream.read(buf);
        fileInputStream.close();
        return buf;
    }

    /**
     * Copies src to mobile_pos/destName on external storage, replacing an existing file, through
     * one buffer the size of src.
     */
    public static void pullFileToSd(File src, String rootPath, String destName) throws IOException {
        FileInputStream fis = new FileInputStream(src);
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/mobile_pos");
        // mkdir creates only the mobile_pos folder itself, under the external storage root.
        if (!dir.exists()) dir.mkdir();
        File dest = new File(dir, destName);
        if (dest.exists()) dest.delete();
        dest.createNewFile();

        FileOutputStream fos = new FileOutputStream(dest);

        byte[] buf = new byte[(int) src.length()];
        fis.read(buf);
        fos.write(buf);
        fis.close();
        fos.close();
    }
}
