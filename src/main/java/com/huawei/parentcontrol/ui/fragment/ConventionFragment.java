/*
 * Displays a read-only convention: the child and parent avatars, the daily available times, the
 * deactivation periods, a grid of restricted app icons and a creation date line. newInstance
 * passes the rule through setRule into this fragment's own ConventionRule. onCreate captures the
 * activity and its PackageManager. onCreateView inflates the layout, scales the section titles,
 * and setupViews then fills each section from that rule. A section whose list is null or empty
 * shows its empty text instead of its RecyclerView. The inner adapters and holders are non-static
 * and use the fragment's context and setScaledTextSize, so they depend on onCreate having run
 * first.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.ConventionRule;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.image.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校约定查看页面
 */
public class ConventionFragment extends Fragment {
    /**
     * Never null. setRule fills its fields, so without a rule every list section shows its empty
     * text.
     */
    private ConventionRule rule = new ConventionRule();
    /**
     * The hosting activity, assigned in onCreate. The adapters, holders and image loaders all use
     * this field instead of calling getContext.
     */
    private Context context;
    /**
     * Taken from the activity in onCreate and passed to PackageUtils when restricted app icons are
     * loaded.
     */
    private PackageManager packageManager;
    private TextView timeLimitTitle;
    private TextView inactiveTimeTitle;
    private TextView appLimitTitle;

    /**
     * The rule is held in the fragment's field through setRule rather than placed in the fragment
     * arguments.
     */
    public static ConventionFragment newInstance(ConventionRule rule) {
        ConventionFragment fragment = new ConventionFragment();
        fragment.setRule(rule);
        return fragment;
    }

