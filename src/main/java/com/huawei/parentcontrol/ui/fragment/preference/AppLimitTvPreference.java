/*
 * Header preference for the app-limit section. On each bind it finds the subheader inside the
 * bound layout and sets its left title to the app_limit_usage string, upper-cased and in the
 * secondary text color. It ignores state changes and returns false from onPreferenceSelected, so
 * clicks are not handled here.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.app.Fragment;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.Locale;

public class AppLimitTvPreference extends Preference implements PreferenceEventListener {
    /**
     * Context kept from construction and used for string and color lookups during binding.
     */
    private Context mContext;

    public AppLimitTvPreference(Context context) {
        super(context);
        mContext = context;
    }

    public AppLimitTvPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AppLimitTvPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public AppLimitTvPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public boolean onPreferenceSelected(Preference preference, Fragment fragment) {
        return false;
    }

    @Override
    protected void onBindView(View view) {
        // A null view is logged and binding stops there, so super.onBindView is not called.
        if (view == null) {
            ParentControlLogger.logWarn("AppUsageStatPreference", "onBindView -> view is null");
            return;
        }

        // Expects the layout to contain subheader_app_limit with hwsubheader_title_left inside it,
        // since both lookups are used without null checks.
        View separatorTv = view.findViewById(R.id.subheader_app_limit);
        TextView tvTitle = (TextView) separatorTv.findViewById(R.id.hwsubheader_title_left);
        // Upper-cased with the device's default locale, so the case mapping follows the current
        // language setting.
        tvTitle.setText(mContext.getResources().getString(R.string.app_limit_usage).toUpperCase(Locale.getDefault()));
        tvTitle.setTextColor(SafeResource.getColor(mContext, R.color.text_color_secondary));
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }
}
