/*
 * Adapter for a ListView of blacklisted web domains. Each row is a SwipeLayout whose surface shows
 * the domain and whose hidden panel holds a delete image. getView inflates or reuses a row, and
 * bindView sets it up for the current editMode. In edit mode a row shows a checkbox, cannot swipe
 * and forwards taps. Otherwise it forwards long presses and swipes open from the trailing edge to
 * reveal delete. Deleting passes the domain to BrowserUtils.setBlacklistDomains and removes the
 * entry from the caller's own data list. Open and close state calls are delegated to
 * SwipeItemMangerImpl.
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
import com.huawei.parentcontrol.data.WebBlackList;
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

/**
 * 黑名单适配器
 */
public class BlackListAdapter extends BaseAdapter implements SwipeAdapterInterface, SwipeItemMangerInterface {

    /**
     * Per-row cache of the found views plus the row's swipe helper. It is stored as the row view's
     * tag and reused each time the row is recycled.
     */
    private static class ViewHolder {

        private TextView domainText;

        private CheckBox checkBox;

        private SwipeAnimationHelper swipeHelper;

        private RelativeLayout bottomLayout;

        private ImageView deleteImage;

        private SwipeLayout swipeLayout;

        /**
         * Set once the swipe listener has been added. bindView runs on every rebind, and without
         * this flag addSwipeListener would stack a new listener each time.
         */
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
    }

    public interface ItemCheckedListener {
        /**
         * 黑名单item列表中的item勾选时触发的监听
         * @param buttonView CheckBox
         * @param isChecked 是否选中
         * @param position item下标
         */
        void onItemChecked(CompoundButton buttonView, boolean isChecked, int position);
    }

    public interface ItemClickListener {
        /**
         * 黑名单item列表中的item点击时触发的监听
         * @param view item布局
         * @param position item下标
         */
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {

        /**
         * 黑名单item列表中的item长按时触发的监听
         * @param view item布局
         * @param position item下标
         * @return 是否消耗该事件
         */
        boolean onItemLongClick(View view, int position);
    }

    public interface ItemDeleteListener {

        /**
         * 黑名单item删除时触发的监听
         * @param data 黑名单item
         *
         */
        void onItemDeleted(WebBlackList data);
    }

    private List<WebBlackList> data;

    private boolean editMode;

    /**
     * Every SwipeLayout that has been bound. Because it is a set, a recycled row adds its layout
     * only once. The swipe listener closes every member other than the one opening.
     */
    private Set<SwipeLayout> openLayouts = new HashSet<>();

    private LayoutInflater inflater;

    private Context context;

    private ItemCheckedListener onItemCheckedListener;

    private ItemClickListener onItemClickListener;

    private ItemLongClickListener onItemLongClickListener;

    private ItemDeleteListener onItemDeleteListener;

    /**
     * Backs the SwipeItemMangerInterface methods below; it is built with this adapter.
     */
    private SwipeItemMangerImpl swipeManager = new SwipeItemMangerImpl(this);

