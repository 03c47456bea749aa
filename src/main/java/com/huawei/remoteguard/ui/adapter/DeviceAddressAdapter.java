/*
 * Shows one row per device location record in a RecyclerView. setData copies the records into the
 * adapter's own list. onCreateViewHolder inflates a row and keeps it in itemLayoutView, and
 * onBindViewHolder fills the nested DeviceViewHolder with icon, device name, online marker,
 * address with time, and a loading spinner. A partial bind with a ParentLocationTable payload
 * refreshes only the online state, or only the loading state and address text, and leaves the rest
 * of the row untouched. Row clicks go to the listener from setOnItemClickListener with the bound
 * position, and the full bind also picks a vertical padding for the text block from the system
 * font scale.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.usage.chart.TimeFormatUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.uikit.phone.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.util.ArrayList;
import java.util.List;

import parentcontrol.location.map.MapUtils;

/**
 * Device address info adapter
 */
public class DeviceAddressAdapter extends RecyclerView.Adapter<DeviceAddressAdapter.DeviceViewHolder> {
    private static final String TAG = "DeviceAddressAdapter";

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Used to inflate rows, to read the padding and font-size resource arrays, and to read the
     * font scale setting.
     */
    private Context context;

    private OnItemClickListener itemClickListener;

    /**
     * Holds the row view from the latest onCreateViewHolder call.
     */
    private View itemLayoutView;

    /**
     * Adapter-owned list; setData refills it in place, so later changes to the caller's list don't
     * show here.
     */
    private List<ParentLocationTable> locationList = new ArrayList<>();

    public DeviceAddressAdapter(Context context) {
        this.context = context;
    }

    private ParentLocationTable getItem(int position) {
        // An out-of-range position gets a fresh empty ParentLocationTable instead of an exception,
        // so binding goes on with that object's default values.
        if (position < 0 || position >= getItemCount()) {
            ParentControlLogger.logError(TAG, "getItem position out of bounds");
            return new ParentLocationTable();
        }
        return locationList.get(position);
    }

