/*
 * Shows a preference row with a red dot that stays gone once dismissed. hideRedPoint hides the dot
 * and stores a has_click flag in shared preferences, and every later bind reads that flag and
 * hides the dot again. onCreateView chooses the row and widget layouts, and onBindView then finds
 * the dot inside the inflated view.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

/**
 * [Red point preference]
 */
public class RedPointPreference extends Preference {
    /**
     * Set only by onBindView, so hideRedPoint needs the row to have been bound at least once.
     */
    private ImageView redPointView;

    public RedPointPreference(Context context) {
        this(context, null);
    }

    public RedPointPreference(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RedPointPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hideRedPoint() {
        // Only a visible dot writes the flag, so calls after the dot is hidden change nothing.
        if (redPointView.getVisibility() == View.VISIBLE) {
            SharedPreferencesUtils.setBooleanValue(getContext(), "has_click", true);
            redPointView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view == null) {
            ParentControlLogger.logWarn("RedPointPreference", "onBindView -> get null params");
            return;
        }
        redPointView = view.findViewById(R.id.red_point);
        // The flag outlives rebinds and restarts, so a dot hidden once stays hidden; until the
        // flag is set, the dot keeps the visibility the layout gives it.
        if (SharedPreferencesUtils.getBooleanValue(getContext(), "has_click")) {
            redPointView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout ids must be set before super.onCreateView, because that call inflates them.
        setLayoutResource(R.layout.preference_for_protection);
        setWidgetLayoutResource(R.layout.preference_view_jump);
        return super.onCreateView(parent);
    }
}
