/*
 * Shows one avatar-and-name entry per family account and tracks which entry is selected. The
 * selected index starts at 1. It is restored from the user id stored under
 * "my_last_selected_account", both at construction and after loadMembers. Each click rewrites the
 * index, reports the event, saves the new id and asks the presenter to refresh the page and show
 * that account's guard status. Binding draws the selected entry larger with a ring and an arrow.
 * Avatars load on MyThreadPool and are posted back through the activity, so setActivity must be
 * called before any row with an image URL is bound.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.location.presenter.RefreshPagePresenter;
import core.family.guard.strategy.AccountItem;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.image.BitmapUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.remoteguard.ui.activity.RemoteGuardActivity;
import com.huawei.uikit.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * homepage device selection adapter
 */
public class DeviceSelectAdapter extends RecyclerView.Adapter<DeviceSelectAdapter.HeadViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<AccountItem> accounts;
    /**
     * Stays 1 when no stored id matches an account. onBindViewHolder forces it to 0 when the list
     * holds a single account.
     */
    private int selectedPosition = 1;
    // 48dp
    private int avatarSizeLarge = DisplayUtils.dp2pxSystem(48);
    // 42dp
    private int avatarSizeSmall = DisplayUtils.dp2pxSystem(42);
    private RefreshPagePresenter presenter;
    private RemoteGuardActivity activity;

    /**
     * initialization data
     *
     * @param presenter refresh page presenter
     * @param context   context
     * @param accounts  account head list
     */
    public DeviceSelectAdapter(RefreshPagePresenter presenter, Context context, List<AccountItem> accounts) {
        // Any missing argument or an empty list returns early with every field still null, so
        // getItemCount reports 0 and onCreateViewHolder returns null.
        if (presenter == null || context == null || accounts == null || accounts.isEmpty()) {
            ParentControlLogger.logWarn("DeviceSelectAdapter", "refreshPagePresenter or context or groupId is empty");
            return;
        }
        // Runs before the fields are assigned, so it works on the parameters directly.
        restoreSelectedPosition(context, accounts);
        this.context = context;
        this.accounts = accounts;
        this.inflater = LayoutInflater.from(context);
        this.presenter = presenter;
    }

    /**
     * Applies one of two looks to the entry, chosen by comparing its position with
     * selectedPosition. The selected entry gets a 2dp top margin on the name, a medium typeface,
     * the blue ring and a 48dp centred avatar. Every other entry gets a -6dp margin, a regular
     * typeface, no ring and a 42dp avatar. Both branches set every property, so a rebound holder
     * fully switches state.
     */
    private void updateHeadStyle(HeadViewHolder holder, int position, ConstraintLayout.LayoutParams layoutParams) {
        if (position == selectedPosition) {
            // change margin
            //marginTop 2dp
            layoutParams.setMargins(0, DisplayUtils.dp2pxSystem(2), 0, 0);
            holder.nameText.setLayoutParams(layoutParams);
            // change font style
            holder.nameText.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
            // add ring
            holder.avatarLayout.setBackground(SafeResource.getDrawable(context, R.drawable.shape_head_blue_ring_remote));
            // 48dp
            RelativeLayout.LayoutParams iconLayoutParams =
                    new RelativeLayout.LayoutParams(avatarSizeLarge, avatarSizeLarge);
            iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.iconView.setLayoutParams(iconLayoutParams);
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            // change margin marginTop -6dp
            layoutParams.setMargins(0, -DisplayUtils.dp2pxSystem(6), 0, 0);
            holder.nameText.setLayoutParams(layoutParams);
            // recover font style
            holder.nameText.setTypeface(Typeface.create("regular", Typeface.NORMAL));
            // remove ring
            holder.avatarLayout.setBackground(null);
            // 42dp
            RelativeLayout.LayoutParams iconLayoutParams =
                    new RelativeLayout.LayoutParams(avatarSizeSmall, avatarSizeSmall);
            iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.iconView.setLayoutParams(iconLayoutParams);
            // INVISIBLE, unlike GONE, still reserves the arrow's space in the layout.
            holder.arrowView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only when the system font scale is exactly 3.2. If reading the configuration throws
     * RemoteException, the check uses the freshly constructed Configuration as it is.
     */
    private boolean isLargeFont() {
        Configuration configuration = new Configuration();
        try {
            configuration.updateFrom(ActivityManagerEx.getConfiguration());
        } catch (RemoteException e) {
            ParentControlLogger.logError("DeviceSelectAdapter", "Unable to retrieve font size");
        }
        return configuration.fontScale == 3.2F;
    }

    private void setHeadBitmap(Bitmap headBitmap, HwImageView headImageView) {
        if (headBitmap == null) {
            headImageView.setImageBitmap(BitmapUtils.getDrawableBitmap(context, R.drawable.account_image_null));
        } else {
            headImageView.setImageBitmap(headBitmap);
        }
    }

    /**
     * The bitmap arrives from the pool, so it is applied through runOnUiThread. This reads
     * activity, which setActivity must already have set.
     */
    private void loadHeadBitmapOnUi(final HwImageView childImage, final Bitmap head) {
        activity.runOnUiThread(() -> setHeadBitmap(head, childImage));
    }

    /**
     * reportSelection runs before the index and the stored id change, so it reports the id of the
     * previously selected account. The new index comes from the view tag written in
     * onBindViewHolder. The guard status passed to the presenter belongs to the newly selected
     * account.
     */
    private void onHeadClicked(View view) {
        reportSelection();
        selectedPosition = (Integer) view.getTag();
        // save last selected member userId
        SharedPreferencesUtils.setStringValue(GlobalContextHelper.getAppContext(),
                "my_last_selected_account", accounts.get(selectedPosition).getUserId());
        accounts = new ArrayList<AccountItem>(accounts);
        notifyDataSetChanged();
        presenter.refreshPageData();
        presenter.showChildConfig(accounts.get(selectedPosition).getGuardStatus());
    }

    /**
     * An empty URL shows the default image at once. Otherwise BitmapUtils.loadFromUrl runs on
     * MyThreadPool and its result goes to loadHeadBitmapOnUi, where a null bitmap also falls back
     * to the default image.
     */
    private void loadHeadImage(HwImageView childImage, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            ParentControlLogger.logWarn("DeviceSelectAdapter", "child imageUrl is null, use default");
            childImage.setImageBitmap(BitmapUtils.getDrawableBitmap(context, R.drawable.account_image_null));
            return;
        }
        MyThreadPool.getInstance().submit(() -> BitmapUtils.loadFromUrl(imageUrl),
                bitmap -> loadHeadBitmapOnUi(childImage, bitmap));
    }

    private void reportSelection() {
        Map<String, Object> reportParams = ReporterUtils.buildParam("TYPE", "manual");
        reportParams.put("USERID",
                ReporterUtils.anonymizeId(SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(),
                        "my_last_selected_account")));
        ReporterUtils.reportEventWithContent(2852, reportParams);
    }

    private void adjustTextSize(TextView nameText) {
        if (isLargeFont()) {
            nameText.setTextSize(7.5F);
        }
    }

    /**
     * Sets selectedPosition to the first account whose user id equals the stored one. When no id
     * is stored, or none matches, the current value is left as it is, for example 1 on a new
     * adapter.
     */
    private void restoreSelectedPosition(Context context, List<AccountItem> accounts) {
        String lastSelectedAccountUserId =
                SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
        if (TextUtils.isEmpty(lastSelectedAccountUserId)) {
            ParentControlLogger.logWarn("DeviceSelectAdapter", "setSelectedPosition lastSelectedAccountUserId is null");
            return;
        }
        for (int i = 0; i < accounts.size(); i++) {
            if (lastSelectedAccountUserId.equals(accounts.get(i).getUserId())) {
                selectedPosition = i;
                return;
            }
        }

    }

    @Override
    public int getItemCount() {
        return accounts != null && !accounts.isEmpty() ? accounts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView does not reuse a holder from one
        // position at another. The result of the super call is discarded.
        super.getItemViewType(position);
        return position;
    }

    @Override
    public void onBindViewHolder(final HeadViewHolder viewHolder, final int position) {
        if (viewHolder == null || accounts == null || accounts.isEmpty()) {
            ParentControlLogger.logWarn("DeviceSelectAdapter", "onBindViewHolder "
                    + "-> viewHolder or mAccountHeadList is null ");
            return;
        }

        // A single account is shown as selected, overriding the default index 1.
        if (accounts.size() == 1) {
            selectedPosition = 0;
        }

        if (position > accounts.size()) {
            ParentControlLogger.logWarn("DeviceSelectAdapter", "position is greater than list size");
            return;
        }
        // load picture and show nick name
        AccountItem accountHead = accounts.get(position);
        String nickName = accountHead.getNickName();
        viewHolder.nameText.setText(nickName);
        viewHolder.nameText.setTextColor(SafeResource.getColor(context, R.color.text_color_primary));
        adjustTextSize(viewHolder.nameText);
        loadHeadImage(viewHolder.iconView, accountHead.getImageUrl());
        // set listener and style
        viewHolder.rootView.setTag(position);
        ViewGroup.LayoutParams params = viewHolder.nameText.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams;
        // Reuses the name's existing ConstraintLayout params, so its constraints survive the
        // margin change. Any other params type is replaced by a match-parent, wrap-content set.
        if (!(params instanceof ConstraintLayout.LayoutParams)) {
            layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = (ConstraintLayout.LayoutParams) params;
        }
        updateHeadStyle(viewHolder, position, layoutParams);
        // A fresh listener is set on every bind and replaces the previous one on the root view.
        viewHolder.setOnItemClickListener(view -> onHeadClicked(view));
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (inflater == null || viewGroup == null) {
            ParentControlLogger.logError("DeviceSelectAdapter",
                    "onCreateViewHolder -> ViewGroup or LayoutInflater null");
            return null;
        }

        // layout of the base view
        View view = inflater.inflate(R.layout.head_image_view, viewGroup, false);
        return new HeadViewHolder(view);
    }

    public void setActivity(RemoteGuardActivity activity) {
        this.activity = activity;
    }

    /**
     * load member data.
     */
    public void loadMembers() {
        if (accounts == null || accounts.isEmpty()) {
            ParentControlLogger.logWarn("DeviceSelectAdapter", "account head list is empty");
            return;
        }
        String groupId = accounts.get(0).getGroupId();
        if (TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn("DeviceSelectAdapter", "groupId is empty");
            return;
        }
        List<ParentFamilyMemberTable> memberTables =
                ParentFamilyMemberDbHelper.getInstance().queryMemberByGroupId(groupId);
        if (memberTables == null || memberTables.isEmpty()) {
            ParentControlLogger.logWarn("DeviceSelectAdapter", "no child in family");
            return;
        }
        List<AccountItem> accountItems = new ArrayList<>();
        for (ParentFamilyMemberTable table : memberTables) {
            int role = table.getRole();
            // only keep members with role 3 or 4
            if (role != 3 && role != 4) {
                continue;
            }
            String nickName = table.getNickName();
            AccountItem display = new AccountItem();
            display.setNickName(nickName);
            // set account groupId
            display.setGroupId(groupId);
            // set guard status
            display.setGuardStatus(table.getGuardStatus());
            // set account userId
            display.setUserId(table.getUserId());
            // get head portrait
            display.setImageUrl(table.getImageUrl());
            accountItems.add(display);
        }
        accounts = accountItems;
        restoreSelectedPosition(context, accounts);
        notifyDataSetChanged();
    }

    static class HeadViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout avatarLayout;
        private HwImageView iconView;
        private TextView nameText;
        private ImageView arrowView;
        private View rootView;

        /**
         * A null root returns early and leaves every view field null.
         */
        public HeadViewHolder(View rootView) {
            super(rootView);
            if (rootView == null) {
                return;
            }
            this.rootView = rootView;
            avatarLayout = (RelativeLayout) rootView.findViewById(R.id.iv_account_avatar);
            iconView = (HwImageView) rootView.findViewById(R.id.account_icon);
            nameText = (TextView) rootView.findViewById(R.id.iv_account_name);
            arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);
        }

        public void setOnItemClickListener(View.OnClickListener onClickListener) {
            if (onClickListener == null) {
                return;
            }
            rootView.setOnClickListener(onClickListener);
        }

    }
}
