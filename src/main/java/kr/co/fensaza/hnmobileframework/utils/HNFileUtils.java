/*
 * Helpers for line-based UTF-8 text files: each non-empty line is one entry, read into a list and
 * written back as a whole file.
 */
package kr.co.fensaza.hnmobileframework.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 로그 파일 같은 줄 단위 텍스트 파일을 다룬다. 한 줄이 한 항목이다.
 */
public class HNFileUtils {

    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    public static boolean makeDirectory(File dir) {
        // mkdirs also returns false when the directory already exists.
        return dir.mkdirs();
    }

    public static boolean makeFile(File file) {
        try {
            // Returns false when the file already exists, as well as on an I/O error.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * 파일이 없거나 읽지 못하면 빈 목록.
     */
    public static ArrayList<String> readFileAsList(File file) {
        ArrayList<String> list = new ArrayList<>();
        if (!isFileExist(file))
            return list;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Empty lines are dropped, so an empty string written by writeFile does not come
                // back on read.
                if (line.length() > 0)
                    list.add(line);
            }
        } catch (IOException e) {
            // On a read error, the lines read so far are still returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 파일을 덮어쓴다.
     */
    public static boolean writeFile(File file, ArrayList<String> list) {
        // false makes FileOutputStream truncate the file first, so an empty list leaves an empty
        // file.
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8))) {
            for (String line : list) {
                out.write(line);
                // newLine writes the platform separator, and readLine accepts \n, \r or \r\n, so
                // the round trip holds.
                out.newLine();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
