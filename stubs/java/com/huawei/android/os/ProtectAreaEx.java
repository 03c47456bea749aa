// Stand-in for the vendor's ProtectAreaEx (OEMINFO partition); keeps each item in a file outside the app's data.
package com.huawei.android.os;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ProtectAreaEx {
    private static final File AREA = area();

    /** The partition's folder: protectarea.dir, or a new one for this process (the device's partition outlives the app). */
    private static File area() {
        if (System.getProperty("protectarea.dir") == null) {
            try {
                System.setProperty("protectarea.dir", Files.createTempDirectory("protect_area").toString());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return new File(System.getProperty("protectarea.dir"));
    }

    public static int readProtectArea(String item, int maxSize, String[] contents, int[] state) {
        File file = new File(AREA, item);
        try {
            String text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
            contents[0] = text.length() > maxSize ? text.substring(0, maxSize) : text;
            state[0] = 0;
            return 0;
        } catch (IOException e) {
            Log.w("ProtectAreaEx", "read " + item + " failed");
            state[0] = -1;
            return -1;
        }
    }

    public static int writeProtectArea(String item, int length, String content, int[] state) {
        try {
            AREA.mkdirs();
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            Files.write(new File(AREA, item).toPath(), java.util.Arrays.copyOf(bytes, Math.min(length, bytes.length)));
            state[0] = 0;
            return 0;
        } catch (IOException e) {
            Log.w("ProtectAreaEx", "write " + item + " failed");
            state[0] = -1;
            return -1;
        }
    }
}
