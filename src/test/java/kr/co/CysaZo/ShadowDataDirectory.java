package kr.co.CysaZo;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's /data for a test run: Environment.getDataDirectory() is a temp folder holding data/,
 * so the html bundle FileUtil writes under /data/data/<package> stays off the host's /data.
 */
@Implements(Environment.class)
public class ShadowDataDirectory extends ShadowEnvironment {
    public static final File DATA;

    static {
        try {
            DATA = Files.createTempDirectory("android-data").toFile().getCanonicalFile();
            // as on a device, /data/data (the apps' folders) is there
            new File(DATA, "data").mkdir();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Implementation
    protected static File getDataDirectory() {
        return DATA;
    }
}