    /**
     * Acts only when the font scale is above 2. The sp size is converted to pixels at the current
     * scale and multiplied by 2/fontScale, so the text renders as it would at scale 2. For
     * example, 16sp at density 3 and scale 3 gives 144px, times 2/3 is 96px, which equals 16sp at
     * scale 2. At scale 2 or below the layout size is kept.
     */
    private void setScaledTextSize(TextView textView, float sourceSize) {
        float fontScale = CommonUtils.getFontScale();
        if (fontScale > 2) {
            float targetSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sourceSize,
                getResources().getDisplayMetrics()) * 2.0F / fontScale;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize);
        }
    }

    /**
     * A null rule is ignored. Only the three lists and the parent uid are transferred, and the
     * parent uid is what loadParentIcon reads.
     */
    public void setRule(ConventionRule rule) {
        if (rule != null) {
            this.rule.setAvailableTimeList(rule.getAvailableTimeList());
            this.rule.setDeactivationTimeList(rule.getDeactivationTimeList());
            this.rule.setRestrictAppList(rule.getRestrictAppList());
            this.rule.setParentUid(rule.getParentUid());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is the context for the rest of the fragment, and the PackageManager is
        // fetched only when an activity is present.
        context = getActivity();
        if (context != null) {
            packageManager = context.getPackageManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Both a null inflater and a null container yield no view.
        if (inflater == null || container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_convention_layout, container, false);
        timeLimitTitle = rootView.findViewById(R.id.time_limit_title);
        // Section titles use a base of 16sp, list items 14sp and the creation time 12sp, and every
        // size is scaled the same way.
        setScaledTextSize(timeLimitTitle, 16.0F);
        inactiveTimeTitle = rootView.findViewById(R.id.inactive_time_title);
        setScaledTextSize(inactiveTimeTitle, 16.0F);
        appLimitTitle = rootView.findViewById(R.id.app_limit_title);
        setScaledTextSize(appLimitTitle, 16.0F);
        setupViews(rootView);
        return rootView;
    }

    /**
     * Each section reads from rule, so setRule must have been called before the view is created
     * for any data to appear.
     */
    private void setupViews(View rootView) {
        loadChildIcon(rootView);
        loadParentIcon(rootView);
        setupAvailableTimeList(rootView);
        setupDeactivationTimeList(rootView);
        setupRestrictAppList(rootView);
        setupCreateTime(rootView);
    }

    /**
     * Maps "workday" and "weekend" to localized labels. A null name logs an error and falls back
     * to the workday label, and any other name is shown unchanged.
     */
    private String formatRuleName(String ruleName) {
        String result = ruleName;
        if ("workday".equals(result)) {
            result = getString(R.string.work_day);
        } else if ("weekend".equals(result)) {
            result = getString(R.string.rest_day);
        } else if (result == null) {
            ParentControlLogger.logError("ConventionFragment", "formateRuleName error");
            result = getString(R.string.work_day);
        }
        return result;
    }

    /**
     * Formats the date from CommonUtils.getCurrentFormattedDate into the estabish_time string.
     */
    private String getEstablishTimeText() {
        String date = CommonUtils.getCurrentFormattedDate();
        return context.getString(R.string.estabish_time, date);
    }

    // 可用时间列表
    private class AvailableTimeAdapter extends RecyclerView.Adapter<AvailableTimeViewHolder> {
        /**
         * The constructor copies the elements into this adapter's own list, so later changes to
         * the rule's list do not change the rows shown.
         */
        private List<DailyTimeRule> timeRules = new ArrayList<>(0);

        AvailableTimeAdapter(List<DailyTimeRule> rules) {
            timeRules.clear();
            timeRules.addAll(rules);
        }

        @Override
        public void onBindViewHolder(AvailableTimeViewHolder viewHolder, int position) {
            if (viewHolder == null) {
                return;
            }
            // Positions outside the list bind nothing. The adapters for deactivation times and
            // restricted apps use the same guard.
            if (position >= 0 && position < timeRules.size()) {
                viewHolder.bind(timeRules.get(position));
            }
        }

        @Override
        public AvailableTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                .inflate(R.layout.item_fragment_convention_available_time, parent, false);
            return new AvailableTimeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // timeRules is created at declaration and never reassigned, so in practice the count
            // is its size.
            return timeRules == null ? 0 : timeRules.size();
        }
    }

    private class AvailableTimeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView repeatText;
        private TextView timeText;

        /**
         * Scaling is applied once, when the holder is created, and recycled holders keep that
         * size.
         */
        AvailableTimeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            setScaledTextSize(nameText, 14);
            repeatText = itemView.findViewById(R.id.tv_repeat);
            setScaledTextSize(repeatText, 14);
            timeText = itemView.findViewById(R.id.tv_time);
            setScaledTextSize(timeText, 14);
        }

        void bind(DailyTimeRule rule) {
            nameText.setText(formatRuleName(rule.getRuleName()));
            repeatText.setText(rule.getRepeatString(context));
            // The row shows the rule's total time as minutes text formatted by TimeUtils.
            timeText.setText(TimeUtils.formatMinutesText(context, rule.getTotalTime()));
        }
    }

    private void setupAvailableTimeList(View rootView) {
        TextView emptyView = rootView.findViewById(R.id.available_time_empty);
        setScaledTextSize(emptyView, 14);
        // The empty view is hidden first, and the branch below then sets its final visibility.
        emptyView.setVisibility(View.GONE);
        RecyclerView availableTimeListView = rootView.findViewById(R.id.available_time_list_view);
        // The layout manager is attached even when the list ends up hidden.
        availableTimeListView.setLayoutManager(new LinearLayoutManager(context));

        List<DailyTimeRule> timeRules = rule.getAvailableTimeList();
        // A null or zero-length list shows the empty text and hides the RecyclerView, so no
        // adapter is created.
        if (timeRules == null || timeRules.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            availableTimeListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            availableTimeListView.setVisibility(View.VISIBLE);
            AvailableTimeAdapter adapter = new AvailableTimeAdapter(timeRules);
            availableTimeListView.setAdapter(adapter);
        }
    }

    private class DeactivationTimeAdapter extends RecyclerView.Adapter<DeactivationTimeViewHolder> {
        private List<DeactivationTimeRule> deactivationRules = new ArrayList<>(0);

        /**
         * Copies the given elements, so the rule's list itself is not referenced after
         * construction.
         */
        DeactivationTimeAdapter(List<DeactivationTimeRule> rules) {
            deactivationRules.clear();
            deactivationRules.addAll(rules);
        }

        @Override
        public void onBindViewHolder(DeactivationTimeViewHolder viewHolder, int position) {
            if (viewHolder == null) {
                return;
            }
            if (position >= 0 && position < deactivationRules.size()) {
                viewHolder.bind(deactivationRules.get(position));
            }
        }

        @Override
        public DeactivationTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                .inflate(R.layout.item_fragment_convention_deactivcation_time, parent, false);
            return new DeactivationTimeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return deactivationRules == null ? 0 : deactivationRules.size();
        }
    }

    private class DeactivationTimeViewHolder extends RecyclerView.ViewHolder {
        private TextView repeatText;
        private TextView timeText;

        DeactivationTimeViewHolder(View itemView) {
            super(itemView);
            repeatText = itemView.findViewById(R.id.tv_repeat);
            setScaledTextSize(repeatText, 14);
            timeText = itemView.findViewById(R.id.tv_time);
            setScaledTextSize(timeText, 14);
        }

        void bind(DeactivationTimeRule rule) {
            // Deactivation rows show only the repeat pattern and the time section, with no name.
            repeatText.setText(rule.getRepeatString(context));
            timeText.setText(rule.getSectionString(context));
        }
    }

    /**
     * Follows the same empty-or-list pattern as setupAvailableTimeList, using the deactivation
     * ids.
     */
    private void setupDeactivationTimeList(View rootView) {
        TextView emptyView = rootView.findViewById(R.id.deactivation_time_empty);
        setScaledTextSize(emptyView, 14);
        emptyView.setVisibility(View.GONE);
        RecyclerView deactivationTimeListView = rootView
            .findViewById(R.id.deactivation_time_list_view);
        deactivationTimeListView.setLayoutManager(new LinearLayoutManager(context));

        List<DeactivationTimeRule> deactivationRules = rule.getDeactivationTimeList();
        if (deactivationRules == null || deactivationRules.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            deactivationTimeListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            deactivationTimeListView.setVisibility(View.VISIBLE);
            DeactivationTimeAdapter adapter = new DeactivationTimeAdapter(deactivationRules);
            deactivationTimeListView.setAdapter(adapter);
        }
    }

    private class AppIconViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;

        AppIconViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
        }

        void bind(String packageName) {
            // Resolves the icon through PackageUtils with the fragment's PackageManager, which is
            // null if onCreate found no activity.
            Drawable icon = PackageUtils.loadAppIconByPackage(context, packageName, packageManager);
            appIcon.setImageDrawable(icon);
        }
    }

    private class RestrictAppAdapter extends RecyclerView.Adapter<AppIconViewHolder> {
        private List<String> restrictApps = new ArrayList<>(0);

        /**
         * Stores copies of package names only. Each icon is resolved later, when its holder binds.
         */
        RestrictAppAdapter(List<String> appList) {
            restrictApps.clear();
            restrictApps.addAll(appList);
        }

        @Override
        public void onBindViewHolder(AppIconViewHolder viewHolder, int position) {
            if (viewHolder == null) {
                return;
            }
            if (position >= 0 && position < restrictApps.size()) {
                viewHolder.bind(restrictApps.get(position));
            }
        }

        @Override
        public AppIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                .inflate(R.layout.item_fragment_convention_restrict_app, parent, false);
            return new AppIconViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return restrictApps == null ? 0 : restrictApps.size();
        }
    }

    private void setupRestrictAppList(View rootView) {
        TextView emptyView = rootView.findViewById(R.id.restrict_app_empty);
        setScaledTextSize(emptyView, 14);
        emptyView.setVisibility(View.GONE);
        RecyclerView appListView = rootView.findViewById(R.id.restrict_app_list_view);
        // A grid of 7 columns, so 10 restricted apps fill a row of 7 and a second row of 3.
        appListView.setLayoutManager(new GridLayoutManager(context, 7));

        List<String> appList = rule.getRestrictAppList();
        // With no package names the empty text is shown and the grid is hidden.
        if (appList == null || appList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            appListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            appListView.setVisibility(View.VISIBLE);
            RestrictAppAdapter adapter = new RestrictAppAdapter(appList);
            appListView.setAdapter(adapter);
        }
    }

    private void loadChildIcon(View rootView) {
        ImageView childIcon = rootView.findViewById(R.id.icon_child);
        // The student's avatar is loaded under the file name uid + "account_image.png", which ties
        // the image to that user id.
        String url = CeSpDataHelper.getStudentDisplayUrl(context);
        String uid = CeSpDataHelper.getStudentUserId(context);
        String fileName = uid + "account_image.png";
        BitmapUtils.loadImg(context, childIcon, fileName, url);
    }

    /**
     * Tries the cached file first. On a cache miss or a failed load, it fetches the parent's
     * avatar URL through BindInfosProviderHelper and loads from that URL under the same file name.
     */
    private void loadParentIcon(View rootView) {
        ImageView parentIcon = rootView.findViewById(R.id.icon_parent);
        String parentUid = rule.getParentUid();
        // Without a parent uid no file name can be built, so the view keeps the image defined in
        // the layout.
        if (TextUtils.isEmpty(parentUid)) {
            ParentControlLogger.logError("ConventionFragment", "loadParentIcon get invalid uid");
            return;
        }
        final String fileName = parentUid + ".png";
        // 先检查缓存，命中则直接加载
        if (BitmapUtils.isCached(context, fileName)) {
            ParentControlLogger.logDebug("ConventionFragment",
                "try loadParentIcon show bitmap from cache");
            // The cached load passes an empty URL. A true result ends the method, while false
            // falls through to the lookup and download path.
            boolean isSuccess = BitmapUtils.loadImg(context, parentIcon, fileName, "");
            if (isSuccess) {
                return;
            }
        }
        // 获取头像地址并下载
        ParentControlLogger.logInfo("ConventionFragment",
            "initParentIcon -> loadParentIcon begin load iconUrl and download bitmap");
        // Reached both when nothing is cached and when the cached load fails.
        String headPicUrl = BindInfosProviderHelper.getInstance()
            .getBindIconUrl(context, parentUid);
        BitmapUtils.loadImg(context, parentIcon, fileName, headPicUrl);
    }

    private void setupCreateTime(View rootView) {
        TextView createTimeView = rootView.findViewById(R.id.create_time);
        setScaledTextSize(createTimeView, 12);
        // The creation line shows the formatted date from getEstablishTimeText.
        createTimeView.setText(getEstablishTimeText());
        ImageView watermark = rootView.findViewById(R.id.watermark);
        // The watermark is always hidden on this page.
        watermark.setVisibility(View.GONE);
    }
}
