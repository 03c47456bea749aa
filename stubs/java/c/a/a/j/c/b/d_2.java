// Stand-in for the xLog library's file-name generator base (shrunk name): a new file once the current one reaches a size (type 0) or age (type 1).
package c.a.a.j.c.b;

import java.io.File;

public abstract class d_2 {
    private final long limit;
    private final int limitType;

    public d_2(long limit, int limitType) {
        this.limit = limit;
        this.limitType = limitType;
    }

    public abstract String b(String currentLogFileName, int currentLogFileIndex);

    public boolean a(File current, long createdAt) {
        return limitType == 0 ? current.length() >= limit : System.currentTimeMillis() - createdAt >= limit;
    }
}
