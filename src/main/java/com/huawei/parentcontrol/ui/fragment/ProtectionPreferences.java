/*
 * Preference category whose protection entry shows the parent display name saved in shared
 * preferences, or a login prompt when none is saved. init finds the entry and sets its summary,
 * and update re-reads the name. A click reports, calls handleClick on the entry, then opens
 * ProtectionWebActivity only when the network is up.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.ProtectionWebActivity;
import com.huawei.parentcontrol.utils.NetWorkLogic;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.ToastUtils;

public class ProtectionPreferences extends PreferenceCategory implements ICustomPreferences{

    private RedPointPreference mProtectionPref;

    private String mName;

    public ProtectionPreferences(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProtectionPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtectionPreferences(Context context) {
        super(context);
    }

    public void init(PreferenceScreen mAppPrefScreen) {
        // init must run first, as setAccountSummary and onClick use this entry.
        mProtectionPref = (RedPointPreference) findPreference("preference_protection");
        setAccountSummary();
    }

    private void setAccountSummary() {
        // The name is kept in mName so onClick can tell the activity whether an account name
        // exists.
        mName = SharedPreferencesUtils.getStringValue(getContext(), "parent_display_name");
        if (TextUtils.isEmpty(mName)) {
            mProtectionPref.setSummary(getContext().getString(R.string.text_logging_parrent_account));
        } else {
            String summaryFormatStr =
                    String.format(getContext().getString(R.string.text_logged_parrent_account_new), mName);
            mProtectionPref.setSummary(summaryFormatStr);
        }
    }

    @Override
    public void update(boolean childmodeEnabled) {
        setAccountSummary();
    }

    @Override
    public boolean onClick(Preference preference, Fragment fragment) {
        String key = preference.getKey();
        if ("preference_protection".equals(key)) {
            ReporterUtils.report(getContext(), 430);
            mProtectionPref.handleClick();
            // Offline clicks return false after a toast, though the report and handleClick have
            // already run.
            if (!NetWorkLogic.getInstance().isNetworkConn()) {
                ToastUtils.toastLongMsg(getContext(), R.string.network_unavailable);
                return false;
            }
            Intent i = new Intent(getContext(), ProtectionWebActivity.class);
            // key_show_account is true when the last display name read was not empty.
            i.putExtra("key_show_account", !TextUtils.isEmpty(mName));
            getContext().startActivity(i);

            return true;
        }
        return false;
    }
}
