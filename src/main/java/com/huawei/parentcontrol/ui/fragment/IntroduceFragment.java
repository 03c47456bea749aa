/*
 * Shows the entry introduction as a swipeable pager with an action button. Up to four pages (self,
 * child, elders, remote guard) are built from IMAGE_LIST and the titles array, and the last two
 * exist only when isOptbEnabled. onCreate decides whether parental control is already on, from a
 * secure setting plus the combined-mode status. It then starts the screen timer and reports the
 * show event. The button then either opens MainContainerFragment in home_contain or starts
 * SelectUserActivity. The pager adapter mirrors positions in RTL, so page order is the same on
 * screen in either direction. Visible time is tracked across onResume and onPause and sent as
 * seconds with each click report.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.ui.activity.SelectUserActivity;
import com.huawei.parentcontrol.utils.ActivitySplitUtils;
import com.huawei.parentcontrol.utils.DurationTimer;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;
import com.huawei.parentcontrol.oauth.UiUtil;
import huawei.support.v4.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The introduce fragment
 *
 */
public class IntroduceFragment extends Fragment {
    private static final String TAG = "IntroduceFragment";
    /**
     * Index order is shared with the titles array and the bind methods: 0 self, 1 child, 2 elders,
     * 3 remote guard.
     */
    private static final int[] IMAGE_LIST = {R.drawable.ic_balance_phone_time_self,
        R.drawable.ic_help_child_use_phone, R.drawable.ic_remote_protect_family, R.drawable.ic_remote_guard_children};
    private static final int IMAGE_INDEX  = 3;
    private static final int ELDERLT_IMAGE_INDEX  = 2;

    /**
     * Makes the show event and each page-selection event report at most once per fragment
     * instance.
     */
    private ReporterUtils.ReportOnceGuard analytics = new ReporterUtils.ReportOnceGuard();
    /**
     * Started in onResume and stopped in onPause, so getElapsedSeconds counts time on screen; it
     * is read by reportClick.
     */
    private DurationTimer screenTimer = new DurationTimer();

    private boolean isParentControlOpen;
    private HwViewPager viewPager;
    private Button actionButton;
    private HwDotsPageIndicator indicator;
    /**
     * The activity's base context, assigned inside the setTitle call in onCreate. initViewPager
     * does nothing while it is null.
     */
    private Context context;
    private String[] titles;
    private IntroducePagerAdapter pagerAdapter;
    /**
     * Captured in initViewPager before the pages are built, and read by the bind methods to hide
     * summary lines.
     */
    private boolean showChildLocation;
    private boolean showEyeProtect;

