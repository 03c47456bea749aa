/*
 * Builds a read-only summary of the child's content restrictions. onCreateView inflates a normal
 * or large-font layout, drops the embedded content rating child fragment when
 * CommonUtils.isOptbEnabled is false, shows the change-settings tip, and then fills four rows:
 * browser, intelligent, meta service and edu center. Each row reads its current state from
 * Settings.Secure or ContentRatingUtils and shows a matching title and summary string. Rows for
 * features that are not available are hidden, and for the intelligent and meta service rows the
 * stored switch status is also reset to -1.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.CardUtils;

/**
 * Activity内容浏览和使用Fragment
 *
 */
public class ContentRestrictionFragment extends Fragment {

    /**
     * Maps the secure setting "parentcontrol_browser_restrict_type" to summary text. The setting
     * defaults to 1 when absent, so an unset value reads as no access. A value of 2 gives the
     * allow-access text and 0 gives the allow-all text. Any other value, for example 5, falls to
     * the generic restrict-browser summary.
     */
    private String getBrowserStatusText() {
        int browserRestrictStatus = Settings.Secure.getInt(getContext().getContentResolver(),
                "parentcontrol_browser_restrict_type",
                1);
        ParentControlLogger.logInfo("ReadOnlyContentAccessFragment", "initSwitchStatus -> browserRestrictType: "
                + browserRestrictStatus);
        switch (browserRestrictStatus) {
            case 1: {
                return getString(R.string.browser_no_access);
            }
            case 2: {
                return getString(R.string.browser_allow_access);
            }
            case 0: {
                return getString(R.string.browser_allow_all_access);
            }
            default:
                return getString(R.string.content_set_restrict_browser_summary);
        }
    }

