/*
 * Hosts the parent-control home screen. On creation it initializes network state, records an entry
 * event, puts MainFragment into the child container, marks the app as entered and starts a
 * MainContainerPresenter that lives until onDestroy. The options menu is inflated once and then
 * trimmed per device in onPrepareOptionsMenu, and item clicks launch the FAQ, About, track,
 * parent-consent or feedback screens. onResume rebuilds the child MainFragment when the binding
 * flag in BindInfosProviderHelper is set, clearing the flag first so the refresh happens once per
 * set.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.account2.AccountSingleton;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.faq.FaqActivity;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.presenter.MainContainerPresenter;
import com.huawei.parentcontrol.track.TrackActivity;
import com.huawei.parentcontrol.ui.activity.AboutActivity;
import com.huawei.parentcontrol.ui.activity.ParentConsentActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

/**
 * MainContainerFragment to provide access to FAQ and About options.
 * Then attach mainfragment as child, for add sub fragment by replacing.
 */
public class MainContainerFragment extends Fragment {
    /**
     * Created and started in onCreate, then stopped and cleared in onDestroy, so it is non-null
     * between those two callbacks.
     */
    private MainContainerPresenter mPresenter;
    /**
     * Kept across calls so showMainFragment reuses the same MainFragment instance instead of
     * creating a new one each time.
     */
    private MainFragment mainFragment;

    private void showMainFragment() {
        // Uses the child manager so MainFragment lives inside this fragment's container rather
        // than the activity's.
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        FragmentUtils.replaceFragment(childFragmentManager, mainFragment, R.id.parent_control_fragment);
    }

    private void reportEntry() {
        // Device type sent with event 129 is 2 on a tablet and 1 otherwise.
        int deviceType = CommonUtils.isTablet ? 2 : 1;
        ReporterUtils.reportEventWithMap(129, ReporterUtils
                .buildParam("type", deviceType));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        NetworkState.getInstance().init();
        reportEntry();
        showMainFragment();
        // Two separate stores record that the user has entered the app: a shared-preference flag
        // and a provider setting.
        SharedPreferencesUtils.setBooleanValue(GlobalContextHelper.getAppContext(), "has_enter_app", true);
        new ProviderSettingsHelper().setEnterParentControl(GlobalContextHelper.getAppContext(), true);

        mPresenter = new MainContainerPresenter(GlobalContextHelper.getAppContext());
        mPresenter.start();

        AccountSingleton.getInstance().refreshAccount(GlobalContextHelper.getAppContext());

        // Try to check and update remote guard status
        MyThreadPool.getInstance().submit(RemoteGuardHelper::checkAndUpdateChildStatus);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // When either argument is null, nothing is inflated and the menu gets no items from this
        // fragment.
        if (menu == null || inflater == null) {
            ParentControlLogger.logWarn("MainContainerFragment", "menu or inflater is null");
            return;
        }
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn("MainContainerFragment", "onCreateView -> inflater is null");
            return null;
        }
        return inflater.inflate(R.layout.fragment_main_container, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having run, since mPresenter is assigned only there.
        mPresenter.stop();
        mPresenter = null;
        FeedbackApi.getInstance().release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        // Without an activity no screen can be started, so handling passes straight to the
        // superclass.
        if (activity == null || item == null) {
            ParentControlLogger.logError("MainContainerFragment",
                    "onOptionsItemSelected get null context or item is null");
            return super.onOptionsItemSelected(item);
        }
        // FAQ, About and track report the click as handled. Parent consent and feedback launch
        // their screens and then return the superclass result, as unknown ids do.
        if (item.getItemId() == R.id.main_faq) {
            moveToFaqActivity(activity);
            return true;
        } else if (item.getItemId() == R.id.main_about) {
            moveToAboutActivity(activity);
            return true;
        } else if (item.getItemId() == R.id.main_track) {
            moveToTrackActivity(activity);
            return true;
        } else if (item.getItemId() == R.id.main_parent_consent) {
            moveToParentConsentActivity(activity);
        } else if (item.getItemId() == R.id.main_feedback) {
            ParentControlLogger.logError("MainContainerFragment", "onOptionsItemSelected feedback clicked");
            FeedbackApi.getInstance().openFeedback(getActivity());
        } else {
            ParentControlLogger.logError("MainContainerFragment", "unkown item id");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu == null) {
            ParentControlLogger.logInfo("MainContainerFragment", "menu is null");
            return;
        }
        // Consent and track items stay only on a child's phone with isOptbEnabled true. For
        // example, a parent phone with the flag on loses both items but keeps feedback.
        if (!CommonUtils.isChildsPhone(GlobalContextHelper.getAppContext()) || !CommonUtils.isOptbEnabled()) {
            menu.removeItem(R.id.main_parent_consent);
            menu.removeItem(R.id.main_track);
        }
        // Feedback depends on isOptbEnabled alone, whatever the phone type.
        if (!CommonUtils.isOptbEnabled()) {
            menu.removeItem(R.id.main_feedback);
        }
    }

    private void moveToAboutActivity(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        SafeContext.startActivitySafely(activity, intent, "MainContainerFragment: AboutActivity");
    }

    private void moveToFaqActivity(Activity activity) {
        Intent intent = new Intent(activity, FaqActivity.class);
        SafeContext.startActivitySafely(activity, intent, "MainContainerFragment: FaqActivity");
    }

    private void moveToTrackActivity(Activity activity) {
        Intent intent = new Intent(activity, TrackActivity.class);
        SafeContext.startActivitySafely(activity, intent, "MainContainerFragment: TrackActivity");
    }

    private void moveToParentConsentActivity(Activity activity) {
        Intent intent = new Intent(activity, ParentConsentActivity.class);
        SafeContext.startActivitySafely(activity, intent, "MainContainerFragment: ParentConsentActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so later resumes skip it until something sets
        // binding enabled again.
        if (BindInfosProviderHelper.getInstance().isBindingEnabled()) {
            ParentControlLogger.logDebug("MainContainerFragment", "onResume -> refresh main fragment");
            BindInfosProviderHelper.getInstance().setBindingEnabled(false);
            showMainFragment();
        }
    }
}
