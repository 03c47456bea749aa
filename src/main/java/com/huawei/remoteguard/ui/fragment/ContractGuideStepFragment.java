/*
 * Guide step that presents an app-limit page and a white-list page on two sub-tabs, then moves the
 * hosting guide activity to its next step. onViewCreated binds header and stepper controls that
 * live in the activity's layout, then builds the tabs, the pager and the scroll behaviour. The
 * pager height is computed after layout from the sizes of the activity's container, stepper and
 * tab bar. Every stepper button sets the contract app-limit flag for the last selected account
 * before advancing; two of them also apply the not-set choice.
 */
package com.huawei.remoteguard.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.usage.chart.ContractFlagUtils;
import c.d.j.strategy.ContractManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.remoteguard.ui.activity.ContractGuideActivity;
import com.huawei.remoteguard.ui.customview.JudgeNestedScrollView;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

public class ContractGuideStepFragment extends Fragment implements HwSubTabListener {
    private static final String TAG = "ContractAppLimitFragment";

    private HwButton ignoreBtn;

    private HwButton setBtn;

    private ViewPager viewPager;

    private TextView titleTxt;

    private View separator;

    private ImageView iconView;

    private String accountName;

    private TextView subTitleTxt;

    private ConfirmDialogFragment appLimitFragment = null;

    private WhiteListFragment snsWhiteListFragment = null;

    private JudgeNestedScrollView scrollView;

    /**
     * Header height from the last sizing pass. The scroll listener compares it with the
     * separator's on-screen y position.
     */
    private int headerHeight;

