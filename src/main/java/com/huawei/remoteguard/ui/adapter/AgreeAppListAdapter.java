/*
 * Shows a row of app icons, one for each package name, in a RecyclerView. The adapter keeps its
 * own clone of the given list. Each bind asks the holder to load that package's icon through
 * PackageUtils, and it hides the divider only on the last item. The nested SpacingItemDecoration
 * places items in groups of ten: the first item of each group gets no left gap, and every item
 * from the eleventh on gets a top gap.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.PackageUtils;

import huawei.android.widget.ImageView;

import java.util.ArrayList;

public class AgreeAppListAdapter extends RecyclerView.Adapter<AgreeAppListAdapter.AppViewHolder> {
    private ArrayList<String> packageNames;
    private Context context;

    /**
     * A null argument returns early and leaves both fields unset. An empty list gets a fresh empty
     * list but no context. A non-empty list is cloned, so later changes to the caller's list do
     * not reach the adapter.
     */
    public AgreeAppListAdapter(ArrayList<String> packages, Context con) {
        if (packages == null || con == null) {
            ParentControlLogger.logWarn("AgreeAppListAdapter", "context is null or pkgName list is null");
            return;
        }
        if (packages.isEmpty()) {
            packageNames = new ArrayList<>();
            return;
        }
        packageNames = (ArrayList<String>) packages.clone();
        context = con;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.setAppIcon(packageNames.get(position));
        // The divider is re-shown on every other position because a holder recycled from the last
        // position would still have it hidden.
        if (position == getItemCount() - 1) {
            holder.getDivider().setVisibility(View.GONE);
        } else {
            holder.getDivider().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_agree_app_list, parent, false);
        return new AppViewHolder(view, context);
    }

    @Override
    public int getItemCount() {
        return packageNames.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private LinearLayout dividerView;
        private PackageManager packageManager;
        private Context context;

        public AppViewHolder(View itemView, Context con) {
            super(itemView);
            if (itemView == null) {
                return;
            }
            iconView = itemView.findViewById(R.id.app_icon);
            dividerView = itemView.findViewById(R.id.divider);
            packageManager = con.getPackageManager();
            context = con;
        }

        public LinearLayout getDivider() {
            return dividerView;
        }

        /**
         * An empty or null name skips loading, so the image view keeps whatever it showed before.
         */
        public void setAppIcon(String packageName) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            iconView.setImageDrawable(PackageUtils.loadAppIconByPackage(context, packageName, packageManager));
        }
    }

    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int offset;
        private final int topOffset;

        public SpacingItemDecoration(int offset, int offset2) {
            this.offset = offset;
            this.topOffset = offset2;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent == null) {
                return;
            }
            rect.left = offset;
            // Positions 0, 10, 20 and so on start with no left gap. Position 10 gets left 0 and,
            // through the next check, the top offset. Position 3 gets the left offset and no top
            // change.
            if (parent.getChildLayoutPosition(view) % 10 == 0) {
                rect.left = 0;
            }
            if (parent.getChildLayoutPosition(view) >= 10) {
                rect.top = topOffset;
            }
        }
    }
}
