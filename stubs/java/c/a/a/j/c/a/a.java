// Stand-in for the xLog library's FilePrinter (shrunk name): appends formatted lines to files in the given folder.
package c.a.a.j.c.a;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class a {
    private final b_2 cfg;
    private File current;
    private long createdAt;
    private int index;

    a(b_2 builder) {
        cfg = builder;
    }

    private void startFile() {
        File dir = new File(cfg.folder);
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null && cfg.cleanStrategy != null) {
            for (File f : files) {
                if (cfg.cleanStrategy.a(f) && !f.delete()) {
                    Log.w("XLogFilePrinter", "cannot delete " + f.getName());
                }
            }
        }
        String name = cfg.nameGenerator == null ? "log" : cfg.nameGenerator.b(current == null ? null : current.getName(), index++);
        current = new File(dir, name);
        createdAt = System.currentTimeMillis();
    }

    public synchronized void println(int level, String tag, String msg) {
        if (current == null || (cfg.nameGenerator != null && cfg.nameGenerator.a(current, createdAt))) {
            startFile();
        }
        if (cfg.backupStrategy.a(current)) {
            current.renameTo(new File(current.getPath() + ".bak"));
        }
        try (Writer writer = new FileWriter(current, true)) {
            writer.write(cfg.flattener.a(System.currentTimeMillis(), level, tag, msg) + "\n");
        } catch (IOException e) {
            Log.w("XLogFilePrinter", "write failed: " + e.getClass().getSimpleName());
        }
    }
}
