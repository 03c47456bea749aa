/*
 * Backs a ListView of websites. Outside edit mode, a row swipes open to reveal a delete button. In
 * edit mode, rows show check boxes for multiple selection. Row state lives in the shared websites
 * list: each Website carries its own checked flag, which selectAll, deselectAll and the check-box
 * bindings write and which the count, all-checked, none-checked and batch-delete methods read.
 * Single and batch deletes both call WebListUtils.deleteWebList with the token, group id and list
 * type, show a plural toast when the call returns true, remove the entries from the list and
 * notify their listener. Open and closed state of swiped rows is delegated to a
 * SwipeItemMangerImpl.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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

import app.usage.chart.WebListUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.data.Website;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.network.NetworkState;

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
 * web list adapter
 */
public class WebListAdapter extends BaseAdapter implements SwipeAdapterInterface, SwipeItemMangerInterface {
    /**
     * Holds which swipe rows are open; the swipe interface methods below forward to it.
     */
    private SwipeItemMangerImpl swipeItemManager = new SwipeItemMangerImpl(this);
    private SimpleSwipeListener swipeListener = new SimpleSwipeListener() {
        private long timeStart = 0;

        @Override
        public void onOpen(SwipeLayout layout) {
            super.onOpen(layout);
            if (timeStart == 0 || System.currentTimeMillis() - timeStart >= 1000) {
                timeStart = System.currentTimeMillis();
            }
        }
    };
    /**
     * Read on each getView to decide between the check-box and swipe bindings.
     */
    private boolean editMode;

    private OnCheckedItemsDeletedListener deleteListener;

    private OnItemCheckedChangeListener checkChangeListener;

    private OnItemClickListener clickListener;

    private OnItemLongClickListener longClickListener;

    private OnWebsiteDeletedListener itemDeleteListener;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Passed to the server delete. The value "1" also selects the web_delete_blacklist_success
     * plural; any other value selects the _new variant.
     */
    private String listType;

    /**
     * Holds the caller's list itself rather than a copy, so removals made here also change the
     * caller's list.
     */
    private List<Website> websites;

    private String token;

    private String groupId;

