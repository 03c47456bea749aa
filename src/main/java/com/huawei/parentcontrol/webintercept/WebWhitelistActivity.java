/*
 * Hosts WebWhitelistFragment and handles the action bar menu for the whitelist screen. Domains
 * enter the list in two ways: a manual dialog checked by BrowserUtils.isValidDomain and
 * processWebUrl, or WebWhitelistHistoryActivity started with request code 1000, whose RESULT_OK
 * makes onActivityResult reload the list. The fragment's delete-mode flag decides which menu items
 * onPrepareOptionsMenu shows, and Back leaves delete mode before it closes the activity.
 */
package com.huawei.parentcontrol.webintercept;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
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

public class WebWhitelistActivity extends AutoLockActivity {
    private WebWhitelistFragment mWebInterceptListFragment;

    private EditText mUrlEditText;

    private HwErrorTipTextLayout mErrorTipTextLayout;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInsetsApplied(false);
        setContentLayoutId(R.layout.activity_web_whitelist);
        ReporterUtils.reportEvent(2605);
        mContext = this;
        if (mWebInterceptListFragment == null) {
            mWebInterceptListFragment = WebWhitelistFragment.newInstance();
        }
        // The fragment is tagged with its simple class name and fills R.id.content; its view, and
        // so its adapter, exists only after this transaction runs, and the fragment methods called
        // later depend on that.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, mWebInterceptListFragment, WebWhitelistFragment.class.getSimpleName())
                .commit();

