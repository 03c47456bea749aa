// Stand-in for the xLog library's clean strategy by last-modified age (shrunk name).
package c.a.a.j.c.c;

import java.io.File;

public class b_2 {
    private final long maxAliveMillis;

    public b_2(long maxAliveMillis) {
        this.maxAliveMillis = maxAliveMillis;
    }

    public boolean a(File file) {
        return System.currentTimeMillis() - file.lastModified() > maxAliveMillis;
    }
}
