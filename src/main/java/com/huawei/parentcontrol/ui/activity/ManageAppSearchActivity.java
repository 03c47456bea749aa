/*
 * Searches installed apps by name and lets the user toggle a restriction checkbox on each match.
 * onCreate attaches the layout, and its action-bar step inflates the custom toolbar that holds the
 * SearchView. initView then wires the list and the query listener, and a background thread loads,
 * filters, sorts and adds icons to the app list in mAppList. Each query filters mAppList into
 * mResultData on the UI thread and posts 2011 or 2012 to ManageAppsHandler, which switches between
 * the result list and the empty view and refreshes the adapter. Tapping a result clicks its
 * checkbox and saves the new state through ManageAppHelper.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.ui.adapter.SearchAdapter;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class for InstalledApp Search.
 *
 */
public class ManageAppSearchActivity extends AutoLockActivity implements SearchView.OnQueryTextListener {
    private static final String TAG = "ManageAppSearchActivity";

    private View mContentLayout;
    private View mToolBarLayout;
    private SearchView mSearchView;
    private ListView mListView;
    private ImageView mBackImageView;
    private SearchAdapter mAutoCompleteAdapter;
    /**
     * volatile because the loader thread replaces the whole list while the UI thread reads it;
     * searches made before the replacement see this empty list.
     */
    private volatile List<AppInfo> mAppList = new ArrayList<AppInfo>();
    /**
     * Holds the matches shown in the list; item clicks index into it by position, so it has to
     * match what the adapter holds.
     */
    private List<AppInfo> mResultData = new ArrayList<AppInfo>();
    private ManageAppsHandler mHandler;
    /**
     * Read once when the class loads; every lower-casing used for matching goes through this
     * locale.
     */
    private static Locale mLanguage = Locale.getDefault();
    private LinearLayout mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "ManageAppSearchActivity onCreate");
        super.onCreate(savedInstanceState);
        mContentLayout = LayoutInflater.from(this).inflate(R.layout.activity_app_search, null);
        // Must come before initView: initActionBar inflates mToolBarLayout, which holds the
        // SearchView that initView looks up.
        attachContentView(mContentLayout);
        initView();
        // Created on the UI thread, so its messages are handled there after the current callback
        // returns.
        mHandler = new ManageAppsHandler();
        //get applications data
        getAppsData();
    }

    @Override
    protected void attachContentView(View contentView) {
        super.attachContentView(contentView);
        initActionBar();
    }

    private void initActionBar() {
        setActionBar(toolbar);
        // This custom view replaces the title and carries both the back button and the SearchView.
        mToolBarLayout = LayoutInflater.from(this).inflate(R.layout.app_search_view, null);
        getActionBar().setCustomView(mToolBarLayout, new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowTitleEnabled(false);

        mBackImageView = (ImageView) mToolBarLayout.findViewById(R.id.back_action);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears search focus before finishing.
                mSearchView.clearFocus();
                finish();
            }
        });
    }

    /**
     * Init searchView.
     */
    private void initView() {
        mListView = (ListView) mContentLayout.findViewById(R.id.list_result);
        mSearchView = (SearchView) mToolBarLayout.findViewById(R.id.app_search_activity);
        mSearchView.setOnQueryTextListener(this);
        // Starts on the empty initial list; updateAdapter later swaps in mResultData.
        mAutoCompleteAdapter = new SearchAdapter(getApplicationContext(), mAppList);
        mAutoCompleteAdapter.setList(mAppList);
        mListView.setAdapter(mAutoCompleteAdapter);
        mListView.setOnItemClickListener(itemClick);
        mEmptyView = (LinearLayout) mContentLayout.findViewById(R.id.result_empty);
        TextView mNoResult = (TextView) mContentLayout.findViewById(R.id.empty_title);
        Drawable mDrawable = getDrawable(R.drawable.ic_empty_app);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to a square of
        // this dimension, and the icon goes in the top slot above the no-result text.
        int mWidth = (int) getResources().getDimension(R.dimen.dp_size_sixtyfour);
        mDrawable.setBounds(0, 0, mWidth, mWidth);
        mNoResult.setCompoundDrawables(null, mDrawable, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getAppsData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; if the base context is null the thread logs and ends
                // without touching the list.
                Context context = getBaseContext();
                if (context == null) {
                    Logger.e(TAG, "getAppsData(), getApplicationContext() in new thread is null!");
                    return;
                }
                //get all launch apps
                Map<String, ApplicationInfo> map = ManageAppHelper.getAllApps(context);
                //filter app
                ManageAppHelper.filterApplications(context, map);
                List<AppInfo> appList = ManageAppHelper.convertToAppInfos(context, map);
                // Sorted by AppInfo's natural order before the list is published.
                Collections.sort(appList);
                // The list is published before icons load, so early searches can return entries
                // whose icons are still being filled in.
                mAppList = appList;
                PackageManager pm = context.getPackageManager();
                int i = 0, size = mAppList.size();
                while (i < size) {
                    AppInfo appInfo = mAppList.get(i);

                    // Checked on each pass, so icon loading stops once the activity is finishing.
                    if (isFinishing()) {
                        break;
                    }

                    // Takes the ApplicationInfo by package name from the same map the list was
                    // built from.
                    appInfo.setIcon(map.get(appInfo.getPackageName()).loadIcon(pm));
                    i++;
                }
            }
        }).start();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        //When submit the query,do the search.
        String newText = query.toLowerCase(mLanguage);
        // Lower-casing keeps an empty query empty, so this branch clears the results.
        if (TextUtils.isEmpty(newText)) {
            mHandler.sendEmptyMessage(2012);
        } else {
            getAutoCompleteData(newText);
            mHandler.sendEmptyMessage(2011);
            // After a non-empty submit, focus leaves the search field while the results stay
            // shown.
            mSearchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        String queryText = newText.toLowerCase(mLanguage);
        // Emptiness is tested on the raw text; the lower-cased copy is used only for matching.
        if (!TextUtils.isEmpty(newText)) {
            getAutoCompleteData(queryText);
        } else {
            mHandler.sendEmptyMessage(2012);
        }
        return true;
    }

    private void getAutoCompleteData(String queryText) {
        // Rebuilt from scratch on every call, on the UI thread, so the handler never sees a
        // half-built list.
        mResultData.clear();
        // take out part name to compare.
        int i = 0, size = mAppList.size();
        while (i < size) {
            String appLabel = mAppList.get(i).getName().toString().toLowerCase(mLanguage);
            // Case-insensitive substring match: the query "ma" keeps both "Maps" and "Gmail",
            // because both labels contain "ma" once lower-cased.
            if (appLabel.contains(queryText)) {
                mResultData.add(mAppList.get(i));
            }
            i++;
        }
        // Posting the message lets the handler choose between the list and the empty view.
        mHandler.sendEmptyMessage(2011);
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row forwards a click to the checkbox so its state flips, and that new
            // state is then saved for the app at the same position in mResultData.
            CheckBox cb = (CheckBox) view.findViewById(R.id.is_restrict);
            if (cb != null) {
                cb.performClick();
                // update database
                ManageAppHelper.notifyAppChangeDB(getBaseContext(),
                        mResultData.get(position), cb.isChecked());
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the empty view, including its margin, whenever a search has no results, so it
        // follows the new configuration.
        if ((null == mResultData || mResultData.size() == 0) && !TextUtils.isEmpty(mSearchView.getQuery())) {
            showNoResultView();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void showNoResultView() {
        // Pushes the empty result list to the adapter, so old rows do not remain behind the empty
        // view.
        if (null != mResultData) {
            updateAdapter(mResultData);
        }
        mListView.setVisibility(View.GONE);
        // The margin is applied again on every call, which lets configuration changes take effect.
        CommonUtils.initLayoutMargin(this, mEmptyView, 0.5F);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideNoResuleView() {
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    private void updateAdapter(List<AppInfo> resultData) {
        mAutoCompleteAdapter.setList(resultData);
        // The adapter gets the given list, then redraws its rows from it.
        mAutoCompleteAdapter.notifyDataSetChanged();
    }

    private class ManageAppsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            //search complete
            case 2011:
                // No results show the placeholder; otherwise the list comes back and is refreshed.
                if (mResultData == null || 0 == mResultData.size()) {
                    showNoResultView();
                } else {
                    hideNoResuleView();
                    updateAdapter(mResultData);
                }
                break;
            //search query is empty
            case 2012:
                hideNoResuleView();
                // Clearing before updateAdapter leaves the list visible but with no rows.
                mResultData.clear();
                updateAdapter(mResultData);
                break;
            default:
                break;
            }
        }
    }
}
