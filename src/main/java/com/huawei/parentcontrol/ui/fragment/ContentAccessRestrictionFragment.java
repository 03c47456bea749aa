/*
 * Builds the content access restriction page. It picks a normal or large-font layout and removes
 * the nested content rating fragment when CommonUtils.isOptbEnabled is false. It then sets up the
 * browser, education, intelligent rating, meta service and input method entries in that order.
 * Each setup method checks a condition through a helper and either fills its entry with a title, a
 * summary and a click or switch handler, or hides it. The browser entry is left as the layout
 * defines it when youth mode is supported. Switch handlers write the new state through
 * ContentRatingUtils as soon as the user toggles.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.EducationSettingActivity;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.YouthAppUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.AppPackage;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.ViewUtils;

/**
 * 内容访问限制页面
 */
public class ContentAccessRestrictionFragment extends Fragment {

    // 隐藏ContentRatingFragment
    private void removeContentRatingFragment() {
        // Uses the child fragment manager because the rating fragment is nested inside this
        // fragment's layout. Nothing happens when it is not found.
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_rating_fra);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            // commit schedules the removal, and it takes effect when the transaction runs rather
            // than immediately.
            ft.commit();
        }
    }

    private void setupBrowserView(View rootView) {
        // When youth mode is supported for the browser package, this method returns before
        // touching any view, so the entry stays as the layout defines it.
        if (YouthAppUtils.isYouthModeSupported(AppPackage.BROWSER.getPackageName())) {
            return;
        }
        View browserView = rootView.findViewById(R.id.browser_view);
        // If the check passes, the card container is shown and the row is filled. Otherwise only
        // the row view is hidden, not the card.
        if (BrowserUtils.shouldShowBrowserControl(this.getContext())) {
            ViewUtils.setChildViewVisible(rootView, R.id.browser_view_card, true);
            TextView titleView = browserView.findViewById(android.R.id.title);
            titleView.setText(R.string.content_restrict_browser_title);
            TextView summaryView = browserView.findViewById(android.R.id.summary);
            summaryView.setText(R.string.content_restrict_browser_summary);
            browserView.setOnClickListener(v -> onBrowserClicked(v));
        } else {
            browserView.setVisibility(View.GONE);
        }
    }

    private void setupEducationView(View rootView) {
        View educationView = rootView.findViewById(R.id.education_view);
        // The education entry appears only in student mode and then opens EducationSettingActivity
        // when clicked.
        if (CommonUtils.isStudentMode(this.getContext())) {
            educationView.setVisibility(View.VISIBLE);
            TextView titleView = educationView.findViewById(android.R.id.title);
            titleView.setText(R.string.content_educenter_view_title);
            TextView summaryView = educationView.findViewById(android.R.id.summary);
            summaryView.setText(R.string.edu_content_intercept);
            educationView.setOnClickListener(v -> openEducationSetting(v));
        } else {
            educationView.setVisibility(View.GONE);
        }
    }

    private void setupInputMethodView(View rootView) {
        View inputMethodView = rootView.findViewById(R.id.input_method_view);
        // Offered only when the input method restriction is available. Otherwise the row is hidden
        // and the stored switch status is set to -1.
        if (ContentRatingUtils.isForbiddenInputMethodEnabled(this.getContext())) {
            inputMethodView.setVisibility(View.VISIBLE);
            TextView titleView = inputMethodView.findViewById(android.R.id.title);
            titleView.setText(R.string.input_method);
            TextView summaryView = inputMethodView.findViewById(android.R.id.summary);
            summaryView.setText(R.string.restricting_system_input_method_changes);
            Switch inputMethodSwitch = inputMethodView.findViewById(R.id.two_line_switch);
            // The initial checked state is applied before the listener is attached, so setting it
            // does not write anything back.
            inputMethodSwitch.setChecked(ContentRatingUtils.isInputMethodForbidden(this.getContext()));
            inputMethodSwitch.setOnCheckedChangeListener((v, isChecked) ->
                    onInputMethodToggled(v, isChecked));
        } else {
            inputMethodView.setVisibility(View.GONE);
            // This status write also happens on every page build in which the option is
            // unavailable.
            ContentRatingUtils.setInputMethodSwitchStatus(this.getContext(), -1);
        }
    }

    private void setupMetaServiceView(View rootView) {
        View metaServiceView = rootView.findViewById(R.id.meta_service_view);
        // Shown only when ability control is supported. In the other case the stored meta service
        // switch status is set to -1.
        if (ContentRatingUtils.isAbilityControlSupported()) {
            metaServiceView.setVisibility(View.VISIBLE);
            // Applies the divider styling of the older layout to this entry.
            CommonUtils.showOlderDividers(metaServiceView);
            TextView titleView = metaServiceView.findViewById(android.R.id.title);
            titleView.setText(R.string.meta_service_new);
            TextView summaryView = metaServiceView.findViewById(android.R.id.summary);
            summaryView.setText(R.string.content_restrict_meta_service_summary);
            Switch metaServiceSwitch = metaServiceView.findViewById(R.id.two_line_switch);
            metaServiceSwitch.setChecked(ContentRatingUtils.isMetaServiceRatingEnabled(this.getContext()));
            metaServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Reports event 2831 with the new state before the state is saved.
                    ReporterUtils.reportStatus(2831, isChecked);
                    ContentRatingUtils.setMetaServiceRatingEnabled(getContext(), isChecked);
                }
            });
        } else {
            metaServiceView.setVisibility(View.GONE);
            ContentRatingUtils.setMetaServiceRatingSwitchStatus(this.getContext(), -1);
            metaServiceView.setVisibility(View.GONE);
        }
    }

    private void onBrowserClicked(View view) {
        // The new browser control page opens only when both isOptbEnabled and new browser support
        // are true. In every other case event 2756 is reported and the blacklist page opens.
        if (CommonUtils.isOptbEnabled() && BrowserUtils.isNewBrowserSupported()) {
            BrowserUtils.startBrowserControlPage(getContext());
        } else {
            ReporterUtils.reportEvent(2756);
            BrowserUtils.startBlackListPage(getContext());
        }
    }

    private void openEducationSetting(View view) {
        // If the activity cannot be resolved, a warning is logged instead of letting
        // ActivityNotFoundException escape the click.
        try {
            Intent intent = new Intent(getContext(), EducationSettingActivity.class);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn("ContentAccessRestrictionFragment",
                    "EducationSettingActivity Not Found");
        }
    }

    /**
     * Saves the new input method restriction state as soon as the switch changes. The button
     * argument is unused.
     */
    private void onInputMethodToggled(CompoundButton compoundButton, boolean isChecked) {
        ContentRatingUtils.setInputMethodSwitchChecked(this.getContext(), isChecked);
    }

    private void setupIntelligentView(View rootView) {
        // Visibility is toggled on the outer container, while the title, summary and switch live
        // in the inner row.
        View llIntelligentView = rootView.findViewById(R.id.ll_intelligent_view);
        View intelligentView = rootView.findViewById(R.id.intelligent_view);
        if (ContentRatingUtils.isHwIntelligentInstalled(this.getContext())) {
            llIntelligentView.setVisibility(View.VISIBLE);
            CommonUtils.showOlderDividers(llIntelligentView);
            TextView titleView = intelligentView.findViewById(android.R.id.title);
            titleView.setText(R.string.content_restrict_intelligent_title);
            TextView summaryView = intelligentView.findViewById(android.R.id.summary);
            summaryView.setText(R.string.content_restrict_intelligent_summary);
            Switch intelligentSwitch = intelligentView.findViewById(R.id.two_line_switch);
            intelligentSwitch.setChecked(ContentRatingUtils.isIntelligentRatingEnabled(this.getContext()));
            intelligentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ContentRatingUtils.setIntelligentRatingEnabled(getContext(), isChecked);
                }
            });
        } else {
            // When the intelligent rating app is missing, the stored switch status is set to -1
            // before the container is hidden.
            ContentRatingUtils.setIntelligentRatingSwitchStatus(this.getContext(), -1);
            llIntelligentView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // A null inflater yields no view.
        if (inflater == null) {
            return null;
        }
        View rootView;
        // 老人机用老人机布局
        if (CommonUtils.isLargeFontScale()) {
            // Large font scales get the layout variant for older users, and the ids used below are
            // looked up in whichever layout was chosen.
            rootView = inflater.inflate(R.layout.content_access_restriction_fragment_older,
                    container, false);
        } else {
            rootView = inflater.inflate(R.layout.content_access_restriction_fragment,
                    container, false);
        }
        // The same isOptbEnabled flag also decides which page onBrowserClicked opens.
        if (!CommonUtils.isOptbEnabled()) {
            ParentControlLogger.logError("ContentAccessRestrictionFragment",
                    "hide ContentRatingFragment");
            removeContentRatingFragment();
        }
        // 浏览器
        setupBrowserView(rootView);
        // 教育中心
        setupEducationView(rootView);
        // 智能分级
        setupIntelligentView(rootView);
        // 元服务分级限制
        setupMetaServiceView(rootView);
        // 输入法更改
        setupInputMethodView(rootView);
        // Every entry has been configured before the view is returned, so visibility and switch
        // states are final when it is first shown.
        return rootView;
    }
}
