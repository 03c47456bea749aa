// Stand-in for the vendor's analytics (BI) SDK's init flag (not available from any registry).
package analytics.bi.core.config;

public class BiInitState {
    static volatile boolean sInit;

    public static boolean isInit() {
        return sInit;
    }
}
