/*
 * Shows a dialog that lists bound accounts, and each row has an avatar, a display name and an
 * unbind button. newInstance puts the list into the fragment arguments and shows the fragment.
 * onCreate reads the list back, and onCreateDialog inflates the layout and attaches a RecyclerView
 * adapter to it. A click on a row's button sends that row's bind user id through the shared
 * unbindListener to onUnbindResult. onUnbindResult closes this dialog and opens
 * UnBindDialogFragment for that id. The dialog field is assigned in onCreateDialog, and
 * onUnbindResult relies on it to close the list.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.BindInfo;
import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.image.BitmapUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

// 绑定账号列表弹框
public class BindListDialog extends DialogFragment {
    /**
     * Tag used both when showing this dialog through FragmentUtils and in its log lines.
     */
    private static final String FRAGMENT_TAG = "BindListDialog";
    /**
     * Argument key that newInstance writes the list under and onCreate reads it back from.
     */
    private static final String KEY_BIND_INFO_ARRAY_LIST = "bind_list";
    /**
     * Assigned only in onCreate from the arguments. It stays null when there are no arguments or
     * when reading them throws, and then setupRecyclerView attaches no adapter.
     */
    private ArrayList<BindInfo> bindInfos;
    /**
     * A single listener instance goes to the adapter and from there to every view holder, so a
     * click on any row ends in this fragment's onUnbindResult.
     */
    private Consumer<String> unbindListener = result -> onUnbindResult(result);
    /**
     * Set in onCreateDialog so that onUnbindResult can close the list directly when an unbind is
     * requested.
     */
    private AlertDialog dialog;
    /**
     * Holds the most recently shown unbind dialog, so that dismiss can close it together with this
     * list.
     */
    private UnBindDialogFragment unbindFragment;

    // 设置界面视图
    private void setupRecyclerView(View rootView) {
        // When CollectionUtils reports the list as empty, no adapter or decoration is attached and
        // the RecyclerView stays blank.
        if (CollectionUtils.isEmpty(bindInfos)) {
            return;
        }
        RecyclerView listView = rootView.findViewById(R.id.bind_list_container);
        if (listView == null) {
            return;
        }
        Context context = getContext();
        BindListAdapter adapter = new BindListAdapter(context, bindInfos);
        // The listener must be set before the RecyclerView creates holders, because
        // onCreateViewHolder passes the adapter's current listener into each holder.
        adapter.setUnbindListener(unbindListener);
        // The SpacingDecoration puts this gap above every row except the first.
        int topSpace = getResources().getDimensionPixelOffset(R.dimen.cs_16_dp);
        listView.addItemDecoration(new SpacingDecoration(topSpace));
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
    }

    /**
     * Receives the bind user id of the clicked row. The list dialog is closed first. The unbind
     * dialog is shown only for a non-empty id, so a null or empty id just closes the list.
     */
    private void onUnbindResult(String bindId) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (!TextUtils.isEmpty(bindId)) {
            unbindFragment = UnBindDialogFragment.show(getActivity(), bindId);
        }
    }

    @Override
    public void dismiss() {
        // After the fragment itself is dismissed, a follow-up unbind dialog that is still showing
        // is closed as well.
        super.dismiss();
        if (unbindFragment != null) {
            unbindFragment.dismiss();
        }
    }

    /**
     * Builds the dialog, shows it at once under FRAGMENT_TAG and returns the instance that is
     * already showing. The list travels through the fragment arguments, and onCreate reads it back
     * from there instead of from a field.
     */
    public static BindListDialog newInstance(final FragmentActivity activity,
        final ArrayList<BindInfo> bindInfos) {
        BindListDialog dialog = new BindListDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_BIND_INFO_ARRAY_LIST, bindInfos);
        dialog.setArguments(bundle);
        FragmentUtils.showDialogFragment(activity, dialog, FRAGMENT_TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        View view = inflater.inflate(R.layout.dialog_bind_list, null);
        setupRecyclerView(view);

        // Stored in the field so that onUnbindResult can dismiss it. Touching outside the dialog
        // cancels it.
        dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialog).setView(view).create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // If reading the parcelable list throws ArrayIndexOutOfBoundsException, only a warning is
        // logged, bindInfos stays null and the dialog opens with no rows.
        try {
            bindInfos = bundle.getParcelableArrayList(KEY_BIND_INFO_ARRAY_LIST);
        } catch (ArrayIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(FRAGMENT_TAG, "getParcelableArrayList -> "
                    + "ArrayIndexOutOfBoundsException");
        }
    }

    // 绑定账号列表适配器
    private static class BindListAdapter extends RecyclerView.Adapter<BindViewHolder> {
        private List<BindInfo> bindInfos;
        private LayoutInflater inflater;
        private Consumer<String> unbindListener;

        /**
         * The listener is not a constructor argument. It is supplied afterwards through
         * setUnbindListener.
         */
        private BindListAdapter(Context context, List<BindInfo> bindInfos) {
            this.bindInfos = bindInfos;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(BindViewHolder holder, int position) {
            // A position outside the list yields null, and the holder is left untouched.
            BindInfo bindInfo = position >= 0 && position < bindInfos.size()
                    ? bindInfos.get(position) : null;
            if (bindInfo != null) {
                holder.bind(bindInfo);
            }
        }

        @Override
        public BindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Font scales above 1.45 use the big-font row layout, while 1.45 and below use the
            // normal one. For example, 1.3 gives item_bind_list and 1.75 gives
            // item_bind_list_big_font.
            if (Float.compare(CommonUtils.getFontScale(), 1.45F) > 0) {
                // 可能是极大字体
                view = inflater.inflate(R.layout.item_bind_list_big_font,
                        parent, false);
            } else {
                view = inflater.inflate(R.layout.item_bind_list, parent, false);
            }

            return new BindViewHolder(view, unbindListener);
        }

        public void setUnbindListener(Consumer<String> unbindListener) {
            this.unbindListener = unbindListener;
        }

        @Override
        public int getItemCount() {
            // The adapter is only created after setupRecyclerView has rejected an empty list, so
            // bindInfos is non-null here.
            return bindInfos.size();
        }
    }

    // 绑定账号条目
    private static class BindViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private Consumer<String> unbindListener;
        private View itemView;

        private BindViewHolder(View itemView, Consumer<String> unbindListener) {
            super(itemView);
            this.unbindListener = unbindListener;
            this.itemView = itemView;
            this.context = itemView.getContext();
        }

        /**
         * Forwards the row's bind user id. The clicked view is not used.
         */
        private void onUnbindClicked(BindInfo bindInfo, View view) {
            if (unbindListener != null) {
                unbindListener.accept(bindInfo.getBindUserId());
            }
        }

        // 调整布局，处理过长的文本
        private static void resizeTextToFit(final RelativeLayout layout,
            final TextView endView, final int xValue) {
            // The check is repeated here because each recursive pass goes through this entry point
            // again.
            if (layout == null || endView == null) {
                ParentControlLogger.logWarn(FRAGMENT_TAG,
                    "refreshLayout --> layout or endView is null");
                return;
            }
            // Posting defers the work until after layout, so getWidth returns a real width. Each
            // pass sets the text to xValue sp and posts the next pass with one sp less, so every
            // size is measured after it has been applied. For example, with a layout 900px wide
            // and a 400px button starting at 15sp, the text shrinks step by step until the button
            // fits in 300px. If it is still too wide at 9sp, its width is capped at 300px.
            layout.post(() -> {
                int layoutWidth = layout.getWidth();
                // Measuring with two zero (UNSPECIFIED) specs gives the width the text wants
                // rather than the width it was given.
                endView.measure(0, 0);
                int buttonWidth = endView.getMeasuredWidth();
                // Shrinking stops once the button fits within a third of the row or the size has
                // fallen below 9sp.
                if (xValue < 9 || buttonWidth <= layoutWidth / 3) {
                    return;
                }
                endView.setTextSize(TypedValue.COMPLEX_UNIT_SP, xValue);
                // 9sp is the floor. Instead of shrinking further, the width is capped at a third
                // of the row.
                if (xValue == 9) {
                    endView.setMaxWidth(layoutWidth / 3);
                } else {
                    resizeTextToFit(layout, endView, xValue - 1);
                }
            });
        }

        /**
         * Starts resizing one sp below the button's current text size, so the first pass already
         * makes the text smaller.
         */
        private static void adjustLongText(final RelativeLayout layout, final TextView endView) {
            if (layout == null || endView == null) {
                ParentControlLogger.logWarn(FRAGMENT_TAG,
                    "resetUltraLongLayout --> layout or endView is null");
                return;
            }

            // Converts the current pixel text size back to sp with the app context. For example,
            // 16sp minus one gives a starting size of 15.
            int originSize = DisplayUtils.pxToSp(GlobalContextHelper.getAppContext(),
                endView.getTextSize()) - 1;
            resizeTextToFit(layout, endView, originSize);
        }

        public void bind(BindInfo bindInfo) {
            if (bindInfo == null) {
                ParentControlLogger.logWarn(FRAGMENT_TAG, "bind failed. bindInfo is null");
                return;
            }

            ImageView headView = itemView.findViewById(R.id.bind_user_head);
            TextView nameView = itemView.findViewById(R.id.bind_user_name);
            String url = bindInfo.getBindUserHeadPic();
            // 展示头像图片使用 上次绑定用户的id + 文件名 来确定显示唯一性
            String fileName = bindInfo.getBindUserId() + "_head_pic";
            // An empty URL shows the placeholder image instead of a load attempt.
            if (TextUtils.isEmpty(url)) {
                headView.setImageResource(R.drawable.account_image_null);
            } else {
                BitmapUtils.loadImg(this.context, headView, fileName, url); // 加载头像
            }
            // The visible name is built from the nickname and the user name through
            // StringUtils.makeDisplayName.
            nameView.setText(StringUtils.makeDisplayName(bindInfo.getBindUserNickName(),
                    bindInfo.getBindUserName()));
            Button unbindButton = itemView.findViewById(R.id.un_bind_button);
            // The click listener is replaced on every bind, so a recycled holder reports the id of
            // the row it shows now.
            unbindButton.setOnClickListener((v) -> onUnbindClicked(bindInfo, v));
            // Resizing is posted, so it runs after this bind returns and the row has been laid
            // out.
            adjustLongText(itemView.findViewById(R.id.bind_layout), unbindButton);
        }
    }

    // 上下间隔
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int offset;

        private SpacingDecoration(int offset) {
            super();
            this.offset = offset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row except layout position 0 gets the top offset, so the gaps fall between
            // rows and not above the first row.
            if (parent.getChildLayoutPosition(view) != 0) {
                outRect.top = this.offset;
            }
        }
    }
}
