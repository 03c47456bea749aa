/*
 * The activity shows and edits the website domains stored for the last selected account, as a
 * block list when the intent extra "type" is "1" and as an allow list otherwise. Each onResume
 * reads the type, loads the identity and the stored domains, and asks the cloud for the strategy
 * unless the cached load state is 0. It then mounts a new list fragment. Adding a domain goes
 * through a dialog that validates input, rejects duplicates and full lists, inserts locally and
 * calls generateStrategy. That call sends a new strategy only when the stored domains differ from
 * the cached mUrlList.
 */
package com.huawei.remoteguard.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import c.d.j.callback.StrategyCloudCallback;
import app.strategy.StrategyLoader;
import app.strategy.request.StrategyRequestClient;
import app.usage.chart.ControlItem;
import app.usage.chart.WebListUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.WebUrlsInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.pdu.WebUrlsPdu;
import com.huawei.remoteguard.ui.fragment.ParentSetWebListFragment;
import huawei.widget.HwErrorTipTextLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * 网址管理的管理页面
 */
public class ParentSetWebListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ParentSetWebListActivity";
    /**
     * addUrl refuses a new domain once the stored list holds this many entries: with 1000 stored,
     * a tip dialog opens and result code 3 is reported.
     */
    private static final int MAX_URL_LIMIT = 1000; // URL最大条目数限制

    private String userId;
    private String account;
    private String deviceId;
    /**
     * Set from the intent on every onResume; "1" selects "blackUrls" for queries and texts, and
     * any other value selects "whiteUrls".
     */
    private String type;
    /**
     * Used only as the TYPE parameter of the add-result report.
     */
    private String strategyType;
    /**
     * Snapshot of the domains last loaded or sent; generateStrategy compares fresh storage against
     * it to skip unchanged updates.
     */
    private List<String> mUrlList;
    private ParentSetWebListFragment mFragment;
    private LinearLayout mAddLayout;
    private LinearLayout mEnterDeleteLayout;
    private LinearLayout mSelectLayout;
    private LinearLayout mUnSelectLayout;
    private LinearLayout mDeleteLayout;
    /**
     * Stays -1 until initData reads the load cache; requestStrategy treats 0 as "use local data"
     * and queries the cloud for any other value.
     */
    private int mStrategyState = -1;
    private HwErrorTipTextLayout mErrorTipLayout;
    private EditText mInputEditText;

    /**
     * Re-reads the stored domains, returns early if they match mUrlList, otherwise refreshes
     * mUrlList and sends a strategy PDU carrying the list, the type and a header built from
     * account, userId and deviceId.
     */
    private void generateStrategy() {
        List<String> urlListTemp;
        // 比对内容，若内容没有变化就不进行此次策略更新
        Object strategyLock = ControlItem.fromKey("blackUrls");
        synchronized (strategyLock) {
            urlListTemp = WebListUtils.getDomains(account, type);
        }
        if (!isUrlListChanged(urlListTemp)) {
            ParentControlLogger.logInfo(TAG, "generateStrategy -> no change");
            return;
        }
        // The cache is replaced before sending, so a second call with the same storage finds no
        // change and sends nothing.
        mUrlList.clear();
        mUrlList.addAll(urlListTemp);
        WebUrlsInfo webUrlsInfo = new WebUrlsInfo();
        webUrlsInfo.setWebUrlList(urlListTemp);
        webUrlsInfo.initStrategyHead(account, userId, this.deviceId);
        WebUrlsPdu webUrlsPdu = new WebUrlsPdu();
        webUrlsPdu.setWebStrategyType(type);
        webUrlsPdu.setWebUrlList(urlListTemp);
        webUrlsPdu.initWebUrlsPduInfo(webUrlsInfo);
        // A fresh trace id per send lets this log line be matched with the request.
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);

        StrategyRequestClient.getInstance().sendStrategy(
                webUrlsPdu, true, traceId);
    }

    /**
     * Needs type to be set first. userId and deviceId come from the cached environment info, or
     * later from the initDeviceInfo callback when any part is missing.
     */
    private void initData() {
        account = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if ((info == null) || (TextUtils.isEmpty(info.getUserId())) || (TextUtils.isEmpty(info.getDeviceId()))) {
            RemoteGuardHelper.getEnvironmentInfoSync(
                    this::initDeviceInfo);
        } else {
            this.userId = info.getUserId();
            this.deviceId = info.getDeviceId();
        }
        String strategyName = "";
        if (type.equals("1")) {
            strategyName = "blackUrls";
        } else {
            strategyName = "whiteUrls";
        }
        // The load state is kept per account and per strategy name, so block and allow lists are
        // tracked separately.
        mStrategyState = StrategyRequestClient.getInstance().getStrategyLoadCache(account, strategyName);
        // Seeds mUrlList, so the first generateStrategy compares against what was stored when the
        // page opened.
        mUrlList = WebListUtils.getDomains(account, type);
    }

    /**
     * All five bottom buttons share onClick, which dispatches on the view id.
     */
    private void initViews() {
        setContentLayoutId(R.layout.activity_parent_web_blacklist);
        mAddLayout = findViewById(R.id.action_add_app);
        mEnterDeleteLayout = findViewById(R.id.action_enter_delete);
        mSelectLayout = findViewById(R.id.action_select_app);
        mUnSelectLayout = findViewById(R.id.action_un_select_app);
        mDeleteLayout = findViewById(R.id.action_delete_app);
        mAddLayout.setOnClickListener(this);
        mEnterDeleteLayout.setOnClickListener(this);
        mSelectLayout.setOnClickListener(this);
        mUnSelectLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
    }

    /**
     * Order is ignored: cached [a, b] against new [b, a] has equal sizes and every item found, so
     * it returns false. A null cache or a size difference returns true at once.
     */
    private boolean isUrlListChanged(List<String> urlListTemp) {
        if (mUrlList == null || mUrlList.size() != urlListTemp.size()) {
            return true;
        }
        for (String item : urlListTemp) {
            if (!mUrlList.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When shouldShow is true, viewToShow becomes GONE and viewToHide VISIBLE; when false, the
     * reverse. updateBottomButtons passes the all-selected flag, so select-all hides and unselect
     * shows once everything is selected.
     */
    private void toggleVisibility(ViewGroup viewToShow, ViewGroup viewToHide, boolean shouldShow) {
        viewToShow.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
        viewToHide.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Callback for the environment fetch; on null it logs and leaves userId and deviceId as they
     * were.
     */
    private void initDeviceInfo(PhoneEnvironmentInfo info) {
        if (info == null) {
            ParentControlLogger.logWarn(TAG, "initData get info null");
            return;
        }
        this.userId = info.getUserId();
        this.deviceId = info.getDeviceId();
    }

    /**
     * Runs when the dialog is shown, after the edit text is attached. The instanceof check guards
     * the cast of the system service.
     */
    private void showSoftInputOnShow(DialogInterface dialogInterface) {
        if (getSystemService(Context.INPUT_METHOD_SERVICE) instanceof InputMethodManager) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                                      .showSoftInput(mInputEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The network check shows its own toast when offline. Invalid input sets the error tip and
     * reports code 1, and the dialog stays open so the user can correct it.
     */
    private void onAddConfirm(AlertDialog dialog, View view) {
        Boolean networkConnected = NetworkState.getInstance().checkNetworkConnectWithToast(
                GlobalContextHelper.getAppContext());
        if (networkConnected) {
            String hostWebUrl = mInputEditText.getText().toString();
            if (WebListUtils.isWebUrl(hostWebUrl)) {
                addUrl(dialog, hostWebUrl);
            } else {
                mErrorTipLayout.setError(getText(R.string.web_input_error));
                reportAddResult(1);
            }
        }
    }

    /**
     * Result codes sent with event 2847: 0 inserted, 1 invalid input, 2 duplicate, 3 list full, 4
     * insert failed.
     */
    private void reportAddResult(int resultCode) {
        Map<String, Object> traceParam = ReporterUtils.buildParam("TYPE", strategyType);
        traceParam.put("STATUS", resultCode);
        ReporterUtils.reportEventWithContent(2847, traceParam);
    }

    /**
     * A state of 0 keeps the local data. Any other state queries the cloud for this one list type,
     * and mUrlsCallback applies the answer and reloads the fragment.
     */
    private void requestStrategy() {
        ParentControlLogger.logInfo(TAG, "requestStrategy -> strategy state:" + mStrategyState);
        if (mStrategyState == 0) {
            ParentControlLogger.logInfo(TAG, "requestStrategy -> from local");
        } else {
            String traceId = TraceIdUtils.generateTraceId();
            List<String> strategyTypeList = new ArrayList<>();
            strategyTypeList.add(Objects.equals(type, "1") ? "blackUrls" : "whiteUrls");
            ParentControlLogger.logInfo(TAG, "requestStrategy -> requestQueryStrategy traceId:" + traceId);
            StrategyRequestClient.getInstance().requestQueryStrategy(account, strategyTypeList, traceId,
                    mUrlsCallback);
        }
    }

    private void hideSelectButtons() {
        mSelectLayout.setVisibility(View.GONE);
        mUnSelectLayout.setVisibility(View.GONE);
        mDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * The fragment is reloaded first. The view is inflated against a throwaway LinearLayout with
     * attach false, so layout params resolve without adding it to a parent.
     */
    private void showAddDialog() {
        if (null != mFragment) {
            mFragment.reloadWebsites();
        }
        View view = getLayoutInflater().inflate(R.layout.add_blacklist_dialog, new LinearLayout(this), false);
        View errorTipLayout = view.findViewById(R.id.layout_error_tip);
        if (errorTipLayout instanceof HwErrorTipTextLayout) {
            mErrorTipLayout = (HwErrorTipTextLayout) errorTipLayout;
        }
        // The input field is taken from the error-tip layout, so errors set on that layout appear
        // under the field.
        mInputEditText = mErrorTipLayout.getEditText();

        // 弹出编辑框输入网址
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.web_manully_add)
                                                          .setView(view)
                                                          .setNegativeButton(R.string.btn_cancel, null)
                                                          .setPositiveButton(R.string.btn_confirm, null)
                                                          .create();
        // 展示键盘
        alert.setOnShowListener(this::showSoftInputOnShow);
        // Buttons exist only after show(). Replacing the positive button's listener also removes
        // the default dismiss, so onAddConfirm decides when the dialog closes.
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view2 -> onAddConfirm(alert, view2));
    }

    private void addUrl(AlertDialog alert, String hostWebUrl) {
        // Lowercasing with the English locale avoids locale-specific case rules, such as the
        // Turkish dotless i, before the domain is extracted.
        hostWebUrl = hostWebUrl.toLowerCase(Locale.ENGLISH);
        String domainHost = WebListUtils.getDomainName(hostWebUrl);
        List<String> webInfoList = WebListUtils.getDomains(account, type);
        // Both checks need a non-empty list. The duplicate check runs first, so a duplicate
        // entered into a full list reports 2, not 3.
        if (!webInfoList.isEmpty()) {
            if (webInfoList.contains(domainHost)) {
                CharSequence errorMsg = Objects.equals(type, "1")
                        ? getText(R.string.web_input_same_error) : getText(R.string.web_input_same_error_white);
                mErrorTipLayout.setError(errorMsg);
                reportAddResult(2);
                return;
            }
            if (webInfoList.size() >= MAX_URL_LIMIT) {
                new AlertDialog.Builder(this).setTitle(R.string.web_tips)
                        .setMessage(Objects.equals(type, "1") ? R.string.web_tips_content : R.string.web_tips_content_new)
                        .setNegativeButton(R.string.btn_cancel, null)
                        .setPositiveButton(R.string.btn_confirm, null)
                        .create()
                        .show();
                // The input dialog is closed so only the limit tip remains on screen.
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
                reportAddResult(3);
                return;
            }
        }
        // insertWebList takes a set, so the single domain is wrapped in one.
        HashSet<String> hostWebUrlSet = new HashSet<>(0);
        hostWebUrlSet.add(domainHost);
        boolean result = WebListUtils.insertWebList(
                userId, account, hostWebUrlSet, type);
        // A failed insert reports 4, shows no toast and still closes the dialog below.
        reportAddResult(result ? 0 : 4);
        if (result) {
            String toastMessage = Objects.equals(type, "1")
                ? SafeResource.getQuantityString(this, R.plurals.web_add_blacklist_success, 1, 1)
                : SafeResource.getQuantityString(this, R.plurals.web_add_blacklist_success_new, 1, 1);
            Toast.makeText(ParentSetWebListActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
            // After the insert, storage differs from mUrlList, so generateStrategy sends the
            // updated list.
            mFragment.reloadWebsites();
            generateStrategy();
        }

        // Reached on both insert success and failure; invalid-input and duplicate paths returned
        // earlier and keep the dialog open.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
    }

    /**
     * Receives the cloud query started by requestStrategy. Failures are only logged and the
     * fragment keeps its current data.
     */
    private StrategyCloudCallback mUrlsCallback = new StrategyCloudCallback() {
        @Override
        public void onFailure(int statusCode, String errorMsg) {
            ParentControlLogger.logError(TAG, "mOnGetUrls -> error:" + statusCode);
        }

        @Override
        public void onCloudStrategies(List<StrategyCloudInfo> infoList, String userId) {
            // With no list, the fragment is still reloaded on the UI thread, so it shows what is
            // stored locally.
            if (infoList == null) {
                ParentControlLogger.logError(TAG, "onResponse -> null info");
                runOnUiThread(this::refreshFragment);
                return;
            }
            // The loader is built with the activity's current userId and account, not the userId
            // passed to this callback.
            StrategyLoader syncHandler = new StrategyLoader(ParentSetWebListActivity.this.userId,
                                                                           ParentSetWebListActivity.this.account,
                                                                           ParentSetWebListActivity.this);
            for (StrategyCloudInfo cloudInfo : infoList) {
                if ("blackUrls".equals(cloudInfo.getStrategyType())
                        || "whiteUrls".equals(cloudInfo.getStrategyType())) {
                    syncHandler.applyStrategy(cloudInfo);
                    // Only the first block-list or allow-list entry is applied; later entries are
                    // ignored.
                    break;
                }
            }
            // The reload is posted to the UI thread because the fragment touches views.
            runOnUiThread(this::refreshFragmentOnSync);
        }

        private void refreshFragmentOnSync() {
            mFragment.reloadWebsites();
        }

        private void refreshFragment() {
            mFragment.reloadWebsites();
        }
    };

    /**
     * Taps on the bottom bar are forwarded to the fragment, which tracks delete mode and
     * selection. Null views and unknown ids are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.action_add_app:
                showAddDialog();
                break;
            case R.id.action_enter_delete:
                if (null != mFragment) {
                    mFragment.enterDeleteMode();
                }
                break;
            case R.id.action_select_app:
                if (mFragment != null) {
                    mFragment.selectAll();
                }
                break;
            case R.id.action_un_select_app:
                if (null != mFragment) {
                    mFragment.deselectAll();
                }
                break;
            case R.id.action_delete_app:
                // Deleting needs a network connection; when offline the check shows a toast and
                // delete mode stays open.
                if (null != mFragment && NetworkState.getInstance().checkNetworkConnectWithToast(
                        GlobalContextHelper.getAppContext())) {
                    mFragment.finishDeleteMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: type must be read before initData uses it, and initData sets account and the
     * load state for requestStrategy. Because this runs on every resume, the data is reloaded and
     * a new fragment replaces the previous one under the same tag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        type = SafeIntent.getStringExtra(intent, "type");
        strategyType = "1".equals(type) ? "blackUrls" : "whiteUrls";
        initData();
        requestStrategy();
        initViews();
        mFragment = ParentSetWebListFragment.newInstance(userId, account, type);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(com.huawei.hms.site.R.id.content, mFragment, ParentSetWebListFragment.class.getSimpleName());
        transaction.commit();
        updateActionBarTitle();
    }

    /**
     * 重新生成网址策略并下发
     */
    public void regenerateStrategy() {
        generateStrategy();
    }

    /**
     * 更新action bar title
     */
    public void updateActionBarTitle() {
        // getActionBar returns null when the theme has no action bar, and then the title is left
        // unchanged.
        ActionBar bar = getActionBar();
        if (bar == null) {
            return;
        }
        bar.setTitle(Objects.equals(type, "1") ? R.string.web_blacklist_title_new : R.string.web_whitelist_title_new);
        // Passing the same flag as the mask changes only the home-as-up bit and keeps the other
        // display options.
        bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Syncs the bottom bar with the fragment. Delete mode with data shows delete plus one of
     * select or unselect, and delete mode without data hides them all. Normal mode shows add, and
     * shows enter-delete only when there is data.
     */
    public void updateBottomButtons() {
        if (null == mFragment) {
            return;
        }
        boolean isDeleteEditable = mFragment.isDeleteMode();
        boolean isSelectOperateEditable = mFragment.isAllSelected();
        int visibility;
        if (isDeleteEditable) {
            mEnterDeleteLayout.setVisibility(View.GONE);
            mAddLayout.setVisibility(View.GONE);
            if (mFragment.hasData()) {
                mDeleteLayout.setVisibility(View.VISIBLE);
                toggleVisibility(mSelectLayout, mUnSelectLayout, isSelectOperateEditable);
                // With nothing selected, delete is disabled and dimmed to half opacity; any
                // selection restores full opacity.
                boolean disableOperation = mFragment.isNoneSelected();
                mDeleteLayout.setEnabled(!disableOperation);
                mDeleteLayout.setAlpha(disableOperation ? 0.5f : 1.0f);
            } else {
                hideSelectButtons();
            }
        } else {
            visibility = mFragment.hasData() ? View.VISIBLE : View.GONE;
            mEnterDeleteLayout.setVisibility(visibility);
            mAddLayout.setVisibility(View.VISIBLE);
            hideSelectButtons();
        }
    }
}