    /**
     * Looks up the child fragment in the content_rating_fra container through the child fragment
     * manager and removes it; when nothing is there, no transaction is made. commit() only
     * schedules the removal, so it takes effect after this method returns.
     */
    private void removeContentRatingFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment contentRatingFragment = fragmentManager.findFragmentById(R.id.content_rating_fra);
        if (contentRatingFragment != null) {
            FragmentTransaction mRootTransaction = fragmentManager.beginTransaction();
            mRootTransaction.remove(contentRatingFragment);
            mRootTransaction.commit();
        }
    }

    /**
     * The browser row is shown only when BrowserUtils.shouldShowBrowserControl allows it;
     * otherwise it is set to GONE and no text is bound.
     */
    private void updateBrowserView(View rootView) {
        View browserView = rootView.findViewById(R.id.browser_view);
        if (BrowserUtils.shouldShowBrowserControl(getContext())) {
            browserView.setVisibility(View.VISIBLE);
            CardUtils.setCardBackground(browserView, 1, 0, R.dimen.two_line_height);
            TextView title = browserView.findViewById(android.R.id.title);
            title.setText(R.string.content_restrict_browser_title);
            TextView summary = browserView.findViewById(android.R.id.summary);
            // The row only reports state, so it is made non-clickable before its summary is
            // filled.
            browserView.setClickable(false);
            String text = getBrowserStatusText();
            summary.setText(text);
        } else {
            browserView.setVisibility(View.GONE);
        }
    }

    /**
     * When the intelligent app is not installed, its rating switch status is written as -1 and the
     * row is hidden. When it is installed, the summary follows whether intelligent rating is
     * enabled.
     */
    private void updateIntelligentView(View rootView) {
        View intelligentView = rootView.findViewById(R.id.intelligent_view);
        if (ContentRatingUtils.isHwIntelligentInstalled(getContext())) {
            intelligentView.setVisibility(View.VISIBLE);
            TextView title = intelligentView.findViewById(android.R.id.title);
            title.setText(R.string.content_restrict_intelligent_title);
            TextView summary = intelligentView.findViewById(android.R.id.summary);
            if (ContentRatingUtils.isIntelligentRatingEnabled(getContext())) {
                summary.setText(R.string.restrict_intelligent_summary);
            } else {
                summary.setText(R.string.no_restrict_intelligent_summary);
            }
        } else {
            ContentRatingUtils.setIntelligentRatingSwitchStatus(getContext(), -1);
            intelligentView.setVisibility(View.GONE);
        }
    }

    private void updateMetaServiceView(View rootView) {
        View metaServiceView = rootView.findViewById(R.id.meta_service_view);
        // Unlike the other checks, support here is decided without a context. An unsupported
        // device hides the row and writes -1 as the meta service switch status.
        if (ContentRatingUtils.isAbilityControlSupported()) {
            metaServiceView.setVisibility(View.VISIBLE);
            TextView title = metaServiceView.findViewById(android.R.id.title);
            title.setText(R.string.meta_service_new);
            TextView summary = metaServiceView.findViewById(android.R.id.summary);
            if (ContentRatingUtils.isMetaServiceRatingEnabled(getContext())) {
                summary.setText(R.string.restrict_meta_service_summary);
            } else {
                summary.setText(R.string.no_restrict_meta_service_summary);
            }
        } else {
            metaServiceView.setVisibility(View.GONE);
            ContentRatingUtils.setMetaServiceRatingSwitchStatus(getContext(), -1);
        }
    }

    /**
     * The edu center row is made visible whenever the view exists. Only a status of exactly 1
     * counts as enabled and shows the hide-answer text; any other value, for example 0 or -1,
     * shows the show-answer text.
     */
    private void updateEduCenterView(View rootView) {
        View educenterView = rootView.findViewById(R.id.educenter_view);
        CardUtils.setCardBackground(educenterView, 3, 0, R.dimen.two_line_height);
        if (educenterView != null) {
            educenterView.setVisibility(View.VISIBLE);
            TextView title = educenterView.findViewById(android.R.id.title);
            if (title != null) {
                title.setText(R.string.content_educenter_view_title);
            }
            TextView summary = educenterView.findViewById(android.R.id.summary);
            educenterView.setClickable(false);
            int eduAnswerRatingStatus = ContentRatingUtils.getEduAnswerRatingSwitchStatus(getContext());
            boolean isEduAnswerRatingEnable = eduAnswerRatingStatus == 1;
            String text;
            if (isEduAnswerRatingEnable) {
                text = getResources().getString(R.string.hide_educenter_view_answer);
            } else {
                text = getResources().getString(R.string.show_educenter_view_answer);
            }
            ParentControlLogger.logInfo("ReadOnlyContentAccessFragment",
                    "updateEduCenterView(), eduCenterStatus = " + eduAnswerRatingStatus);
            summary.setText(text);
        }
    }

    /**
     * Returns null when no inflater is given. A large font scale selects the _older layout
     * variant. The child fragment removal is requested before the rows are filled, and every row
     * is rebuilt from current settings each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        if (inflater == null) {
            ParentControlLogger.logError("ReadOnlyContentAccessFragment", "onCreateView inflater is null.");
            return rootView;
        }
        if (CommonUtils.isLargeFontScale()) {
            rootView = inflater.inflate(R.layout.read_only_content_access_fragment_older, container, false);
        } else {
            rootView = inflater.inflate(R.layout.read_only_content_access_fragment, container, false);
        }

        if (!CommonUtils.isOptbEnabled()) {
            ParentControlLogger.logError("ReadOnlyContentAccessFragment", "hide ContentRatingFragment");
            removeContentRatingFragment();
        }

        if (rootView != null) {
            View tipsView = rootView.findViewById(R.id.root_change_settings_tip);
            tipsView.setVisibility(View.VISIBLE);
            updateBrowserView(rootView);
            updateIntelligentView(rootView);
            updateMetaServiceView(rootView);
            updateEduCenterView(rootView);
        }
        return rootView;
    }
}
