/*
 * Shows the list of blocked web domains and lets the user add or delete entries. The list itself
 * lives in WebBlacklistFragment. This activity owns the action bar and options menu, forwards menu
 * actions to the fragment, and rebuilds item visibility from the fragment's delete-mode, data and
 * selection state whenever the menu is invalidated. When CommonUtils.isOptbEnabled() is false,
 * adding opens a manual-entry dialog directly. When it is true, a popup offers manual entry or a
 * WebHistoryActivity picker, whose RESULT_OK triggers a reload. A manual entry is validated,
 * reduced to a lower-case host, checked against length, duplicates and the 1000-entry cap, then
 * stored through BrowserUtils.
 */
package com.huawei.parentcontrol.webintercept;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.AutoLockActivity;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import huawei.widget.HwErrorTipTextLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * <Description> 网址黑名单功能界面
 */
public class WebBlacklistActivity extends AutoLockActivity {

    private static final String TAG = "WebBlacklistActivity";

    /**
     * History界面请求码
     */
    private static final int REQ_HISTORY = 1000;

    private Context mContext;
    private WebBlacklistFragment mBlacklistFragment;
    /**
     * These two fields are assigned only in showAddDialog, each time the dialog is built. The
     * confirm handler, processWebUrl and the keyboard listener all read them, so they refer to the
     * most recently built dialog.
     */
    private EditText mUrlInput;
    private HwErrorTipTextLayout mErrorTipLayout;

