package com.vallalor.logs.example;

import android.os.Environment;
import com.vallalor.logs.BaseLogUtils;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** An app's use of the library, run under Robolectric: mvn -B -q test -Dtest=LogExample */
@RunWith(RobolectricTestRunner.class)
public class LogExample {

    /** The app's part: release mode, logs in a folder on external storage. */
    static class AppLog extends BaseLogUtils {
        @Override protected boolean isDebug() { return false; }
        @Override protected String getLogPath() {
            return Environment.getExternalStorageDirectory() + "/myapp/logs/";
        }
    }

    @Test
    public void run() throws Exception {
        // The device's part: external storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        AppLog log = new AppLog();
        log.write("app started");
        log.write("Network", "connection lost");
        log.writeException(new RuntimeException("sync failed", new IllegalStateException("no connection")));

        File file = new File(log.getLogPath(), "log_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        System.out.println(file);
        System.out.print(new String(Files.readAllBytes(file.toPath())));
    }
}
