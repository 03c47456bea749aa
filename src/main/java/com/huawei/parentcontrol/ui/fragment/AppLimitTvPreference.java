/*
 * Sets the title of the app-limit section's subheader. When the row is bound, it finds the
 * subheader inside the row view and writes the app-limit usage string into the subheader's left
 * title, upper-cased for the default locale. Both action-listener callbacks are empty, and a click
 * returns false, meaning it is not handled here.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.util.Logger;

import java.util.Locale;

public class AppLimitTvPreference extends Preference implements PreferenceActionListener {
    /**
     * Holds the Context given to the constructor, so that onBindView can read string resources
     * through it.
     */
    private Context context;

    public AppLimitTvPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            Logger.error("AppUsageStatPreference", "onBindView -> view is null");
            return;
        }
        // The bound layout must contain the subheader and its left title view; a missing id leaves
        // a null reference, and the next call throws.
        View appLimitDivider = view.findViewById(R.id.subheader_app_limit);
        TextView timeSummaryView = appLimitDivider.findViewById(R.id.hwsubheader_title_left);
        // Upper-casing follows the rules of the default locale, so the result can differ between
        // device languages.
        timeSummaryView.setText(context.getResources()
                .getString(R.string.app_limit_usage).toUpperCase(Locale.getDefault()));
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    public AppLimitTvPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AppLimitTvPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AppLimitTvPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void update(int type) {

    }

    @Override
    public boolean onPreferenceClick(Preference preference, Fragment fragment) {
        return false;
    }
}