    /**
     * Keeps the list by reference, so deletions made by this adapter also change the caller's
     * list.
     */
    public BlackListAdapter(Context context, List<WebBlackList> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Rebinds a new or recycled row for this position. The steps below reset state that a recycled
     * row may carry from another item or from the other mode.
     */
    private void bindView(ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            ParentControlLogger.logWarn("BlackListAdapter", "createSwipeLayout -> viewHolder == null");
            return;
        }
        CheckBox checkBox = viewHolder.checkBox;
        checkBox.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        WebBlackList info = getWebBlackList(position);
        viewHolder.domainText.setText(info.getDomain());
        SwipeLayout swipeLayout = viewHolder.getSwipeLayout();
        openLayouts.add(swipeLayout);
        ImageView deleteImageView = viewHolder.deleteImage;
        // Closes a row that may have been left swiped open before its checkbox is shown.
        if (editMode && deleteImageView != null) {
            swipeLayout.close(false, false);
        }
        // A recycled holder may still own a helper from its previous binding. It is released
        // before a new helper is created for this row.
        if (viewHolder.getSwipeHelper() != null) {
            viewHolder.getSwipeHelper().release();
        }
        SwipeAnimationHelper swipeHelper = new SwipeAnimationHelper(swipeLayout.getContext(), swipeLayout);
        viewHolder.setSwipeHelper(swipeHelper);
        initViewHelper(viewHolder, info);
        // Swiping is off in edit mode, so the delete panel can only be reached in normal mode.
        swipeLayout.setSwipeEnabled(!editMode);
        if (editMode) {
            bindCheckBox(checkBox, info, position);
            // Clears the long-press handler set in normal mode, because the same view may have
            // been bound in that mode before. The else branch likewise clears the click handler.
            swipeLayout.getSurfaceView().setOnLongClickListener(null);
            swipeLayout.getSurfaceView().setOnClickListener(v -> {
                onItemClick(position, v);
            });
        } else {
            RelativeLayout deleteLayout = viewHolder.bottomLayout;
            swipeLayout.getSurfaceView().setOnClickListener(null);
            swipeLayout.getSurfaceView().setOnLongClickListener(v -> onItemLongClick(position, v));
            if (!viewHolder.swipeListenerAdded) {
                swipeLayout.addSwipeListener(createSwipeListener(swipeLayout));
                viewHolder.swipeListenerAdded = true;
            }
            // In right-to-left locales the delete panel is attached to the left edge and the
            // domain is aligned to the end. Otherwise the panel is attached to the right edge.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                swipeHelper.setDragEdge(SwipeLayout.DragEdge.Left);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, deleteLayout);
                viewHolder.domainText.setGravity(Gravity.END);
            } else {
                swipeHelper.setDragEdge(SwipeLayout.DragEdge.Right);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, deleteLayout);
            }
            // Each normal-mode rebind starts the row closed, with tap-to-close, action swipe mode
            // and pull-out display, and then rebinds the delete image to this row's item.
            swipeLayout.close(false, false);
            swipeLayout.setClickToClose(true);
            swipeLayout.setSwipeMode(SwipeLayout.SwipeMode.ACTION);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            setDeleteButton(info, deleteLayout);
        }
    }

    /**
     * Looks up the delete image inside the hidden panel and binds it to the item itself rather
     * than to a position, so a click deletes the entry the row showed when it was bound.
     */
    private void setDeleteButton(WebBlackList info, RelativeLayout deleteLayout) {
        ImageView deleteImage = deleteLayout.findViewById(R.id.img_delete);
        deleteImage.setOnClickListener(v -> deleteItem(info, v));
    }

    /**
     * Builds the listener for one layout, captured as swipeLayout. When that layout starts
     * opening, and again once it is open, the listener closes every other layout in openLayouts,
     * so opening one row shuts the others.
     */
    private SimpleSwipeListener createSwipeListener(SwipeLayout swipeLayout) {
        return new SimpleSwipeListener() {

            @Override
            public void onStartOpen(SwipeLayout layout) {
                // An empty set has nothing to close, so this case only logs.
                if (openLayouts == null || openLayouts.size() == 0) {
                    ParentControlLogger.logWarn("BlackListAdapter",
                            "getSimpleSwipeListener -> mSwipeLayoutSet is null");
                    return;
                }
                for (SwipeLayout swipe : openLayouts) {
                    if (swipe != swipeLayout) {
                        swipe.close();
                    }
                }
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                for (SwipeLayout swipe : openLayouts) {
                    if (swipe != swipeLayout) {
                        swipe.close();
                    }
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {

            }
        };
    }

    /**
     * Resets the new helper to closed and unsettled, then registers a finish listener. When the
     * helper reports a completed swipe, the listener first unregisters itself. It then passes this
     * item's domain to BrowserUtils.setBlacklistDomains and removes the item from data. Unlike
     * deleteItem, this path shows no toast and does not call the ItemDeleteListener.
     */
    private void initViewHelper(ViewHolder viewHolder, WebBlackList info) {
        if (viewHolder == null || info == null) {
            ParentControlLogger.logWarn("BlackListAdapter", "initViewHelper -> viewHolder == null || info == null");
            return;
        }
        if (viewHolder.getSwipeHelper() == null) {
            ParentControlLogger.logWarn("BlackListAdapter", "initViewHelper -> viewHolder.getHelper() == null");
            return;
        }

        viewHolder.getSwipeHelper().resetSettled();
        viewHolder.getSwipeHelper().closeAndReset();
        viewHolder.getSwipeHelper().setSwipeFinishListener(new SwipeAnimationHelper.SwipeFinishListener() {
            @Override
            public void onSwipeFinished(SwipeLayout layout) {
                viewHolder.getSwipeHelper().setSwipeFinishListener(null);
                ArrayList<String> list = new ArrayList<>(0);
                list.add(info.getDomain());
                BrowserUtils.setBlacklistDomains(context, list);
                if (data != null) {
                    data.remove(info);
                    notifyDatasetChanged();
                }
            }
        });
    }

    private void onItemClick(int position, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, position);
        }
    }

    /**
     * Returns false when no listener is set, which leaves the long press unconsumed.
     */
    private boolean onItemLongClick(int position, View v) {
        return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(v, position);
    }

    /**
     * Deletes one row's entry. The local list shadows the field, which is reached as this.data
     * below. It holds one domain, so domainsCount is always 1 and only selects the plural form.
     * The toast depends on the reported success. Removing the item and notifying the
     * ItemDeleteListener happen whenever the field list exists.
     */
    private void deleteItem(WebBlackList info, View v) {
        ArrayList<String> data = new ArrayList<>(0);
        data.add(info.getDomain());
        int domainsCount = data.size();
        boolean isSuccess = BrowserUtils.setBlacklistDomains(context, data);
        if (isSuccess) {
            // CommonUtils.isOptbEnabled picks which of two plural resources supplies the toast
            // text.
            if (CommonUtils.isOptbEnabled()) {
                Toast.makeText(context,
                        context.getResources().getQuantityString(R.plurals.web_delete_blacklist_success_new,
                                domainsCount, domainsCount), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,
                        context.getResources().getQuantityString(R.plurals.web_delete_blacklist_success,
                                domainsCount, domainsCount), Toast.LENGTH_SHORT).show();
            }
        }
        if (this.data != null) {
            this.data.remove(info);
            notifyDatasetChanged();
            if (onItemDeleteListener != null) {
                onItemDeleteListener.onItemDeleted(info);
            }
        } else {
            ParentControlLogger.logWarn("BlackListAdapter", "deleteImage -> mData is null");
        }
    }

    private void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {
        if (onItemCheckedListener != null) {
            onItemCheckedListener.onItemChecked(buttonView, isChecked, position);
        }
    }

    /**
     * Detaches the old listener before setChecked, so restoring a recycled row's stored state does
     * not report a change for a previous position. The box never writes back to info; keeping
     * WebBlackList.isChecked in step is up to the ItemCheckedListener.
     */
    private void bindCheckBox(CheckBox checkBox, WebBlackList info, int position) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(info.isChecked());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onItemChecked(position, buttonView, isChecked);
        });
    }


    public void setOnItemClickListener(ItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setDeleteListener(ItemDeleteListener listener) {
        onItemDeleteListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        swipeManager.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        swipeManager.closeAllItems();
    }

    @Override
    public void closeItem(int position) {
        swipeManager.closeItem(position);
    }

    /**
     * Removes the checked items, then hands all their domains to one setBlacklistDomains call.
     * Walking from the end keeps the unvisited indices valid. For example, with three items and
     * indices 1 and 2 checked, i=2 removes the last item, i=1 removes the middle one, and i=0 is
     * kept. When nothing is checked, the call is still made with an empty list. The list is
     * refreshed whether or not the call reports success.
     */
    public void deleteChecked() {
        int count = getCount();
        ArrayList<String> list = new ArrayList<>(0);
        for (int i = count - 1; i >= 0; i--) {
            WebBlackList item = getWebBlackList(i);
            if (item.isChecked()) {
                list.add(item.getDomain());
                data.remove(item);
            }
        }
        // domainsCount picks the plural form and fills the count in the toast, e.g. 2 for two
        // deleted domains.
        int domainsCount = list.size();
        boolean isSuccess = BrowserUtils.setBlacklistDomains(context, list);
        if (isSuccess) {
            if (CommonUtils.isOptbEnabled()) {
                Toast.makeText(context,
                        context.getResources().getQuantityString(R.plurals.web_delete_blacklist_success_new,
                                domainsCount, domainsCount), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,
                        context.getResources().getQuantityString(R.plurals.web_delete_blacklist_success,
                                domainsCount, domainsCount), Toast.LENGTH_SHORT).show();
            }
        }
        notifyDatasetChanged();
    }

    public int getCheckedCount() {
        int count = getCount();
        int result = 0;
        for (int i = 0; i < count; i++) {
            WebBlackList info = getWebBlackList(i);
            if (info.isChecked()) {
                result++;
            }
        }
        return result;
    }

    /**
     * A null list counts as empty, so every loop in this class that runs up to getCount is
     * skipped.
     */
    @Override
    public int getCount() {
        if (data == null) {
            ParentControlLogger.logWarn("BlackListAdapter", "getCount -> mData is null");
            return 0;
        }
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getWebBlackList(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after any deletion and are not stable.
        return position;
    }

    public Attributes.Mode getMode() {
        return swipeManager.getMode();
    }

    @Override
    public List<Integer> getOpenItems() {
        return swipeManager.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return swipeManager.getOpenLayouts();
    }

    /**
     * Inflates the large-font layout when CommonUtils.isLargeFontScale is true, stores a
     * ViewHolder as the tag, and binds. A recycled view without a ViewHolder tag is returned as it
     * is, unbound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (CommonUtils.isLargeFontScale()) {
                view = inflater.inflate(R.layout.item_web_blacklist_older, null);
                CommonUtils.setTwoOlderDivider(view);
            } else {
                view = inflater.inflate(R.layout.item_web_blacklist, null);
            }
            viewHolder.domainText = view.findViewById(R.id.web_domain);
            viewHolder.checkBox = view.findViewById(R.id.web_check_box);
            viewHolder.swipeLayout = view.findViewById(R.id.swipe_item);
            viewHolder.bottomLayout = view.findViewById(R.id.bottom_item);
            viewHolder.deleteImage = view.findViewById(R.id.img_delete);
            view.setTag(viewHolder);
        } else {
            Object tag = convertView.getTag();
            if (!(tag instanceof ViewHolder)) {
                return convertView;
            }
            view = convertView;
            viewHolder = (ViewHolder) tag;
        }
        bindView(viewHolder, position);
        return view;
    }

    /**
     * Returns the item, or null for an out-of-range position. With three items, positions 0 to 2
     * return items, while -1 and 3 log an error and give null.
     */
    public WebBlackList getWebBlackList(int position) {
        if (position >= 0 && position < getCount()) {
            return data.get(position);
        } else {
            ParentControlLogger.logError("BlackListAdapter", "getItem index out of bounds");
            return null;
        }
    }

    @Override
    public boolean isOpen(int position) {
        return swipeManager.isOpen(position);
    }

    /**
     * An empty list yields true here, and isNoneChecked also yields true, so both hold at once
     * when there are no items.
     */
    public boolean isAllChecked() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            WebBlackList webBlackList = getWebBlackList(i);
            if (!webBlackList.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public boolean isNoneChecked() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            WebBlackList webBlackList = getWebBlackList(i);
            if (webBlackList.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Thin wrapper around BaseAdapter.notifyDataSetChanged, used by every refresh in this class.
     */
    public void notifyDatasetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void openItem(int position) {
        swipeManager.openItem(position);
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        swipeManager.removeShownLayouts(layout);
    }

    /**
     * Returns the same id for every position, matching the SwipeLayout id looked up in getView.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_item;
    }

    public void setMode(Attributes.Mode mode) {
        swipeManager.setMode(mode);
    }

    /**
     * Sets the flag on every item and refreshes once. bindCheckBox detaches its listener before
     * restoring state, so the refresh does not report each change to the ItemCheckedListener.
     */
    public void selectAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            WebBlackList webBlackList = getWebBlackList(i);
            webBlackList.setChecked(true);
        }
        notifyDatasetChanged();
    }

    public void unselectAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            WebBlackList webBlackList = getWebBlackList(i);
            webBlackList.setChecked(false);
        }
        notifyDatasetChanged();
    }

    /**
     * Only stores the flag. Rows keep their old mode until the caller triggers a rebind, e.g. with
     * notifyDatasetChanged.
     */
    public void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
    }

    public void setOnItemCheckedListener(ItemCheckedListener onItemCheckListener) {
        this.onItemCheckedListener = onItemCheckListener;
    }

}
