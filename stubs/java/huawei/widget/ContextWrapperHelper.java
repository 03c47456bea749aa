// Stand-in for the vendor widget library's theme wrapper (not available from any registry); the plain Android theme is used as is.
package huawei.widget;

import android.content.Context;

public class ContextWrapperHelper {
    public static Context wrapContext(Context context) {
        return context;
    }
}
