/*
 * Shows per-app usage rows with an icon, a name, the elapsed time and a progress bar scaled
 * against a shared total. setDataWithTotal must supply the data: it sets that total and reads two
 * provider settings, and only when both read 1 does convert show restriction icons. Apps not
 * already flagged as restricted get a LimitIconLoader. It looks up the app's group on MyThreadPool
 * and shows the icon on the UI thread if the group has a time rule. Row clicks are forwarded to an
 * AppUsageClickListener.
 */
package com.huawei.parentcontrol.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.ui.CardUtils;
import com.huawei.parentcontrol.view.decoration.BaseRecyclerAdapter;
import com.huawei.parentcontrol.view.decoration.BaseViewHolder;
import com.huawei.remoteguard.ui.activity.ParentAppUsageActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Application statistics adapter.
 */
public class AppStatisticAdapter extends BaseRecyclerAdapter<AppUsageInfo> {
    // One day in milliseconds
    private static final long LIMITED_TIME = 86400000L;

    /**
     * When set, the shown elapsed time is capped at one day. The progress bar still uses the
     * uncapped value.
     */
    private boolean limitToDay;

    private boolean restrictionFeatureEnabled;

    /**
     * Denominator for every row's progress bar, set by setDataWithTotal.
     */
    private long totalTime;

    private boolean appLimitEnabled;

    private AppUsageClickListener listener;

    public AppStatisticAdapter(Context context, int resId, List<AppUsageInfo> list) {
        super(context, resId, list);
    }

    private void onItemClick(AppUsageInfo item, int position, View view) {
        if (listener != null) {
            listener.onClick(view, item, position);
        }
    }

    @Override
    public void convert(BaseViewHolder holder, AppUsageInfo item, int position) {
        if (holder == null || item == null) {
            ParentControlLogger.logWithDetails("AppStatisticAdapter",
                    "bindView", "param is null");
            return;
        }
        if (CommonUtils.isLargeFontScale()) {
            CommonUtils.setTwoOlderDivider(holder.itemView);
        }

        String packageName = item.getAppPkgName();
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(packageName);
        Drawable icon = item.getAppIcon();
        if (icon == null) {
            // Without an icon in the usage data, the icon is read from "<package>.png" in the
            // app's files directory.
            icon = Drawable.createFromPath(context.getFilesDir().getAbsolutePath()
                    + File.separator + appInfo.getPackageName() + ".png");
        }
        holder.setImageDrawable(R.id.app_icon, icon);
        String appName = item.getAppName();
        holder.setTextString(R.id.app_name, appName);

        if (restrictionFeatureEnabled && appLimitEnabled) {
            boolean isRestrict = item.isRestriction();
            // A flagged app shows the icon at once. Otherwise the icon is hidden first, so a
            // recycled row drops any stale icon, and the async loader may show it again.
            if (isRestrict) {
                holder.setVisible(R.id.icon_app_limit, true);
            } else {
                holder.setVisible(R.id.icon_app_limit, false);
                LimitIconLoader loader = new LimitIconLoader(context, holder);
                loader.load(packageName, appName);
            }
        }

        long elapsedTime = item.getElapsedTime();
        if (limitToDay && elapsedTime > LIMITED_TIME) {
            elapsedTime = LIMITED_TIME;
        }
        holder.setTextString(R.id.elapsed_time, "" + TimeUtils.formatElapsedTime(context, elapsedTime));

        ProgressBar progressBar = (ProgressBar) holder.findView(R.id.progress_time);
        progressBar.setMax(100);
        if (totalTime != 0) {
            // Progress is a percentage of the total. For 30 minutes of use out of 120 in total, it
            // is 30 * 100 / 120 = 25. The multiplication is done on longs before the cast.
            int time = (int) (item.getElapsedTime() * 100 / totalTime);
            progressBar.setProgress(time);
        } else {
            ParentControlLogger.logError("AppStatisticAdapter", "mTimeTotal is zero");
        }

        holder.setOnItemClickListener(view -> onItemClick(item, position, view));
        // The card background depends on the row's position within the item count, so first,
        // middle and last rows can be styled differently.
        CardUtils.setCardBackgroundStyled(holder.itemView, getItemCount(), position,
                R.dimen.one_line_with_app_icon_height, false);
    }

