/*
 * A guide step that lets the user set app limits, shown as two sub-tabs: an OptionFragment page
 * and a SwitchableFragment page inside a ViewPager. onCreate reads the selected account from
 * shared preferences. onViewCreated takes the header, title and stepper buttons from the host
 * activity, since they are shared by every guide step. It then calls initViews, which builds the
 * tabs and posts a layout pass that sizes the pager. Either stepper button records a flag for the
 * account and asks a ContractGuideActivity to move on; the skip path also runs finishStep first.
 * When the activity reports it came from the welcome screen, a single-button stepper and the
 * sns_guide view replace the normal content.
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

/**
 * 设备引导：首次设置可用应用
 *
 */
public class ContractAvailableAppStepFragment extends Fragment implements HwSubTabListener {
    /**
     * Log tag used by finishStep.
     */
    private static final String TAG = "ContractAvailableAppFragment";
    private HwSubTabWidget subTabWidget;
    private ViewPager viewPager;
    private ImageView iconImage;
    private TextView titleText;
    private TextView subTitleText;
    private HwButton prevButton;
    private HwButton nextButton;
    private HwSubTabFragmentPagerAdapter pagerAdapter;
    /**
     * Created on first request by getSubFragment and then reused, so the pager always gets the
     * same instance for each position.
     */
    private OptionFragment appListFragment = null;
    private SwitchableFragment timeListFragment = null;

    private JudgeNestedScrollView scrollView;
    /**
     * Bottom edge used by the scroll listener, read from contract_head in adjustViewPagerHeight;
     * it stays 0 until the posted layout pass has run.
     */
    private int contractHeadHeight;
    private View dividerView;
    /**
     * Read in onCreate and passed to the flag setters on every button click.
     */
    private String selectedAccount;

    /**
     * Sizes the pager to fill frame_content below the stepper and the sub-tab strip, so the page
     * list scrolls inside the pager rather than stretching it. Heights are 0 before layout, which
     * is why initViews posts this instead of calling it directly. It also passes contract_text to
     * the scroll view.
     */
    private void adjustViewPagerHeight() {
        contractHeadHeight = getActivity().findViewById(R.id.contract_head).getHeight();
        int stepperHeight = getActivity().findViewById(R.id.stepper).getMeasuredHeight();
        View contractText = getActivity().findViewById(R.id.contract_text);
        scrollView.setContractView(contractText);

        int subTabWidgetHeight = subTabWidget.getMeasuredHeight();
        View fragmentView = getActivity().findViewById(R.id.frame_content);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // For example, a 1600 px frame with a 200 px stepper and a 120 px tab strip gives 1600 -
        // 200 - 120 + 1 = 1281 px.
        params.height = fragmentView.getHeight() - stepperHeight - subTabWidgetHeight + 1;
        viewPager.setLayoutParams(params);
    }

    private void initViews(View view) {
        viewPager = view.findViewById(R.id.app_limit_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        subTabWidget = view.findViewById(R.id.hw_sub_widget);
        // Shows the multi-button stepper and hides the one-button one; the welcome branch below
        // reverses this.
        getActivity().findViewById(R.id.stepper).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.one_stepper).setVisibility(View.GONE);
        dividerView = view.findViewById(R.id.divider);
        subTabWidget.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        // Deferred until the tab widget has been laid out, so the measured heights are real.
        subTabWidget.post(() -> refreshLayout());
        // Binds child-fragment pages to the tabs through the child fragment manager, so the pages
        // belong to this fragment.
        pagerAdapter = new HwSubTabFragmentPagerAdapter(getChildFragmentManager(), viewPager, subTabWidget);
        // Both tabs use this fragment as their listener, so a tap reaches onSubTabSelected, which
        // moves the pager.
        HwSubTab subTab1 = subTabWidget.newSubTab(getResources().getString(R.string.app_limit_usage),
                this, "ContractAvailableAppFragment");
        subTab1.setSubTabId(R.id.app_stat_activity_subtab1);
        HwSubTab subTab2 = subTabWidget.newSubTab(getResources().getString(R.string.meta_service_limit_usage),
                this, "ContractAvailableAppFragment");
        subTab2.setSubTabId(R.id.app_stat_activity_subtab2);
        // Page 0 holds the app list and page 1 the other list; the trailing flag is true only for
        // the first tab.
        pagerAdapter.addSubTab(subTab1, getSubFragment(0), null, true);
        pagerAdapter.addSubTab(subTab2, getSubFragment(1), null, false);

        // The scroll view belongs to the activity. While the divider's on-screen top is still
        // below the header, the app list in the pager is scrolled back to its first row.
        scrollView = getActivity().findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int[] location = new int[2];
                dividerView.getLocationOnScreen(location);
                if (location[1] > contractHeadHeight) {
                    // Searches the pager's pages for the first view with this id.
                    RecyclerView appRecyclerView = viewPager.findViewById(R.id.app_recycler_view);
                    appRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        if(CommonUtils.isRtlLayout()){
            viewPager.setRotation(180); // viewpager整体翻转后，每个子页面再翻转一次以恢复正常显示
            viewPager.setPageTransformer(false, (page, position) -> {
                page.setRotation(180);
            });
        }

        // Welcome-screen path: hides the normal content and the stepper shown above, and routes
        // the single step button through the same listener, where it acts as skip.
        if((getActivity() instanceof ContractGuideActivity) && ((ContractGuideActivity) getActivity()).isFromWelcome()){
            view.findViewById(R.id.sns_guide).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fragment_container).setVisibility(View.GONE);
            getActivity().findViewById(R.id.stepper).setVisibility(View.GONE);
            View one_stepper = getActivity().findViewById(R.id.one_stepper);
            one_stepper.setVisibility(View.VISIBLE);
            one_stepper.findViewById(R.id.step).setOnClickListener(clickListener);
        }
    }

