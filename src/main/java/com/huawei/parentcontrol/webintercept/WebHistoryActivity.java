/*
 * Lets the user pick sites from browsing history to block. The list lives in WebHistoryFragment,
 * while this activity supplies the action bar and the select-all menu. The action-bar start icon
 * cancels without setting a result. The end icon confirms only when the fragment reports a
 * selection, and then finishes with RESULT_OK so WebBlacklistActivity reloads its list. The
 * select-all and unselect-all items swap according to the fragment's all-selected state.
 */
package com.huawei.parentcontrol.webintercept;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.AutoLockActivity;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import huawei.android.widget.ActionBarEx;

/**
 * <Description> 从历史浏览的网址添加黑名单界面
 */
public class WebHistoryActivity extends AutoLockActivity {

    private WebHistoryFragment historyFragment;

    /**
     * Confirming with nothing selected does nothing and keeps the screen open.
     */
    private void onConfirmClick(View v) {
        if (canConfirmSelection()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void onCancelClick(View v) {
        finish();
    }

    private boolean canConfirmSelection() {
        if (historyFragment.hasSelection()) {
            return true;
        }
        return false;
    }

    /**
     * 初始化操作栏
     */
    public void initActionBar() {
        // The start and end icons take the place of the up arrow, so home-as-up is turned off. The
        // initial title is the unselected text.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ActionBarEx.setStartIcon(getActionBar(), toolbar, true, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            onCancelClick(v);
                        }
                    });
            ActionBarEx.setEndIcon(getActionBar(), toolbar, true, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            onConfirmClick(v);
                        }
                    });
            actionBar.setTitle(R.string.web_unselected);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInsetsApplied(false);
        // Reuses the blacklist screen's layout, placing the history fragment into the same
        // R.id.content container.
        setContentLayoutId(R.layout.activity_web_blacklist);
        if (historyFragment == null) {
            historyFragment = WebHistoryFragment.newInstance();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.content, historyFragment, WebHistoryFragment.class.getSimpleName())
                .commit();

        initActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_select_app: {
                // Select-all reports its event after selecting; unselect-all reports before.
                if (historyFragment != null) {
                    historyFragment.selectAll();
                    // 添加数据上报：全选历史浏览黑名单列表项
                    ReporterUtils.reportEvent(2608);
                }
                return true;
            }
            case R.id.action_un_select_app: {
                if (historyFragment != null) {
                    // 添加数据上报：取消全选历史浏览黑名单列表项
                    ReporterUtils.reportEvent(2609);
                    historyFragment.unselectAll();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        MenuItem selectItem = menu.findItem(R.id.action_select_app);
        MenuItem undoSelectItem = menu.findItem(R.id.action_un_select_app);

        // With history data, exactly one of select-all and unselect-all is shown, the latter
        // marked checked when every row is selected. With no data, both are hidden. Without a
        // fragment, the inflated defaults remain.
        if (historyFragment != null) {
            boolean isAllSelect = historyFragment.isAllSelected();
            boolean hasHistoryData = historyFragment.hasData();
            if (hasHistoryData) {
                if (isAllSelect) {
                    selectItem.setVisible(false);
                    undoSelectItem.setVisible(true);
                    undoSelectItem.setChecked(true);
                } else {
                    selectItem.setVisible(true);
                    undoSelectItem.setVisible(false);
                }
            } else {
                selectItem.setVisible(false);
                undoSelectItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
