// Stand-in for the vendor's analytics (BI) SDK's config builder (not available from any registry); keeps the settings on the device.
package analytics.bi.core.config;

import android.content.Context;
import android.content.SharedPreferences;

public class BiConfigBuilder {
    private final SharedPreferences.Editor mEditor;

    public BiConfigBuilder(Context context) {
        mEditor = context.getApplicationContext().getSharedPreferences("bi_config", Context.MODE_PRIVATE).edit();
    }

    public void setUseDau(boolean useDau) {
        mEditor.putBoolean("use_dau", useDau);
    }

    public void setAutoReport(boolean autoReport) {
        mEditor.putBoolean("auto_report", autoReport);
    }

    public void setCollectCrash(boolean collectCrash) {
        mEditor.putBoolean("collect_crash", collectCrash);
    }

    public void setAppId(int type, String appId) {
        mEditor.putString("app_id_" + type, appId);
    }

    public void create() {
        mEditor.apply();
        BiInitState.sInit = true;
    }

    public void refresh(boolean isForce) {
        if (isForce || BiInitState.sInit) {
            create();
        }
    }
}
