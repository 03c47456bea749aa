/*
 * Hosts WebWhitelistHistoryFragment in the content container and turns the action bar into confirm
 * and cancel icons. On confirm the fragment checks the whitelist size limit and adds the selected
 * items; only then does the activity return RESULT_OK and finish. Cancel finishes without setting
 * a result. The options menu switches between select-all and deselect-all according to the
 * fragment's state, and is re-prepared whenever the fragment invalidates it.
 */
package com.huawei.parentcontrol.webintercept;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.AutoLockActivity;

import huawei.android.widget.ActionBarEx;

/**
 * 浏览器白名单历史记录的activity
 *
 */
public class WebWhitelistHistoryActivity extends AutoLockActivity {

    private WebWhitelistHistoryFragment whitelistFragment;

    /**
     * Stays open when the fragment refuses, so the fragment's alert dialog is shown over this
     * screen.
     */
    private void onConfirmClick(View view) {
        if (canConfirm()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * Not a pure check: when the selection fits under the limit, the fragment also adds the
     * selected items, so each confirm tap calls it once.
     */
    private boolean canConfirm() {
        return whitelistFragment.canConfirm();
    }

    /**
     * 初始化ActionBar
     */
    public void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The end icon confirms and the start icon cancels. They take the place of the
            // home-as-up arrow, which is disabled below.
            ActionBarEx.setEndIcon(getActionBar(), toolbar, true, null, view -> onConfirmClick(view));
            ActionBarEx.setStartIcon(getActionBar(), toolbar, true, null, view -> onCancelClick(view));
            actionBar.setTitle(R.string.web_unselected);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInsetsApplied(false);
        setContentLayoutId(R.layout.activity_web_whitelist);
        // A new fragment is made only when none is held. The replace below swaps out any fragment
        // already in R.id.content and tags the new one with this class's simple name.
        if (whitelistFragment == null) {
            whitelistFragment = WebWhitelistHistoryFragment.newInstance();
        }
        getFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.content, whitelistFragment,
                        WebWhitelistHistoryFragment.class.getSimpleName())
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
        int itemId = item.getItemId();
        // The home item finishes like cancel, with no result set.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_select_app) {
            if (whitelistFragment != null) {
                whitelistFragment.selectAll();
            }
            return true;
        } else if (itemId == R.id.action_un_select_app) {
            if (whitelistFragment != null) {
                whitelistFragment.unselectAll();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        MenuItem allUnselectedMenuItem = menu.findItem(R.id.action_un_select_app);
        MenuItem allSelectedMenuItem = menu.findItem(R.id.action_select_app);
        // Until the fragment exists, the inflated menu is left as it is.
        if (whitelistFragment == null) {
            return super.onPrepareOptionsMenu(menu);
        }
        boolean isAllSelected = whitelistFragment.isAllSelected();
        // With no items, both select items are hidden. Otherwise exactly one is shown, e.g.
        // deselect-all, checked, when every item is selected.
        if (whitelistFragment.hasItems()) {
            if (!isAllSelected) {
                // 列表中没有全选，需要显示全选按钮
                allSelectedMenuItem.setVisible(true);
                allUnselectedMenuItem.setVisible(false);
            } else {
                // 列表中全选状态，需要显示全不选按钮
                allSelectedMenuItem.setVisible(false);
                allUnselectedMenuItem.setVisible(true);
                allUnselectedMenuItem.setChecked(true);
            }
        } else {
            allSelectedMenuItem.setVisible(false);
            allUnselectedMenuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
