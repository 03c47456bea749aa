/*
 * Builds the FAQ screen. onCreate inflates and attaches the layout, reports a view event, sets up
 * a vertical recycler list backed by a FaqAdapter, and then turns the static FAQ_ITEMS table into
 * text FaqItems for that adapter. initRecyclerView must run before loadFaqItems, because
 * loadFaqItems writes into the adapter field that initRecyclerView creates. After loading,
 * expanding, collapsing and all other row behaviour belong to the adapter and its holders.
 */
package com.huawei.parentcontrol.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each FAQ_ITEMS row is {report id, title string, content string}. The elder variants are picked
 * once, when the class is initialized, not each time the screen opens. The ids jump from 7 to 9,
 * so an id is not a list position.
 */
public class FaqActivity extends BaseActivity {

    // 需要展示faq界面
    private static final int[][] FAQ_ITEMS = new int[][]{
            //格式：ID, Title id, content id
            {1, R.string.faq_title_01, 
            CommonUtils.isEmui27OrLaterWithOptb() ? R.string.faq_title_01_new_elder : R.string.faq_title_01_new},
            {2, R.string.faq_title_02, 
            CommonUtils.isEmui27OrLaterWithOptb() ? R.string.faq_content_02_elder : R.string.faq_content_02},
            {3, R.string.faq_title_03, R.string.faq_content_03},
            {4, R.string.faq_title_04, R.string.faq_content_04},
            {5, R.string.faq_title_05, R.string.faq_content_05},
            {6, R.string.faq_title_06, R.string.faq_content_06},
            {7, CommonUtils.isEmui27OrLaterWithOptb() ? R.string.faq_title_07_elder : R.string.faq_title_07,
            CommonUtils.isEmui27OrLaterWithOptb() ? R.string.faq_content_07_elder : R.string.faq_content_07},
            {9, R.string.faq_title_09, 
            CommonUtils.isEmui27OrLaterWithOptb() ? R.string.faq_content_09_elder : R.string.faq_content_09},
            {10, R.string.faq_title_10, R.string.faq_content_10},
    };

    private HwRecyclerView recyclerView;
    private FaqAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_faq, null);
        CommonUtils.showOlderDividers(view);
        attachContentView(view);
        ReporterUtils.reportEventWithUser(2766);
        initRecyclerView();
        loadFaqItems();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list_faq);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // With no item animator, the notifyItemChanged calls fired by expand and collapse redraw
        // rows at once, without a change animation.
        recyclerView.setItemAnimator(null);

        adapter = new FaqAdapter(this);
        // This has to come before setAdapter, because RecyclerView rejects a stable-id change
        // while the adapter has registered observers. FaqAdapter uses the position as the id.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    private void loadFaqItems() {
        List<FaqItem> list = new ArrayList<>(FAQ_ITEMS.length);
        for (int[] i : FAQ_ITEMS) {
            // Null rows and rows with only one entry are skipped and never reach the list.
            if (i == null) {
                continue;
            }
            if (i.length <= 1) {
                continue;
            }
            // type 1: text item
            FaqItem item = new FaqItem(1, i[1], i[2]);
            // Column 0 becomes the id that FaqBaseHolder sends with its expand report.
            item.setId(i[0]);
            list.add(item);
        }

        // The adapter copies the list and redraws, so this local list is not kept.
        adapter.setItems(list);
    }
}