    /**
     * Square image side = 0.8 × the truncated min(0.6 × width, 0.5 × height). For example, a
     * 1600×2560 display gives min(960, 1280) = 960, so 768 px. With 957 instead, 765.6 is rounded
     * to one decimal and intValue drops it to 765. Metrics stay zero if the service is not a
     * WindowManager.
     */
    private void adjustTabletImageSize(View pager) {
        Object systemService = getActivity().getSystemService(Activity.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (systemService instanceof WindowManager) {
            ((WindowManager) systemService).getDefaultDisplay().getRealMetrics(outMetrics);
        }
        float sizeSrc = Math.min(0.6F * outMetrics.widthPixels, 0.5F * outMetrics.heightPixels);
        ImageView imageView = pager.findViewById(R.id.image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        BigDecimal big = new BigDecimal(0.8F * (int) sizeSrc);
        layoutParams.height = big.setScale(1, RoundingMode.HALF_UP).intValue();
        layoutParams.width = big.setScale(1, RoundingMode.HALF_UP).intValue();
        HwColumnLinearLayout tabletLayout = pager.findViewById(R.id.tablet_column_layout);
        imageView.setLayoutParams(layoutParams);

        if (tabletLayout != null) {
            UiUtil.configureColumnLayout(getActivity(), tabletLayout);
        }
    }

    private List<View> createPageViews() {
        List<View> pageViews = new ArrayList<>(IMAGE_LIST.length);
        int count = IMAGE_LIST.length;

        for (int index = 0; index < count; index++) {
            View pager;

            // Split mode takes priority and also resizes the image. Then a tablet gets the full
            // tablet layout, and otherwise the phone layout is used.
            if (ActivitySplitUtils.isSplitMode(getActivity())) {
                pager = LayoutInflater.from(context).inflate(R.layout.item_introduce_viewpager_tablet, null);
                adjustTabletImageSize(pager);
            } else if (CommonUtils.isTablet) {
                pager = LayoutInflater.from(context).inflate(R.layout.item_introduce_viewpager_tablet_full, null);
            } else {
                pager = LayoutInflater.from(context).inflate(R.layout.item_introduce_viewpager, null);
            }
            ImageView imageView = pager.findViewById(R.id.image);
            TextView titleView = pager.findViewById(R.id.title);
            TextView summary1 = pager.findViewById(R.id.summary1);
            TextView summary2 = pager.findViewById(R.id.summary2);
            TextView summary3 = pager.findViewById(R.id.summary3);
            TextView summary4 = pager.findViewById(R.id.summary4);

            if (imageView != null) {
                imageView.setImageResource(IMAGE_LIST[index]);
            }
            // Titles index by the same index as IMAGE_LIST, even when later pages are skipped.
            if (titles != null) {
                titleView.setText(titles[index]);
            }

            if (index == 0) {
                bindMyPage(summary1, summary2, summary3, summary4);
            }

            if (index == 1) {
                bindChildPage(summary1, summary2, summary3, summary4);
            }

            if (index == ELDERLT_IMAGE_INDEX) {
                if (CommonUtils.isOptbEnabled()) {
                    bindElderPage(summary1, summary2, summary3, summary4);
                } else {
                    // Skipping the add drops this page, so pageViews can be shorter than
                    // IMAGE_LIST. Adapter positions then cover only the kept pages.
                    continue;
                }
            }

            if (index == IMAGE_INDEX) {
                if (CommonUtils.isOptbEnabled()) {
                    bindRemoteGuardPage(summary1, summary2, summary3, summary4);
                } else {
                    continue;
                }
            }
            pageViews.add(pager);
        }
        return pageViews;
    }

    private void updateActionButton() {
        // The button's label and action depend on isParentControlOpen, which is computed once in
        // onCreate.
        if (isParentControlOpen) {
            actionButton.setText(R.string.alert_confirm_text);
            actionButton.setOnClickListener(this::onParentControlOkClick);
        } else {
            actionButton.setText(R.string.guide_entry_start);
            actionButton.setOnClickListener(this::onStartClick);
        }
    }

    private void initViewPager(View inflated) {
        if (context == null) {
            return;
        }

        showChildLocation = CommonUtils.isOptbEnabled();
        showEyeProtect = CommonUtils.isDisplayEngineSupport();
        titles = new String[]{
            context.getResources().getString(
                    StringUtils.toTabletResId(R.string.new_introduce_my_title)),
            context.getResources().getString(
                    StringUtils.toTabletResId(R.string.new_introduce_child_title)),
            context.getResources().getString(
                    StringUtils.toTabletResId(R.string.introduce_protect_elders)),
            context.getResources().getString(
                    StringUtils.toTabletResId(R.string.remote_guarding)),
        };
        viewPager = inflated.findViewById(R.id.viewpager);
        indicator = inflated.findViewById(R.id.indicator);
        actionButton = inflated.findViewById(R.id.introduce_button);
        // Pages are built once here and held by the adapter; they are not rebuilt on swipe.
        pagerAdapter = new IntroducePagerAdapter(createPageViews());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setAutoRtlLayoutEnabled(false);
        viewPager.setFocusable(false);
        indicator.setViewPager(viewPager);
        indicator.setRtlEnable(false);
        // Starts on the logical first page: with four pages in RTL, getRealPosition(0) is 3.
        viewPager.setCurrentItem(pagerAdapter.getRealPosition(0));
        viewPager.addOnPageChangeListener(new HwViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions pass through getRealPosition so the same pages are reported in either
                // layout direction.
                if (position == pagerAdapter.getRealPosition(1)) {
                    analytics.reportOnce(2261);
                } else if (position == pagerAdapter.getRealPosition(ELDERLT_IMAGE_INDEX)) {
                    analytics.reportOnce(2832);
                } else {
                    LogUtils.logDebug(TAG, "onPageSelected ->> unkown page. position:" + position);
                }
            }
        });
        updateActionButton();
    }

    private void onParentControlOkClick(View view) {
        LogUtils.logInfo(TAG, "onClick ->> parent control is opened, OK clicked.");
        reportClick(2263);

        MainContainerFragment settingFragment = new MainContainerFragment();
        FragmentUtils.replaceFragment(getFragmentManager(), settingFragment, R.id.home_contain);
    }

    private void onStartClick(View view) {
        LogUtils.logInfo(TAG, "onClick ->> START clicked.");
        reportClick(2262);
        Intent intent = new Intent(context, SelectUserActivity.class);
        // Started from the activity with request code 102, so the result goes to the activity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, 102);
    }

    private void reportShowEvent() {
        // type is 2 when parental control is already on and 1 otherwise.
        Map<String, Object> params = ReporterUtils.buildParam("type",
            isParentControlOpen ? 2 : 1);
        analytics.reportOnceWithContent(2260, params);
    }

    private void reportClick(int eventId) {
        // Each click report carries the seconds the screen has been visible so far.
        Map<String, Object> params = ReporterUtils.buildParam("time", screenTimer.getElapsedSeconds());

        ReporterUtils.reportEventWithMap(eventId, params);
    }

