// Stand-in for the xLog library's XLog facade (shrunk name c.a.a.e_2): init with a configuration and a file printer.
package c.a.a;

import android.util.Log;

public class e_2 {
    private static a config;
    private static c.a.a.j.c.a.a printer;

    public static synchronized void d(a configuration, c.a.a.j.c.a.a filePrinter) {
        config = configuration;
        printer = filePrinter;
    }

    private static synchronized void log(int level, String msg) {
        if (printer != null && level >= config.logLevel) {
            printer.println(level, config.tag, msg);
        }
    }

    public static void i(String msg) {
        log(Log.INFO, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, msg);
    }
}