    private void refreshLayout() {
        adjustViewPagerHeight();
    }

    /**
     * Confirm (step_right) sets the flag true. Skip (step_left, or step on the welcome stepper)
     * sets it false and clears the rules through finishStep. Both then call navigateNextStep with
     * the same arguments. Other ids do nothing.
     */
    private void onButtonClick(View view) {
        FragmentActivity activity = getActivity();
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.step_right: {
                ContractFlagUtils.setContractAvailableAppSetFlag(getActivity(), selectedAccount, true);
                if (activity instanceof ContractGuideActivity) {
                    ((ContractGuideActivity) activity).navigateNextStep(3, false, true, false);
                }
                break;
            }
            case R.id.step:
            case R.id.step_left: {
                ContractFlagUtils.setContractAvailableAppSetFlag(getActivity(), selectedAccount, false);
                finishStep();
                if (activity instanceof ContractGuideActivity) {
                    ((ContractGuideActivity) activity).navigateNextStep(3, false, true, false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * One listener shared by both stepper buttons and the welcome step button.
     */
    private View.OnClickListener clickListener = view -> onButtonClick(view);

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Hides the soft keyboard for the focused view whenever the user switches pages.
            CommonUtils.showOrHideKeyboard(getContext(), getActivity().getCurrentFocus(), false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Position 0 maps to the app list; any other position maps to the switchable list. Each is
     * built once with newInstance(true).
     */
    private Fragment getSubFragment(int position) {
        if (position == 0) {
            if (appListFragment == null) {
                appListFragment = OptionFragment.newInstance(true);
            }
            return appListFragment;
        }
        if (timeListFragment == null) {
            timeListFragment = SwitchableFragment.newInstance(true);
        }
        return timeListFragment;
    }

    /**
     * Runs only on the skip path, before navigation.
     */
    private void finishStep() {
        ContractManager.getInstance().clearAvailableAppRules();
        ParentControlLogger.logInfo(TAG, "notSet");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegistrationRequestClient registrationRequestClient = RegistrationRequestClient.getInstance();
        registrationRequestClient.getPhoneEnvironmentInfo().getUserId();
        // Must be set before any click, since both branches of onButtonClick pass it on.
        selectedAccount = SharedPreferencesUtils.getStringValue(getContext(), "my_last_selected_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning no view means onViewCreated is not called, so the view fields stay null.
        if (inflater == null) {
            return null;
        }
        return inflater.inflate(R.layout.guide_available_app_step, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header views are shared by all steps, so each resume reapplies this step's icon and
        // texts. The null checks cover the case where no view was created.
        if (iconImage != null) {
            iconImage.setBackground(getActivity().getDrawable(R.drawable.ic_contract_available_time));
        }
        if (titleText != null) {
            titleText.setText(R.string.main_setting_time_title);
        }
        if (subTitleText != null) {
            subTitleText.setText(R.string.guide_step3_subtitle);
            subTitleText.setVisibility(View.VISIBLE);
        }
        if (prevButton != null) {
            prevButton.setText(R.string.not_set_temp);
        }
    }

    @Override
    public void onSubTabReselected(HwSubTab tab, FragmentTransaction ft) {
    }

    @Override
    public void onSubTabSelected(HwSubTab tab, FragmentTransaction ft) {
        // The tab position is used directly as the page index; false switches pages without the
        // smooth-scroll animation.
        if (tab != null) {
            int position = tab.getPosition();
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views live in the activity layout, not this fragment's, so whichever step is
        // showing reconfigures them.
        iconImage = getActivity().findViewById(R.id.ic_guide);
        titleText = getActivity().findViewById(R.id.tv_title_step);
        subTitleText = getActivity().findViewById(R.id.tv_sub_title_step);
        subTitleText.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.stepper).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.one_stepper).setVisibility(View.GONE);
        titleText.setText(R.string.main_setting_time_title);
        prevButton = getActivity().findViewById(R.id.step_left);
        prevButton.setVisibility(View.VISIBLE);
        prevButton.setOnClickListener(clickListener);
        nextButton = getActivity().findViewById(R.id.step_right);
        nextButton.setText(R.string.btn_confirm);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(clickListener);
        // Runs last, so the welcome branch in initViews can override the stepper visibility set
        // just above.
        initViews(view);
    }
}
