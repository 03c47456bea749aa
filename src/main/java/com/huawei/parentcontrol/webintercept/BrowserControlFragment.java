/*
 * Builds the browser restriction screen. It has two switches, no access and allow access, of which
 * at most one is left on, plus two rows that open the blacklist and whitelist pages. onCreateView
 * inflates a normal or large-font layout and then calls initNetViewText, which wires the two rows,
 * and initBrowserViewText, which labels the switch rows and ends in bindSwitchListeners. The
 * secure setting "parentcontrol_browser_restrict_type" (1 no access, 2 allow access, 0 neither,
 * default 1) drives switch state and row styling through initSwitchStatus. A switch change goes
 * through switchNoAccess or switchAllowAccess, which keep two flags in step, and then
 * updateSwitchStatus writes the derived type through BrowserUtils and restyles from the setting.
 */
package com.huawei.parentcontrol.webintercept;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.TextViewUtil;
import com.huawei.parentcontrol.utils.ui.CardUtils;

/**
 * Browser control fragment, including browser settings
 *
 */
public class BrowserControlFragment extends Fragment {
    private static final String TAG = "BrowserControlFragment";

    private Context mContext;

    /**
     * Mirrors the no-access switch as changed by the handlers. It starts false and is never loaded
     * from the stored type, so on a fresh open both flags are false whatever initSwitchStatus
     * displays.
     */
    private boolean mNoAccessChecked;

    /**
     * Counterpart flag for the allow-access switch. Each handler clears the other flag when it
     * sets its own, so at most one of the two is true.
     */
    private boolean mAllowAccessChecked;

    /**
     * Assigned in initBrowserViewText and left null if the row is missing from the layout, in
     * which case bindSwitchListeners does nothing.
     */
    private Switch mNoAccessSwitch;

    private Switch mAllowAccessSwitch;

    // View on purpose
    private View mNoAccessView;

    private View mAllowAccessView;

    // View on purpose end
    // Layout on purpose
    private View mNoAccessLayout;

    private View mAllowAccessLayout;

    // Layout on purpose end
    // Title of controls
    private TextView mNoAccessTitle;

    private TextView mAllowAccessTitle;

    // Title of controls end
    private int mBrowserRestrictType;