    public WebListAdapter(Context context, String token, String groupId, List<Website> websites, String listType) {
        Set<String> checkUrl = new HashSet<String>();
        this.context = context;
        this.token = token;
        this.groupId = groupId;
        this.websites = websites;
        this.listType = listType;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Rebinds every listener on each call, because a recycled row may have been bound in the other
     * mode. Swiping is turned off in edit mode so that only the check box and the tap act on the
     * row.
     */
    private void bindItemView(WebItemHolder viewHolder, final int position) {
        CheckBox checkBox = viewHolder.checkBox;
        checkBox.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        Website website = getWebsite(position);
        viewHolder.domainText.setText(website.getDomain());
        SwipeLayout swipeLayout = viewHolder.getSwipeLayout();
        RelativeLayout bottomLayout = viewHolder.bottomLayout;
        swipeLayout.setSwipeEnabled(!editMode);
        if (editMode) {
            bindCheckBox(checkBox, website, position);
            swipeLayout.getSurfaceView().setOnLongClickListener(null);
            // In edit mode a tap goes to the click listener and long press is removed. Outside
            // edit mode it is the reverse.
            swipeLayout.getSurfaceView().setOnClickListener((view) -> onItemClicked(position, view));
        } else {
            swipeLayout.getSurfaceView().setOnClickListener(null);
            swipeLayout.getSurfaceView().setOnLongClickListener((view) -> onItemLongClicked(position, view));
            // Under a right-to-left locale the delete panel is revealed from the left edge, and
            // otherwise from the right.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, bottomLayout);
            } else {
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomLayout);
            }
            // Closes the row without animation so that a recycled row starts out closed.
            swipeLayout.close(false, false);
            swipeLayout.setClickToClose(true);
            // Removing the listener before adding it keeps a recycled row from holding the same
            // listener more than once.
            swipeLayout.removeSwipeListener(swipeListener);
            swipeLayout.addSwipeListener(swipeListener);
            bindDeleteButton(website, bottomLayout);
        }
    }

    private void bindDeleteButton(Website website, RelativeLayout bottomLayout) {
        ImageView imgDelete = bottomLayout.findViewById(R.id.img_delete);
        imgDelete.setOnClickListener((view) -> deleteWebsite(website, view));
    }

    private void onItemClicked(int position, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, position);
        }
    }

    private boolean onItemLongClicked(int position, View view) {
        if (longClickListener != null) {
            return longClickListener.onItemLongClick(view, position);
        }
        return false;
    }


    /**
     * Returns with no change when the network check fails. Only one domain is sent, so the plural
     * count is 1. The local removal and the listener call happen whether or not the server call
     * reported success.
     */
    private void deleteWebsite(Website website, View view) {
        boolean isNetConnect = NetworkState.getInstance()
                .checkNetworkConnectWithToast(GlobalContextHelper.getAppContext());
        if (!isNetConnect) {
            return;
        }
        ArrayList<String> deleteUrlList = new ArrayList<>(0);
        deleteUrlList.add(website.getDomain());

        int deleteCount = deleteUrlList.size();
        boolean deleteResult = WebListUtils.deleteWebList(token, groupId, deleteUrlList, listType);
        if (deleteResult) {
            String toastText;
            if ("1".equals(listType)) {
                toastText = context.getResources()
                        .getQuantityString(R.plurals.web_delete_blacklist_success, deleteCount, deleteCount);
            } else {
                toastText = context.getResources()
                        .getQuantityString(R.plurals.web_delete_blacklist_success_new, deleteCount, deleteCount);
            }

            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
        }
        // update websites
        if (websites != null) {
            websites.remove(website);
            notifyDatasetChanged();
            if (itemDeleteListener != null) {
                itemDeleteListener.onWebsiteDeleted(website);
            }
        } else {
            ParentControlLogger.logWarn("WebListAdapter", "deleteImage -> mData is null");
        }
    }

    private void onItemCheckedChanged(int position, CompoundButton buttonView, boolean isChecked) {
        if (checkChangeListener != null) {
            checkChangeListener.onItemCheckedChange(buttonView, isChecked, position);
        }
    }

    private void bindCheckBox(CheckBox checkBox, Website website, int position) {
        // The listener is cleared before the stored flag is applied, so restoring a recycled row's
        // state does not fire the callback for that row's position.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(website.isChecked());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onItemCheckedChanged(position, buttonView, isChecked));
    }

    /**
     * delete all checked websites
     */
    public void deleteCheckedItems() {
        // Walks backwards so that removing an item does not shift any index still to be visited.
        // For example, with size 3 and items 0 and 2 checked, i=2 removes the last item, i=1 is
        // skipped, and i=0 removes the first. A forward walk would move the old item 1 into slot 0
        // and skip it. There is no network check here. With nothing checked, the server call still
        // runs with an empty list and a count of 0. The listener is called whatever the result.
        int size = getCount();
        ArrayList<String> deleteUrlList = new ArrayList<>(0);
        for (int i = size - 1; i >= 0; i--) {
            Website website = getWebsite(i);
            if (website.isChecked()) {
                deleteUrlList.add(website.getDomain());
                websites.remove(website);
            }
        }

        int deleteCount = deleteUrlList.size();
        boolean deleteResult = WebListUtils.deleteWebList(token, groupId, deleteUrlList, listType);
        if (deleteResult) {
            String toastText;
            if (listType.equals("1")) {
                toastText = context.getResources()
                        .getQuantityString(R.plurals.web_delete_blacklist_success, deleteCount, deleteCount);
            } else {
                toastText = context.getResources()
                        .getQuantityString(R.plurals.web_delete_blacklist_success_new, deleteCount, deleteCount);
            }
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
        }
        if (deleteListener != null) {
            deleteListener.onDeleted();
        }
        // update websites
        notifyDatasetChanged();
    }

    /**
     * close all items except the specified one
     *
     * @param swipe the swipe layout to keep open
     */
    public void closeAllExcept(SwipeLayout swipe) {
        swipeItemManager.closeAllExcept(swipe);
    }

    /**
     * close all items
     */
    public void closeAllItems() {
        swipeItemManager.closeAllItems();
    }

    /**
     * close the specified item
     *
     * @param position the position of the item to close
     */
    public void closeItem(int position) {
        swipeItemManager.closeItem(position);
    }

    /**
     * Counts over the whole list; the result is 0 for an empty or null list.
     */
    public int getCheckedCount() {
        int count = 0;
        int size = getCount();
        for (int i = 0; i < size; i++) {
            Website website = getWebsite(i);
            if (website.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * get the data of the specified index
     *
     * @param index the index
     * @return the needing data
     */
    public Website getWebsite(int index) {
        // Any index outside 0 to getCount()-1 logs an error and returns null. getItem returns the
        // same value.
        if (index >= 0 && index < getCount()) {
            return websites.get(index);
        } else {
            ParentControlLogger.logError("WebListAdapter", "getItem index out of bounds");
            return null;
        }
    }

    /**
     * whether all checks are checked or not
     *
     * @return true only when all items' check is true
     */
    public boolean isAllChecked() {
        // An empty list returns true, so isAllChecked and isNoneChecked are both true at once in
        // that case.
        int size = getCount();
        for (int i = 0; i < size; i++) {
            Website website = getWebsite(i);
            if (!website.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * if all checks are not checked
     *
     * @return true only when all items' check is false
     */
    public boolean isNoneChecked() {
        int size = getCount();
        for (int i = 0; i < size; i++) {
            Website website = getWebsite(i);
            if (website.isChecked()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        if (websites == null) {
            ParentControlLogger.logWarn("WebListAdapter", "getCount -> mData is null");
            return 0;
        }
        return websites.size();

    }

    @Override
    public Object getItem(int position) {
        return getWebsite(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return swipeItemManager.getMode();
    }

    @Override
    public List<Integer> getOpenItems() {
        return swipeItemManager.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return swipeItemManager.getOpenLayouts();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WebItemHolder viewHolder;
        View view;
        // A new row has its views looked up once and stored in a WebItemHolder set as the view's
        // tag. Later rebinds read the holder from that tag.
        if (convertView == null) {
            viewHolder = new WebItemHolder();
            view = inflater.inflate(R.layout.item_web_list, null);
            viewHolder.domainText = (TextView) view.findViewById(R.id.web_domain);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.web_check_box);
            viewHolder.swipeLayout = view.findViewById(R.id.swipe_item);
            viewHolder.bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_item);
            view.setTag(viewHolder);
        } else {
            Object tag = convertView.getTag();
            // A recycled view whose tag is not a WebItemHolder is returned as it is, without
            // binding.
            if (!(tag instanceof WebItemHolder)) {
                return convertView;
            }
            view = convertView;
            viewHolder = (WebItemHolder) tag;
        }
        bindItemView(viewHolder, position);
        return view;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isOpen(int position) {
        return swipeItemManager.isOpen(position);
    }

    /**
     * updates the UI
     */
    public void notifyDatasetChanged() {
        // Every delete and select method here refreshes the list through this wrapper.
        super.notifyDataSetChanged();
    }

    /**
     * open the specified item
     *
     * @param position the position of the item to open
     */
    public void openItem(int position) {
        swipeItemManager.openItem(position);
    }

    /**
     * check all websites
     */
    public void selectAll() {
        // Sets the flag on each Website object and then refreshes, so check boxes pick up the new
        // state on rebind. deselectAll does the same with false.
        int size = getCount();
        for (int i = 0; i < size; i++) {
            Website website = getWebsite(i);
            website.setChecked(true);
        }
        notifyDatasetChanged();
    }

    /**
     * uncheck all websites
     */
    public void deselectAll() {
        int size = getCount();
        for (int i = 0; i < size; i++) {
            Website website = getWebsite(i);
            website.setChecked(false);
        }
        notifyDatasetChanged();
    }

    /**
     * remove a layout from the shown layouts
     *
     * @param swipe the swipe layout to remove
     */
    public void removeShownLayouts(SwipeLayout swipe) {
        swipeItemManager.removeShownLayouts(swipe);
    }

    /**
     * set single open or no
     *
     * @param mode the specified mode {@link Attributes.Mode}
     */
    public void setMode(Attributes.Mode mode) {
        swipeItemManager.setMode(mode);
    }

    /**
     * edit mode
     *
     * @param isEdit the edit mode
     */
    public void setEditMode(boolean isEdit) {
        // Only stores the flag. Rows switch mode on their next getView, so a refresh must follow.
        this.editMode = isEdit;
    }

    /**
     * set delete listener
     *
     * @param listener {@link OnCheckedItemsDeletedListener}
     */
    public void setDeleteListener(OnCheckedItemsDeletedListener listener) {
        this.deleteListener = listener;
    }

    /**
     * set check status listener
     *
     * @param checkChangeListener {@link OnItemCheckedChangeListener}
     */
    public void setCheckChangeListener(OnItemCheckedChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setClickListener(
            OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemDeleteListener(OnWebsiteDeletedListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    public void setLongClickListener(
            OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the current position, so ids shift when rows are removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which the swipe manager looks up in each row.
        return R.id.swipe_item;
    }

    /**
     * Called at the end of deleteCheckedItems, whatever the server result.
     */
    public interface OnCheckedItemsDeletedListener {
        void onDeleted();
    }

    public interface OnItemCheckedChangeListener {
        void onItemCheckedChange(CompoundButton buttonView, boolean isChecked, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /**
     * Called from a single swipe delete, after the website has been removed from the list.
     */
    public interface OnWebsiteDeletedListener {
        void onWebsiteDeleted(Website website);
    }

    private static class WebItemHolder {
        private RelativeLayout bottomLayout;
        private CheckBox checkBox;
        private TextView domainText;
        private SwipeLayout swipeLayout;

        private SwipeLayout getSwipeLayout() {
            return swipeLayout;
        }
    }
}