        setActionBarTitle();
    }

    @Override
    public void onBackPressed() {
        // In delete mode Back only leaves that mode and keeps the activity open.
        if (mWebInterceptListFragment != null && mWebInterceptListFragment.isDeleteMode()) {
            mWebInterceptListFragment.exitDeleteMode();
            return;
        }
        super.onBackPressed();
    }

    /**
     * set action bar title
     */
    public void setActionBarTitle() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(R.string.web_whitelist_title_new);
        // Passing DISPLAY_HOME_AS_UP as both value and mask turns on only the up arrow; the
        // fragment clears it on entering delete mode and calls this method again when leaving it.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_blacklist_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item == null) {
            return false;
        }

        int id = item.getItemId();
        switch (id) {
            case R.id.action_add_app:
                boolean isDynamicStatusBarEnabled = CommonUtils.isOptbEnabled();
                // With isOptbEnabled true, the add action opens a popup anchored to the add item's
                // view that offers history and manual entry; otherwise it goes straight to the
                // manual dialog.
                if (isDynamicStatusBarEnabled) {
                    View addView = findViewById(R.id.action_add_app);
                    showAddPopupMenu(addView);
                } else {
                    showAddDialog();
                }
                break;
            case R.id.action_delete_app:
                if (mWebInterceptListFragment != null) {
                    mWebInterceptListFragment.deleteChecked();
                }
                break;
            case R.id.action_enter_delete:
                if (mWebInterceptListFragment != null) {
                    mWebInterceptListFragment.enterDeleteMode();
                }
                break;
            case R.id.action_select_app:
                if (mWebInterceptListFragment != null) {
                    ReporterUtils.reportEvent(2611);
                    mWebInterceptListFragment.checkAll();
                }
                break;
            case R.id.action_un_select_app:
                if (mWebInterceptListFragment != null) {
                    ReporterUtils.reportEvent(2612);
                    mWebInterceptListFragment.uncheckAll();
                }
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        MenuItem enterDeleteMenuItem = menu.findItem(R.id.action_enter_delete);
        MenuItem addMenuItem = menu.findItem(R.id.action_add_app);
        MenuItem selectMenuItem = menu.findItem(R.id.action_select_app);
        MenuItem unSelectMenuItem = menu.findItem(R.id.action_un_select_app);
        MenuItem deleteMenuItem = menu.findItem(R.id.action_delete_app);
        if (mWebInterceptListFragment == null) {
            return super.onPrepareOptionsMenu(menu);
        }

        boolean isDeleteMode = mWebInterceptListFragment.isDeleteMode();
        boolean hasItem = mWebInterceptListFragment.hasData();

        // In delete mode, add and enter-delete are hidden; with data present, exactly one of
        // select-all and unselect-all is shown, and delete stays visible but is disabled while
        // nothing is checked.
        if (isDeleteMode) {
            enterDeleteMenuItem.setVisible(false);
            addMenuItem.setVisible(false);
            if (hasItem) {
                boolean checkedAll = mWebInterceptListFragment.isAllChecked();
                unSelectMenuItem.setChecked(checkedAll);
                deleteMenuItem.setVisible(true);
                toggleMenuItems(selectMenuItem, unSelectMenuItem, checkedAll);
                deleteMenuItem.setEnabled(!mWebInterceptListFragment.isNoneChecked());
            } else {
                selectMenuItem.setVisible(false);
                unSelectMenuItem.setVisible(false);
                deleteMenuItem.setVisible(false);
            }
        } else {
            // Outside delete mode, add is always shown and enter-delete only when the list has
            // entries.
            enterDeleteMenuItem.setVisible(hasItem);
            addMenuItem.setVisible(true);
            selectMenuItem.setVisible(false);
            unSelectMenuItem.setVisible(false);
            deleteMenuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void toggleMenuItems(MenuItem selectMenuItem, MenuItem unSelectMenuItem, boolean areAllBlacklistSelected) {
        if (areAllBlacklistSelected) {
            selectMenuItem.setVisible(false);
            unSelectMenuItem.setVisible(true);
        } else {
            selectMenuItem.setVisible(true);
            unSelectMenuItem.setVisible(false);
        }
    }

    /**
     * The dialog argument is not used; the keyboard is requested for the current mUrlEditText, so
     * showAddDialog must assign that field before the dialog is shown.
     */
    private void showSoftKeyboard(DialogInterface dialogInterface) {
        Object imObject = getSystemService(INPUT_METHOD_SERVICE);
        if (imObject instanceof InputMethodManager) {
            ((InputMethodManager) imObject).showSoftInput(mUrlEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showAddPopupMenu(View addView) {
        PopupMenu popupMenu = new PopupMenu(mContext, addView);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_blacklist_add, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item == null) {
                    return false;
                }
                int itemId = item.getItemId();
                switch (itemId) {
                    case R.id.action_history_add:
                        // Request code 1000 is the same value onActivityResult checks before it
                        // reloads the whitelist.
                        startActivityForResult(new Intent(mContext, WebWhitelistHistoryActivity.class),
                            1000);
                        break;
                    case R.id.action_manully_add:
                        showAddDialog();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void showAddDialog() {
        if (mWebInterceptListFragment != null) {
            // Reloads the fragment's list from storage before the dialog opens.
            mWebInterceptListFragment.refreshWhiteList();
        }
        LinearLayout root = new LinearLayout(mContext);
        // The temporary LinearLayout only supplies layout params for inflation; the view is not
        // attached to it and goes into the dialog through setView.
        View add = getLayoutInflater().inflate(R.layout.add_blacklist_dialog, root, false);

        mErrorTipTextLayout = add.findViewById(R.id.layout_error_tip);
        mUrlEditText = mErrorTipTextLayout.getEditText();
        AlertDialog addDialog = new AlertDialog.Builder(mContext).setTitle(R.string.web_manully_add).setView(add)
            .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                ParentControlLogger.logInfo("WebWhitelistActivity",
                    "showAddDialog onClick Cancel NegativeButton.");
            }).setPositiveButton(R.string.btn_confirm, null).create();

        addDialog.setOnShowListener(dialog -> {
            showSoftKeyboard(dialog);
        });
        addDialog.show();
        addDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String inputUrl = mUrlEditText.getText().toString();
            // Invalid input leaves the dialog open with web_input_error shown under the field;
            // valid input is handed on, and processWebUrl decides whether to dismiss.
            if (BrowserUtils.isValidDomain(inputUrl)) {
                processWebUrl(addDialog, inputUrl);
                return;
            }
            mErrorTipTextLayout.setError(getText(R.string.web_input_error));
        });
    }

    private void processWebUrl(AlertDialog addDialog, String inputUrl) {
        if (TextUtils.isEmpty(inputUrl)) {
            ParentControlLogger.logWarn("WebWhitelistActivity", "webUrlProcess ->>  receive bad parameter. url is null");
            mErrorTipTextLayout.setError(getText(R.string.web_input_error));
            return;
        }

        // The input is lowercased with Locale.ENGLISH so the result does not depend on the device
        // language, then normalized before the empty, length and duplicate checks.
        String webUrl = BrowserUtils.normalizeUrl(inputUrl.toLowerCase(Locale.ENGLISH));
        // 获取白名单列表
        List<String> urlList = BrowserUtils.getWhiteDomains(mContext);
        if (TextUtils.isEmpty(webUrl)) {
            ParentControlLogger.logError("WebWhitelistActivity", "webUrlProcess -> webUrl is empty.");
            mErrorTipTextLayout.setError(getText(R.string.web_input_error));
            return;
        }
        // 不超过主机名的最大长度
        if (webUrl.length() > 253) {
            mErrorTipTextLayout.setError(getText(R.string.web_input_error));
            return;
        }
        // The duplicate and capacity checks run only when the stored whitelist already has
        // entries; an empty list goes straight to adding.
        if (urlList.size() > 0) {
            //判断该url与已有url是否有重复
            if (urlList.contains(webUrl)) {
                mErrorTipTextLayout.setError(getText(R.string.web_input_same_error_new));
                return;
            }
            // 白名单列表已经达到上限
            if (urlList.size()  >= 1000) {
                new AlertDialog.Builder(mContext).setTitle(R.string.web_tips).setMessage(R.string.web_tips_content_new)
                    .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                        ParentControlLogger.logInfo("WebWhitelistActivity",
                            "webUrlProcess onClick Cancel NegativeButton.");
                    }).setPositiveButton(R.string.btn_confirm, (dialog, which) -> {
                    ParentControlLogger.logInfo("WebWhitelistActivity",
                        "webUrlProcess onClick OK NegativeButton.");
                }).create().show();

                if (addDialog != null && addDialog.isShowing()) {
                    addDialog.dismiss();
                }
                return;
            }
        }
        HashSet<String> whiteUrls = new HashSet<>(0);
        whiteUrls.add(webUrl);
        // Adds a one-element set; the toast and refresh run only when BrowserUtils reports
        // success, and mWebInterceptListFragment is used here without a null check.
        if (BrowserUtils.addWhitelistDomains(mContext, whiteUrls)) {
            Resources resources = mContext.getResources();
            String toastString = resources.getQuantityString(R.plurals.web_add_blacklist_success_new,
                1, 1);
            Toast.makeText(mContext, toastString, Toast.LENGTH_SHORT).show();
            mWebInterceptListFragment.refreshWhiteList();
        }
        // The add dialog is dismissed whether the write succeeded or not; only the validation
        // failures above return early and keep it open.
        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled history screen, leaves the list as it is.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (mWebInterceptListFragment != null) {
                mWebInterceptListFragment.refreshWhiteList();
            }
        }
    }
}