    /**
     * Returns null with no view when the inflater is null; otherwise inflates, wires both sections
     * and returns the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ParentControlLogger.debug(TAG, "onCreateView.");
        if (inflater == null) {
            ParentControlLogger.error(TAG, "inflater is null.");
            return null;
        }
        mContext = getContext();
        View browserView;
        // Under a large font scale the alternate layout is used, and each of its four dividers,
        // two around each switch row, gets its height set.
        if (CommonUtils.isLargeFontScale()) {
            browserView = inflater.inflate(R.layout.fragment_browser_older, container, false);
            // older fix
            CommonUtils.showOlderDividers(browserView);
            // older fix end
            CommonUtils.setOlderDividerHeight(browserView.findViewById(R.id.older_divider_no_access_pre));
            CommonUtils.setOlderDividerHeight(browserView.findViewById(R.id.older_divider_no_access_next));
            CommonUtils.setOlderDividerHeight(browserView.findViewById(R.id.older_divider_allow_access_pre));
            CommonUtils.setOlderDividerHeight(browserView.findViewById(R.id.older_divider_allow_access_next));
        } else {
            browserView = inflater.inflate(R.layout.fragment_browser, container, false);
        }
        // Must run before initBrowserViewText, whose chain ends in initSwitchStatus; that method
        // enables and recolors the layouts and titles assigned here, and would hit null fields if
        // the order were reversed.
        initNetViewText(browserView);
        initBrowserViewText(browserView);
        return browserView;
    }

    /**
     * Wires the two navigation rows. Each layout is made clickable so that a tap anywhere on the
     * row opens its page.
     */
    private void initNetViewText(View rootView) {
        ParentControlLogger.debug(TAG, "initBrowserNetViewText.");
        mNoAccessView = rootView.findViewById(R.id.browser_no_access_web_view);
        mNoAccessLayout = rootView.findViewById(R.id.ll_browser_no_access_web_view);
        // no access web
        mNoAccessLayout.setClickable(true);
        CardUtils.setCardBackground(mNoAccessLayout, 2, 1, R.dimen.one_line_height);
        mAllowAccessView = rootView.findViewById(R.id.browser_allow_access_web_view);
        mAllowAccessLayout = rootView.findViewById(R.id.ll_browser_allow_access_web_view);
        // allow access web
        mAllowAccessLayout.setClickable(true);
        CardUtils.setCardBackground(mAllowAccessLayout, 2, 1, R.dimen.one_line_height);
        // black list
        mNoAccessTitle = mNoAccessView.findViewById(android.R.id.title);
        TextViewUtil.setText(mNoAccessTitle, R.string.web_blacklist_title_new);
        mNoAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is fetched at click time rather than taken from mContext.
                BrowserUtils.startBlackListPage(getContext());
            }
        });
        // white list
        mAllowAccessTitle = mAllowAccessView.findViewById(android.R.id.title);
        TextViewUtil.setText(mAllowAccessTitle, R.string.web_whitelist_title_new);
        mAllowAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserUtils.startWhiteListPage(getContext());
            }
        });
    }

    /**
     * Every lookup is null-checked, so a layout lacking a row or a text view just skips that part.
     */
    private void initBrowserViewText(View rootView) {
        ParentControlLogger.debug(TAG, "initBrowserViewText.");
        // no access
        View noAccess = rootView.findViewById(R.id.browser_no_access);
        if (noAccess != null) {
            TextView noAccessTextTitle = noAccess.findViewById(android.R.id.title);
            if (noAccessTextTitle != null) {
                noAccessTextTitle.setText(R.string.browser_no_access);
            }
            TextView noAccessTextSummary = noAccess.findViewById(android.R.id.summary);
            if (noAccessTextSummary != null) {
                noAccessTextSummary.setText(R.string.browser_tip_no_access_new);
            }
            // Both rows use the same two_line_switch id, so the lookup is scoped to each row view
            // to get distinct switches.
            mNoAccessSwitch = noAccess.findViewById(R.id.two_line_switch);
        }
        // allow access
        View allowAccess = rootView.findViewById(R.id.browser_allow_access);
        if (allowAccess != null) {
            TextView allowAccessTextTitle = allowAccess.findViewById(android.R.id.title);
            if (allowAccessTextTitle != null) {
                allowAccessTextTitle.setText(R.string.browser_allow_access);
            }
            TextView allowAccessTextSummary = allowAccess.findViewById(android.R.id.summary);
            if (allowAccessTextSummary != null) {
                allowAccessTextSummary.setText(R.string.browser_tip_allow_access);
            }
            mAllowAccessSwitch = allowAccess.findViewById(R.id.two_line_switch);
        }
        bindSwitchListeners();
    }

    // initialize switch status
    private void initSwitchStatus() {
        // get browser type for browser control switch view from secure settings.
        mBrowserRestrictType = Settings.Secure.getInt(mContext.getContentResolver(),
              "parentcontrol_browser_restrict_type", 1);
        // The read defaults to 1 when the value is unset, so no access shows as on. A stored value
        // other than 0, 1 or 2 matches no branch and leaves switches and styling unchanged.
        ParentControlLogger.info(TAG, "initSwitchStatus -> browserRestrictType: " + mBrowserRestrictType);
        // set Switch view status
        if (mBrowserRestrictType == 1) {
            // This method only disables and grays. Re-enabling the active row and giving its title
            // the primary color happen in the switch handlers.
            mNoAccessSwitch.setChecked(true);
            mAllowAccessSwitch.setChecked(false);
            // switch view status
            mAllowAccessLayout.setEnabled(false);
            mAllowAccessTitle.setTextColor(Color.GRAY);
        }
        if (mBrowserRestrictType == 2) {
            mNoAccessSwitch.setChecked(false);
            mAllowAccessSwitch.setChecked(true);
            // switch view status
            mNoAccessLayout.setEnabled(false);
            mNoAccessTitle.setTextColor(Color.GRAY);
        }
        // Type 0 turns both switches off and disables and grays both rows.
        if (mBrowserRestrictType == 0) {
            mNoAccessSwitch.setChecked(false);
            mNoAccessLayout.setEnabled(false);
            mNoAccessTitle.setTextColor(Color.GRAY);
            mAllowAccessSwitch.setChecked(false);
            mAllowAccessLayout.setEnabled(false);
            mAllowAccessTitle.setTextColor(Color.GRAY);
        }
    }

    private void switchNoAccess(CompoundButton buttonView, boolean isChecked) {
        ParentControlLogger.info(TAG, "switchNoAccess -> isChecked(): " + isChecked);
        // Drops an uncheck that arrives while allow access is active. switchAllowAccess sets its
        // own flag first and then unchecks this switch, so this nested call must not write type 0
        // over it.
        if (!isChecked && mAllowAccessChecked) {
            return;
        }
        mNoAccessChecked = isChecked;
        if (mNoAccessChecked) {
            mNoAccessLayout.setEnabled(true);
            // setChecked fires the other switch's listener when its state changes, so
            // switchAllowAccess runs nested here and returns at once; its flag is cleared below
            // before this method writes the type.
            mAllowAccessSwitch.setChecked(false);
            mAllowAccessChecked = false;
            // Active title in the primary color, the other one grayed below.
            mNoAccessTitle.setTextColor(getResources().getColor(R.color.color_primary));
            mAllowAccessLayout.setEnabled(false);
            mAllowAccessTitle.setTextColor(Color.GRAY);
        }
        // Runs for unchecks too. Turning off the only active switch leaves both flags false, and
        // type 0 is written.
        updateSwitchStatus();
        // String.valueOf on a resource id passes the integer id as text, not the string's content.
        TrackHelper.recordTrack(mContext, "ACTION_04",
              String.valueOf(R.string.content_restrict_browser_title), null);
    }

    private void switchAllowAccess(CompoundButton buttonView, boolean isChecked) {
        ParentControlLogger.info(TAG, "switchAllowAccess -> isChecked(): " + isChecked);
        // Mirror of the guard in switchNoAccess: an uncheck that arrives while no access is active
        // is ignored.
        if (!isChecked && mNoAccessChecked) {
            return;
        }
        mAllowAccessChecked = isChecked;
        if (mAllowAccessChecked) {
            mAllowAccessLayout.setEnabled(true);
            // This triggers switchNoAccess(false), which returns at its guard because
            // mAllowAccessChecked is already true.
            mNoAccessSwitch.setChecked(false);
            mNoAccessChecked = false;
            mAllowAccessTitle.setTextColor(getResources().getColor(R.color.color_primary));
            mNoAccessLayout.setEnabled(false);
            mNoAccessTitle.setTextColor(Color.GRAY);
        }
        updateSwitchStatus();
        TrackHelper.recordTrack(mContext, "ACTION_04",
              String.valueOf(R.string.content_restrict_browser_title), null);
    }

    /**
     * Bind listeners for switches in no access and allow access.
     */
    private void bindSwitchListeners() {
        // If either switch is missing, neither status nor listeners are set up, so both switches
        // stay inert.
        if (mNoAccessSwitch == null || mAllowAccessSwitch == null) {
            return;
        }
        // Status is applied before the listeners are attached, so these setChecked calls don't run
        // the handlers, which would write the type back and record a track event.
        initSwitchStatus();
        mNoAccessSwitch.setOnCheckedChangeListener((compoundButton, checkedChanged) -> {
            switchNoAccess(compoundButton, checkedChanged);
        });
        mAllowAccessSwitch.setOnCheckedChangeListener((compoundButton, checkedChanged) -> {
            switchAllowAccess(compoundButton, checkedChanged);
        });
    }

    private void updateSwitchStatus() {
        // no access
        if (mNoAccessChecked) {
            // Example: the user checks allow access, so the flags are (false, true), the first
            // branch is skipped, the second writes 2, and the third is skipped.
            mBrowserRestrictType = 1;
            ParentControlLogger.info(TAG, "updateSwitchStatus -> set switch type: " + mBrowserRestrictType);
            BrowserUtils.setBrowserRestrictSwitchAndNotify(mContext, mBrowserRestrictType);
        }
        // allow access
        if (mAllowAccessChecked) {
            mBrowserRestrictType = 2;
            ParentControlLogger.info(TAG, "updateSwitchStatus -> set switch type: " + mBrowserRestrictType);
            BrowserUtils.setBrowserRestrictSwitchAndNotify(mContext, mBrowserRestrictType);
        }
        // no access and allow access are not checked, set no rule
        if (!mNoAccessChecked && !mAllowAccessChecked) {
            mBrowserRestrictType = 0;
            ParentControlLogger.info(TAG, "updateSwitchStatus -> set switch type: " + mBrowserRestrictType);
            BrowserUtils.setBrowserRestrictSwitchAndNotify(mContext, mBrowserRestrictType);
        }
        // Restyling follows the value read back from the setting after the write, not the flags
        // directly. setChecked fires a listener only on a real change, so matching states cause no
        // re-entry.
        initSwitchStatus();
    }
}
