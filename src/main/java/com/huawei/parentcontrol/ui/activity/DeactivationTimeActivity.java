/*
 * Lists the deactivation periods and opens the detail screen to add one. Every resume calls
 * loadRules, which raises isLoading and fetches the rules on the thread pool. Back on the UI
 * thread it fills the adapter, clears isLoading and toggles the list, the switch row and the add
 * button. updateAddButton reads isLoading and the adapter's item count, so it is called both after
 * view setup and after each load. Count changes, page shows and add clicks are reported through
 * ReporterUtils.
 */
package com.huawei.parentcontrol.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.ui.adapter.DeactivationTimeAdapter;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.view.decoration.DividerItemDecoration;

import java.util.List;

/**
 * Activity for list of deactivations.
 *
 */
public class DeactivationTimeActivity extends AutoLockActivity implements View.OnClickListener {
    private static final String TAG = "DeactivationTimeActivity";

    /**
     * recycler view
     */
    private RecyclerView recyclerView;

    /**
     * add deactivation time button
     */
    private LinearLayout addButton;

    /**
     * list data adapter
     */
    private DeactivationTimeAdapter adapter;

    private TextView tipsView;

    private View listContainer;
    private View preDivider;
    private View nextDivider;
    private View switchContainer;

    /**
     * Starts true, so the add button stays disabled until the first load finishes; loadRules sets
     * it again on each resume.
     */
    private boolean isLoading = true;

    /**
     * When the layout has no rv_list_container, findViewById returned null and the RecyclerView
     * itself is hidden instead; showList mirrors this.
     */
    private void hideList() {
        if (listContainer != null) {
            listContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideSwitchContainer() {
        switchContainer.setVisibility(View.GONE);
    }

    /**
     * Devices with voice capability get the phone wording; all others get the tablet wording.
     */
    private void updateTipsText() {
        if (CommonUtils.hasVoiceCapability(this)) {
            tipsView.setText(R.string.new_deactivation_time_tips_2);
        } else {
            tipsView.setText(R.string.new_deactivation_time_tips_tablet_2);
        }
    }

    /**
     * The adapter is created and wired before updateAddButton. At this point updateAddButton
     * returns early because isLoading is still true. switchContainer is looked up last, and only
     * the load callback uses it afterwards.
     */
    private void initViews() {
        tipsView = findViewById(R.id.tv_tips);
        updateTipsText();

        recyclerView = findViewById(R.id.rv_list);
        listContainer = findViewById(R.id.rv_list_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        adapter = new DeactivationTimeAdapter();
        recyclerView.setAdapter(adapter);
        setAdapterListener();
        addButton = findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);
        // With a large font scale, the two extra dividers around the add row are made visible and
        // styled.
        if (CommonUtils.isLargeFontScale()) {
            preDivider = findViewById(R.id.older_divider_deactivation_add_pre);
            nextDivider = findViewById(R.id.older_divider_deactivation_add_next);
            preDivider.setVisibility(View.VISIBLE);
            nextDivider.setVisibility(View.VISIBLE);
            CommonUtils.setTwoOlderDivider(preDivider);
            CommonUtils.setTwoOlderDivider(nextDivider);
        }
        updateAddButton();
        switchContainer = findViewById(R.id.switch_container);
    }

    /**
     * Called by the adapter's count-changed listener with the new item count; the count is only
     * reported.
     */
    private void onItemClick(int count) {
        reportItemCount(count);
    }

    /**
     * The listener passes the result to runOnUiThread because it touches the adapter and views. A
     * null or empty result hides both the list and the switch row; otherwise both are shown.
     */
    private void loadRules() {
        isLoading = true;
        MyThreadPool.getInstance().submit(
            new MyThreadPool.IJob<List<DeactivationTimeRule>>() {
                @Override
                public List<DeactivationTimeRule> run() {
                    return DeactivationTimeHelper.getRules(DeactivationTimeActivity.this);
                }
            },
            new MyThreadPool.IJobListener<List<DeactivationTimeRule>>() {
                @Override
                public void onJobDone(final List<DeactivationTimeRule> rules) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(rules);
                            isLoading = false;
                            if (rules == null || rules.isEmpty()) {
                                hideList();
                                hideSwitchContainer();
                            } else {
                                showList();
                                showSwitchContainer();
                            }
                            updateAddButton();
                        }
                    });
                }
            }
        );
    }

    /**
     * Sends isModify=false and a default rule under mRule. DeactivationTimeDetailActivity reads
     * both keys and finishes when mRule is missing, so the key names must match there.
     */
    private void openAddDetail() {
        Intent detailIntent = new Intent(this, DeactivationTimeDetailActivity.class);
        detailIntent.putExtra("isModify", false);
        detailIntent.putExtra("mRule", DeactivationTimeRule.getDefaultRule());
        startActivity(detailIntent);
    }

    /**
     * While loading, the button is visible but disabled. After loading, it is enabled and shown
     * only while fewer than 50 rules exist: with 49 it is visible, with 50 or more it is removed.
     */
    private void updateAddButton() {
        if (isLoading) {
            addButton.setEnabled(false);
            addButton.setVisibility(View.VISIBLE);
            return;
        }
        addButton.setEnabled(true);
        if (adapter.getItemCount() < 50) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    private void setAdapterListener() {
        adapter.setOnCountChangedListener(count -> onItemClick(count));
    }

    private void reportAddClick() {
        ReporterUtils.reportEventWithUser(1360);
    }

    private void reportItemCount(int count) {
        ReporterUtils.reportEventWithMap(
                1370,
                ReporterUtils.buildParam("count", count)
        );
    }

    private void reportPageShow() {
        ReporterUtils.reportEventWithUser(1330);
    }

    private void showList() {
        if (listContainer != null) {
            listContainer.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showSwitchContainer() {
        switchContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A null view is logged and ignored. Only a click on the add row reports the event and opens
     * the add screen.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            ParentControlLogger.logWarn(TAG, "onClick v null");
            return;
        }
        if (v.getId() == addButton.getId()) {
            reportAddClick();
            openAddDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_deactivation_time, null);
        CommonUtils.showOlderDividers(rootView);
        attachContentView(rootView);
        setTitle(R.string.new_deactivation_time_title);
        initViews();
        reportPageShow();
    }

    /**
     * Reloads on every resume, so a rule added or edited in the detail screen appears on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRules();
    }
}
