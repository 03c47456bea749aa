/*
 * Lists family members under section titles in one RecyclerView. setData takes a mixed list in
 * which String items are titles and ParentFamilyMemberTable items are members. getItemViewType
 * maps each item to a title, child-member or parent-member row, and onCreateViewHolder and
 * onBindViewHolder inflate and fill the matching holder. Child rows show a guard state and a
 * button that reports to the MemberActionListener; parent rows show a role label and hide their
 * divider before the next title. Avatars load on a background pool and are applied on the UI
 * thread of the activity given to setActivity, which is held weakly.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.image.BitmapUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.remoteguard.ui.activity.ParentMgmtActivity;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * family role adapter
 */
public class FamilyRoleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FamilyRoleAdapter";

    /**
     * Returns null both when setActivity was never called and when the activity has since been
     * garbage collected.
     */
    public ParentMgmtActivity getParentMgmtActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Used for both child and parent member rows; the binders dereference these fields without
     * null checks, so each layout they fill needs the matching ids.
     */
    private static class MemberViewHolder extends RecyclerView.ViewHolder {
        private HwImageView iconView;

        private TextView nicknameText;

        private TextView stateText;

        private HwButton guardButton;

        private View divider;

        private MemberViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.account_icon);
            nicknameText = view.findViewById(R.id.account_nickname);
            stateText = view.findViewById(R.id.bind_account_state);
            guardButton = view.findViewById(R.id.btn_guard);
            divider = view.findViewById(R.id.divider);
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        private TitleViewHolder(View view) {
            super(view);
            titleText = view.findViewById(com.huawei.hms.site.R.id.title);
        }
    }

    private Context context;

    /**
     * Mixed items in display order: String titles and ParentFamilyMemberTable members.
     */
    private List<Object> dataList = new ArrayList<>(0);

    private MemberActionListener actionListener;

    /**
     * Held weakly so the adapter doesn't keep the activity alive; finished image jobs go through
     * it to reach the UI thread.
     */
    private WeakReference<ParentMgmtActivity> activityRef;

    public FamilyRoleAdapter(Context mContext) {
        this.context = mContext;
    }

    private boolean isGuardianRole(ParentFamilyMemberTable memberTable) {
        // Roles 3 and 4 make a row a child member, view type 1.
        return memberTable.getRole() == 3
            || memberTable.getRole() == 4;
    }

    private boolean isParentRole(ParentFamilyMemberTable memberTable) {
        // Roles 0 and 1 make a row a parent member, view type 2.
        return memberTable.getRole() == 0
            || memberTable.getRole() == 1;
    }

    private boolean isGuardEnabled(int status) {
        // Status 0 and -2 both count as guard enabled; any other value counts as closed.
        return status == 0 || status == -2;
    }

    private String getGuardStateText(int status) {
        return isGuardEnabled(status) ? SafeResource.getString(context, R.string.care_state)
            : SafeResource.getString(context, R.string.care_close_state);
    }

    private String getRoleText(int role) {
        // bindParentMember is only reached for roles 0 and 1, so role 0 shows the organizer label
        // and role 1 the parent admin label.
        return role == 0 ? SafeResource.getString(context, R.string.role_organizer)
            : SafeResource.getString(context, R.string.role_parent_admin);
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    // view types: 0 title, 1 child member, 2 parent member
    @Override
    public int getItemViewType(int position) {
        // A position past the end logs a warning and reports the title type.
        if (dataList != null && position < dataList.size()) {
            Object obj = dataList.get(position);
            if (obj instanceof String) {
                return 0;
            } else if (obj instanceof ParentFamilyMemberTable) {
                // A member whose role is none of 0, 1, 3 or 4 stays at type 0 and is inflated as a
                // title row, which bindTitle then leaves unfilled because the item is not a
                // String.
                int result = 0;
                ParentFamilyMemberTable memberTable = (ParentFamilyMemberTable) obj;
                if (isParentRole(memberTable)) {
                    result = 2;
                }
                if (isGuardianRole(memberTable)) {
                    result = 1;
                }
                return result;
            }
        } else {
            ParentControlLogger.logWarn(TAG,
                "getItemViewType mDataList is null or position large than list size");
            return 0;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the same item that decided the holder's layout, and each
        // binder still checks the holder and item classes before casting.
        int type = getItemViewType(position);
        if (dataList != null && position < dataList.size()) {
            Object obj = dataList.get(position);
            switch (type) {
                case 0:
                    bindTitle(holder, obj);
                    break;
                case 1:
                    bindChildMember(holder, obj, position);
                    break;
                case 2:
                    bindParentMember(holder, obj, position);
                    break;
                default:
                    break;
            }
        } else {
            ParentControlLogger.logWarn(TAG,
                "onBindViewHolder mDataList is null or position large than list size");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewGroup == null) {
            ParentControlLogger.logWarn(TAG, "onCreateViewHolder -> viewGroup is null");
            return null;
        }
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_family_role_parent, viewGroup, false);
            return new MemberViewHolder(view);
        } else if (viewType == 1) {
            // Under a large system font scale child rows use the big layout; parent and title rows
            // have a single layout each.
            int layout = CommonUtils.isLargeFontScale() ? R.layout.item_family_role_child_big
                : R.layout.item_family_role_child;
            View view = LayoutInflater.from(context).inflate(layout, viewGroup, false);
            return new MemberViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_family_role_title, viewGroup, false);
            return new TitleViewHolder(view);
        }
    }

    private void bindChildMember(RecyclerView.ViewHolder holder, Object obj, int position) {
        if (!(holder instanceof MemberViewHolder) || !(obj instanceof ParentFamilyMemberTable)) {
            return;
        }
        MemberViewHolder memberHolder = (MemberViewHolder) holder;
        ParentFamilyMemberTable memberTable = (ParentFamilyMemberTable) obj;

        // The URL is stored as the view's tag before loading, so the async result can tell whether
        // this view still shows the same member after recycling.
        memberHolder.iconView.setTag(memberTable.getImageUrl());
        loadHeadImage(memberHolder.iconView, memberTable.getImageUrl());
        memberHolder.nicknameText.setText(memberTable.getNickName());
        // Status is captured once here and the click handler uses this value, so the row acts on
        // its bind-time state until it is rebound.
        int status = memberTable.getGuardStatus();
        memberHolder.stateText.setText(getGuardStateText(status));
        // An enabled guard shows the close text in the functional red; a closed guard shows the
        // enable text in the theme color.
        memberHolder.guardButton.setText(isGuardEnabled(status) ? R.string.close_family_guard
            : R.string.enable_family_guard);
        memberHolder.guardButton.setTextColor(isGuardEnabled(status)
            ? ContextCompat.getColor(context, R.color.emui_functional_red)
            : ContextCompat.getColor(context, R.color.theme_primary_activate));
        memberHolder.guardButton.setOnClickListener(view -> onGuardButtonClick(status, memberTable, position, view));
        ViewGroup.LayoutParams layoutParams = memberHolder.divider.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            memberHolder.divider.setLayoutParams(adjustItemHeight((LinearLayout.LayoutParams) layoutParams));
        }
    }

    private void bindParentMember(RecyclerView.ViewHolder holder, Object obj, int position) {
        if (!(holder instanceof MemberViewHolder) || !(obj instanceof ParentFamilyMemberTable)) {
            return;
        }
        MemberViewHolder memberHolder = (MemberViewHolder) holder;
        ParentFamilyMemberTable memberTable = (ParentFamilyMemberTable) obj;

        memberHolder.iconView.setTag(memberTable.getImageUrl());
        loadHeadImage(memberHolder.iconView, memberTable.getImageUrl());
        memberHolder.nicknameText.setText(memberTable.getNickName());
        memberHolder.stateText.setText(getRoleText(memberTable.getRole()));
        ViewGroup.LayoutParams layoutParams = memberHolder.divider.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            memberHolder.divider.setLayoutParams(adjustItemHeight((LinearLayout.LayoutParams) layoutParams));
        }
        // For the last item the divider keeps whatever visibility the recycled view had before.
        if (position + 1 >= dataList.size()) {
            ParentControlLogger.logInfo(TAG, "onBindViewHolderParent -> next is invalid");
            return;
        }
        Object next = dataList.get(position + 1);
        // The divider is hidden when the next item starts a new section with a String title, and
        // shown between two members.
        if (next instanceof String) {
            memberHolder.divider.setVisibility(View.GONE);
        } else {
            memberHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void bindTitle(RecyclerView.ViewHolder holder, Object obj) {
        if (!(holder instanceof TitleViewHolder) || !(obj instanceof String)) {
            return;
        }
        TitleViewHolder titleHolder = (TitleViewHolder) holder;
        String title = (String) obj;
        titleHolder.titleText.setText(title);
    }

    private void onGuardButtonClick(int status, ParentFamilyMemberTable memberTable, int position, View view) {
        // With status 0 or -2 the listener gets onGuardOn, otherwise onGuardOff, each with the
        // member and the bind-time position; actionListener has to be set before any click.
        if (isGuardEnabled(status)) {
            actionListener.onGuardOn(memberTable, position);
        } else {
            actionListener.onGuardOff(memberTable, position);
        }
    }

    // divider height grows with the system font scale
    private LinearLayout.LayoutParams adjustItemHeight(LinearLayout.LayoutParams params) {
        // Example: a font scale of 2.5 is below 3.2 but at least 2.0, so the height becomes 60; at
        // 1.5 the layout's height is kept. The heights are assigned as raw pixel values.
        float fontScale = CommonUtils.getFontScale();
        if (fontScale >= 3.2F) {
            params.height = 72;
        } else if (fontScale >= 2.0F) {
            params.height = 60;
        } else if (fontScale >= 1.75F) {
            params.height = 48;
        } else {
            ParentControlLogger.logInfo(TAG, "getDivider -> default divider");
        }
        // Width is forced to full width in every case, and the same params object is changed in
        // place and returned.
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        return params;
    }

    private void loadHeadImage(final HwImageView circleHeadImage, final String url) {
        if (circleHeadImage == null) {
            ParentControlLogger.logWarn(TAG, "circleHeadImage is null");
            return;
        }
        // An empty or null URL shows the default avatar at once, without starting a job.
        if (TextUtils.isEmpty(url)) {
            ParentControlLogger.logWarn(TAG, "imageUrl is null, use default");
            Bitmap bitmap = BitmapUtils.getDrawableBitmap(context, R.drawable.account_image_null);
            circleHeadImage.setImageBitmap(bitmap);
            return;
        }
        // Loads the bitmap off the UI thread; the listener then posts the result to the activity's
        // UI thread.
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<Bitmap>() {
            @Override
            public Bitmap run() {
                return BitmapUtils.loadFromUrl(url);
            }
        }, new MyThreadPool.IJobListener<Bitmap>() {
            private void applyBitmap(HwImageView imageView, Bitmap bitmap) {
                if (imageView == null) {
                    ParentControlLogger.logWarn(FamilyRoleAdapter.TAG, "circleHeadImage is null");
                } else if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap == null
                        ? BitmapUtils.getDrawableBitmap(context, R.drawable.account_image_null) : bitmap);
                }
            }

            @Override
            public void onJobDone(Bitmap result) {
                ParentMgmtActivity activity = FamilyRoleAdapter.this.getParentMgmtActivity();
                // Without an activity the loaded bitmap is dropped and the view keeps its previous
                // image.
                if (activity == null) {
                    ParentControlLogger.logWarn(FamilyRoleAdapter.TAG, "getParentMgmtActivity() is null");
                } else {
                    activity.runOnUiThread(() -> applyBitmap(circleHeadImage, result));
                }
            }
        });
    }

    public void setActionListener(MemberActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setData(List<Object> childList) {
        // Clears before the null check, so a null argument empties the adapter instead of keeping
        // the old items. No change notification is sent, so the caller must notify the
        // RecyclerView afterwards.
        dataList.clear();
        if (childList == null) {
            ParentControlLogger.logWarn(TAG, "setData -> dataList is null");
            return;
        }
        dataList.addAll(childList);
    }

    public void setActivity(ParentMgmtActivity activity) {
        // Should be called before images load; otherwise every finished avatar job finds no
        // activity and is dropped.
        this.activityRef = new WeakReference<>(activity);
    }

    public interface MemberActionListener {
        void onGuardOn(ParentFamilyMemberTable familyMember, int position);

        void onGuardOff(ParentFamilyMemberTable familyMember, int position);
    }
}