    /**
     * One listener serves the left, right and single confirm buttons; onStepClick branches on the
     * view id.
     */
    private View.OnClickListener onTabClickListener = view -> onStepClick(view);

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // hide keyboard when switch viewpager
            CommonUtils.showOrHideKeyboard(getContext(), getActivity().getCurrentFocus(), false);
        }

        @Override
        public void onPageScrolled(int position, float dx, int deltaX) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Sizes the pager to fill the container below the stepper and the tab bar. It uses measured
     * sizes, so it runs from a post after layout, when they are no longer zero. Example: container
     * 1600, stepper 200 and tabs 120 give a pager of 1281 px, including the +1. It also hands the
     * contract text view to the scroll view.
     */
    private void adjustViewPagerHeight() {
        headerHeight = getActivity().findViewById(R.id.contract_head).getHeight();
        int stepperMeasuredHeight = getActivity().findViewById(R.id.stepper).getMeasuredHeight();
        View contractView = getActivity().findViewById(R.id.contract_text);
        scrollView.setContractView(contractView);
        View tabWidget = getActivity().findViewById(R.id.app_no_limit_sub_tab);
        View container = getActivity().findViewById(R.id.frame_content);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = container.getMeasuredHeight() - stepperMeasuredHeight - tabWidget.getMeasuredHeight() + 1;
        viewPager.setLayoutParams(params);
    }

    private void initSubTabs(View rootView) {
        viewPager = rootView.findViewById(R.id.app_no_limit_viewpager);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        separator = rootView.findViewById(R.id.divider);

        HwSubTabWidget tabWidget = rootView.findViewById(R.id.app_no_limit_sub_tab);
        tabWidget.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        // size the pager once the tab widget has been laid out
        tabWidget.post(() -> scheduleLayout());

        // Tab order sets the pager positions: the app tab is position 0 and starts selected, and
        // the service tab is position 1.
        SubTabPagerAdapter<HwSubTabWidget> subTabPagerAdapter = new
                SubTabPagerAdapter<HwSubTabWidget>(getChildFragmentManager(), viewPager, tabWidget);
        HwSubTab appTab = tabWidget.newSubTab(getResources().getString(R.string.application), this,
                TAG);
        appTab.setSubTabId(R.id.app_stat_activity_subtab1);
        HwSubTab snsTab = tabWidget.newSubTab(getResources().getString(R.string.meta_service_new), this,
                TAG);
        snsTab.setSubTabId(R.id.app_stat_activity_subtab2);
        subTabPagerAdapter.addSubTab(appTab, getSubTabFragment(0), null, true);
        subTabPagerAdapter.addSubTab(snsTab, getSubTabFragment(1), null, false);

        scrollView = getActivity().findViewById(R.id.scroll_view);
        // While the separator sits below the header height on screen, the app list inside the
        // pager is scrolled back to its first row.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int[] location = new int[2];
                separator.getLocationOnScreen(location);
                // reset the list's scroll state: Top
                if (location[1] > headerHeight) {
                    ((RecyclerView) viewPager.findViewById(R.id.app_recycler_view))
                            .smoothScrollToPosition(0);
                }
            }
        });


        // set the viewpager's direction layout for rtl
        if (CommonUtils.isRtlLayout()) {
            // Rotating the pager and then each page by 180 degrees mirrors the swipe direction for
            // right-to-left layouts, while the page content is still shown upright.
            viewPager.setRotation(180);
            viewPager.setPageTransformer(false, (view, position) -> view.setRotation(180));
        }

        // When entered from the welcome flow, the tab content is replaced by the sns guide and the
        // two-button stepper by a single confirm button. That button's id, R.id.step, is handled
        // in onStepClick.
        if (getActivity() instanceof ContractGuideActivity
                && ((ContractGuideActivity) getActivity()).isFromWelcome()) {
            rootView.findViewById(R.id.sns_guide).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.fragment_container).setVisibility(View.GONE);
            getActivity().findViewById(R.id.stepper).setVisibility(View.GONE);
            View oneStepper = getActivity().findViewById(R.id.one_stepper);
            oneStepper.setVisibility(View.VISIBLE);
            HwButton confirmBtn = oneStepper.findViewById(R.id.step);
            confirmBtn.setText(R.string.btn_confirm);
            confirmBtn.setOnClickListener(onTabClickListener);
        }
    }

    private void scheduleLayout() {
        adjustViewPagerHeight();
    }

    /**
     * Creates each tab fragment once and reuses it afterwards. Index 0 gives the app-limit page;
     * any other index gives the white-list page.
     */
    private Fragment getSubTabFragment(int index) {
        if (index == 0) {
            if (appLimitFragment == null) {
                appLimitFragment = ConfirmDialogFragment.newInstance(true);
            }
            return appLimitFragment;
        } else {
            if (snsWhiteListFragment == null) {
                snsWhiteListFragment = WhiteListFragment.newInstance(true);
            }
            return snsWhiteListFragment;
        }
    }

    /**
     * step (the welcome confirm button) and step_left both apply the not-set choice, while
     * step_right only sets the flag. All three advance with the same arguments. Navigation is
     * skipped when the host is not a ContractGuideActivity.
     */
    private void onStepClick(View view) {
        FragmentActivity activity = getActivity();
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.step:
                ContractFlagUtils.setContractAppLimitSetFlag(getActivity(), accountName, true);
                handleNotSet();
                if (activity instanceof ContractGuideActivity) {
                    ((ContractGuideActivity) activity).navigateNextStep(
                            4, false, true, false);
                }
                break;
            case R.id.step_left:
                ContractFlagUtils.setContractAppLimitSetFlag(getActivity(), accountName, true);
                handleNotSet();
                if (activity instanceof ContractGuideActivity) {
                    ((ContractGuideActivity) activity).navigateNextStep(
                            4, false, true, false);
                }
                break;
            case R.id.step_right:
                ContractFlagUtils.setContractAppLimitSetFlag(getActivity(), accountName, true);
                if (activity instanceof ContractGuideActivity) {
                    ((ContractGuideActivity) activity).navigateNextStep(
                            4, false, true, false);
                }
                break;
            default:
                break;
        }
    }

    private void handleNotSet() {
        ParentControlLogger.logInfo(TAG, "notSet");
        ContractManager.getInstance().applyNotSet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RegistrationRequestClient.getInstance().
                getPhoneEnvironmentInfo().getUserId();
        // Account used as the key for the contract flag in onStepClick, read from the shared
        // preference my_last_selected_account.
        accountName = SharedPreferencesUtils.getStringValue(getContext(), "my_last_selected_account");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }
        return inflater.inflate(R.layout.guide_allow_step, container, false);
    }

    /**
     * Resets the header icon, title and left button label on every resume, because these views
     * belong to the activity rather than to this fragment's layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (iconView != null) {
            iconView.setBackground(getActivity().getDrawable(
                    R.drawable.ic_contract_access_allow));
        }
        if (titleTxt != null) {
            titleTxt.setText(R.string.main_setting_whitelist_title);
        }
        if (ignoreBtn != null) {
            ignoreBtn.setText(R.string.not_set_temp);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconView = getActivity().findViewById(R.id.ic_guide);
        titleTxt = getActivity().findViewById(R.id.tv_title_step);
        subTitleTxt = getActivity().findViewById(R.id.tv_sub_title_step);
        subTitleTxt.setVisibility(View.GONE);

        subTitleTxt = getActivity().findViewById(R.id.tv_sub_title_step);
        subTitleTxt.setVisibility(View.GONE);

        ignoreBtn = getActivity().findViewById(R.id.step_left);
        ignoreBtn.setVisibility(View.VISIBLE);
        ignoreBtn.setOnClickListener(onTabClickListener);
        setBtn = getActivity().findViewById(R.id.step_right);
        setBtn.setText(R.string.btn_confirm);
        setBtn.setVisibility(View.VISIBLE);
        setBtn.setOnClickListener(onTabClickListener);

        getActivity().findViewById(R.id.stepper).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.one_stepper).setVisibility(View.GONE);
        initSubTabs(view);
    }

    @Override
    public void onSubTabSelected(HwSubTab subTab, FragmentTransaction ft) {
        if (subTab != null) {
            int position = subTab.getPosition();
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onSubTabUnselected(HwSubTab subTab, FragmentTransaction ft) {
    }

    @Override
    public void onSubTabReselected(HwSubTab subTab, FragmentTransaction ft) {
    }

    /**
     * Pass-through over HwSubTabFragmentPagerAdapter that adds no behaviour of its own.
     */
    private static class SubTabPagerAdapter<T extends HwSubTabWidget> extends HwSubTabFragmentPagerAdapter {

        public SubTabPagerAdapter(FragmentManager fragmentManager, ViewPager pager, T subTabWidget) {
            super(fragmentManager, pager, subTabWidget);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }
    }
}
