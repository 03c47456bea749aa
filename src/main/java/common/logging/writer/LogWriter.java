package common.logging.writer;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to this process's file in the folder XLogHelper prepares and cleans.
 */
public class LogWriter {
    private static final String LOG_DIR = "/sdcard/Android/data/com.huawei.parentcontrol/files/Logs";
    private static String sFilePath;

    public static void info(String msg) {
        write("I", msg);
    }

    public static void warn(String msg) {
        write("W", msg);
    }

    public static void error(String msg) {
        write("E", msg);
    }

    private static synchronized void write(String level, String msg) {
        Date now = new Date();
        if (sFilePath == null) {
            sFilePath = LOG_DIR + "/log-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".txt";
        }
        String time = new SimpleDateFormat("MMdd HH:mm:ss:SSS", Locale.US).format(now);
        try (Writer writer = new FileWriter(sFilePath, true)) {
            writer.write(time + " " + level + "|HwParentControl: " + msg + "\n");
        } catch (IOException e) {
            Log.w("LogWriter", "write failed: " + e.getClass().getSimpleName());
        }
    }
}
