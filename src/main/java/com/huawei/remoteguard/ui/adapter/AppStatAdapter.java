/*
 * Lists per-app usage on cards: each row shows the app's icon, name, formatted used time and a
 * progress bar. Tapping any row reports its record and position to the listener set through
 * setListener. onCreateViewHolder chooses a large-font layout when the font scale calls for it.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.ui.CardUtils;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;

import huawei.android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AppStatAdapter extends RecyclerView.Adapter<AppStatAdapter.AppStatViewHolder> {
    /**
     * Used only to format elapsed time in onBindViewHolder.
     */
    private final Context context;
    /**
     * Private copy of the caller's list; it never changes, so click lambdas can keep their
     * bind-time position.
     */
    private final List<AppUsageInfo> appUsageList;

    /**
     * Null until setListener is called; taps before then do nothing.
     */
    private OnItemClickListener listener;

    public AppStatAdapter(Context context, @NonNull List<AppUsageInfo> appUsageList) {
        this.context = context;
        this.appUsageList = new ArrayList<>(appUsageList);
    }

    @Override
    public int getItemCount() {
        return appUsageList.size();
    }

    @NonNull
    @Override
    public AppStatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // 大字体的情况下加载适配大字体的布局
        if (CommonUtils.isLargeFontScale()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_app_stat_list_item_older, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_app_stat_list_item, parent, false);
        }
        return new AppStatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppStatViewHolder holder, int position) {
        // Each guard returns without updating the holder, so a recycled row keeps its earlier
        // content.
        if (appUsageList.isEmpty()) {
            ParentControlLogger.logWarn("AppStatAdapter", "onBindViewHolder -> get illegal mAppUsageInfoList");
            return;
        }
        if (position < 0 || position >= appUsageList.size()) {
            ParentControlLogger.logWarn("AppStatAdapter", "onBindViewHolder -> position index out of bounds");
            return;
        }
        AppUsageInfo appUsageInfo = appUsageList.get(position);
        if (appUsageInfo == null) {
            ParentControlLogger.logWarn("AppStatAdapter", "onBindViewHolder -> get null appUsageInfo at position:" + position);
            return;
        }
        holder.appIcon.setImageDrawable(appUsageInfo.getAppIcon());
        holder.appName.setText(appUsageInfo.getAppName());
        // Elapsed time goes through TimeUtils.formatElapsedTime with the stored context.
        long elapsedTime = appUsageInfo.getElapsedTime();
        String usedTime = TimeUtils.formatElapsedTime(context, elapsedTime);
        holder.elapsedTime.setText(usedTime);
        // With the max fixed at 100, getProcess is read against 100: a value of 40 fills 40
        // percent of the bar.
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(appUsageInfo.getProcess());
        // Every row is clickable, unlike the delay-request list; the lambda captures this bind's
        // position.
        holder.setClickListener(view -> {
            onItemClicked(position, view);
        });
        // Card background is set from the row's position and the item count.
        CardUtils.setCardBackground(holder.itemView, getItemCount(), position, R.dimen.one_line_with_app_icon_height);
    }

    private void onItemClicked(int position, View view) {
        if (listener != null) {
            listener.onItemClick(view, appUsageList.get(position), position);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Arguments arrive as the clicked view, the row's usage record and its position.
     */
    public interface OnItemClickListener {
        /**
         * 项目单击事件
         *
         * @param view View
         * @param number int
         * @param appUsageInfo AppUsageInfo
         */
        void onItemClick(View view, AppUsageInfo appUsageInfo, int number);
    }

    static class AppStatViewHolder extends RecyclerView.ViewHolder {
        /**
         * Same view as itemView; setClickListener attaches to it.
         */
        private View rootView;

        ImageView appIcon;
        TextView appName;
        TextView elapsedTime;
        HwProgressBar progressBar;

        AppStatViewHolder(@NonNull View view) {
            super(view);
            rootView = view;
            appIcon = (ImageView) view.findViewById(R.id.app_icon);
            appName = (TextView) view.findViewById(R.id.app_name);
            elapsedTime = (TextView) view.findViewById(R.id.elapsed_time);
            progressBar = (HwProgressBar) view.findViewById(R.id.progress_time);
        }

        /**
         * A null listener is ignored and leaves any earlier one in place.
         */
        public void setClickListener(
            @Nullable final View.OnClickListener listener) {
            if (listener == null) {
                return;
            }

            rootView.setOnClickListener(listener);
        }
    }
}