    private void onItemClick(int position, View view) {
        itemClickListener.onItemClick(view, position);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        // itemLayoutView is only assigned in onCreateViewHolder, so nothing is bound before a row
        // has been created.
        if (holder == null || itemLayoutView == null) {
            return;
        }

        ParentLocationTable parentLocation = getItem(position);
        holder.bindTable(parentLocation);
        holder.bindDividerVisibility(position);
        // Runs after bindTable because both set addressMargin, so the loading state wins: a
        // loading online device still hides the margin.
        holder.bindLoading(parentLocation.isLoading());
        // The lambda captures the position at bind time; the listener receives that value together
        // with the clicked row view.
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));

        View textLayout = holder.itemView.findViewById(R.id.text_layout);
        if (!(textLayout instanceof LinearLayout)) {
            return;
        }
        LinearLayout layout = (LinearLayout) textLayout;
        // text_padding and font_size are read as parallel arrays: padding entry i applies when the
        // system font scale equals size entry i.
        int[] paddings = MapUtils.stringArrayToIntArray(context.getResources().getStringArray(R.array.text_padding));
        float[] sizes = MapUtils.stringArrayToFloatArray(context.getResources().getStringArray(R.array.font_size));
        // Falls back to -1 when the setting is absent, which only matches a font_size entry of -1,
        // so otherwise the layout keeps its own padding.
        float scale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, -1f);

        for (int i = 0; i < paddings.length; i++) {
            // Ends the whole loop once font_size is shorter than text_padding, so the extra
            // padding entries are never tried.
            if (!MapUtils.isValidIndex(sizes, i)) {
                return;
            }

            // Floats are compared with a small tolerance. For example, sizes {1.0, 1.15}, paddings
            // {8, 12} and scale 1.15 match index 1, and 12 dp converted to pixels is set at top
            // and bottom.
            if (Math.abs(scale - sizes[i]) < 1e-06F) {
                int padding = DisplayUtils.dp2px(context, paddings[i]);
                layout.setPadding(0, padding, 0, padding);
            }
        }
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position, List<Object> payloads) {
        // Without a payload, or with a null holder, falls back to the full bind, which itself
        // returns early for a null holder.
        if (payloads == null || payloads.isEmpty() || holder == null) {
            onBindViewHolder(holder, position);
            return;
        }
        // Only the first payload is examined; a payload of any other type leaves the row as it is.
        if (!(payloads.get(0) instanceof ParentLocationTable)) {
            return;
        }
        ParentLocationTable locationTable = (ParentLocationTable) payloads.get(0);
        // The payload's flag picks one of two partial updates: the online icon and margins, or the
        // spinner and the address line.
        if (locationTable.isUpdateOnlineState()) {
            holder.bindOnlineState(locationTable.isDeviceOnline());
        } else {
            holder.bindLoading(locationTable.isLoading());
            holder.addressText.setText(locationTable.getAddress() + " "
               + TimeFormatUtils.getLocationTimeString(GlobalContextHelper.getAppContext(),
                   locationTable.getTimeStamp()));
        }
    }

    @Override
    public int getItemCount() {
        if (locationList == null) {
            ParentControlLogger.logError(TAG, "data list is null");
            return 0;
        }
        return locationList.size();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each call overwrites itemLayoutView, which onBindViewHolder only tests for null.
        itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_device_location_info, parent, false);

        return new DeviceViewHolder(itemLayoutView);
    }

    public void setData(List<ParentLocationTable> parentLocationTables) {
        if (parentLocationTables == null) {
            ParentControlLogger.logError(TAG, "set data get null list");
            return;
        }
        // A null argument is logged and the old rows stay; otherwise the list is cleared and
        // refilled before the full refresh.
        locationList.clear();
        locationList.addAll(parentLocationTables);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private View longDivider;

        private HwImageView deviceIcon;

        private TextView deviceModelName;

        private ImageView onlineStateIcon;

        private TextView addressText;

        private HwProgressBar loadingProgress;

        private View nameMargin;

        private View addressMargin;

        DeviceViewHolder(View itemView) {
            super(itemView);
            longDivider = itemView.findViewById(R.id.device_long_divider);
            deviceIcon = itemView.findViewById(R.id.student_devices_icon);
            deviceModelName = itemView.findViewById(R.id.device_model_name);
            onlineStateIcon = itemView.findViewById(R.id.geo_device_online_state);
            addressText = itemView.findViewById(R.id.device_address_info);
            loadingProgress = itemView.findViewById(R.id.device_info_loading);
            nameMargin = itemView.findViewById(R.id.adjust_device_name_margin);
            addressMargin = itemView.findViewById(R.id.adjust_address_margin);
        }

        private void bindTable(ParentLocationTable table) {
            deviceIcon.setImageDrawable(table.getDeviceIcon());
            deviceModelName.setText(table.getDeviceTypeName());
            onlineStateIcon.setVisibility(table.isDeviceOnline() ? View.VISIBLE : View.GONE);
            // The address margin follows the online state here; in a full bind, bindLoading
            // overrides it right after.
            addressMargin.setVisibility(table.isDeviceOnline() ? View.VISIBLE : View.GONE);
            addressText.setText(table.getAddress() + " "
                    + TimeFormatUtils.getLocationTimeString(itemView.getContext(),
                    table.getTimeStamp()));
        }

        private void bindDividerVisibility(int position) {
            // The first row has no divider; every later row shows one.
            longDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        private void bindLoading(boolean isLoading) {
            loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            addressMargin.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }

        private void bindOnlineState(boolean isOnline) {
            onlineStateIcon.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            // Only this partial update changes nameMargin; the full bind leaves it as the layout
            // or an earlier update set it.
            nameMargin.setVisibility(isOnline ? View.GONE : View.VISIBLE);
            addressMargin.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        }
    }
}