    public void setLimitToDay(boolean limitToDay) {
        this.limitToDay = limitToDay;
    }

    public void setOnItemClickListener(AppUsageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the adapter data and sets the total time used for the progress bars.
     *
     * @param list list.
     * @param totalTime total time.
     */
    public void setDataWithTotal(List list, long totalTime) {
        if (list == null) {
            ParentControlLogger.logWithDetails("AppStatisticAdapter",
                    "setShowData", "param is null");
            return;
        }
        // Both settings are read again on each data replacement, so the icon flags follow the
        // current settings. A value of 1 enables a feature.
        restrictionFeatureEnabled = (new ProviderSettingsHelper().getCombinedModeStatus(context) == 1);
        appLimitEnabled = (new ProviderSettingsHelper().getScreenTimeManagerStatus(context) == 1);
        this.totalTime = totalTime;
        super.replaceData(list);
    }

    public interface AppUsageClickListener {
        void onClick(View view, AppUsageInfo appUsageInfo, int position);
    }

    /**
     * Holds the holder and context weakly, so a pending background lookup doesn't keep a recycled
     * row or a closed screen alive.
     */
    private static class LimitIconLoader {
        private WeakReference<BaseViewHolder> prefRef;

        private WeakReference<Context> contextRef;

        LimitIconLoader(Context context, BaseViewHolder preference) {
            contextRef = new WeakReference<>(context);
            prefRef = new WeakReference<>(preference);
        }

        private void showLimitIcon(final String appName) {
            BaseViewHolder holder = prefRef.get();
            if (holder == null) {
                ParentControlLogger.logError("LimitIconLoader",
                        "load -> need show but preference not found");
                return;
            }
            // The holder may have been recycled for another app while the lookup ran. The icon is
            // shown only if the row still shows the name it was started for.
            TextView tv = (TextView) holder.findView(R.id.app_name);
            String tvName = tv.getText().toString();
            if (!tvName.equals(appName)) {
                ParentControlLogger.logError("LimitIconLoader",
                        "load -> need show but appName not matched");
                return;
            }
            ImageView iv = (ImageView) holder.findView(R.id.icon_app_limit);
            if (iv == null) {
                ParentControlLogger.logError("LimitIconLoader",
                        "load -> need show but iconAppLimit not found");
                return;
            }
            iv.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a MyThreadPool thread, because it queries the group provider.
         */
        private void loadLimitInfo(String packageName, String appName) {
            Context context = contextRef.get();
            if (context == null) {
                ParentControlLogger.logError("LimitIconLoader", "load -> null context");
                return;
            }
            GroupInfo info = GroupInfoProviderHelper.getGroupInfoByPackage(context, packageName);
            // With a ParentAppUsageActivity context, the result is discarded, so the icon is never
            // shown there.
            if (context instanceof ParentAppUsageActivity) {
                info = null;
            }
            // The icon appears only for a group with a positive id and type 1.
            boolean isShow = (info != null && info.getGroupId() > 0 && info.getType() == 1);
            if (!isShow) {
                ParentControlLogger.logDebug("LimitIconLoader",
                        "load -> no need to show limit icon");
                return;
            }
            Context refContext = contextRef.get();
            // The view is changed only through runOnUiThread on an Activity context. With any
            // other context, nothing is shown.
            if (refContext instanceof Activity) {
                Activity activity = (Activity) refContext;
                activity.runOnUiThread(() -> showLimitIcon(appName));
            }
        }

        public void load(String pkgName, String appName) {
            // An empty package name is logged and nothing is queued.
            if (TextUtils.isEmpty(pkgName)) {
                ParentControlLogger.logError("LimitIconLoader", "load -> empty pkg");
                return;
            }
            MyThreadPool.getInstance().submit(() -> loadLimitInfo(pkgName, appName));
        }
    }
}
