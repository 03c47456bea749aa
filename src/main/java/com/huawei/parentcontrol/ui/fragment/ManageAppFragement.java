/*
 * Lists installed apps in an expandable list and reloads them on a background thread on every
 * resume. The thread gathers apps through ManageAppHelper, filters and converts them, sorts them,
 * fills in type ids and icons, then swaps in mAppList and posts message 1001. ManageAppsHandler
 * receives that message on its own thread, hides the progress bar and hands the list to the
 * adapter, so views are touched only there. notifyChange lets callers refresh the adapter after
 * changing app data.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.appkindinfo.database.AppTypeHelper;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.ui.adapter.ManageAppExpandableAdapter;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.widget.ScrollExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ManageAppFragement extends Fragment {

    private Context mContext;

    private ProgressBar mProgressBar;

    private ScrollExpandableListView mExpandableListView;

    private ManageAppExpandableAdapter mExpandableAdapter;

    private ScrollView mScrollView;

    /**
     * Replaced, not refilled, by each load; the handler reads it after message 1001.
     */
    private List<AppInfo> mAppList = new ArrayList<AppInfo>();

    private ManageAppsHandler mHandler = new ManageAppsHandler();

    /**
     * Created as a field with no Looper, so it runs on the thread that built the fragment; only
     * message 1001 is acted on.
     */
    private class ManageAppsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.d("ManageAppFragement", "handleMessage ->> " + msg.what);
            if (1001 == msg.what) {
                mProgressBar.setVisibility(View.GONE);
                mExpandableAdapter.setList(mAppList);
                mExpandableAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Keeps the soft keyboard hidden when this screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        View v = inflater.inflate(R.layout.manager_app_search_item, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mProgressBar = (ProgressBar) v.findViewById(R.id.loading_progress);

        mExpandableListView = (ScrollExpandableListView) v.findViewById(R.id.app_expande_list);
        mExpandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mExpandableAdapter = new ManageAppExpandableAdapter(mContext, mExpandableListView);
        mExpandableListView.setAdapter(mExpandableAdapter);

        mScrollView = (ScrollView) v.findViewById(R.id.scroll_view);
        // Starts the scroll view at the top.
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        getAppsData();
    }

    private void getAppsData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mContext is set in onCreateView; a null value ends the load with an error log.
                Context context = mContext;
                if (null == context) {
                    Logger.e("ManageAppFragement", "getAppsData(), getApplicationContext()"
                            + " in new thread is null!");
                    return;
                }
                Map<String, ApplicationInfo> applicationInfoMap = ManageAppHelper.getAllApps(context);
                ManageAppHelper.filterApplications(context, applicationInfoMap);
                List<AppInfo> list = ManageAppHelper.convertToAppInfos(context, applicationInfoMap);

                // Sorting uses AppInfo's natural order and happens before type ids and icons are
                // added.
                Collections.sort(list);
                //get app type
                AppTypeHelper.getInstance().getAppTypeIds(context, list);

                PackageManager pm = context.getPackageManager();
                for (int i = 0, size = list.size(); i < size; i++) {
                    AppInfo appInfo = list.get(i);
                    // Icons are looked up by package name in the map gathered before conversion.
                    appInfo.setIcon(applicationInfoMap.get(appInfo.getPackageName()).loadIcon(pm));
                }

                Logger.d("ManageAppFragement", "mAppList ->> " + list.size());
                mAppList.clear();
                mAppList = new ArrayList<AppInfo>(list);
                // Views are updated only through this message, since this code runs off the
                // handler's thread.
                mHandler.sendEmptyMessage(1001);
            }
        }).start();
    }

    public void notifyChange() {
        // The adapter exists only after onCreateView, so earlier calls do nothing.
        if (mExpandableAdapter != null) {
            mExpandableAdapter.notifyDataSetChanged();
        }
    }

}
