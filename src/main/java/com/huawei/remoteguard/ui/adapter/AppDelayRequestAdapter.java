/*
 * Shows app-delay requests as a card list, one row per record, with the app icon, a reply summary
 * and who asked from which device and when. onCreateViewHolder picks a regular or large-font
 * layout. onBindViewHolder checks the position, sets the top divider and hands off to bindItem,
 * which builds the texts from the record's reply result and delay flag. Only rows still waiting
 * for a reply are clickable, and a click reports the record and its position to the listener set
 * through setListener.
 */
package com.huawei.remoteguard.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.data.AppDelayRecordInfoTable;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.enums.ReplyType;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.ui.CardUtils;

import huawei.android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AppDelayRequestAdapter extends RecyclerView.Adapter<AppDelayRequestAdapter.AppDelayViewHolder> {
    /**
     * Private copy of the caller's list, never changed after construction, so positions captured
     * by click lambdas stay valid; entries may be null and are skipped in bindItem.
     */
    private final List<AppDelayRecordInfoTable> records;

    /**
     * Null until setListener is called; taps before then are dropped in onItemClicked.
     */
    private OnItemClickListener listener;

    public AppDelayRequestAdapter(@NonNull List<AppDelayRecordInfoTable> delayInfoList) {
        records = new ArrayList<>(delayInfoList);
    }

    @Override
    public int getItemCount() {
        // Logs at warning level on every call, including the call bindItem makes while setting the
        // card background.
        ParentControlLogger.logWarn("AppDelayRequestAdapter", "getItemCount -> mRecordInfoList size =" + records.size());
        return records.size();
    }

    @NonNull
    @Override
    public AppDelayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ParentControlLogger.logInfo("AppDelayRequestAdapter", "onCreateViewHolder start");
        View view;
        // Pairs with the holder's own isLargeFontScale check, which looks up the extra
        // older_divider views only for this layout.
        if (CommonUtils.isLargeFontScale()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_delay_record_list_item_older, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_delay_record_list_item, parent, false);
        }
        return new AppDelayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppDelayViewHolder holder, int position) {
        ParentControlLogger.logInfo("AppDelayRequestAdapter", "onBindViewHolder start");
        // Both guards return without touching the holder, so a recycled row keeps whatever it
        // showed before.
        if (records.isEmpty()) {
            ParentControlLogger.logWarn("AppDelayRequestAdapter", "onBindViewHolder -> get illegal mAppUsageInfoList");
            return;
        }
        if (position < 0 || position >= records.size()) {
            ParentControlLogger.logWarn("AppDelayRequestAdapter", "onBindViewHolder -> position index out of bounds");
            return;
        }
        // The first row hides its dividing line and every later row shows it, so a recycled holder
        // is reset either way.
        if (position == 0) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        bindItem(holder, position);
        // Above a 1.75 font scale the two extra dividers are passed to setTwoOlderDivider; the
        // holder looks them up only when isLargeFontScale is true.
        if (CommonUtils.getFontScale() > 1.75F) {
            CommonUtils.setTwoOlderDivider(holder.dividerNext);
            CommonUtils.setTwoOlderDivider(holder.dividerPre);
        }
    }

    private void bindItem(AppDelayViewHolder holder, int position) {
        AppDelayRecordInfoTable record = records.get(position);
        if (record == null) {
            ParentControlLogger.logWarn("AppDelayRequestAdapter", "onBindViewHolder -> get null appUsageInfo at position:" + position);
            return;
        }
        Drawable appIcon = record.getAppIcon();
        // A record without its own icon shows the default application icon instead.
        if (appIcon == null) {
            appIcon = PackageUtils.getDefaultIcon(GlobalContextHelper.getAppContext());
        }
        holder.appIcon.setImageDrawable(appIcon);
        int result = record.getReplyResult();
        // Only a pending request shows the no-reply mark and the arrow; a rejection and every
        // other result hide both.
        if (result == ReplyType.NO_REPLY.getValue()) {
            holder.noReplyIcon.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.VISIBLE);
        } else if (result == ReplyType.REJECT_DELAY.getValue()) {
            holder.noReplyIcon.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.GONE);
        } else {
            holder.noReplyIcon.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.GONE);
        }
        String replyInfo = buildReplyText(record, result);
        holder.delayText.setText(replyInfo);
        String requestTime = TimeUtils.formatAmPmTime(record.getRequestTime());
        // Template arguments in order: nickname, device name, then the request time as formatted
        // by formatAmPmTime.
        String requestInfoText = SafeResource.getString(GlobalContextHelper.getAppContext(),
                R.string.app_delay_request_time, record.getNickName(), record.getDeviceName(), requestTime);
        holder.requestInfo.setText(requestInfoText);
        CardUtils.setCardBackground(holder.itemView, getItemCount(), position, R.dimen.one_line_with_app_icon_height);
        // Replied rows clear a listener left from an earlier bind and return, so only pending
        // requests can reach onItemClicked.
        if (result != ReplyType.NO_REPLY.getValue()) {
            ParentControlLogger.logInfo("AppDelayRequestAdapter", "onBindViewHolder -> has reply, no need click");
            holder.itemView.setOnClickListener(null);
            return;
        }
        // The lambda captures this bind's position; since records never changes, onItemClicked can
        // index it directly later.
        holder.setClickListener(view -> {
            onItemClicked(position, view);
        });
    }

    /**
     * Example: result NO_REPLY with delay flag DELAY_ONE_HOUR gives app_delay_info with the app
     * name and the one-hour plural text. For the two granted delays the result itself, not the
     * flag, goes to delayText. An empty app name is replaced by the package name first.
     */
    private String buildReplyText(AppDelayRecordInfoTable record, int result) {
        int time = record.getDelayTimeFlag();
        String appName = record.getAppName();
        if (appName.isEmpty()) {
            appName = record.getPkgName();
        }
        String text;
        // ReplyType constants other than the five listed log a warning and give an empty string.
        switch (ReplyType.fromValue(result)) {
            case NO_REPLY:
                text = buildNoReplyText(appName, time);
                break;
            case REJECT_DELAY:
                text = buildRejectText(appName, time);
                break;
            case DELAY_FIFTEEN_MIN:
            case DELAY_ONE_HOUR:
                text = SafeResource.getString(GlobalContextHelper.getAppContext(),
                    R.string.parent_reply_info, appName, delayText(result));
                break;
            case DELAY_NO_LIMIT:
                text = SafeResource.getString(GlobalContextHelper.getAppContext(),
                    R.string.parent_reply_no_limit, appName);
                break;
            default:
                ParentControlLogger.logWarn("AppDelayRequestAdapter", "unknown reply code");
                text = "";
                break;
        }
        return text;
    }

    /**
     * The delay flag is compared with a ReplyType value, so flag and reply result share one set of
     * codes; an unlimited request gets its own template with no duration.
     */
    private String buildRejectText(String appName, int time) {
        if (time == ReplyType.DELAY_NO_LIMIT.getValue()) {
            return SafeResource.getString(GlobalContextHelper.getAppContext(),
                R.string.parent_reject_no_limit, appName);
        }

        return SafeResource.getString(GlobalContextHelper.getAppContext(),
            R.string.parent_reject_info, appName, delayText(time));
    }

    /**
     * Same split as buildRejectText: an unlimited request uses app_delay_unlimited, anything else
     * app_delay_info with the duration from delayText.
     */
    private String buildNoReplyText(String appName, int time) {
        if (time == ReplyType.DELAY_NO_LIMIT.getValue()) {
            return SafeResource.getString(GlobalContextHelper.getAppContext(),
                R.string.app_delay_unlimited, appName);
        }

        return SafeResource.getString(GlobalContextHelper.getAppContext(),
            R.string.app_delay_info, appName, delayText(time));
    }

    /**
     * Fifteen minutes gives remind_later filled with 15, one hour gives the hour plural for
     * quantity 1, and any other code, DELAY_NO_LIMIT included, gives an empty string.
     */
    private String delayText(int time) {
        if (time == ReplyType.DELAY_FIFTEEN_MIN.getValue()) {
            return SafeResource.getString(GlobalContextHelper.getAppContext(),
                R.string.remind_later, 15);
        } else if (time == ReplyType.DELAY_ONE_HOUR.getValue()) {
            return SafeResource.getQuantityString(GlobalContextHelper.getAppContext(),
                R.plurals.hour, 1, 1);
        }
        return "";
    }

    /**
     * Reads the listener field at click time, so a listener set after binding still receives taps.
     */
    private void onItemClicked(int position, View view) {
        if (listener != null) {
            listener.onItemClick(view, records.get(position), position);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for taps on pending rows; arguments arrive as the clicked view, its record, then
     * its adapter position.
     */
    public interface OnItemClickListener {
        /**
         * 项目单击事件
         *
         * @param view View
         * @param number int
         * @param appUsageInfo AppDelayRecordInfoTable
         */
        void onItemClick(View view, AppDelayRecordInfoTable appUsageInfo, int number);
    }

    static class AppDelayViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private ImageView appIcon;
        private TextView delayText;
        private TextView requestInfo;
        private ImageView noReplyIcon;
        private ImageView rightArrow;
        /**
         * Both stay null unless the large-font layout was inflated.
         */
        private View dividerPre;
        private View dividerNext;
        private View dividerLine;

        AppDelayViewHolder(@NonNull View view) {
            super(view);
            rootView = view;

            appIcon = (ImageView) view.findViewById(R.id.app_icon);
            delayText = (TextView) view.findViewById(R.id.app_delay_request);
            requestInfo = (TextView) view.findViewById(R.id.request_info);
            noReplyIcon = (ImageView) view.findViewById(R.id.ic_no_reply);
            rightArrow = (ImageView) view.findViewById(R.id.icon_right_arrow);
            dividerLine = view.findViewById(R.id.dividing_line);
            if (CommonUtils.isLargeFontScale()) {
                dividerNext = view.findViewById(R.id.older_divider_next);
                dividerPre = view.findViewById(R.id.older_divider_pre);
            }
        }

        /**
         * A null listener is ignored rather than clearing the old one, which is why bindItem
         * clears clicks through itemView directly.
         */
        public void setClickListener(
            @Nullable final View.OnClickListener listener) {
            if (listener == null) {
                return;
            }

            rootView.setOnClickListener(listener);
        }
    }
}
