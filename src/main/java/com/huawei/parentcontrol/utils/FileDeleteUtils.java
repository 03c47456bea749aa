package com.huawei.parentcontrol.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's files folder, and deleting a file or a folder with all it holds.
 */
public class FileDeleteUtils {
    private static final String TAG = "FileDeleteUtils";

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getPath();
    }

    public static void deletePath(String path) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (file.exists() && !file.delete()) {
            ParentControlLogger.logWarn(TAG, "deletePath -> delete failed");
        }
    }
}
