/*
 * Shows one app's usage details: it reads an app name, a package name and an index from the
 * launching intent, uses the name as the action bar title, and hands the package and index to an
 * AppUsageFragment. That fragment is reused from the fragment manager when it already exists and
 * created otherwise. The fragment redraws its charts on each configuration change.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.fragment.AppUsageFragment;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

public class AppUsageDetailActivity extends BaseActivity {
    private static final String TAG = "AppUsageDetailActivity";

    private View mContentView;

    private String mAppName = "";

    private int mDateIndex = 0;

    private AppUsageFragment mAppUsageFragment;

    @Override
    protected void attachContentView(View view) {
        // The base call creates the toolbar and sets up its own action bar, so this class's
        // initActionBar has to run after it to use that toolbar.
        super.attachContentView(view);
        initActionBar();
    }

    private void initActionBar() {
        setActionBar(toolbar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        // mAppName must already be read from the intent, which onCreate does before attaching the
        // view; otherwise the title is the empty default.
        getActionBar().setTitle(mAppName);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (mAppUsageFragment != null) {
            mAppUsageFragment.refreshCharts();
        } else {
            ParentControlLogger.logWarn(TAG, "mAppUsageFragment is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent, this returns before any content view or fragment is set up.
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "onCreate -> intent is null");
            return;
        }

        mAppName = SafeIntent.getStringExtra(intent, "appName");

        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_app_usage_detail, null);
        attachContentView(mContentView);

        // After recreation the fragment manager already holds the fragment, so it is reused; a new
        // one is created and added only when none is found.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.app_usage_fragment);
        if (fragment instanceof AppUsageFragment) {
            mAppUsageFragment = (AppUsageFragment) fragment;
        } else {
            mAppUsageFragment = new AppUsageFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.app_usage_fragment, mAppUsageFragment)
                    .commit();
        }

        // commit is queued rather than run at once, so these setters reach the fragment instance
        // before the transaction executes.
        String packageName = SafeIntent.getStringExtra(intent, "packageName");
        mAppUsageFragment.setPackageName(packageName);

        // A missing dateIndex extra gives 0, and that value is what goes to setUserId.
        mDateIndex = SafeIntent.getIntExtra(intent, "dateIndex", 0);
        mAppUsageFragment.setUserId(mDateIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected item null");
            return false;
        }

        // The up button closes this screen, and the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
