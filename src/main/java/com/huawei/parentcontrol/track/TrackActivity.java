/*
 * Lists stored track records grouped by day in an expandable list. Groups come in the reverse of
 * the order TrackHelper returns the dates. loadTrackData drops and deletes days older than half a
 * year, queries each remaining day's records, and fills the group list and the group-to-children
 * map that TrackAdapter reads. onResume expands the first group and refreshes the adapter. Groups
 * render as formatted short dates and children as a title plus a clock time, each in a card whose
 * slot sets its background. A footer states the six-month limit, and after layout a guideline is
 * moved to position the empty view.
 */
package com.huawei.parentcontrol.track;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.ui.CardUtils;

import huawei.android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackActivity extends BaseActivity {
    // 常量
    private static final String TAG = "TrackActivity";

    /**
     * Only fills the footer text; the actual cutoff is TimeUtils.isOlderThanHalfYear, which this
     * value does not feed.
     */
    private static final int HALF_YEAR_MONTHS = 6;

    private ExpandableListView expandableListView;

    /**
     * Keys are the exact TrackItem objects in groupList; TrackItem doesn't override equals or
     * hashCode, so lookups match by identity only.
     */
    private HashMap<TrackItem, ArrayList<TrackItem>> groupChildMap;

    /**
     * Group items in display order, filled in place by loadTrackData.
     */
    private ArrayList<TrackItem> groupList;

    private TrackAdapter adapter;

    private View expandableView;

    /**
     * Posted so the heights are read after a layout pass, when they are no longer 0; the status
     * bar height is captured now.
     */
    private void scheduleGuidelineUpdate() {
        View layout = findViewById(R.id.base_layout);
        int statusBarHeight = NotchUtils.getStatusBarHeight(this);
        layout.post(() -> updateGuideline(layout, statusBarHeight));
    }

    private void updateGuideline(View layout, int statusBarHeight) {
        int layoutHeight = layout.getHeight();
        // Returning on 0, when the empty view hasn't been measured, avoids dividing by zero below.
        int emptyViewHeightOri = findViewById(R.id.empty_view).getMeasuredHeight();
        if (emptyViewHeightOri == 0) {
            return;
        }
        int diff = layoutHeight - statusBarHeight;
        // Example: a layout of 2000 px, a status bar of 100 and an empty view of 1500 give 1900 *
        // 0.6 / 1500 = 0.76, so the guideline moves to 0.24. An empty view of 1000 gives 1.14,
        // which is rejected below.
        float percentDiff = diff * 0.6f / emptyViewHeightOri;

        View guideline = findViewById(R.id.guide_line);
        // Only values within 0..1 give a valid guideline percent of 1 - percentDiff.
        if (percentDiff > 1 || percentDiff < 0) {
            return;
        }
        if (guideline instanceof Guideline) {
            ((Guideline) guideline).setGuidelinePercent(1 - percentDiff);
        }
    }

    /**
     * 重写
     *
     * @param savedInstanceState 入参1
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutId(R.layout.activity_track);

        this.expandableView = findViewById(R.id.lv_expandable);
        scheduleGuidelineUpdate();
        if (expandableView instanceof ExpandableListView) {
            expandableListView
                    = (ExpandableListView) expandableView;
        }

        // groupList must exist before loadTrackData, which fills it in place; the map made on the
        // next line is replaced by the returned one.
        groupList = new ArrayList<>();
        groupChildMap = new HashMap<>();

        groupChildMap = loadTrackData(groupList);

        // The adapter holds these same list and map objects, so notifyDataSetChanged sees whatever
        // they contain.
        adapter = new TrackAdapter(groupList, groupChildMap, this);

        View emptyView = findViewById(R.id.empty_view);
        // The empty view shows whenever the adapter reports no groups.
        expandableListView.setEmptyView(emptyView);
        expandableListView.setDivider(null);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);
        expandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Returning false keeps the default handling, so tapping a group still toggles its
        // expansion.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        // Returning false leaves child clicks unhandled; isChildSelectable also returns false.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        TextView footerView = new TextView(this);
        // The limit of 6 months is formatted into the footer string.
        footerView.setText(SafeResource.getString(this, R.string.track_max_data_time, HALF_YEAR_MONTHS));
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.emui_text_size_body2));
        footerView.setTextColor(getColor(R.color.emui_primary));
        footerView.setAlpha(0.6f);
        int footerPadding = (int) getResources().getDimension(R.dimen.emui_dimens_element_horizontal_middle);
        int footerPaddingLeft = (int) getResources().getDimension(R.dimen.emui_dimens_card_start);
        int footerPaddingRight = (int) getResources().getDimension(R.dimen.emui_dimens_card_end);
        footerView.setPadding(footerPaddingLeft, footerPadding, footerPaddingRight, 0);

        expandableListView.addFooterView(footerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first group is expanded; an empty map is skipped because expandGroup(0) needs a
        // group. The map size equals the group count because every group is put once under a
        // distinct key.
        if (groupChildMap.size() != 0) {
            expandableListView.expandGroup(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills groupList in place and returns the matching map; a null list yields an empty map with
     * no query.
     */
    private HashMap<TrackItem, ArrayList<TrackItem>> loadTrackData(ArrayList<TrackItem> groupList) {
        HashMap<TrackItem, ArrayList<TrackItem>> groupChildMap = new HashMap<>();
        if (groupList == null) {
            return groupChildMap;
        }
        // 获取时间组
        List<String> dates = TrackHelper.queryTrackDates(this);

        if (dates.size() == 0) {
            return groupChildMap;
        }
        List<String> listToDelete = new ArrayList<>();
        // Walking from the last date to the first reverses the order of the groups.
        for (int j = dates.size() - 1; j >= 0; j--) {
            TrackItem groupItem = new TrackItem();
            groupItem.date = dates.get(j);
            ArrayList<TrackItem> list;
            // A date that fails to parse stays 0L and is still passed to the age check.
            long groupDateMillis = 0L;
            try {
                groupDateMillis = Long.parseLong(dates.get(j));
            } catch (NumberFormatException e) {
                ParentControlLogger.logWarn(TAG, "initData -> parse long error");
            }
            // Old days are collected for deletion and never queried; each kept day costs one
            // query.
            if (TimeUtils.isOlderThanHalfYear(groupDateMillis)) {
                listToDelete.add(dates.get(j));
            } else {
                list = TrackHelper.queryTrackByDate(this, dates.get(j));
                groupList.add(groupItem);
                groupChildMap.put(groupItem, list);
            }
        }
        // Called even when nothing is old, with an empty list.
        TrackHelper.deleteTrackByDates(this, listToDelete);
        return groupChildMap;
    }

    /**
     * 适配器
     */
    private static class TrackAdapter extends BaseExpandableListAdapter {
        /**
         * The same map and list objects as the activity; each lookup goes through
         * groups.get(position) and then the map, so the two must stay in step.
         */
        private HashMap<TrackItem, ArrayList<TrackItem>> childMap;
        private Context context;
        private ArrayList<TrackItem> groups;

        private TrackAdapter(ArrayList<TrackItem> groups, HashMap<TrackItem, ArrayList<TrackItem>> childMap,
                             Context context) {
            this.childMap = childMap;
            this.context = context;
            this.groups = groups;
        }

        @Override
        public TrackItem getChild(int groupPosition, int childPosition) {
            return childMap.get(groups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, consistent with hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // 创建view对象
                convertView = LayoutInflater.from(context).inflate(R.layout.expandablelistview_list_child_all_check,
                        parent, false);
                holder = new ViewHolder();

                holder.titleView = convertView.findViewById(R.id.tv_title);
                holder.timeView = convertView.findViewById(R.id.tv_time);
                holder.dividerView = convertView.findViewById(R.id.child_divider);

                convertView.setTag(holder);
            } else {
                Object tag = convertView.getTag();
                if (tag instanceof ViewHolder) {
                    holder = (ViewHolder) tag;
                } else {
                    holder = new ViewHolder();
                }
            }
            // The child is found by position, through the group's identity key in the map.
            TrackItem childTrackBean = getChild(groupPosition, childPosition);
            if (!TextUtils.isEmpty(childTrackBean.title)) {
                // Boldening changes the TextView's own paint, so a recycled view keeps it even
                // after its title becomes empty.
                emboldenText(holder);
                holder.titleView.setText(childTrackBean.title);
            } else {
                holder.titleView.setText("");
            }
            if (!TextUtils.isEmpty(childTrackBean.time)) {
                long childTrackBeanTime = 0L;
                try {
                    // A time that fails to parse falls back to 0 before formatting.
                    childTrackBeanTime = Long.parseLong(childTrackBean.time);
                } catch (NumberFormatException e) {
                    ParentControlLogger.logError(TAG, "parse childTrackBeanTime too long error");
                }
                String childTime = TimeUtils.formatClockTime(childTrackBeanTime);
                holder.timeView.setText(childTime);
            } else {
                holder.timeView.setText("");
            }
            // 设置cardview的置灰与高度
            CardUtils.setCardBackground(convertView, getChildrenCount(groupPosition) + 1, childPosition + 1,
                    R.dimen.one_line_height);

            // The card above counts the group header as slot 0: a group of 3 children gives a
            // total of 4 and child slots 1 to 3. The first child hides its divider because it sits
            // directly under the header.
            if (holder.dividerView != null) {
                if (childPosition == 0) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childMap.get(groups.get(groupPosition)).size();
        }

        @Override
        public TrackItem getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // 创建view对象
                convertView = LayoutInflater.from(context).inflate(R.layout.expandablelistview_list_group_all_check,
                        parent, false);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.tv_title);
                holder.arrowView = convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                Object tag = convertView.getTag();
                if (tag instanceof ViewHolder) {
                    holder = (ViewHolder) tag;
                } else {
                    holder = new ViewHolder();
                }
            }

            TrackItem groupTrackBean = getGroup(groupPosition);
            if (!TextUtils.isEmpty(groupTrackBean.date)) {
                long date = 0L;
                try {
                    date = Long.parseLong(groupTrackBean.date);
                } catch (NumberFormatException e) {
                    ParentControlLogger.logError(TAG, "parse groupTrackBean date to long error");
                }
                // A date that fails to parse falls back to 0 before formatting; an empty date
                // leaves the recycled title unchanged.
                String title = TimeUtils.formatShortDate(context, date);
                emboldenText(holder);
                holder.titleView.setText(title);
            }
            // Here the background goes on the inner content view, while child rows set it on the
            // whole row.
            View cardView = convertView.findViewById(R.id.content);

            // When expanded, the header is slot 0 of 2 so it joins the children below and the
            // arrow turns 180 degrees; when collapsed, it is a single standalone card.
            if (isExpanded) {
                holder.arrowView.setRotation(180);
                // 设置cardview的置灰与高度
                CardUtils.setCardBackground(cardView, 2, 0, R.dimen.one_line_height);
            } else {
                holder.arrowView.setRotation(0);
                // 设置cardview的置灰与高度
                CardUtils.setCardBackground(cardView, 1, 0, R.dimen.one_line_height);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Position-based ids aren't stable across data changes, so the list must not rely on
            // them.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Together with the transparent selector, this means children show no selection state.
            return false;
        }
    }

    /**
     * A 1 px stroke with FILL_AND_STROKE thickens the glyph outlines, giving simulated bold
     * without changing the typeface.
     */
    private static void emboldenText(ViewHolder holder) {
        TextPaint paint = holder.titleView.getPaint();
        float width = 1.0f;
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * 轨迹条目，分组时表示日期，子项时表示标题与时间。
     */
    public static class TrackItem {
        /**
         * 标题
         */
        private String title;
        /**
         * 时间
         */
        private String time;
        /**
         * 日期
         */
        private String date;

        /**
         * 设置标题
         *
         * @param title 标题
         */
        public void setTitle(String title) {
            // The activity sets date directly, while title and time come through these setters.
            this.title = title;
        }

        /**
         * 设置时间
         *
         * @param time 时间
         */
        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Group rows fill titleView and arrowView, and child rows fill titleView, timeView and
     * dividerView; the unused fields stay null.
     */
    private static class ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private ImageView arrowView;
        private View dividerView;
    }
}
