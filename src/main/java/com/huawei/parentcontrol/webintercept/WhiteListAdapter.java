/*
 * Backs a list of whitelisted web domains where each row shows a domain and, depending on edit
 * mode, either a checkbox for batch selection or a swipe-revealed delete button. getView inflates
 * or reuses a row and hands its holder to bindItemView, which reads the shared edit-mode flag and
 * wires clicks, checks and swipes to the registered listeners. Deletion happens by tapping the
 * delete image, finishing a swipe, or removing all checked rows. Each path passes the domains to
 * BrowserUtils.setWhitelistDomains, removes the entries from the list given to the constructor and
 * refreshes the view. Open/close bookkeeping is forwarded to a SwipeItemMangerImpl, while a set of
 * bound SwipeLayouts lets opening one row close the others.
 */
package com.huawei.parentcontrol.webintercept;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.WebWhiteList;
import com.huawei.parentcontrol.helper.SwipeAnimationHelper;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import huawei.android.widget.Attributes;
import huawei.android.widget.SimpleSwipeListener;
import huawei.android.widget.SwipeAdapterInterface;
import huawei.android.widget.SwipeItemMangerImpl;
import huawei.android.widget.SwipeItemMangerInterface;
import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WhiteListAdapter extends BaseAdapter implements SwipeAdapterInterface, SwipeItemMangerInterface {
    /**
     * Held by reference as passed to the constructor, so removals here change the caller's list
     * too; null counts as an empty list.
     */
    private List<WebWhiteList> mData;

    /**
     * Read only when a row is bound, so rows already on screen keep their old mode until the next
     * refresh after setEditMode.
     */
    private boolean mIsEditMode;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Tracks open positions for the SwipeItemMangerInterface methods below, which all forward to
     * it.
     */
    private SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    /**
     * Every SwipeLayout that has been bound; closeOtherLayouts walks it to close all but the row
     * being opened.
     */
    private Set<SwipeLayout> mSwipeLayoutSet = new HashSet<>();

    private ItemCheckedChangeListener mCheckedChangeListener;

    private ItemClickListener mClickListener;

    private ItemLongClickListener mLongClickListener;

    private ItemDeleteListener mDeleteListener;

    /**
     * Caches a row's child views plus its swipe animation helper. swipeListenerAdded stops the
     * close-others listener from being added again to the same layout when the row is rebound.
     */
    private static class ViewHolder {
        private CheckBox checkBox;
        private TextView domainText;
        private SwipeLayout swipeLayout;
        private RelativeLayout bottomLayout;
        private ImageView deleteImage;
        private SwipeAnimationHelper swipeHelper;
        private boolean swipeListenerAdded;
        private SwipeAnimationHelper getSwipeHelper() {
            return swipeHelper;
        }
        private SwipeLayout getSwipeLayout() {
            return swipeLayout;
        }
        private void setSwipeHelper(SwipeAnimationHelper swipeHelper) {
            this.swipeHelper = swipeHelper;
        }
        private void setSwipeLayout(SwipeLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }
    }

    public interface ItemCheckedChangeListener {
        /**
         * 多选框选中状态变化事件
         *
         * @param buttonView 多选框
         * @param isChecked 是否被选中
         * @param position 选中位置
         */
        void onItemCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }

    public interface ItemClickListener {
        /**
         * 点击事件
         *
         * @param view 被点击的view
         * @param position 点击的位置
         */
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        /**
         * 长按事件
         *
         * @param view 被点击的view
         * @param position 长按的位置
         */
        boolean onItemLongClick(View view, int position);
    }

    public interface ItemDeleteListener {
        /**
         * 删除事件
         *
         * @param webWhiteList 被删除的信息
         */
        void onItemDelete(WebWhiteList webWhiteList);
    }

    public WhiteListAdapter(Context context, List<WebWhiteList> list) {
        this.mContext = context;
        this.mData = list;
        // Created once from the given context and reused for every row that is inflated.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Goes through getWhiteList, so an out-of-range position yields null rather than throwing.
        return getWhiteList(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids of later rows shift when an entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Large font scale selects the alternate row layout and extra dividers. It is checked
            // only when a row is first inflated, so recycled rows keep the layout they were
            // created with.
            boolean isHoneycombDevice = CommonUtils.isLargeFontScale();
            int res = isHoneycombDevice ? R.layout.item_web_blacklist_older : R.layout.item_web_blacklist;

            convertView = mInflater.inflate(res, null);
            if (isHoneycombDevice) {
                CommonUtils.showOlderDividers(convertView);
            }
            viewHolder.domainText = convertView.findViewById(R.id.web_domain);
            viewHolder.checkBox = convertView.findViewById(R.id.web_check_box);
            viewHolder.swipeLayout = convertView.findViewById(R.id.swipe_item);
            viewHolder.bottomLayout = convertView.findViewById(R.id.bottom_item);
            viewHolder.deleteImage = convertView.findViewById(R.id.img_delete);

            bindItemView(viewHolder, position);
            convertView.setTag(viewHolder);
        } else {
            // Only views tagged with a ViewHolder are rebound; any other recycled view is returned
            // as it is.
            Object object = convertView.getTag();
            if (object instanceof ViewHolder) {
                viewHolder = (ViewHolder) object;
                bindItemView(viewHolder, position);
            }
        }
        return convertView;
    }

    /**
     * Rebinds a holder to the entry at position. In both modes it swaps in a fresh swipe helper.
     * It then wires either the checkbox and plain click (edit mode) or long-click, swipe and
     * delete (normal mode).
     */
    private void bindItemView(final ViewHolder holder, final int position) {
        if (holder == null) {
            ParentControlLogger.logWarn("WhiteListAdapter", "createSwipeLayout -> viewHolder == null");
            return;
        }
        // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
        holder.checkBox.setVisibility(mIsEditMode ? View.VISIBLE : View.INVISIBLE);
        final WebWhiteList info = getWhiteList(position);
        if (info != null) {
            holder.domainText.setText(info.getDomain());
        }
        SwipeLayout swipeLayout = holder.getSwipeLayout();
        // Recorded so that opening this row can close the others.
        mSwipeLayoutSet.add(swipeLayout);

        ImageView deleteImg = holder.deleteImage;
        if (mIsEditMode && null != deleteImg) {
            // Entering edit mode snaps an open row shut without animation.
            swipeLayout.close(false, false);
        }

        holder.setSwipeLayout(swipeLayout);
        // Each rebind makes a new SwipeAnimationHelper for the same layout, so the previous one is
        // released first.
        if (holder.getSwipeHelper() != null) {
            holder.getSwipeHelper().release();
        }
        SwipeAnimationHelper helper = new SwipeAnimationHelper(swipeLayout.getContext(), swipeLayout);
        holder.setSwipeHelper(helper);
        initViewHelper(holder, info);
        // Swiping is allowed only outside edit mode.
        swipeLayout.setSwipeEnabled(!mIsEditMode);

        if (mIsEditMode) {
            bindCheckBox(holder.checkBox, info, position);
            // The other mode's listener is cleared because a recycled row may still carry it from
            // an earlier bind.
            swipeLayout.getSurfaceView().setOnLongClickListener(null);
            swipeLayout.getSurfaceView().setOnClickListener(v -> notifyItemClick(position, v));
        } else {
            swipeLayout.getSurfaceView().setOnClickListener(null);
            swipeLayout.getSurfaceView().setOnLongClickListener(v -> notifyItemLongClick(position, v));
            // The layout keeps its listeners across rebinds, so the close-others listener is
            // attached once per holder.
            if (!holder.swipeListenerAdded) {
                swipeLayout.addSwipeListener(createSwipeListener(swipeLayout));
                holder.swipeListenerAdded = true;
            }

            // 从右到左布局时从左侧拖出删除按钮
            boolean isLeftDragEdge = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            // The edge comes from the default locale. For example, an Arabic locale reports RTL
            // and gives DragEdge.Left, while an English one gives DragEdge.Right.
            helper.setDragEdge(isLeftDragEdge ? SwipeLayout.DragEdge.Left : SwipeLayout.DragEdge.Right);

            RelativeLayout bottomLayout = holder.bottomLayout;
            // The bottom panel holding the delete image is registered as the view revealed from
            // that same edge.
            swipeLayout.addDrag(isLeftDragEdge ? SwipeLayout.DragEdge.Left : SwipeLayout.DragEdge.Right, bottomLayout);

            if (isLeftDragEdge) {
                holder.domainText.setGravity(Gravity.END);
            }
            initSwipeLayout(swipeLayout);
            bindDeleteButton(info, bottomLayout);
        }
    }

    /**
     * Does nothing when the checkbox or the entry is null.
     */
    private void bindCheckBox(CheckBox checkBox, WebWhiteList info, int position) {
        if (checkBox == null || info == null) {
            return;
        }
        // Clearing the listener before setChecked keeps the state restore from firing a callback.
        // The new listener then reports only user toggles, with this row's position.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(info.isChecked());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> notifyCheckedChanged(position, buttonView, isChecked));
    }

    public void setCheckedChangeListener(ItemCheckedChangeListener listener) {
        this.mCheckedChangeListener = listener;
    }

    public void setClickListener(ItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setLongClickListener(ItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    public void setDeleteListener(ItemDeleteListener listener) {
        this.mDeleteListener = listener;
    }

    /**
     * The notify helpers drop events when no listener is registered.
     */
    private void notifyCheckedChanged(int position, CompoundButton buttonView, boolean isChecked) {
        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onItemCheckedChanged(buttonView, isChecked, position);
        }
    }

    private void notifyItemClick(int position, View view) {
        if (mClickListener != null) {
            mClickListener.onItemClick(view, position);
        }
    }

    /**
     * Without a listener it returns false, so the long press is reported as not consumed.
     */
    private boolean notifyItemLongClick(int position, View view) {
        if (mLongClickListener != null) {
            return mLongClickListener.onItemLongClick(view, position);
        }
        return false;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever the position.
        return R.id.swipe_item;
    }

    /**
     * Negative indices and indices at or past getCount() return null, and getCount() is 0 for a
     * null list, so mData is read only when it is non-null.
     */
    public WebWhiteList getWhiteList(int index) {
        if (index < 0 || index >= getCount()) {
            return null;
        }
        return mData.get(index);
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    /**
     * Sets a row to closed without animation, lets a tap close an open row, and uses PullOut so
     * the delete panel slides in with the surface.
     */
    private void initSwipeLayout(SwipeLayout holderSwipeLayout) {
        if (holderSwipeLayout == null) {
            return;
        }
        holderSwipeLayout.close(false, false);
        holderSwipeLayout.setClickToClose(true);
        holderSwipeLayout.setSwipeMode(SwipeLayout.SwipeMode.ACTION);
        holderSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
    }

    /**
     * The click handler captures info, so it deletes this entry even if its position changes
     * later.
     */
    private void bindDeleteButton(final WebWhiteList info, RelativeLayout itemView) {
        if (info == null || itemView == null) {
            return;
        }
        ImageView imageView = itemView.findViewById(R.id.img_delete);
        imageView.setOnClickListener(v -> deleteItem(info, v));
    }

    /**
     * Removes one entry and passes its domain to setWhitelistDomains. The toast shows only when
     * that call returns true, while removal from mData and the delete listener run either way.
     */
    private void deleteItem(WebWhiteList info, View v) {
        // 删除
        ArrayList<String> urlNameList = new ArrayList<>(0);
        urlNameList.add(info.getDomain());
        // Always 1 here; it is used as both the plural quantity and the format argument, as in
        // getQuantityString(id, 1, 1).
        int domainNum = urlNameList.size();
        if (BrowserUtils.setWhitelistDomains(mContext, urlNameList)) {
            // 弹出统一Toast
            Toast.makeText(mContext,
                mContext.getResources().getQuantityString(R.plurals.web_delete_blacklist_success_new, domainNum, domainNum), Toast.LENGTH_SHORT).show();
        }
        if (mData == null) {
            ParentControlLogger.logWarn("WhiteListAdapter", "deleteImage -> mData is null");
        } else {
            // List.remove(Object) drops the first element equal to info by equals.
            mData.remove(info);
            // 刷新
            notifyDatasetChanged();
            if (mDeleteListener != null) {
                mDeleteListener.onItemDelete(info);
            }
        }
    }

    /**
     * Both the start and the end of opening close the other rows; close events need no action.
     */
    private SimpleSwipeListener createSwipeListener(SwipeLayout swipeLayout) {
        return new SimpleSwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                closeOtherLayouts(swipeLayout);
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                closeOtherLayouts(swipeLayout);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
            }
        };
    }

    /**
     * Closes each recorded layout except the target. The comparison is by identity, so only that
     * exact instance stays open.
     */
    private void closeOtherLayouts(SwipeLayout targetLayout) {
        if (targetLayout == null) {
            return;
        }
        if (mSwipeLayoutSet != null && !mSwipeLayoutSet.isEmpty()) {
            for (SwipeLayout layout : mSwipeLayoutSet) {
                if (layout != targetLayout) {
                    layout.close();
                }
            }
        } else {
            ParentControlLogger.logWarn("WhiteListAdapter", "getSimpleSwipeListener -> mSwipeLayoutSet is null or empty");
        }
    }

    /**
     * 设置编辑态
     *
     * @param isEditMode 是否编辑
     */
    public void setEditMode(boolean isEditMode) {
        this.mIsEditMode = isEditMode;
    }

    /**
     * Resets the helper's settled state and closes it, then arms it so a completed swipe deletes
     * this entry. A null info leaves the helper unarmed.
     */
    private void initViewHelper(final ViewHolder viewHolder, final WebWhiteList info) {

        if (viewHolder == null || info == null || viewHolder.getSwipeHelper() == null) {
            ParentControlLogger.logWarn("WhiteListAdapter", "initViewHelper -> viewHolder or info or viewHolder.getHelper() is null");
            return;
        }
        viewHolder.getSwipeHelper().resetSettled();
        viewHolder.getSwipeHelper().closeAndReset();
        viewHolder.getSwipeHelper().setSwipeFinishListener(layout -> deleteAfterSwipe(viewHolder, info, layout));
    }

    private void deleteAfterSwipe(ViewHolder viewHolder, WebWhiteList info, SwipeLayout layout) {
        // Cleared first so a later finish event on the same helper cannot delete the entry twice.
        // This path shows no toast and does not call the delete listener.
        viewHolder.getSwipeHelper().setSwipeFinishListener(null);
        ArrayList<String> urlNameList = new ArrayList<>(0);
        urlNameList.add(info.getDomain());
        BrowserUtils.setWhitelistDomains(mContext, urlNameList);
        if (mData != null) {
            mData.remove(info);
            notifyDatasetChanged();
        }
    }

    /**
     * 删除全部选择
     */
    public void deleteChecked() {
        // Collects every checked domain and removes those entries from mData, then sends them all
        // in one setWhitelistDomains call. The toast count is the number removed, so 3 checked
        // rows give domainNum 3.
        int count = getCount();
        ArrayList<String> urlNameList = new ArrayList<>(0);
        // Walking backwards keeps unvisited indices valid while removing. With a, b, c where b and
        // c are checked, i=2 removes c, i=1 removes b, and i=0 still finds a.
        for (int i = count - 1; i >= 0; i--) {
            WebWhiteList info = getWhiteList(i);
            if (info != null && info.isChecked()) {
                urlNameList.add(info.getDomain());
                mData.remove(info);
            }
        }

        int domainNum = urlNameList.size();
        // Also called when nothing is checked, with an empty list.
        if (BrowserUtils.setWhitelistDomains(mContext, urlNameList)) {
            // 弹出统一Toast
            Toast.makeText(mContext,
                mContext.getResources().getQuantityString(R.plurals.web_delete_blacklist_success_new, domainNum, domainNum), Toast.LENGTH_SHORT).show();
        }

        notifyDatasetChanged();
    }

    public int getCheckedCount() {
        int checkedCount = 0;
        int count = getCount();
        WebWhiteList info = null;
        for (int i = 0; i < count; i++) {
            info = getWhiteList(i);
            if (info != null && info.isChecked()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * True for an empty list, since no entry is checked.
     */
    public boolean isNoneChecked() {
        int count = getCount();
        WebWhiteList info = null;
        for (int i = 0; i < count; i++) {
            info = getWhiteList(i);
            if (info != null && info.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Also true for an empty list, so isAllChecked and isNoneChecked can both be true at once.
     */
    public boolean isAllChecked() {
        int count = getCount();
        WebWhiteList info = null;
        for (int i = 0; i < count; i++) {
            info = getWhiteList(i);
            if (info != null && !info.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks every entry, then refreshes so bound checkboxes show it; bindCheckBox keeps that
     * refresh from firing check callbacks.
     */
    public void checkAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            WebWhiteList info = getWhiteList(i);
            if (info != null) {
                info.setChecked(true);
            }
        }
        notifyDatasetChanged();
    }

    /**
     * 取消全选
     */
    public void uncheckAll() {
        // Same as checkAll but clears every flag.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            WebWhiteList info = getWhiteList(i);
            if (info != null) {
                info.setChecked(false);
            }
        }
        notifyDatasetChanged();
    }

    /**
     * 刷新数据
     */
    public void notifyDatasetChanged() {
        // Calls BaseAdapter.notifyDataSetChanged, which makes the list request its rows again
        // through getView.
        super.notifyDataSetChanged();
    }
}
