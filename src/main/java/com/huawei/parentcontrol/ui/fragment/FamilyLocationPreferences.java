/*
 * Preference category holding a location entry whose summary reflects the login state reported by
 * AccountHelper. init looks up the entry, creates the helper with mHandler and starts login to the
 * location server, while update asks the helper to recheck the account. The helper reports back
 * through mHandler, which rewrites the entry's summary. init must run before update or onClick, as
 * both use the helper it creates.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.NetWorkLogic;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.ToastUtils;

public class FamilyLocationPreferences extends PreferenceCategory implements ICustomPreferences {

    private Preference mLocationPreference;

    private AccountHelper mAccountHelper;

    public FamilyLocationPreferences(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FamilyLocationPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FamilyLocationPreferences(Context context) {
        super(context);
    }

    public void init(PreferenceScreen mAppPrefScreen) {
        mLocationPreference = findPreference("preference_family_location_setting");
        mAccountHelper = new AccountHelper(getContext(), mHandler);
        mAccountHelper.loginLocationServer();
    }

    @Override
    public void update(boolean childModeEnabled) {
        // set current login account
        mAccountHelper.reCheckAccountState();
    }

    @Override
    public boolean onClick(Preference preference, Fragment fragment) {
        String key = preference.getKey();
        // Returns true for this key whether or not the network is up, so the click counts as
        // handled either way.
        if ("preference_family_location_setting".equals(key)) {
            ReporterUtils.report(getContext(), 302);
            if (NetWorkLogic.getInstance().isNetworkConn()) {
                mAccountHelper.enterFamLocation();
            } else {
                ToastUtils.toastLongMsg(getContext(), R.string.network_unavailable);
            }
            return true;
        }
        return false;
    }
    /**
     * Created with no Looper, so it runs messages on the thread that constructed this category.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String summary = null;
            switch (msg.what) {
                // Code 25 puts the stored nickname into the logged-in text and code 26 shows the
                // login prompt; any other code leaves summary null, which clears it.
                case 25:
                    String mNickName = SharedPreferencesUtils.getNickName(getContext());
                    summary = getContext().getString(R.string.logged_in_account, mNickName);
                    break;
                case 26:
                    summary = getContext().getString(R.string.login_huawei_account);
                    break;
                default:
                    break;
            }
            mLocationPreference.setSummary(summary);
            Logger.d("FamilyLocationPreferences", " summary is:" + summary);
        }
    };

}