    /**
     * 设置操作栏上标题
     */
    public void setActionBarTitle() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The alternate title is used only when both the feature switch and new-browser
            // support are on.
            if (CommonUtils.isOptbEnabled() && BrowserUtils.isNewBrowserSupported()) {
                actionBar.setTitle(R.string.web_blacklist_title_new);
            } else {
                actionBar.setTitle(R.string.web_blacklist_title);
            }
            // Because of the mask, this call turns only the home-as-up flag back on. The
            // fragment's exitDeleteMode calls this method to restore the up arrow that
            // enterDeleteMode cleared.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_HISTORY) {
            return;
        }
        // WebHistoryActivity sets RESULT_OK only when its fragment reports a selection on confirm.
        // A cancelled or empty pick therefore leaves this list untouched.
        if (resultCode == RESULT_OK) {
            if (mBlacklistFragment != null) {
                mBlacklistFragment.reloadData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode, which also clears all checks. The screen closes only when
        // the list is already in normal mode.
        if (mBlacklistFragment != null && mBlacklistFragment.isDeleteMode()) {
            mBlacklistFragment.exitDeleteMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInsetsApplied(false);
        setContentLayoutId(R.layout.activity_web_blacklist);

        // 添加数据上报：进入网址黑名单界面
        ReporterUtils.reportEvent(2605);
        mContext = this;

        // The field is null on each new activity instance, so a new fragment is created and
        // replaced into R.id.content under its class-name tag.
        if (mBlacklistFragment == null) {
            mBlacklistFragment = WebBlacklistFragment.newInstance();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.content, mBlacklistFragment, WebBlacklistFragment.class.getSimpleName())
                .commit();

        setActionBarTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blacklist_manager, menu);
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
            case R.id.action_add_app: {
                // With the switch on, the popup is anchored to the view of this same menu item.
                if (CommonUtils.isOptbEnabled()) {
                    showAddPopupMenu(findViewById(R.id.action_add_app));
                } else {
                    showAddDialog();
                }
                return true;
            }
            case R.id.action_un_select_app: {
                if (mBlacklistFragment != null) {
                    // 添加数据上报：取消全选黑名单列表项
                    ReporterUtils.reportEvent(2612);
                    mBlacklistFragment.unselectAll();
                }
                return true;
            }
            case R.id.action_select_app: {
                if (mBlacklistFragment != null) {
                    // 添加数据上报：全选黑名单列表项
                    ReporterUtils.reportEvent(2611);
                    mBlacklistFragment.selectAll();
                }
                return true;
            }
            case R.id.action_delete_app: {
                if (mBlacklistFragment != null) {
                    // deleteSelected also exits delete mode, which restores the title and
                    // invalidates this menu.
                    mBlacklistFragment.deleteSelected();
                }
                return true;
            }
            case R.id.action_enter_delete: {
                if (mBlacklistFragment != null) {
                    mBlacklistFragment.enterDeleteMode();
                }
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        MenuItem enterDeleteItem = menu.findItem(R.id.action_enter_delete);
        MenuItem addItem = menu.findItem(R.id.action_add_app);
        MenuItem selectItem = menu.findItem(R.id.action_select_app);
        MenuItem undoSelectItem = menu.findItem(R.id.action_un_select_app);
        MenuItem deleteItem = menu.findItem(R.id.action_delete_app);

        // Without a fragment, the menu keeps its inflated defaults.
        if (mBlacklistFragment == null) {
            return super.onPrepareOptionsMenu(menu);
        }

        // Example: in delete mode with 3 rows and 1 checked, select-all is shown, unselect-all is
        // hidden, and delete is visible and enabled. In delete mode with an empty list, all three
        // selection items are hidden. In normal mode, add is shown and enter-delete is shown only
        // if there is data.
        boolean isDeleteMode = mBlacklistFragment.isDeleteMode();
        boolean hasData = mBlacklistFragment.hasData();
        if (isDeleteMode) {
            enterDeleteItem.setVisible(false);
            addItem.setVisible(false);
            if (hasData) {
                boolean isAll = mBlacklistFragment.isAllSelected();
                // Besides swapping visibility with select-all, the unselect-all item carries a
                // checked state that mirrors whether every row is selected.
                undoSelectItem.setChecked(isAll);
                deleteItem.setVisible(true);
                switchMenuItemVisibility(selectItem, undoSelectItem, isAll);
                deleteItem.setEnabled(!mBlacklistFragment.isNoneChecked());
            } else {
                selectItem.setVisible(false);
                undoSelectItem.setVisible(false);
                deleteItem.setVisible(false);
            }
        } else {
            enterDeleteItem.setVisible(hasData);
            addItem.setVisible(true);
            selectItem.setVisible(false);
            undoSelectItem.setVisible(false);
            deleteItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reloads the fragment before building the dialog, so the list behind it matches storage.
     * processWebUrl reads the stored domains separately for its checks.
     */
    private void showAddDialog() {
        if (mBlacklistFragment != null) {
            mBlacklistFragment.reloadData();
        }

        // The throwaway LinearLayout only supplies a parent for resolving layout parameters. Since
        // attachToRoot is false, the inflated view goes to the dialog instead.
        LinearLayout ll = new LinearLayout(mContext);
        View contentView = getLayoutInflater().inflate(R.layout.add_blacklist_dialog, ll, false);
        mErrorTipLayout = contentView.findViewById(R.id.layout_error_tip);
        mUrlInput = mErrorTipLayout.getEditText();

        AlertDialog addDialog = new AlertDialog.Builder(mContext).setTitle(R.string.web_manully_add)
                .setView(contentView)
                .setNegativeButton(R.string.btn_cancel,
                        (dialog, which) ->
                                ParentControlLogger.logInfo(TAG, "showAddDialog onClick Cancel NegativeButton."))
                .setPositiveButton(R.string.btn_confirm, null)
                .create();
        addDialog.setOnShowListener(this::showKeyboardOnDialog);
        addDialog.show();
        // getButton returns the button only after show(). A listener set this way replaces the
        // dialog's automatic dismiss, so invalid input keeps the dialog open with an inline error.
        addDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onAddDialogConfirm(addDialog, v));
    }

    private void showAddPopupMenu(View view) {
        PopupMenu addPopupMenu = new PopupMenu(mContext, view);
        addPopupMenu.getMenuInflater().inflate(R.menu.menu_blacklist_add, addPopupMenu.getMenu());
        addPopupMenu.setOnMenuItemClickListener(item -> handleMenuItem(item));
        addPopupMenu.show();
    }

    private void showAddResultToast(boolean result) {
        // On a failed add, no toast or reload happens, though the caller still dismisses the
        // dialog.
        if (!result) {
            return;
        }
        if (CommonUtils.isOptbEnabled()) {
            // Both the quantity and the format argument are 1, because each call adds exactly one
            // domain.
            Toast.makeText(mContext, mContext.getResources()
                    .getQuantityString(R.plurals.web_add_blacklist_success_new, 1, 1), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getResources()
                    .getQuantityString(R.plurals.web_add_blacklist_success, 1, 1), Toast.LENGTH_SHORT).show();
        }
        mBlacklistFragment.reloadData();
    }

    private boolean handleMenuItem(MenuItem item) {
        if (item == null) {
            return false;
        }
        // Returns true for every non-null item, unknown ids included, so the popup treats the
        // click as handled.
        switch (item.getItemId()) {
            case R.id.action_manully_add: {
                // 添加数据上报：手动添加
                ReporterUtils.reportEvent(2606);
                showAddDialog();
                break;
            }
            case R.id.action_history_add: {
                // 添加数据上报：历史浏览添加
                ReporterUtils.reportEvent(2607);
                Intent intent = new Intent(mContext, WebHistoryActivity.class);
                // The outcome returns through onActivityResult with REQ_HISTORY.
                startActivityForResult(intent, REQ_HISTORY);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty input, empty extracted
     * host, host longer than 253 characters, host already listed, and list already at 1000
     * entries. The input is lowercased with Locale.ENGLISH before host extraction, so comparison
     * with stored hosts ignores case regardless of the device locale.
     */
    private void processWebUrl(AlertDialog addDialog, String webUrl) {
        if (TextUtils.isEmpty(webUrl)) {
            ParentControlLogger.logWarn(TAG, "webUrlProcess ->>  receive bad parameter. url is null");
            mErrorTipLayout.setError(getText(R.string.web_input_error));
            return;
        }
        webUrl = BrowserUtils.getHostByUrl(webUrl.toLowerCase(Locale.ENGLISH));
        List<String> webHostList = BrowserUtils.getBlackDomains(mContext);

        if (TextUtils.isEmpty(webUrl)) {
            ParentControlLogger.logError(TAG, "webUrlProcess -> webUrl is empty.");
            mErrorTipLayout.setError(getText(R.string.web_input_error));
            return;
        }

        // 域名最大长度
        if (webUrl.length() > 253) {
            mErrorTipLayout.setError(getText(R.string.web_input_error));
            return;
        }

        // A duplicate only sets an inline error, keeping the add dialog open for correction.
        if ((webHostList.size() > 0) && webHostList.contains(webUrl)) {
            mErrorTipLayout.setError(getText(R.string.web_input_same_error_new));
            return;
        }

        // 黑名单数量已达上限
        if (webHostList.size() >= 1000) {
            AlertDialog tipsDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.web_tips)
                    .setMessage(R.string.web_tips_content)
                    .setNegativeButton(R.string.btn_cancel,
                            (dialog, which) ->
                                    ParentControlLogger.logInfo(TAG, "webUrlProcess onClick Cancel NegativeButton."))
                    .setPositiveButton(R.string.btn_confirm,
                            (dialog, which) -> {
                                ParentControlLogger.logInfo(TAG, "webUrlProcess onClick OK NegativeButton.");
                            })
                    .create();
            tipsDialog.show();
            if (addDialog != null && addDialog.isShowing()) {
                addDialog.dismiss();
            }
            return;
        }
        // addBlacklistDomains takes a set, so the single host is wrapped in one.
        HashSet<String> urlSet = new HashSet<>(0);
        urlSet.add(webUrl);
        boolean result = BrowserUtils.addBlacklistDomains(mContext, urlSet);
        showAddResultToast(result);
        // The dialog is dismissed after any storage attempt, whether or not it succeeded.
        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }
    }

    /**
     * Keeps exactly one of select-all and unselect-all visible: unselect-all when every row is
     * checked, otherwise select-all.
     */
    private void switchMenuItemVisibility(MenuItem selectItem, MenuItem undoSelectItem, boolean isAll) {
        if (isAll) {
            selectItem.setVisible(false);
            undoSelectItem.setVisible(true);
        } else {
            selectItem.setVisible(true);
            undoSelectItem.setVisible(false);
        }
    }

    private void showKeyboardOnDialog(DialogInterface dialog) {
        Object imm = getSystemService(Context.INPUT_METHOD_SERVICE);
        // The instanceof test covers both a null service and an unexpected type.
        if (imm instanceof InputMethodManager) {
            ((InputMethodManager) imm).showSoftInput(mUrlInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void onAddDialogConfirm(AlertDialog addDialog, View v) {
        String webUrl = mUrlInput.getText().toString();
        // The raw text is screened here before processWebUrl runs its own host checks. A failure
        // shows the generic input error and leaves the dialog open.
        if (BrowserUtils.isValidDomain(webUrl)) {
            processWebUrl(addDialog, webUrl);
        } else {
            mErrorTipLayout.setError(getText(R.string.web_input_error));
        }
    }
}
