/*
 * Shows a parent-control screen of audio listening statistics for one day or one week, as summary
 * texts plus a grouped bar chart. `loadData` runs `loadStatistics` on a pool thread. That method
 * writes the scalar fields and posts the bucketed array to `handler`, which stores it in
 * `audioData` and calls `updateViews` to fill the texts, report an event and build the chart.
 * `setDayMode` and `setFrom` must be called before `onCreateView`, because view setup reads
 * `period`. A timer started in `onCreate` repeats the load every minute until `onDestroy` cancels
 * it. Tapping a bar opens a popup for that slot, the help button opens a dialog of weekly exposure
 * limits, and the close button turns the feature off and finishes the host activity.
 */
package com.huawei.parentcontrol.audiocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.YAxisValueFormatter;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.manager.PopWindowManager;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AudioStatFragment extends Fragment {
    /**
     * Message code whose `obj` carries a freshly bucketed statistics array from the worker thread
     * to `handler`.
     */
    private static final int MSG_UPDATE =10;

    private static final String TAG = "BaseAudioStatFragment";

    // 0：按天统计，1：按周统计
    private int period;

    /**
     * Entry point sent with the 2804 statistics event; it stays "setting" unless `setFrom`
     * replaces it.
     */
    private String from = "setting";

    /**
     * Period label sent with the 2804 event; `updateViews` switches it to "day" in day mode.
     */
    private String type = "week";

    /**
     * Captured in `onCreate`; every resource, drawable and color lookup goes through it, so those
     * paths only work after `onCreate`.
     */
    private Context activity;

    /**
     * Popup for the currently tapped bar; each selection dismisses the old one and creates a new
     * manager.
     */
    private PopWindowManager popWindowManager = null;

    private Timer timer;

    /**
     * A null task means no timer is running; `startTimer` checks this and `stopTimer` resets it.
     */
    private AudioStatTimerTask timerTask = null;

    private CombinedData combinedData;

    private CombinedChart chart;

    /**
     * Rows read by the chart code: column 0 is the upper level, column 1 the lower level and
     * column 2 the used minutes. Day mode needs at least 24 rows (4 periods × 6 slots) and week
     * mode needs 7. In RTL layouts the row order is reversed.
     */
    private double[][] audioData;

    private TextView usedTimeText;

    private TextView averageText;

    private TextView compareText;

    private TextView levelText;

    private ImageView levelIcon;

    private TextView levelTitle;

    private AlertDialog helpDialog;

    /**
     * Limit in minutes from `AudioCalculate.calculateListeningTime`; when `duration` exceeds it,
     * `updateViews` shows the warning icon and texts.
     */
    private int healthyDuration;

    /**
     * Number of statistic records in the current period; `updateViews` formats it as minutes.
     */
    private int duration;

    private int averageAudio;

    /**
     * Average level of the previous period, used for the comparison text.
     */
    private int lastAverageAudio;

    /**
     * Only `MSG_UPDATE` replaces `audioData`, so the chart, talkback text and popups always read
     * the most recently loaded snapshot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    audioData = (double[][]) msg.obj;
                    updateViews();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * true maps to period 0 (day) and false to 1 (week). The value decides the layout branches in
     * `initView` and `bindViews`, so it must be set before the view is created.
     */
    public void setDayMode(boolean dayMode) {
        period = dayMode ? 0 : 1;
    }

    /**
     * Description: 设置打开页面的入口
     */
    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each creation starts the one-minute refresh timer and asks for the audio collection
        // service to be started.
        super.onCreate(savedInstanceState);
        activity = getActivity();
        startTimer();
        SafeContext.startServiceSafely(activity, new Intent(activity, AudioCollectService.class), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no inflater no view is returned, and `initView` and `loadData` are skipped.
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        ParentControlLogger.logDebug(TAG, "onCreateView- >> "
                + (container) + ", savedInstanceState->> " + savedInstanceState);
        View view;
        // Large font scales use the alternate layout and restyle its eight dividers; otherwise the
        // standard layout is used.
        if (CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.audio_stat_item_older, container, false);
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_audio_used_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_audio_used_next));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_audio_average_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_audio_average_next));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_audio_compare_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_audio_compare_next));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_audio_remind_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_audio_remind_next));
        } else {
            view = inflater.inflate(R.layout.audio_stat_item, container, false);
        }
        // Views are bound before the asynchronous load, so the text fields and `chart` exist when
        // the handler calls `updateViews`.
        initView(view);
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further background reloads, and the help dialog is dismissed
        // so it is not left open.
        stopTimer();
        dismissHelpDialog();
        ParentControlLogger.logInfo(TAG, "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "initView -> view is null");
            return;
        }
        bindViews(view);
        TextView compareTitle = (TextView) view.findViewById(R.id.compare);
        // Day mode retitles the comparison row; in week mode the layout's own title is kept.
        if (isDayMode()) {
            compareTitle.setText(R.string.compare_last_day);
        }
        view.findViewById(R.id.help).setOnClickListener(this::onHelpClick);
        // The reminder switch exists only in week mode. Its initial state mirrors the stored
        // setting, and toggling it writes back through `setRemindEnabled`.
        if (isDayMode()) {
            view.findViewById(R.id.remind_view).setVisibility(View.GONE);
        } else {
            Switch remindSwitch = view.findViewById(R.id.remind_switch);
            remindSwitch.setChecked(isRemindOn(activity));
            remindSwitch.setOnCheckedChangeListener(this::onRemindChanged);
        }
        ((Button) view.findViewById(R.id.close_button)).setOnClickListener(this::closeAudioStat);
        chart = (CombinedChart) view.findViewById(R.id.audio_statistic_chart);
        // 隐藏图列
        chart.getLegend().setEnabled(false);
    }

    private boolean isRemindOn(Context context) {
        // The stored audio care switch uses 2 for reminders on and 1 for off (`setRemindEnabled`);
        // `closeAudioStat` writes 0.
        return new ProviderSettingsHelper().getAudioCareSwitch(context) == 2;
    }

    private boolean isDayMode() {
        return period == 0;
    }

    private void loadStatistics() {
        // Runs on a pool thread. It queries the current period (`false`) and the previous one
        // (`true`), derives the scalar fields directly from the worker, then posts only the bucket
        // array to the handler.
        long now = System.currentTimeMillis();
        List<AudioStatistic> statistics = AudioStatisticProvider.queryStatistics(activity, period, false);
        double[][] data = AudioCalculate.bucketStatistics(statistics, period);
        // Reversing the rows makes index 0 the rightmost bar. `setupXAxis` reverses the labels to
        // match, and `setChartDescription` and `buildDialogText` map indexes back.
        if (CommonUtils.isRtlLayout()) { // 是否阿拉伯地区，翻转显示左右顺序
            AudioCalculate.reverseRows(data);
        }
        // The record count becomes the used time in minutes, for example 90 records → "1:30"-style
        // elapsed time in `updateViews`.
        duration = statistics.size();
        averageAudio = AudioCalculate.averageLevel(statistics);
        healthyDuration = AudioCalculate.calculateListeningTime(activity, averageAudio, period);
        ParentControlLogger.logError(TAG, "mDuration: " + duration + ", mAverageAudio: "
                + averageAudio + ", mHealthyDuration: " + healthyDuration);
        List<AudioStatistic> lastStatistics = AudioStatisticProvider.queryStatistics(activity, period, true);
        lastAverageAudio = AudioCalculate.averageLevel(lastStatistics);
        ParentControlLogger.logError(TAG, "mLastAverageAudio: " + lastAverageAudio + ",last statistic size:" + lastStatistics.size());
        ParentControlLogger.logInfo(TAG, "init data cost time: " + (System.currentTimeMillis() - now));
        // The message is queued to `handler`, so all view updates happen on the handler's thread
        // and not on the pool thread.
        handler.obtainMessage(MSG_UPDATE, data).sendToTarget();
    }

    private void loadData() {
        // Called both from `onCreateView` and from the timer thread; it only submits work, so
        // neither caller blocks.
        MyThreadPool.getInstance().submit(() -> loadStatistics());
    }

    private void updateViews() {
        // Only the over-limit case changes these views; otherwise the layout texts set in
        // `bindViews` stay.
        if (duration > healthyDuration) {
            if (levelIcon != null) {
                levelIcon.setImageDrawable(activity.getDrawable(R.drawable.ic_show_warning));
            }
            if (levelTitle != null) {
                levelTitle.setText(R.string.audio_strong_new);
            }
            if (levelText != null) {
                levelText.setText(R.string.audio_is_unhealthy);
            }
        }
        if (isDayMode()) {
            type = "day";
        }
        // Minutes to milliseconds, for example 45 → 2,700,000 ms.
        String usedTime = TimeUtils.formatElapsedTime(activity, ((long) duration) * 60 * 1000L);
        Map<String, Object> map = ReporterUtils.buildParam("type", type);
        map.put("from", from);
        map.put("usedTime", usedTime);
        map.put("average", activity.getResources().getString(R.string.audio_db, averageAudio));
        if (usedTimeText != null) {
            usedTimeText.setText(usedTime);
        }
        if (averageText != null) {
            averageText.setText(activity.getResources().getString(R.string.audio_db, averageAudio));
        }
        if (compareText != null) {
            // A positive difference uses the "more" string. Zero or negative passes the signed
            // value to the plain string, for example 62 − 65 → -3.
            int averageDiffer = averageAudio - lastAverageAudio;
            if (averageDiffer > 0) {
                map.put("compare", activity.getResources().getString(R.string.audio_db_more, averageDiffer));
                compareText.setText(activity.getResources().getString(R.string.audio_db_more, averageDiffer));
            } else {
                map.put("compare", activity.getResources().getString(R.string.audio_db, averageDiffer));
                compareText.setText(activity.getResources().getString(R.string.audio_db, averageDiffer));
            }
        }
        // Reports event 2804 carrying type, from, usedTime, average and, when the compare view
        // exists, compare.
        ReporterUtils.reportEventWithMap(2804, map);
        // The computed limit becomes the top of the Y axis in `setupYAxis`.
        double limit = AudioCalculate.getLevelLimit(audioData);
        setupChart(limit);
    }

    private void closeAudioStat(View v) {
        // Reports event 2801 with status "false" and time "0". It then stops collection, stores
        // switch value 0, cancels notification 420 and leaves the screen.
        Map<String, Object> map = ReporterUtils.buildParam("status", "false");
        ReporterUtils.putUser(map);
        map.put("time", "0");
        ReporterUtils.reportEventWithMap(2801, map);
        Intent audioCollectIntent = new Intent(activity, AudioCollectService.class);
        activity.stopService(audioCollectIntent);
        new ProviderSettingsHelper().setAudioCareSwitch(0);
        NotificationFactory.cancelNotification(getContext(), 420);
        finishActivity();
    }

    /**
     * Reads row `index1 * 6 + index2`, for example period 2, slot 3 → row 15. Each level is pulled
     * 1 inward, and values below 1 become 0: lower 40 and upper 70 give 41 and 69.
     */
    private void addBarEntry(int index1, int index2, List<BarEntry> valueEntries) {
        double minAudioValue = audioData[index1 * 6 + index2][1] < 1 ? 0 : audioData[index1 * 6 + index2][1] + 1;
        double maxAudioValue = audioData[index1 * 6 + index2][0] < 1 ? 0 : audioData[index1 * 6 + index2][0] - 1;
        valueEntries.add(new BarEntry(index1, (float) minAudioValue, (float) maxAudioValue));
    }

    private void setupChart(double limit) {
        // The chart data must be set before `setupXAxis`, which reads `combinedData.getXMax()`.
        combinedData = new CombinedData();
        combinedData.setData(buildChartData());
        chart.setData(combinedData);
        setupXAxis();
        setupYAxis((float) limit);

        chart.setDrawBorders(false);

        /* 使得chart内部的描述不显示 */
        chart.getDescription().setEnabled(false);

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);

        // 禁止拖动
        chart.setDragEnabled(false);
        // 禁掉缩放功能
        chart.setScaleEnabled(false);
        // 禁掉双击放大功能
        chart.setDoubleTapToZoomEnabled(false);
        chart.setMaxVisibleValueCount(100);

        // Touch stays on only for value selection; drag, scale and double-tap zoom are disabled
        // above. Turning full-bar highlight off makes a tap select the single entry that is passed
        // to the popup.
        chart.setTouchEnabled(true);
        chart.setHighlightFullBarEnabled(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e == null || h == null) {
                    ParentControlLogger.logError(TAG, "onValueSelected get null parameters.");
                    return;
                }
                // Only one popup is shown at a time: the previous one is dismissed before a new
                // manager is created for this entry.
                if (popWindowManager != null) {
                    popWindowManager.dismissPopup();
                }
                popWindowManager = new PopWindowManager(activity);
                showEntryPopup(e);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        setChartDescription();
    }

    /**
     * Builds the talkback description, one line per row that has used time. Each line joins the
     * usage text and the level range with a comma.
     */
    private void setChartDescription() {
        // 添加talkback描述
        StringBuilder strBuilder = new StringBuilder();
        boolean isDay = isDayMode();
        String separator = System.getProperty("line.separator");
        ArrayList<String> lastSevenDaysLabels = TimeUtils.getLast7DaysLabels();
        // Index 6 is the newest day, so its label becomes the "today" string, as on the X axis.
        lastSevenDaysLabels.set(6, activity.getResources().getString(R.string.today));
        // Rows with zero used minutes are skipped, so they get no spoken entry. In day mode, slot
        // and slot + 1 are passed to the plural string as the start and end of the slot.
        boolean isRtl = CommonUtils.isRtlLayout();
        for (int loop = 0; loop < audioData.length; loop++) {
            // Undoes the RTL row reversal so spoken labels keep their logical order. For example,
            // with 7 rows in RTL, loop 0 → slot 6, which is today.
            int slot = isRtl ? audioData.length - 1 - loop : loop;
            int usedTime = (int) audioData[loop][2];
            if (usedTime == 0) {
                continue;
            }
            String usageTime;
            if (isDay) {
                String dbScope = activity.getString(R.string.audio_db_scope,
                        (int) Math.round(audioData[loop][0]),
                        (int) Math.round(audioData[loop][1]));

                usageTime = activity.getResources().
                        getQuantityString(R.plurals.audio_db_detail2,
                                usedTime, slot, slot + 1, usedTime);
                strBuilder.append(usageTime).append(",").append(dbScope).append(separator);
            } else {
                String dbScope = activity.getString(R.string.audio_db_scope,
                        (int) Math.round(audioData[loop][0]),
                        (int) Math.round(audioData[loop][1]));
                // Week mode labels each line with the weekday label for its slot and formats the
                // used minutes as elapsed time.
                String dateUnit = TimeUtils.getWeekDayLabel(activity, lastSevenDaysLabels.get(slot), slot);
                String timeString = TimeUtils.formatElapsedTime(activity, ((long) usedTime) * 60 * 1000);
                usageTime = activity.getResources().getString(R.string.tips_data, dateUnit, timeString);
                strBuilder.append(usageTime).append(",").append(dbScope).append(separator);
            }
        }
        chart.setFocusable(true);
        chart.setContentDescription(strBuilder);
    }

    private void setRemindEnabled(boolean enabled) {
        // Reports event 2802 with the new state and stores 2 (on) or 1 (off).
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        if (enabled) {
            ReporterUtils.reportStatus(2802, true);
            helper.setAudioCareSwitch(2);
        } else {
            ReporterUtils.reportStatus(2802, false);
            helper.setAudioCareSwitch(1);
        }
    }

    private void setupXAxis() {
        // Day mode uses five boundary labels for 0, 6, 12, 18 and 24; the first two use one clock
        // format and the last three another. Week mode uses the seven day labels with today last.
        List<String> labels = new ArrayList<>(2);
        if (isDayMode()) {
            labels.add(activity.getResources().getString(R.string.time_clock2, 0));
            labels.add(activity.getResources().getString(R.string.time_clock2, 6));
            labels.add(activity.getResources().getString(R.string.time_clock1, 12));
            labels.add(activity.getResources().getString(R.string.time_clock1, 18));
            labels.add(activity.getResources().getString(R.string.time_clock1, 24));
        } else {
            labels = TimeUtils.getLast7DaysLabels();
            labels.set(6, activity.getResources().getString(R.string.today));
        }
        if (CommonUtils.isRtlLayout()) { // 是否阿拉伯地区，翻转显示左右顺序
            Collections.reverse(labels);
        }
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(false);
        // Week labels are centred under each day's group. Day labels stay on the integer
        // boundaries, marking the edges of the six-hour periods.
        if (period == 1) {
            xAxis.setCenterAxisLabels(true);
        }
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0);
        // The axis ends one unit past the largest grouped x value, so the last group of width 1
        // fits inside it.
        xAxis.setAxisMaximum(combinedData.getXMax() + 1);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGridLineWidth(0.1f);
        xAxis.setGridColor(activity.getColor(R.color.line_chart_grid_line_color));
        xAxis.enableGridDashedLine(5f, 5f, 0f);
        xAxis.setTextColor(activity.getColor(R.color.switch_preference_summary_enable));
    }

    private void setupYAxis(float limit) {
        // In RTL layouts the left axis becomes the visible one. The hidden axis is given the same
        // 0..limit range, so `showPopupAt`, which converts against the left axis, uses the same
        // scale as the drawn labels.
        YAxis right = chart.getAxisRight();
        YAxis left = chart.getAxisLeft();
        if(CommonUtils.isRtlLayout()){
            right = chart.getAxisLeft();
            left = chart.getAxisRight();
        }
        right.setAxisMinimum(0);
        right.setAxisMaximum(limit);
        // A limit of exactly 100 gets two labels; any other limit gets three.
        if (limit == 100f) {
            right.setLabelCount(2);
        } else {
            right.setLabelCount(3);
        }
        right.setValueFormatter(new YAxisValueFormatter(activity));
        // grid line color
        right.setGridColor(activity.getColor(R.color.line_chart_grid_line_color));
        right.setTextSize(8.0f);
        right.setDrawAxisLine(false);
        right.setDrawGridLines(true);
        right.setTextColor(activity.getColor(R.color.switch_preference_summary_enable));
        right.setXOffset(6.0f);

        left.setAxisMinimum(0);
        left.setAxisMaximum(limit);
        left.setEnabled(false);
    }

    private void onHelpClick(View v) {
        showHelpDialog();
    }

    private void onRemindChanged(CompoundButton v, boolean isChecked) {
        setRemindEnabled(isChecked);
    }

    private void showHelpDialog() {
        // Reports 2806 on open and 2808 on confirm. The dialog is kept in `helpDialog` so that
        // confirm and `onDestroy` can dismiss it.
        ReporterUtils.reportEvent(2806);
        // 创建AlertDialog.Builder对象
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(activity.getResources().getString(R.string.alert_confirm_text),
                (dialog, which) -> {
                    ReporterUtils.reportEvent(2808);
                    dismissHelpDialog();
                });
        helpDialog = builder.create();
        // The view is inflated with the created dialog's inflater and attached before `show`.
        View dialogView = helpDialog.getLayoutInflater().inflate(R.layout.audio_help_dialog, null);
        dialogView.setFocusable(false);
        // Child phones get stricter level thresholds and shorter weekly allowances in both fill
        // methods.
        boolean isChildPhone = CommonUtils.isChildsPhone(activity);
        fillHelpLevelsFirst(dialogView, isChildPhone);
        fillHelpLevelsSecond(dialogView, isChildPhone);
        helpDialog.setView(dialogView);
        helpDialog.show();
    }

    private void fillHelpLevelsFirst(View dialogView, boolean isChildPhone) {
        // The first safe threshold is 75 on a child phone and 80 otherwise; it is used in the safe
        // text and the first table row.
        int safeValue = isChildPhone ? 75 : 80;
        TextView safe70Text = dialogView.findViewById(R.id.safe_70);
        safe70Text.setText(activity.getResources().getString(R.string.audio_care_safe_70, safeValue));
        TextView unsafe80Text = dialogView.findViewById(R.id.unsafe_80);
        unsafe80Text.setText(activity.getResources().getString(R.string.audio_care_unsafe_new));
        TextView tipsText = dialogView.findViewById(R.id.unsafe_tips);
        if (isChildPhone) {
            tipsText.setText(activity.getResources().getString(R.string.audio_sensitive_limit_below));
        } else {
            tipsText.setText(activity.getResources().getString(R.string.audio_limit_below));
        }
        LinearLayout level80 = dialogView.findViewById(R.id.level_80);
        TextView db80 = level80.findViewById(R.id.db_80);
        db80.setText(activity.getResources().getString(R.string.audio_db, safeValue));
        TextView value80 = level80.findViewById(R.id.value_80);
        // The first table row always shows 40 hours per week, whichever threshold is above it.
        value80.setText(activity.getResources().getQuantityString(R.plurals.hours_per_week, 40, 40));

        LinearLayout level83 = dialogView.findViewById(R.id.level_83);
        TextView db83 = level83.findViewById(R.id.db_83);
        TextView value83 = level83.findViewById(R.id.value_83);

        LinearLayout level86 = dialogView.findViewById(R.id.level_86);
        TextView db86 = level86.findViewById(R.id.db_86);
        TextView value86 = level86.findViewById(R.id.value_86);
        // Child phones show 77 dB → 25 hours and 80 dB → 12 hours 30 minutes; other phones show 83
        // dB → 20 hours and 86 dB → 10 hours.
        if (isChildPhone) {
            String hourInfo83 = activity.getResources().getQuantityString(R.plurals.simple_hour_2, 12, 12);
            String minInfo83 = activity.getResources().getQuantityString(R.plurals.simple_min, 30, 30);
            db83.setText(activity.getResources().getString(R.string.audio_db, 77));
            value83.setText(activity.getResources().getQuantityString(R.plurals.hours_per_week, 25, 25));
            db86.setText(activity.getResources().getString(R.string.audio_db, 80));
            value86.setText(activity.getResources().getString(R.string.hours_min_per_week, hourInfo83, minInfo83));
        } else {
            db83.setText(activity.getResources().getString(R.string.audio_db, 83));
            value83.setText(activity.getResources().getQuantityString(R.plurals.hours_per_week, 20, 20));
            db86.setText(activity.getResources().getString(R.string.audio_db, 86));
            value86.setText(activity.getResources().getQuantityString(R.plurals.hours_per_week, 10, 10));
        }
    }

    private void fillHelpLevelsSecond(View dialogView, boolean isChildPhone) {
        LinearLayout level90 = dialogView.findViewById(R.id.level_90);
        TextView db90 = level90.findViewById(R.id.db_90);
        TextView value90 = level90.findViewById(R.id.value_90);

        LinearLayout level93 = dialogView.findViewById(R.id.level_93);
        TextView db93 = level93.findViewById(R.id.db_93);
        TextView value93 = level93.findViewById(R.id.value_93);

        LinearLayout level100 = dialogView.findViewById(R.id.level_100);
        TextView db100 = level100.findViewById(R.id.db_100);
        TextView value100 = level100.findViewById(R.id.value_100);
        // Child phones show 86 dB → 3 h 15 min, 92 dB → 48 min and 98 dB → 12 min; other phones
        // show 90 dB → 4 h, 93 dB → 2 h and 100 dB → 24 min.
        if (isChildPhone) {
            db90.setText(activity.getResources().getString(R.string.audio_db, 86));
            String hourInfo89 = activity.getResources().getQuantityString(R.plurals.simple_hour_2, 3, 3);
            String minInfo89 = activity.getResources().getQuantityString(R.plurals.simple_min, 15, 15);
            value90.setText(activity.getResources().getString(R.string.hours_min_per_week, hourInfo89, minInfo89));
            db93.setText(activity.getResources().getString(R.string.audio_db, 92));
            value93.setText(activity.getResources().getQuantityString(R.plurals.minutes_per_week, 48, 48));
            db100.setText(activity.getResources().getString(R.string.audio_db, 98));
            value100.setText(activity.getResources().getQuantityString(R.plurals.minutes_per_week, 12, 12));
        } else {
            db90.setText(activity.getResources().getString(R.string.audio_db, 90));
            value90.setText(activity.getResources().getQuantityString(R.plurals.hours_per_week, 4, 4));
            db93.setText(activity.getResources().getString(R.string.audio_db, 93));
            value93.setText(activity.getResources().getQuantityString(R.plurals.hours_per_week, 2, 2));
            db100.setText(activity.getResources().getString(R.string.audio_db, 100));
            value100.setText(activity.getResources().getQuantityString(R.plurals.minutes_per_week, 24, 24));
        }
    }

    /**
     * 启动每分钟刷新一次数据的定时任务
     */
    private void startTimer() {
        // The first run comes after 60 s, then every 60 s, on the timer's own thread. A second
        // call while a task exists only logs.
        if (timerTask == null) {
            timer = new Timer("audioTimer");
            timerTask = new AudioStatTimerTask();
            timer.schedule(timerTask, 60000L, 60000L);
        } else {
            ParentControlLogger.logInfo(TAG, "startTimer ->> try to start timer which is already running.");
        }
    }

    private void stopTimer() {
        // Clearing the task lets a later `startTimer` create a new timer; `cancel` drops any runs
        // not yet started.
        timerTask = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    private void dismissHelpDialog() {
        ParentControlLogger.logInfo(TAG, "dismissHelpDialog");
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        } else {
            ParentControlLogger.logError(TAG, "dismissHelpDialog --> mHelpDialog is null");
        }
    }

    private void finishActivity() {
        // This local shadows the `activity` field. The activity is finished only if the fragment
        // is attached and the activity is not already finishing.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            ParentControlLogger.logDebug(TAG, "finish method is down");
        } else {
            activity.finish();
        }
    }

    /**
     * Each tick reloads the statistics; the result reaches the views through `handler`.
     */
    private class AudioStatTimerTask extends TimerTask {
        AudioStatTimerTask() {
        }

        @Override
        public void run() {
            loadData();
        }
    }

    /**
     * Returns an empty `BarData` when there are too few rows. Otherwise it fills the sets and
     * groups them so that each group spans one x unit. Day: 6 × (0.1 + 0.05) + 0.1 = 1.0. Week: 3
     * × (0.24 + 0) + 0.28 = 1.0. Group i therefore starts at x = i.
     */
    private BarData buildChartData() {
        BarData barData = new BarData();
        ArrayList<BarDataSet> dataSets = new ArrayList<>(2);
        boolean isDay = isDayMode();
        // The default width of 0.1 applies to day mode; week mode overrides it with 0.24.
        float barWidthPercent = 0.1f;
        float groupInterval;
        float spaceInterval;
        if (isDay) {
            if (audioData.length < 24) {    // 4个时间段 * 6个数据 = 24
                return barData;
            }
            addDayBars(barData, dataSets);
            spaceInterval = 0.05f;
            groupInterval = 0.1f;
        } else {
            if (audioData.length < 7) { // 最近一周有7条数据
                return barData;
            }
            addWeekBars(barData, dataSets);
            groupInterval = 0.28f;
            barWidthPercent = 0.24f;
            spaceInterval = 0f;
        }
        barData.setBarWidth(barWidthPercent);
        barData.groupBars(0f, groupInterval, spaceInterval);
        return barData;
    }

    /**
     * Data set k holds slot k of each of the four periods, so grouping places a period's six slots
     * side by side.
     */
    private void addDayBars(BarData barData, ArrayList<BarDataSet> dataSets) {
        /** 4个时间段 */
        ArrayList<BarEntry> valEntriesBar1 = new ArrayList<>(4);
        ArrayList<BarEntry> valEntriesBar2 = new ArrayList<>(4);
        ArrayList<BarEntry> valEntriesBar3 = new ArrayList<>(4);
        ArrayList<BarEntry> valEntriesBar4 = new ArrayList<>(4);
        ArrayList<BarEntry> valEntriesBar5 = new ArrayList<>(4);
        ArrayList<BarEntry> valEntriesBar6 = new ArrayList<>(4);
        for (int loop = 0; loop < 4; ++loop) {
            addBarEntry(loop, 0, valEntriesBar1);
            addBarEntry(loop, 1, valEntriesBar2);
            addBarEntry(loop, 2, valEntriesBar3);
            addBarEntry(loop, 3, valEntriesBar4);
            addBarEntry(loop, 4, valEntriesBar5);
            addBarEntry(loop, 5, valEntriesBar6);
        }
        BarDataSet set1 = new BarDataSet(valEntriesBar1, "");
        BarDataSet set2 = new BarDataSet(valEntriesBar2, "");
        BarDataSet set3 = new BarDataSet(valEntriesBar3, "");
        BarDataSet set4 = new BarDataSet(valEntriesBar4, "");
        BarDataSet set5 = new BarDataSet(valEntriesBar5, "");
        BarDataSet set6 = new BarDataSet(valEntriesBar6, "");
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);
        dataSets.add(set5);
        dataSets.add(set6);

        // All sets share one color and draw no value labels.
        for (BarDataSet set : dataSets) {
            set.setColor(activity.getColor(R.color.theme_primary_activate));
            set.setDrawValues(false);
            barData.addDataSet(set);
        }
    }

    /**
     * Each day gets three sets: a zero-valued set, the level set and another zero-valued set.
     * Grouping therefore puts the level bar in the middle third of each day's unit, centred at day
     * + 0.5.
     */
    private void addWeekBars(BarData barData, ArrayList<BarDataSet> dataSets) {
        List<BarEntry> valEntriesBarSpace = new ArrayList<>(2);
        List<BarEntry> valEntriesBarStart = new ArrayList<>(2);
        List<BarEntry> valEntriesBarData = new ArrayList<>(2);
        float[] space = new float[]{0, 0, 0, 0, 0, 0, 0};
        for (int loop = 0; loop < audioData.length; ++loop) {
            // 间隔数据
            valEntriesBarSpace.add(new BarEntry(loop, space[loop]));
            // 逐天开始的起点
            float minAudioValue = (float) (audioData[loop][1] < 1 ? 0 : audioData[loop][1] + 1);
            // 逐天结束点
            float maxAudioValue = (float) (audioData[loop][0] < 1 ? 0 : audioData[loop][0] - 1);
            valEntriesBarStart.add(new BarEntry(loop, space[loop]));
            valEntriesBarData.add(new BarEntry(loop, minAudioValue, maxAudioValue));
        }
        BarDataSet set1 = new BarDataSet(valEntriesBarSpace, "");
        BarDataSet set2 = new BarDataSet(valEntriesBarData, "");
        BarDataSet set3 = new BarDataSet(valEntriesBarStart, "");
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);

        for (BarDataSet set : dataSets) {
            set.setColor(activity.getColor(R.color.theme_primary_activate));
            set.setDrawValues(false);
            barData.addDataSet(set);
        }
    }

    /**
     * Builds two lines: the level range of row `index`, then the usage text. The row is read
     * before any RTL remapping. In day mode under RTL the slot numbers come from 23 − index, so
     * they match the logical time of day. A null context gives an empty string.
     */
    private SpannableString buildDialogText(Context context, int index) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getDialogText -> context is null");
            return new SpannableString("");
        }
        String dbScope = context.getString(R.string.audio_db_scope,
                (int) Math.round(audioData[index][0]),
                (int) Math.round(audioData[index][1]));
        String separator = System.getProperty("line.separator");

        String usageTime;
        int usedTime = (int) audioData[index][2];
        if (isDayMode()) {
            if (CommonUtils.isRtlLayout()) { // 是否阿拉伯地区，翻转显示左右顺序
                index = 23 - index;
            }
            usageTime = context.getResources().
                    getQuantityString(R.plurals.audio_db_detail2,
                            usedTime, index, index + 1, usedTime);
        } else {
            usageTime = TimeUtils.formatElapsedTime(activity, ((long) usedTime) * 60 * 1000);
        }
        String result = dbScope + separator + usageTime;
        SpannableString builder = new SpannableString(result);
        // The three spans split the text at
        // getDigitLength(dbScope) and at dbScope.length(). The third span starts at the separator
        // and runs to the end.
        builder.setSpan(new TextAppearanceSpan(context, R.style.androidhwext_style_constant_text_size_body1), 0, getDigitLength(dbScope), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(context, R.style.androidhwext_style_constant_text_size_body2), getDigitLength(dbScope), dbScope.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(context, R.style.androidhwext_style_constant_text_size_body3), dbScope.length(), result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Returns the length of the text before the last space, for example "12 34" → 2. Empty input
     * or no space returns 0, which leaves the first span empty.
     */
    private int getDigitLength(String content) {
        if (TextUtils.isEmpty(content)) {
            ParentControlLogger.logWarn(TAG, "getDigitLength ->>  receive bad parameter. data is null");
            return 0;
        }
        int index = content.lastIndexOf(' ');
        if (index == -1) {
            return 0;
        }
        return content.substring(0, index).length();
    }

    private void bindViews(View view) {
        // Week mode swaps in the last-week healthy text. `updateViews` may later replace it with
        // the warning text.
        levelIcon = (ImageView) view.findViewById(R.id.ic_show);
        levelText = (TextView) view.findViewById(R.id.audio_level);
        if (!isDayMode()) {
            levelText.setText(R.string.audio_is_healthy_last);
        }
        levelTitle = (TextView) view.findViewById(R.id.text_level);
        usedTimeText = (TextView) view.findViewById(R.id.used_time_detail);
        averageText = (TextView) view.findViewById(R.id.average_time_detail);
        compareText = (TextView) view.findViewById(R.id.compare_detail);
    }

    private void showEntryPopup(Entry e) {
        if (isDayMode()) {
            showDayPopup(e);
        } else {
            showWeekPopup(e);
        }
    }

    /**
     * With the day grouping, each entry's x is the centre of its bar, period + 0.125 + 0.15 ×
     * slot. Times 6 and truncated, this gives back the row, for example 2.575 × 6 = 15.45 → 15.
     * The popup is anchored 0.05 left of that centre.
     */
    private void showDayPopup(Entry e) {
        int index = (int) (e.getX() * 6);
        SpannableString dialogText = buildDialogText(activity, index);
        popWindowManager.showPopup(dialogText);
        showPopupAt(e, e.getX() - 0.05f, e.getY());
    }

    private void showWeekPopup(Entry e) {
        // With the week grouping, each day's bars lie within [day, day + 1), so truncating x gives
        // the day row. The popup is anchored at day + 0.4, at the row's lower level.
        int index = (int) e.getX();
        float right = (float) audioData[index][1];
        SpannableString dialogText = buildDialogText(activity, index);
        popWindowManager.showPopup(dialogText);
        showPopupAt(e, index + 0.4f, right);
    }

    private void showPopupAt(Entry entry, float x, float y) {
        // Chart values are converted to pixels against the left axis, which `setupYAxis` keeps on
        // the same range as the visible one.
        MPPointD point = chart.getPixelForValues(x, y, YAxis.AxisDependency.LEFT);
        int height = popWindowManager.measureHeight();
        int width = popWindowManager.measureWidth();
        // `showAsDropDown` places the popup below the chart, so the negative offset lifts it by
        // its height plus the distance from the point to the chart bottom. Its bottom then lands
        // at the point; for example 120 + 600 − 400 = 320 px.
        int yOffset = height + activity.getResources().getDimensionPixelSize(R.dimen.audio_chart_height) - (int) point.y;
        int xOffset = popWindowManager.calculateBubbleX(width, (int) point.x, entry);
        popWindowManager.getPopupWindow().showAsDropDown(chart, xOffset, -yOffset, CommonUtils.isRtlLayout() ? Gravity.LEFT : Gravity.NO_GRAVITY);
    }
}