    private void bindChildPage(TextView summary1, TextView summary2, TextView summary3, TextView summary4) {
        summary1.setText(R.string.new_introduce_child_time_rule);
        summary2.setText(R.string.new_introduce_child_content);
        // Content and location lines show only with isOptbEnabled, and the eye-protect line only
        // with display-engine support.
        summary2.setVisibility(showChildLocation ? View.VISIBLE : View.GONE);
        summary4.setText(R.string.new_introduce_child_location);
        summary4.setVisibility(showChildLocation ? View.VISIBLE : View.GONE);
        summary3.setText(R.string.new_introduce_child_eye_protect);
        summary3.setVisibility(showEyeProtect ? View.VISIBLE : View.GONE);
    }

    private void bindElderPage(TextView summary1, TextView summary2, TextView summary3, TextView summary4) {
        summary1.setText(R.string.introduce_elder_location_share);
        summary2.setText(R.string.introduce_build_fence);
        summary3.setText(CommonUtils.isTablet ? R.string.introduce_table_usage_reminder
                : R.string.introduce_phone_usage_reminder);
        // Pages with three lines blank summary4 rather than hide it.
        summary4.setText("");
    }

    private void bindMyPage(TextView summary1, TextView summary2, TextView summary3, TextView summary4) {
        summary1.setText(StringUtils.toTabletResId(R.string.new_introduce_my_time_usage));
        summary2.setText(StringUtils.toTabletResId(R.string.new_introduce_my_time_rule2));
        summary3.setText(R.string.new_introduce_my_eye_protect);
        summary3.setVisibility(showEyeProtect ? View.VISIBLE : View.GONE);
        summary4.setText("");
    }

    private void bindRemoteGuardPage(TextView summary1, TextView summary2, TextView summary3, TextView summary4) {
        summary1.setText(R.string.introduce_help_remote_guard_children);
        summary2.setText(R.string.introduce_establish_good_habits);
        summary3.setText("");
        // The version string is passed as the format argument of version_upgrade_guidance.
        summary4.setText(context.getString(R.string.version_upgrade_guidance, "HarmonyOS 3.1"));
    }

    /**
     * Public so the host can report an exit from the guide with the current visible time.
     */
    public void reportGuideExit() {
        reportClick(2264);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // The inner assignment sets the context field before any other use in this fragment.
        activity.setTitle(
                (context = activity.getBaseContext()).getResources().getString(
                StringUtils.toTabletResId(R.string.title_in_settings)));
        ContentResolver contentResolver = activity.getContentResolver();
        // Defaults to -1 when the setting is absent, so only an explicit 1 counts. For example,
        // enabled 1 with combined mode 0 still gives false.
        int enabled = Settings.Secure.getInt(contentResolver, "parentcontrol_screentime_status", -1);
        int combinedModeStatus = new ProviderSettingsHelper().getCombinedModeStatus(getActivity());
        isParentControlOpen = enabled == 1 && combinedModeStatus == 1;
        // Both the timer resume and the once-only show report happen in onCreate, before any view
        // exists.
        screenTimer.resume();
        reportShowEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }

        View view = ActivitySplitUtils.isSplitMode(getActivity())
            ? inflater.inflate(R.layout.activity_introduce_tablet, container, false)
            : inflater.inflate(R.layout.activity_introduce, container, false);
        initViewPager(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops listeners and view references so the pager and button do not call back into a
        // destroyed fragment.
        actionButton.setOnClickListener(null);
        actionButton = null;
        indicator = null;
        viewPager.clearOnPageChangeListeners();
        viewPager.removeAllViews();
        viewPager = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        screenTimer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        screenTimer.start();
    }

    /**
     * Static, so it holds no reference to the fragment; it only serves the prebuilt page views.
     */
    private static final class IntroducePagerAdapter extends HwPagerAdapter {
        private List<View> pageViews;

        private IntroducePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * Mirrors positions in RTL. For example, with four pages, position 0 maps to 3 and 3 maps
         * to 0; otherwise positions pass through unchanged.
         */
        private int getRealPosition(int position) {
            if (CommonUtils.isRtlLayout()) {
                return getCount() - 1 - position;
            }
            return position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (container == null) {
                return null;
            }

            int realPosition = getRealPosition(position);

            if (realPosition >= 0 && realPosition < getCount()) {
                View view = pageViews.get(realPosition);
                ViewParent parent = view.getParent();

                // A View can have only one parent, so it is detached from any earlier container
                // before addView.
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                container.addView(view);
                return view;
            }
            // Positions outside the page list yield no page.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container == null) {
                return;
            }

            int realPosition = getRealPosition(position);

            // Removes the same prebuilt view that instantiateItem added, keeping it for reuse on
            // the next instantiate.
            if (realPosition >= 0 && realPosition < getCount()) {
                container.removeView(pageViews.get(realPosition));
            }
        }
    }
}
