/*
 * Sets up file logging into a fixed directory under external storage. init checks the context,
 * creates the directory, fills a configuration and attaches a destination that uses the two nested
 * classes. DateFileNameGenerator names each file log- plus a yyyyMMdd-HHmmss timestamp plus .txt.
 * OldLogCleaner parses that same timestamp back out to rank the files by age.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import c.a.a.e_2;
import c.a.a.f.c_2;
import c.a.a.j.c.b.d_2;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * xlog util
 *
 */
public class XLogHelper {
    private static final String TAG = "XLogUtil";

    /**
     * 自定义日志清理策略
     */
    private static class OldLogCleaner extends c.a.a.j.c.c.b_2 {
        private static final String LOG_DIR = "/sdcard/Android/data/com.huawei.parentcontrol/files/Logs";
        private static final String FILE_TYPE = ".txt";
        private static final String DATE_FORMAT = "yyyyMMdd-HHmmss";
        /**
         * Derived from the name layout: 15 timestamp characters plus the 4 of .txt, counted back
         * from the end of the name.
         */
        private static final int FILE_SUFFIX_LEN = 19; // FILE_TYPE.length + dateFormatLength = 4 + 15
        private static final int MAX_FILE_NUMBER = 20;
        private static final int FILE_TIME_DIV_R = 1000;

        public OldLogCleaner(long fileMaxAliveDuration) {
            super(fileMaxAliveDuration);
        }

        @Override
        public boolean a(File file) {
            // A file is selected when the superclass check accepts it or when it falls outside the
            // newest MAX_FILE_NUMBER files, so either rule alone is enough.
            return super.a(file) || isExcessFile(file);
        }

        /**
         * 保留最近的20个log文件
         *
         * @param file 删除文件
         * @return boolean
         */
        private boolean isExcessFile(File file) {
            boolean isDeleted = false;
            File[] nowFiles = new File(LOG_DIR).listFiles();
            // With 20 or fewer files nothing counts as excess. Example: 23 files sorted oldest
            // first make indexes 0 to 2 the excess ones, and the given file matches only if its
            // name equals one of those three.
            if (nowFiles != null && nowFiles.length > MAX_FILE_NUMBER) {
                // Files whose names do not parse get time 0, so they sort among the oldest.
                Arrays.sort(nowFiles, Comparator.comparingLong(logFile -> OldLogCleaner.this.fileTime(logFile)));
                for (int i = 0; i < (nowFiles.length - MAX_FILE_NUMBER); i++) {
                    // Matching is by name only, against the listing of the fixed directory, not by
                    // the path of the given file.
                    if (TextUtils.equals(nowFiles[i].getName(), file.getName())) {
                        isDeleted = true;
                        Log.i(TAG, nowFiles.length + "backed files now, " + nowFiles[i].getName()
                                + " is one of the oldest");
                        break;
                    }
                }
            }
            return isDeleted;
        }

        /**
         * 获取文件时间
         *
         * @param file 文件路径.
         * @return long 返回值.
         */
        private long fileTime(File file) {
            return parseFileTime(file);
        }

        private long parseFileTime(File file) {
            if (file == null) {
                return 0;
            }
            long fileTime;
            String fileName = file.getName();
            int indexFileType = fileName.lastIndexOf(FILE_TYPE);
            try {
                if (indexFileType >= 0) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            DATE_FORMAT, Locale.US);
                    // For a name of the form log- plus timestamp plus .txt, this cuts from 19
                    // characters before the end up to .txt, leaving exactly the 15 timestamp
                    // characters.
                    String subDateString = fileName.substring(fileName.length() - FILE_SUFFIX_LEN, indexFileType);
                    fileTime = formatter.parse(subDateString).getTime();
                } else {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.US);
                    // Names without .txt are read as ending in a 10-character yyyy-MM-dd date. One
                    // day of 86,400,000 ms is added, which places the file at the end of that day.
                    fileTime = formatter.parse(fileName.substring(
                            fileName.length() - 10)).getTime() + 24 * 3600 * FILE_TIME_DIV_R;
                }
            } catch (ParseException e) {
                Log.e(TAG, fileName + "getFileName parse error");
                // An unparsable name gets time 0 instead of stopping the sort.
                fileTime = 0;
            }
            return fileTime;
        }
    }

    private static class DateFileNameGenerator extends d_2 {
        private static final String DATE_FORMAT = "yyyyMMdd-HHmmss";
        private static final String LOG_FILE_TYPE = ".txt";

        public DateFileNameGenerator(long timeInMills, int limitedValueType) {
            super(timeInMills, limitedValueType);
        }

        /**
         * Both arguments are ignored. The name depends only on the current clock, to the second,
         * and matches the layout that parseFileTime expects.
         */
        @Override
        public String b(String currentLogFileName, int currentLogFileIndex) {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            String dateTime = sdf.format(new Date(System.currentTimeMillis()));
            return "log-" + dateTime + LOG_FILE_TYPE;
        }
    }

    private static boolean initLogDir(Context context) {
        File logFilesDir = context.getExternalFilesDir(null);
        Log.i(TAG, "initLogDir getExternalFilesDir");
        File fileDir = new File("/sdcard/Android/data/com.huawei.parentcontrol/files/Logs");
        Log.i(TAG, "initLogDir /sdcard/Android/data/com.huawei.parentcontrol/files/Logs");
        // Returns true when the directory already exists; otherwise it returns the mkdirs result,
        // and false makes init stop.
        if (!fileDir.exists()) {
            return fileDir.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * xlog初始化流程：
     * 1. 配置参数
     * 2. 配置具体的输出器appender
     *
     * @param context 上下文
     * @return 是否初始化成功
     */
    public static boolean init(Context context) {
        if (context == null) {
            Log.e(TAG, "init xlog failed, context is null");
            return false;
        }
        if (!initLogDir(context)) {
            Log.e(TAG, "init dir error");
            return false;
        }
        // 1. 生成配置参数
        c.a.a.a.a_2 xLogConfig = new c.a.a.a.a_2();
        // The configuration receives Integer.MIN_VALUE and the tag HwParentControl. The object
        // returned by p() is later passed to e_2.d together with the destination's result.
        xLogConfig.r(Integer.MIN_VALUE);
        xLogConfig.s("HwParentControl");
        c.a.a.a xLog = xLogConfig.p();
        // 2. 配置输出器
        String logDirPath = "/sdcard/Android/data/com.huawei.parentcontrol/files/Logs";
        c_2 formatter = new c_2("{d MMdd HH:mm:ss:SSS} {l}|{t}: {m}");
        // The same fixed directory path appears here, in initLogDir and in OldLogCleaner.LOG_DIR,
        // so all three must stay identical.
        c.a.a.j.c.a.b_2 fileDestination = new c.a.a.j.c.a.b_2(logDirPath);
        fileDestination.d(new c.a.a.j.c.d.b_2());
        // The generator gets 5,242,880 (5 * 1024 * 1024) and 0. The cleaner gets 2,592,000,000 ms,
        // or 30 days, which is computed in long because of the L on the last factor.
        fileDestination.a(new DateFileNameGenerator(5 * 1024 * 1024L, 0));
        fileDestination.c(new OldLogCleaner(30 * 24 * 3600 * 1000L));
        fileDestination.f(formatter);
        e_2.d(xLog, fileDestination.b());
        return true;
    }
}
