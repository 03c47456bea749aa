// Stand-in for the xLog library's never-backup strategy (shrunk name).
package c.a.a.j.c.d;

import java.io.File;

public class b_2 {
    public boolean a(File file) {
        return false;
    }
}
