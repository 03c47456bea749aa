/*
 * Lists per-app usage rows. Each row has an icon, a name, the formatted elapsed time, a 0-100 bar
 * measured against a total given at construction, and a checkbox set from the app's type in the
 * app type provider. Clicking the checkbox records the change through ManageAppHelper, flags the
 * config as changed, and refreshes this list. It also refreshes the selected fragment when the
 * host is AppManageActivity. The adapter registers itself with such a host as its callback, so the
 * host can call refreshListView to redraw the rows.
 */
package com.huawei.parentcontrol.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.helper.provider.AppTypeProviderHelper;
import com.huawei.parentcontrol.ui.activity.AppManageActivity;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.TimeUtils;

import java.util.List;

/**
 * The Adapter for app data statistics.
 *
 */
public class AppStatAndControlAdapter extends ArrayAdapter<AppUsageInfo> implements IRefreshListViewListener{
    private Context mContext;
    private int mResource;
    private List<AppUsageInfo> mItemsArray;
    /**
     * Denominator for each row's bar percentage; it must be non-zero, since getView divides by it.
     */
    private long mTimeTotal;

    /**
     * The construction function.
     *
     * @param context  The context
     * @param resource  The resource
     * @param items  The items
     * @param timeTotalUsed  The time total used
     */
    public AppStatAndControlAdapter(Context context, int resource, List<AppUsageInfo> items, long timeTotalUsed) {
        super(context, resource, items);

        mResource = resource;
        mContext = context;
        // Registering lets the hosting activity call refreshListView on this adapter.
        if (mContext instanceof AppManageActivity) {
            ((AppManageActivity)mContext).setAppStatCallback(this);
        }
        mTimeTotal = timeTotalUsed;
        // The list is kept by reference, and getItem and getCount read it instead of the base
        // class's storage.
        mItemsArray = items;
    }

    /**
     * Caches a row's child views. defaultChecked keeps the checkbox state as inflated from the
     * layout, for use with type 2.
     */
    private static class AppStatAndControlAdapterViewHolder {
        ImageView appIconView;
        TextView appNameView;
        TextView elapsedTimeView;
        ProgressBar timeBar;
        CheckBox checkBox;
        boolean defaultChecked;
        View divider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppUsageInfo item = getItem(position);
        if (item == null) {
            return null;
        }
        View appStatView = convertView;

        final AppStatAndControlAdapterViewHolder v;
        // A new row wraps the inflated layout in a RelativeLayout and stores its holder as the
        // tag; recycled rows reuse that holder.
        if (appStatView == null) {
            appStatView = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            // With attachToRoot set to true, the layout's views are added inside the
            // RelativeLayout created above.
            vi.inflate(mResource, (RelativeLayout) appStatView, true);
            v  = new AppStatAndControlAdapterViewHolder();
            v.appIconView = (ImageView) appStatView.findViewById(R.id.app_icon);
            v.appNameView = (TextView) appStatView.findViewById(R.id.app_name);
            v.elapsedTimeView = (TextView) appStatView.findViewById(R.id.elapsed_time);
            v.timeBar = (ProgressBar) appStatView.findViewById(R.id.progress_time);
            v.checkBox = (CheckBox) appStatView.findViewById(R.id.is_restrict);
            // Read once, right after inflation and before any setChecked call.
            v.defaultChecked = v.checkBox.isChecked();
            v.divider = (View) appStatView.findViewById(R.id.divider);
            appStatView.setTag(v);
        } else {
            v = (AppStatAndControlAdapterViewHolder) appStatView.getTag();
        }

        // Both widths are reset to MATCH_PARENT on every bind; the casts need these views to sit
        // in a LinearLayout.
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams)v.appNameView.getLayoutParams();
        lllp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        v.appNameView.setLayoutParams(lllp1);

        LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams)v.elapsedTimeView.getLayoutParams();
        lllp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        v.elapsedTimeView.setLayoutParams(lllp2);

        String appName = item.getAppName();
        Drawable appIcon = item.getAppIcon();
        // Integer percentage of the total: 30 of 120 gives 30*100/120 = 25, and 50 of 120
        // truncates to 41. The elapsed time and the total must use the same unit.
        long timeProgress = item.getElapsedTime() * 100L / mTimeTotal;
        String timeElapsed = TimeUtils.getFormatedTimeElapsed(mContext, item.getElapsedTime());

        String appPkgName = mItemsArray.get(position).getAppPkgName();
        final AppInfo currentAppInfo = new AppInfo();
        currentAppInfo.setPackageName(appPkgName);
        // Every branch sets the check state, so a recycled row never keeps the previous app's
        // check. Type 1 always checks it, and types other than 1 or 2 clear it.
        if (1 == AppTypeProviderHelper.getInstance().getType(mContext, appPkgName)) {
            v.checkBox.setChecked(true);
        }else if (2 == AppTypeProviderHelper.getInstance().getType(mContext, appPkgName)) {
            // Type 2 restores the check state the row had when inflated
            v.checkBox.setChecked(v.defaultChecked);
        }else {
            v.checkBox.setChecked(false);
        }
        
        // A final copy so the listener reaches this row's holder, since the click parameter v
        // hides the outer v.
        final AppStatAndControlAdapterViewHolder holder = v;
        // Each bind replaces the listener, so it is tied to the package currently shown in the
        // row.
        v.checkBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // CompoundButton toggles before calling the click listener, so this reads the new
                // state.
                boolean isSelected = holder.checkBox.isChecked();
                if (isSelected) {                    
                    // Passes true when the box becomes checked and false when it is cleared; both
                    // paths then flag the config and refresh.
                    ManageAppHelper.notifyAppChangeDB(mContext,currentAppInfo, true);
                    CommonUtils.changeConfig(mContext, true);
                    notifyAllFragmentDataSetChanged();
                }else {
                    ManageAppHelper.notifyAppChangeDB(mContext,currentAppInfo, false);
                    CommonUtils.changeConfig(mContext, true);
                    notifyAllFragmentDataSetChanged();
                }
            }
        });
       
        v.appIconView.setBackground(appIcon);
        v.appNameView.setText(appName);
        v.elapsedTimeView.setText(timeElapsed);
        v.timeBar.setMax(100);
        v.timeBar.setProgress((int)timeProgress);
        // Only the last row hides its divider.
        if (position == getCount() - 1) {
            v.divider.setVisibility(View.GONE);
        } else {
            v.divider.setVisibility(View.VISIBLE);
        }

        return appStatView;
    }

    @Override
    public void refreshListView() {
        notifyDataSetChanged();
    }
    
    /**
     * Used to notify all the fragment view manager fragments data set changed
     *
     */
    public void notifyAllFragmentDataSetChanged() {
        // Notify AppStatAndControlAdapter data set changed
        notifyDataSetChanged();
        // The selected fragment is told to refresh only when the host is AppManageActivity.
        if (mContext != null && mContext instanceof AppManageActivity) {
            ((AppManageActivity)mContext).notifySelectedFragmentDataSetChanged(0);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position.
        return position;
    }

    @Override
    public AppUsageInfo getItem(int position) {
        return mItemsArray.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return (mItemsArray == null) ? 0 : mItemsArray.size();
    }
}
