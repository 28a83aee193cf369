/*
 * Copies every file in the app's databases folder to external storage through
 * FileUtil.pullFileToSd, then shows a toast with how many copies succeeded.
 */
package kr.co.CysaZo.Common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import kr.co.CysaZo.hybridBridge.util.FileUtil;

/**
 * 개발자 옵션 기능
 */
public class DevUtility {

    /** 앱의 databases 폴더 파일을 외부 저장소 mobile_pos 로 복사한다. */
    public static void pullDbToSd(Context context) {
        // getDatabasePath only builds a path from the name "db", so its parent is the databases
        // folder whether or not a file called db exists; listFiles returns null when that folder
        // is missing, and the toast then shows 0.
        File[] files = context.getDatabasePath("db").getParentFile().listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                try {
                    FileUtil.pullFileToSd(file, null, file.getName());
                    // A file whose copy throws IOException is logged and skipped, so the count
                    // includes only successful copies; for example, three files with one failure
                    // shows 2.
                    count++;
                } catch (IOException e) {
                    Log.e("DevUtility", "pullDbToSd : " + file.getName(), e);
                }
            }
        }
        Toast.makeText(context, "DB 복사 : " + count + "개", Toast.LENGTH_SHORT).show();
    }
}
