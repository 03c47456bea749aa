/*
 * Sets the summary to name the parent account when CeSpDataHelper returns a display name, and to a
 * generic protection text otherwise. refresh recomputes the summary.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.common.StringUtils;

/**
 * 设置
 *
 */
public class ProtectionPreferences extends RedPointPreference {
    /**
     * Overwritten on every refresh with the current display name.
     */
    private String parentAccountName;
    public ProtectionPreferences(Context context) {
        this(context, null);
    }

    public ProtectionPreferences(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProtectionPreferences(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateSummary() {
        this.parentAccountName = CeSpDataHelper.getParentDisplayName(getContext());
        // A null or empty name falls back to the generic text, passed through toTabletResId.
        if (TextUtils.isEmpty(this.parentAccountName)) {
            setSummary(getContext().getString(StringUtils.toTabletResId(R.string.new_parent_protection_summary)));
        } else {
            setSummary(getContext().getString(R.string.text_logged_parrent_account_new, this.parentAccountName));
        }
    }

    /**
     * 刷新信息
     */
    public void refresh() {
        updateSummary();
    }

}
