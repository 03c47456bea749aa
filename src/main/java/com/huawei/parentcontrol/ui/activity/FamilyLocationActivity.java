/*
 * Shows one of two screens, picked by student mode: an account panel with the student's name, head
 * picture and a location query entry, or a QR code panel with pairing steps. onCreate starts the
 * account helper login and binds MainService. When the service connects, onServiceBound calls
 * requestQrCode, then onLoginResult, then registerRemoteGuardCallback, and the code string reaches
 * qrCodeCallback, which posts it to uiHandler to be drawn. Checks that read stored data or
 * services run on MyThreadPool and return to the UI thread through uiHandler or runOnUiThread.
 * accountList holds the deduplicated bind list and drives the bind-list menu. Local broadcasts
 * reload that list or re-request location permission.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.BindInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.task.SelectBindListTask;
import com.huawei.parentcontrol.callback.IntPredicate;
import com.huawei.parentcontrol.callback.StringParser;
import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.helper.GeoFenceHelper;
import com.huawei.parentcontrol.helper.UnusedAlertHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.service.MainBinder;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.ui.fragment.BindListDialog;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PermissionUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.image.BitmapUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.BlurUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.utils.ui.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class FamilyLocationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FamilyLocationActivity";

    /**
     * Local broadcast action that UnbindRefreshReceiver listens for; on receipt it reloads the
     * bind list.
     */
    private static final String BIND_REFRESH = "com.huawei.parentcontrol.Action.unbind_refresh";

    /**
     * Local broadcast action that BindAccountRefreshReceiver listens for; on receipt it
     * re-requests location permission if binding info now exists.
     */
    private static final String BIND_ACCOUNT_REFRESH = "com.huawei.parentcontrol.Action.bind_account_refresh";

    /**
     * The what-codes 25, 27 and 28 are handled by uiHandler but never sent from this class;
     * pairHelper is the only other holder of uiHandler, which it is given in onCreate.
     */
    private static final int HANDLE_ACCOUNT_NAME_MESSAGE_WHAT = 25;

    private static final int MSG_UPDATE_DISPLAY_NAME = 27;

    private static final int HANDLE_HEADPIC_CHANGE = 28;

    /**
     * The only permission request code that onRequestPermissionsResult acts on; any other code is
     * ignored.
     */
    private static final int PARENT_CONTROL_CURRENT_LOCATION_MY_LOCATION = 1000;

    private static final int HANDLE_HEADPIC_MESSAGE_WHAT = 1001;

    private static final int CREATE_QRCODE_IMAGE = 1002;

    private static final int HANDLE_LOGIN_IN_ACTIVITY = 1003;

    private static final int HANDLE_SHOW_IN_REMOTE_GUARD = 1004;

    private static final int HANDLE_RECREATE_REMOTE_GUARD_ACTIVITY = 1005;

    /**
     * Wait of 5000 ms before HANDLE_LOGIN_IN_ACTIVITY is delivered after the service returns an
     * empty QR code string.
     */
    private static final long DELAY_LOGIN_TIME = 5000L;

    /**
     * A 100 ms delay used both for the remote-guard overlay message and for a delayed QR code
     * message.
     */
    private static final long DELAY_TIME_MS = 100L;

    /**
     * Passed as the format argument of the invalid-code message, so the text shows the number 5.
     */
    private static final int QR_INVALID_TIME = 5;

    /**
     * Number of the last step in the three-step child-phone instructions; steps 1 and 2 are passed
     * as literals.
     */
    private static final int THIRD_STEP = 3;

    /**
     * Set in initLayoutByMode. When true, the name and head picture updates go to accountNameView
     * and accountHeadView; when false, they go to accountNameText and accountImage.
     * accountNameView and accountHeadView are assigned only in account mode.
     */
    private boolean isAccountMode;

    private Context activityContext;

    private ImageView accountImage;

    private ImageView qrCodeImage;

    private FrameLayout qrCodeFrame;

    private ProgressBar progressBar;

    private ImageView emptyImage;

    private Menu optionsMenu;

    private ImageView accountHeadView;

    private TextView accountNameText;

    private TextView accountNameView;

    private AccountHelper pairHelper;

    private UnbindRefreshReceiver unbindRefreshReceiver;

    private BindAccountRefreshReceiver bindRefreshReceiver;

    private MainBinder remoteGuardService;

    private View rootView;

    private BindListDialog bindListDialog;

    private String headPicPath;

    private String headPicUrl;

    /**
     * Holds one entry per user id, filled by updateAccountList. When it is empty, the menu item is
     * disabled, and when the last entry is unbound, the geo fences are cleared.
     */
    private List<AccountInfo> accountList = new ArrayList<>();

    /**
     * Submitted to the thread pool by handleHeadPicChanged. It posts the downloaded bitmap,
     * possibly null, so that handleHeadPicLoaded on the UI thread picks a fallback image when the
     * download failed.
     */
    private Runnable headPicLoader = new Runnable() {
        @Override
        public void run() {
            Bitmap newHeadBm = downloadBitmap(headPicUrl);
            Message msg = Message.obtain();
            msg.what = HANDLE_HEADPIC_MESSAGE_WHAT;
            msg.obj = newHeadBm;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * A disconnect only logs, so remoteGuardService keeps the old binder; bindMainService
     * therefore also checks isBinderAlive before it decides not to rebind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ParentControlLogger.logDebug(TAG, "onServiceConnected!");
            onServiceBound(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ParentControlLogger.logDebug(TAG, "onServiceDisconnected!");
        }
    };

    /**
     * Callback handed to MainBinder.handleOperation. A non-empty code is drawn at once. A null or
     * empty code posts HANDLE_LOGIN_IN_ACTIVITY after 5 s, which shows the tappable empty image so
     * the user can retry. It always returns 0.
     */
    private StringParser qrCodeCallback = new StringParser() {
        @Override
        public int parse(String codeStr) {
            if (codeStr != null && !"".equals(codeStr)) {
                ParentControlLogger.logInfo(TAG,
                        "onGetQRCode codeStr : " + codeStr + ", student ->>" + CeSpDataHelper.getStudentUserId(activityContext));
                sendQrCodeMessage(codeStr, false);
            } else {
                ParentControlLogger.logError(TAG, "mOnQrCodeRspCb codeStr is null, recall again");

                Message reCall = uiHandler.obtainMessage(HANDLE_LOGIN_IN_ACTIVITY);
                uiHandler.sendMessageDelayed(reCall, DELAY_LOGIN_TIME);
            }
            return 0;
        }
    };

    /**
     * Has three outcomes: if all permissions are granted, a toast says so; if nothing is bound
     * yet, a toast asks the user to bind first; otherwise location permissions are requested.
     */
    private void rootQueryLocation() {
        boolean hasPermission = PermissionUtils.checkAllPermissionsGranted(this);
        ParentControlLogger.logInfo(TAG, "rootQueryLocation permission : " + hasPermission);
        if (hasPermission) {
            ToastUtils.showShortToast(this, R.string.location_permission_granted);
        } else if (!BindInfosProviderHelper.hasBindingInfos(getApplicationContext())) {
            ToastUtils.showShortToast(this, R.string.bind_tip_before_location);
        } else {
            PermissionUtils.requestLocationPermissions(this);
        }
    }

    private void loadBindList() {
        // The task delivers its result to onBindListLoaded; the menu update there goes through
        // runOnUiThread, whichever thread the task calls back on.
        new SelectBindListTask().submit(accountInfos -> onBindListLoaded(accountInfos));
    }

    /**
     * Replaces the list before refreshing the menu, so the enabled state matches the new data,
     * then dismisses any open dialog that was built from the old list.
     */
    private void onBindListLoaded(List<AccountInfo> accountInfos) {
        // add to account list
        updateAccountList(accountInfos);
        refreshBindListMenu();
        dismissBindList();
    }

    /**
     * Keeps the first AccountInfo for each user id and drops later duplicates; for example, ids a,
     * b, a give two entries, a and b, in that order.
     */
    private void updateAccountList(List<AccountInfo> accountInfos) {
        // update accounts
        accountList.clear();
        List<String> tempList = new ArrayList<>();
        for (AccountInfo info : accountInfos) {
            String accountId = info.getUserId();
            if (!tempList.contains(accountId)) {
                tempList.add(accountId);
                accountList.add(info);
            }
        }
    }

    private void dismissBindList() {
        if (bindListDialog != null) {
            bindListDialog.dismiss();
        }
    }

    /**
     * Does nothing when the list is empty. Otherwise it builds a new dialog from BindInfo copies
     * of the current accounts and stores it so that dismissBindList can close it after the next
     * reload.
     */
    private void showBindList() {
        if (CollectionUtils.isEmpty(accountList)) {
            ParentControlLogger.logError(TAG, "has no bindInfo");
            return;
        }
        bindListDialog = BindListDialog.newInstance(this, toBindInfoList(accountList));
    }

    /**
     * Maps each AccountInfo through the BindInfo constructor. When CollectionUtils reports the
     * input empty, it returns a new empty ArrayList instead of streaming.
     */
    private ArrayList<BindInfo> toBindInfoList(List<AccountInfo> accountInfoList) {
        if (CollectionUtils.isEmpty(accountInfoList)) {
            return new ArrayList<>(0);
        }
        return accountInfoList.stream().map(BindInfo::new).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Asks for location permission only once at least one binding exists. It is called from
     * onCreate and again when a bind-account broadcast arrives.
     */
    private void requestLocationPermission() {
        if (BindInfosProviderHelper.hasBindingInfos(getApplicationContext())) {
            PermissionUtils.requestLocationPermissions(this);
        }
    }

    /**
     * Runs on the pool because checkUserAndAccount reads stored account data and calls into
     * AccountHelper.
     */
    private void checkCurrentAccount() {
        MyThreadPool.getInstance().submit(() -> checkUserAndAccount());
    }

    /**
     * Closes the screen when there is no stored student user id or no logged-in account; the
     * finish is marshalled back to the UI thread.
     */
    private void checkUserAndAccount() {
        String userId = CeSpDataHelper.getStudentUserId(activityContext);
        ParentControlLogger.logDebug(TAG, "onResume checkUserAndAccount");
        if (TextUtils.isEmpty(userId) || !AccountHelper.hasLoginAccount(getApplicationContext())) {
            finishOnUiThread();
        }
    }

    /**
     * Fetches the decor view on the UI thread; the remote-guard state is then queried on the pool,
     * and the overlay is applied later through uiHandler.
     */
    private void checkInRemoteGuard(Activity activity) {
        View decorView = BlurUtils.getDecorView(activity);
        if (decorView == null) {
            ParentControlLogger.logWarn(TAG, "checkIfShowInRemoteGuard decorView is null");
            return;
        }
        MyThreadPool.getInstance().submit(() -> postShowInRemoteGuard(decorView));
    }

    /**
     * While the child is under remote guard, a fixed drawable replaces the generated QR code.
     */
    private void setQrCodeImage() {
        qrCodeImage.setImageResource(R.drawable.remote_guard_code);
    }

    /**
     * initActionBar uses the toolbar set up by the base class, so it runs only after the base
     * attach has finished.
     */
    @Override
    protected void attachContentView(View view) {
        super.attachContentView(view);
        initActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParentControlLogger.logInfo(TAG, "onActivityResult ->> requestCode : " + requestCode);
        // Request code 100 is the one startHuaweiIdSettings uses. After the user returns from
        // account settings, the login state is checked again on the pool, and the screen finishes
        // if the user logged out.
        if (requestCode == 100) {
            MyThreadPool.getInstance().submit(() -> checkAccountAfterResult());
        }
    }

    /**
     * The two checks are independent. Tapping the empty image switches to the progress bar and
     * retries with no network check, while tapping the QR image retries only when the network is
     * connected and otherwise shows a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == emptyImage) {
            ParentControlLogger.logDebug(TAG, "mEmptyImage onClick!");
            emptyImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            onClickQrCode();
        }
        if (view == qrCodeImage) {
            ParentControlLogger.logDebug(TAG, "mQrCode onClick!");
            if (NetworkState.getInstance().isNetworkConnected()) {
                onClickQrCode();
            } else {
                Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Resizes the QR views for the new orientation. scheduleRecreate then rebuilds the activity
     * only when the child is in remote guard.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortMode = (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
        CommonUtils.adjustViewSizeForDensity(qrCodeImage, isPortMode);
        CommonUtils.adjustViewSizeForDensity(qrCodeFrame, isPortMode);
        scheduleRecreate(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps here depend on their order: the view must be attached before any findViewById,
        // activityContext must be set before initHeadPicPath reads stored data through it, and
        // headPicPath must be set before initViews loads the head bitmap.
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.family_location_activity, null);
        attachContentView(rootView);
        // Report event in the beginning of onCreate
        ReporterUtils.reportEvent(303);
        activityContext = this;
        initHeadPicPath();
        initViews();
        pairHelper = new AccountHelper(MyApplication.getInstance(), uiHandler);
        pairHelper.loginWithAidl();
        pairHelper.initBroadcast();
        bindRemoteService();
        requestLocationPermission();
        // Must come after initViews, because initLayoutByMode sets isAccountMode, which
        // initPrivacyView reads.
        initPrivacyView(R.id.group_privacy);
        registerUnbindRefreshReceiver();
        registerBindRefreshReceiver();
    }

    /**
     * The menu is inflated only on elder phones. optionsMenu is kept so that refreshBindListMenu
     * can update the item later; before this runs, that refresh does nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        if (CommonUtils.isEldersPhone(activityContext)) {
            getMenuInflater().inflate(R.menu.menu_bind_list, menu);
            refreshBindListMenu();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: helper broadcasts, both local receivers, the account list,
        // and the service binding made by bindMainService.
        pairHelper.uninitBroadcast();
        pairHelper.detach();
        unregisterUnbindRefreshReceiver();
        unregisterBindRefreshReceiver();
        accountList.clear();
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected -> null item.");
            return false;
        }
        // The home button finishes the activity. The bind-list item opens the dialog and then also
        // reaches the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.show_bind_list:
                showBindList();
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        ParentControlLogger.logInfo(TAG, "onRequestPermissionsResult ->> requestCode : " + requestCode);
        // Only the location request code is handled; PermissionUtils decides what to do with the
        // resulting permission state.
        switch (requestCode) {
            case PARENT_CONTROL_CURRENT_LOCATION_MY_LOCATION:
                PermissionUtils.handleLocationPermissionState(activityContext);
                break;
            default:
        }
    }

    /**
     * Runs on every resume, so the remote-guard overlay, the account check and the bind list are
     * refreshed after returning from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkInRemoteGuard(this);
        checkCurrentAccount();
        loadBindList();
    }

    private void initViews() {
        View accountLayout = rootView.findViewById(R.id.root_under_control);
        // Must run first, because it sets isAccountMode and the account views that the rest of the
        // screen depends on.
        initLayoutByMode(accountLayout);

        accountNameText = (TextView) rootView.findViewById(R.id.account_name);
        accountNameText.setText(CeSpDataHelper.getStudentDisplayName(activityContext));

        TextView qrCodeInvalid = (TextView) rootView.findViewById(R.id.qr_code_invalid_msg);
        qrCodeInvalid.setText(getString(R.string.new_bind_QR_invalid, QR_INVALID_TIME));
        TextView qrCodeTips = (TextView) rootView.findViewById(R.id.location_procedure);
        // A child phone shows three numbered steps. Other phones show two separate tips plus a
        // privacy tip, which is hidden when the device lacks privacy support.
        boolean isChildPhone = CommonUtils.isChildsPhone(ContextHelper.getDeviceEncryptedContext(MyApplication.getInstance()));
        if (isChildPhone) {
            qrCodeTips.setText(getString(R.string.add_bound_user_msg_three, 1, 2, THIRD_STEP));
        } else {
            qrCodeTips.setText(getString(R.string.scan_qr_code_tips_1, 1));
            TextView qrCodeTips1 = (TextView) rootView.findViewById(R.id.location_procedure1);
            qrCodeTips1.setText(getString(R.string.scan_qr_code_tips_2, 2));
            TextView elderPrivacyTip = (TextView) rootView.findViewById(R.id.elder_super_privacy_tip);
            if (!CommonUtils.isSupportPrivacyDevice()) {
                elderPrivacyTip.setVisibility(View.GONE);
            } else {
                elderPrivacyTip.setText(R.string.super_privacy_tips_elder);
            }
        }
        accountImage = (ImageView) rootView.findViewById(R.id.account_img);
        accountImage.setImageBitmap(loadHeadBitmap(headPicPath));
        accountImage.setOnClickListener((View view) -> onClickAccountHead(view));
        qrCodeFrame = (FrameLayout) rootView.findViewById(R.id.fm_qr);
        qrCodeImage = (ImageView) rootView.findViewById(R.id.qr_image);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_wait);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyImage.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
        // A one-shot listener that removes itself on the first pre-draw. If the activity starts in
        // landscape, it shrinks the QR views once, because onConfigurationChanged fires only on
        // later rotations.
        qrCodeImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                qrCodeImage.getViewTreeObserver().removeOnPreDrawListener(this);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    CommonUtils.adjustViewSizeForDensity(qrCodeImage, false);
                    CommonUtils.adjustViewSizeForDensity(qrCodeFrame, false);
                }
                return true;
            }
        });
    }

    /**
     * The id is a parameter because showInRemoteGuard switches between two privacy views.
     */
    private void initPrivacyView(int privacyViewId) {
        // The id is either the normal privacy group or the remote-guard one, and both follow the
        // same visibility rule.
        View privacyView = this.rootView.findViewById(privacyViewId);
        if (privacyView instanceof TextView) {
            ((TextView) privacyView).setText(StringUtils.toTabletResId(R.string.privacy_statement_remote_guarding));
        }
        privacyView.setVisibility(isAccountMode ? View.GONE : View.VISIBLE);

        // 孩子端是否在远程守护
        privacyView.setVisibility((isAccountMode || CommonUtils.isChildInRemoteGuard()) ? View.GONE : View.VISIBLE);
        privacyView.setOnClickListener((View view) -> openPrivacyStatement(view));
    }

    private void openPrivacyStatement(View view) {
        ParentControlPrivacyActivity.launchPrivacyActivity(this);
    }

    private void initActionBar() {
        setActionBar(toolbar);
        // The second argument is the mask, so only the home-as-up flag is changed and the other
        // display options are left as they were.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    private void onClickAccountHead(View view) {
        startHuaweiIdSettings();
    }

    private void onClickQueryLocation(View view) {
        rootQueryLocation();
    }

    /**
     * Returns early when the menu has not been created yet or has no bind-list item, as on phones
     * that are not elder phones.
     */
    private void refreshBindListMenu() {
        if (optionsMenu == null) {
            return;
        }

        MenuItem bindListItem = optionsMenu.findItem(R.id.show_bind_list);
        if (bindListItem == null) {
            return;
        }
        runOnUiThread(() -> updateBindListMenuItem(bindListItem));
    }

    /**
     * The item is enabled with the enabled icon exactly when accountList has entries, and disabled
     * with the greyed icon otherwise.
     */
    private void updateBindListMenuItem(MenuItem bindListItem) {
        if (CollectionUtils.isEmpty(accountList)) {
            bindListItem.setEnabled(false);
            bindListItem.setIcon(R.drawable.disable_show_bind_list);
        } else {
            bindListItem.setEnabled(true);
            bindListItem.setIcon(R.drawable.enable_show_bind_list);
        }
    }

    /**
     * Account mode uses 8 dp side margins, the title for the parent side and the account layout,
     * and wires taps on the account row and the location query row. The other mode uses 2 dp
     * margins and shows the QR and intro layouts instead.
     */
    private void initLayoutByMode(View accountLayout) {
        View introduceLayout = rootView.findViewById(R.id.root_introduce_layout);
        View qrCodeLayout = rootView.findViewById(R.id.root_qrcode_layout);
        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.root_content);
        LayoutParams contentLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        isAccountMode = CommonUtils.isStudentMode(this);
        if (isAccountMode) {
            contentLP.setMarginStart(DisplayUtils.dp2px(activityContext, 8));
            contentLP.setMarginEnd(DisplayUtils.dp2px(activityContext, 8));
            contentLayout.setLayoutParams(contentLP);
            setTitle(R.string.parent_control_parent);
            accountLayout.setVisibility(View.VISIBLE);
            qrCodeLayout.setVisibility(View.GONE);
            introduceLayout.setVisibility(View.GONE);
            accountNameView = (TextView) accountLayout.findViewById(R.id.tv_account_name);
            accountNameView.setText(CeSpDataHelper.getStudentDisplayName(activityContext));
            accountHeadView = (ImageView) accountLayout.findViewById(R.id.iv_account_head);
            View rootQuery = accountLayout.findViewById(R.id.root_query_location);
            View rootAccountInfo = accountLayout.findViewById(R.id.root_account_info);
            rootAccountInfo.setOnClickListener((View view) -> onClickAccount(view));
            accountHeadView.setImageBitmap(loadHeadBitmap(headPicPath));
            rootQuery.setOnClickListener((View view) -> onClickQueryLocation(view));
        } else {
            contentLP.setMarginStart(DisplayUtils.dp2px(activityContext, 2));
            contentLP.setMarginEnd(DisplayUtils.dp2px(activityContext, 2));
            contentLayout.setLayoutParams(contentLP);
            setTitle(getString(R.string.remote_guarding));
            accountLayout.setVisibility(View.GONE);
            qrCodeLayout.setVisibility(View.VISIBLE);
            introduceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onClickAccount(View view) {
        startHuaweiIdSettings();
    }

    /**
     * The intent names its target package explicitly. If no activity matches, the exception is
     * only logged and nothing else happens. Request code 100 routes the result to
     * onActivityResult.
     */
    private void startHuaweiIdSettings() {
        ParentControlLogger.logDebug(TAG, "onClickSelf ->> start huawei id");
        Intent intent = new Intent();
        intent.setAction("com.huawei.hwid.ACTION_MAIN_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage("com.huawei.hwid");
        intent.putExtra("channel", 62000000);
        intent.putExtra("showLogout", true);
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "onClickSelf ActivityNotFoundException");
        }
    }

    /**
     * With a binder already held, the QR code is requested directly. Otherwise the connection is
     * rebound, and onServiceBound issues the request once it connects.
     */
    private void onClickQrCode() {
        if (remoteGuardService != null) {
            requestQrCode();
        } else {
            activityContext.unbindService(serviceConnection);
            bindMainService();
        }
    }

    private void unregisterUnbindRefreshReceiver() {
        // Clearing the field after unregistering makes a second call do nothing.
        if (unbindRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(unbindRefreshReceiver);
            unbindRefreshReceiver = null;
        }
    }

    private void registerUnbindRefreshReceiver() {
        // The null check stops a second receiver from being registered if this runs twice.
        if (unbindRefreshReceiver == null) {
            unbindRefreshReceiver = new UnbindRefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BIND_REFRESH);
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(unbindRefreshReceiver, intentFilter);
        }
    }

    private void unregisterBindRefreshReceiver() {
        if (bindRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(bindRefreshReceiver);
            bindRefreshReceiver = null;
        }
    }

    private void registerBindRefreshReceiver() {
        if (bindRefreshReceiver == null) {
            bindRefreshReceiver = new BindAccountRefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BIND_ACCOUNT_REFRESH);
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(bindRefreshReceiver, intentFilter);
        }
    }

    /**
     * Asks the service to unbind the given user and handles the result.
     *
     * @param unBindUserId id of the user to unbind
     */
    public void unbindUser(String unBindUserId) {
        // The service reports the outcome through the predicate, and onUnbindResult does the local
        // cleanup.
        IntPredicate unbindCallback = retCode -> onUnbindResult(unBindUserId, retCode);
        remoteGuardService.unbindAccount(unBindUserId, unbindCallback);
    }

    /**
     * A nonzero retCode is logged and stops the cleanup. Zero removes the user from the list and
     * from the provider, drops the cached head picture and refreshes the menu. If no accounts
     * remain, geo fences and the unused alert are also reset. It returns false in both cases.
     */
    private boolean onUnbindResult(String unBindUserId, int retCode) {
        if (retCode != 0) {
            ParentControlLogger.logWarn(TAG, "unBind failed. unBindId: " + unBindUserId + " retCode: " + retCode);
            return false;
        }
        removeBindUser(unBindUserId);

        // remove head pic
        deleteHeadPic(unBindUserId);
        refreshBindListMenu();

        // clear geo fence and reset unused time alert when unbinding
        if (CollectionUtils.isEmpty(accountList)) {
            GeoFenceHelper.getInstance().clearFenceList(activityContext);
            UnusedAlertHelper.disableUnusedAlert(activityContext);
        }
        return false;
    }

    /**
     * Does not stop at the first match: each entry with this id is removed from the list and from
     * the provider, and binding is enabled again. An empty id is ignored.
     */
    private void removeBindUser(String unBindUserId) {
        if (TextUtils.isEmpty(unBindUserId)) {
            ParentControlLogger.logWarn(TAG, "removeBindUserFromAccountList ->>  receive bad parameter. unBindUserId is null");
            return;
        }

        for (Iterator<AccountInfo> iterator = accountList.iterator(); iterator.hasNext(); ) {
            Object data = iterator.next();
            if (!(data instanceof AccountInfo)) {
                continue;
            }
            AccountInfo accountInfo = (AccountInfo) data;
            if (unBindUserId.equals(accountInfo.getUserId())) {
                iterator.remove();
                BindInfosProviderHelper.getInstance().deleteBindingInfo(activityContext, accountInfo);

                // 成功解绑了一个孩子终端，能绑定下一个
                BindInfosProviderHelper.getInstance().setBindingEnabled(true);
            }
        }
    }

    private void deleteHeadPic(String unBindId) {
        // The cache key is the user id plus a suffix; for example, id u1 gives the key
        // u1_head_pic.
        String account = unBindId + "_head_pic";
        BitmapUtils.removeCache(activityContext, account);
    }

    /**
     * The remote-guard check comes first: it swaps in the fixed QR image and skips registration.
     * Otherwise, result 0 registers the QR callback on the pool, and any other result shows the
     * retry image. It always returns null.
     */
    private AccountInfo onLoginResult(int resultCode, AccountInfo unusedAccountInfo) {
        // 孩子端 正在远程守护时查询孩子端状态
        if (CommonUtils.isChildInRemoteGuard()) {
            ParentControlLogger.logInfo(TAG, "requestQrCode child in remote guard show modal prompt");
            setRemoteGuardQrCode();
            return null;
        }
        if (resultCode == 0) {
            MyThreadPool.getInstance().submit(() -> {
                // 注册回调
                registerRemoteGuardCallback();
            });
        } else {
            ParentControlLogger.logError(TAG, "requestQrCode -> login failed");
            uiHandler.sendEmptyMessage(HANDLE_LOGIN_IN_ACTIVITY);
        }
        return null;
    }

    /**
     * Registration is skipped when there is no binder or the service reports that it is busy;
     * otherwise qrCodeCallback receives the code string later.
     */
    private void registerRemoteGuardCallback() {
        if (remoteGuardService == null) {
            ParentControlLogger.logWarn(TAG, "binder is null.");
            return;
        }
        if (!remoteGuardService.isIdle()) {
            ParentControlLogger.logWarn(TAG, "register failed.");
            return;
        }
        remoteGuardService.handleOperation(qrCodeCallback);
    }

    /**
     * Uses the same remote-guard short-circuit as onLoginResult. Otherwise it registers the login
     * callback, whose result goes to onLoginResult.
     */
    private void requestQrCode() {
        // 孩子端 正在远程守护时查询孩子端状态
        if (CommonUtils.isChildInRemoteGuard()) {
            ParentControlLogger.logInfo(TAG, "requestQrCode child in remote guard show modal prompt");
            setRemoteGuardQrCode();
            return;
        }
        if (remoteGuardService != null) {
            remoteGuardService.registerCallback((resultCode, unusedAccountInfo) -> onLoginResult(resultCode, unusedAccountInfo));
        }
    }

    /**
     * The remote-guard query runs on the pool, and activity.recreate is posted back through
     * uiHandler.
     */
    private void scheduleRecreate(Activity activity) {
        MyThreadPool.getInstance().submit(() -> recreateActivity(activity));
    }

    private void recreateActivity(Activity activity) {
        // 在远程守护界面时，需要重建activity
        if (CommonUtils.isChildInRemoteGuard()) {
            Message recreateMsg = uiHandler.obtainMessage(HANDLE_RECREATE_REMOTE_GUARD_ACTIVITY);
            recreateMsg.obj = activity;
            uiHandler.sendMessage(recreateMsg);
        }
    }

    /**
     * Posts the overlay only while the child is in remote guard. The 100 ms delay lets the views
     * finish laying out before they are captured for the blur.
     */
    private void postShowInRemoteGuard(View decorView) {
        if (CommonUtils.isChildInRemoteGuard()) {
            Message msg = uiHandler.obtainMessage(HANDLE_SHOW_IN_REMOTE_GUARD);
            msg.obj = decorView;
            uiHandler.sendMessageDelayed(msg, DELAY_TIME_MS);
        }
    }

    /**
     * Hides the normal privacy link and sets the fixed QR image before blurring the QR layout. If
     * no blurred drawable comes back, the normal privacy view is restored and the layout is left
     * as it was.
     */
    private void showInRemoteGuard(View decorView) {
        rootView.findViewById(R.id.group_privacy).setVisibility(View.GONE);
        setRemoteGuardQrCode();

        Drawable screenShot = BlurUtils.drawBlurBitmap(rootView.findViewById(R.id.root_qrcode_layout));
        if (screenShot == null) {
            ParentControlLogger.logWarn(TAG, "showInRemoteGuard get drawable is null");
            initPrivacyView(R.id.group_privacy);
            return;
        }

        initPrivacyView(R.id.remote_guard_group_privacy);
        rootView.findViewById(R.id.root_under_control).setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the QR layout's space, so the blurred image placed in
        // front of it keeps the same layout.
        rootView.findViewById(R.id.root_qrcode_layout).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.root_introduce_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.remote_guard_root_content).setVisibility(View.VISIBLE);

        ImageView imgView = (ImageView) rootView.findViewById(R.id.bg_blur);
        imgView.setVisibility(View.VISIBLE);
        imgView.setImageDrawable(screenShot);
        rootView.findViewById(R.id.remote_guard_notice).setVisibility(View.VISIBLE);
    }

    /**
     * Posts through runOnUiThread so that it works from the worker thread and the callback paths
     * that reach it.
     */
    private void setRemoteGuardQrCode() {
        if (qrCodeImage == null) {
            ParentControlLogger.logWarn(TAG, "setRemoteGuardQrCode mQrCode is null");
            return;
        }
        runOnUiThread(() -> setQrCodeImage());
    }

    private void finishOnUiThread() {
        runOnUiThread(() -> finishIfNotDestroyed());
    }

    /**
     * Both the resume check and the activity-result check can request a finish, so this guard
     * stops a second finish on an activity that is already finishing or destroyed.
     */
    private void finishIfNotDestroyed() {
        if (!isDestroyed() && !isFinishing()) {
            finish();
        }
    }

    private void checkAccountAfterResult() {
        if (!AccountHelper.hasLoginAccount(getApplicationContext())) {
            finishOnUiThread();
        }
    }

    private void bindRemoteService() {
        bindMainService();
    }

    /**
     * Binds only when there is no binder or the held one has died; BIND_AUTO_CREATE starts
     * MainService if it is not running.
     */
    private void bindMainService() {
        ParentControlLogger.logInfo(TAG, "bindService!");
        if (remoteGuardService == null || !remoteGuardService.isBinderAlive()) {
            bindService(new Intent(this, MainService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * A binder that is not a MainBinder leaves the field unchanged. requestQrCode is still called
     * and checks the field for null itself.
     */
    private void onServiceBound(IBinder service) {
        if (service instanceof MainBinder) {
            remoteGuardService = (MainBinder) service;
        }
        requestQrCode();
    }

    /**
     * A missing download falls back to the local file or the default image. A downloaded bitmap is
     * first saved as the local file, then shown on the view that belongs to the current mode.
     */
    private void handleHeadPicLoaded(Message msg) {
        Bitmap headPic = null;
        if (msg.obj instanceof Bitmap) {
            headPic = (Bitmap) msg.obj;
        }
        if (headPic == null) {
            headPic = loadHeadBitmap(headPicPath);
        } else {
            saveHeadPicture(activityContext, headPic);
        }
        if (isAccountMode) {
            accountHeadView.setImageBitmap(headPic);
        } else {
            accountImage.setImageBitmap(headPic);
        }
    }

    /**
     * Updates the name on the view for the current mode, then asks pairHelper to query the head
     * picture again.
     */
    private void refreshAccountName() {
        if (isAccountMode) {
            accountNameView.setText(CeSpDataHelper.getStudentDisplayName(activityContext));
        } else {
            accountNameText.setText(CeSpDataHelper.getStudentDisplayName(activityContext));
        }
        pairHelper.queryHeadPic();
    }

    /**
     * A message whose obj is not a String keeps the previous headPicUrl. An empty URL shows the
     * default drawable, and anything else starts headPicLoader on the pool.
     */
    private void handleHeadPicChanged(Message msg) {
        if (msg.obj instanceof String) {
            headPicUrl = (String) msg.obj;
        }
        if (headPicUrl == null || "".equals(headPicUrl)) {
            Drawable headPicDrawable = SafeResource.getDrawable(this, R.drawable.account_image_null);
            if (isAccountMode) {
                accountHeadView.setImageDrawable(headPicDrawable);
            } else {
                accountImage.setImageDrawable(headPicDrawable);
            }
        } else {
            MyThreadPool.getInstance().submit(headPicLoader);
        }
    }

    private void updateDisplayName(Message msg) {
        if (msg.obj instanceof String) {
            String newDisplayName = (String) msg.obj;
            if (isAccountMode) {
                accountNameView.setText(newDisplayName);
            } else {
                accountNameText.setText(newDisplayName);
            }
        } else {
            ParentControlLogger.logDebug(TAG, "handleMessage -> MSG_UPDATE_DISPLAY_NAME non string msg");
        }
    }

    /**
     * Pending undelivered QR messages are removed before this one is queued, so only the newest
     * code is drawn. The new message is not yet queued, so the removal cannot drop it.
     */
    private void sendQrCodeMessage(String codeStr, boolean isDelayed) {
        Message msg = uiHandler.obtainMessage(CREATE_QRCODE_IMAGE);
        msg.obj = codeStr;
        uiHandler.removeMessages(CREATE_QRCODE_IMAGE);
        if (isDelayed) {
            uiHandler.sendMessageDelayed(msg, DELAY_TIME_MS);
        } else {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * The progress bar is hidden only after a string code has been drawn; a message without one
     * leaves the spinner visible.
     */
    private void showQrCodeImage(Message msg) {
        if (msg.obj instanceof String) {
            String qrCodeStr = (String) msg.obj;
            PermissionUtils.createQrCode(qrCodeStr, qrCodeImage);
            progressBar.setVisibility(View.GONE);
        } else {
            ParentControlLogger.logError(TAG, "handleMessage -> CREATE_QRCODE_IMAGE non string msg");
        }
    }

    /**
     * Falls back to the default account drawable when the path is empty or the file cannot be
     * decoded, so this never returns a bitmap from a failed read.
     */
    private Bitmap loadHeadBitmap(String localPath) {
        Bitmap headBitmap = null;
        if (!TextUtils.isEmpty(localPath)) {
            headBitmap = BitmapFactory.decodeFile(localPath);
        }
        if (headBitmap == null) {
            headBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.account_image_null);
        }
        return headBitmap;
    }

    /**
     * The file name matches the one saveHeadPicture writes with openFileOutput, which stores it
     * under getFilesDir. The path is left null when no display URL is stored.
     */
    private void initHeadPicPath() {
        if (TextUtils.isEmpty(CeSpDataHelper.getStudentDisplayUrl(activityContext))) {
            headPicPath = null;
        } else {
            headPicPath = getFilesDir().getAbsolutePath() + File.separator + "account_image.png";
        }
    }

    /**
     * Download bitmap from url.
     *
     * @param url Address of bitmap.
     * @return The bitmap which has downloaded from network.
     */
    private static Bitmap downloadBitmap(String url) {
        InputStream in = null;
        try {
            URL mUrl = new URL(url);
            URLConnection connection = mUrl.openConnection();
            // Connections that are not HTTP return null. HTTPS connections pass this check,
            // because HttpsURLConnection extends HttpURLConnection.
            if (!(connection instanceof HttpURLConnection)) {
                return null;
            }
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setDoInput(true);
            httpConnection.connect();
            in = httpConnection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Only the exception class is logged, and the caller gets null, which
            // handleHeadPicLoaded treats as a failed download.
            ParentControlLogger.logWarn(TAG, "getBitmapFromUrl error:" + String.valueOf(e.getClass()));
            return null;
        } finally {
            CursorUtils.close(in);
        }
    }

    /**
     * Writes the bitmap as PNG, where the quality value of 100 has no effect because PNG is
     * lossless. It then marks the key made of the user id plus the file name as cached. It returns
     * false for a null bitmap or an I/O error, and the stream is always closed.
     */
    private static boolean saveHeadPicture(Context context, Bitmap headPicture) {
        if (headPicture == null) {
            return false;
        }
        OutputStream mFileOutputStream = null;
        try {
            mFileOutputStream = context.openFileOutput("account_image.png", Context.MODE_PRIVATE);
            headPicture.compress(Bitmap.CompressFormat.PNG, 100, mFileOutputStream);
            mFileOutputStream.flush();
            String userId = CeSpDataHelper.getStudentUserId(context);
            String imageKey = userId + "account_image.png";
            BitmapUtils.markCached(context, imageKey);
        } catch (IOException e) {
            ParentControlLogger.logDebug(TAG, "hava error on child picture save" + String.valueOf(e.getClass()));
            return false;
        } finally {
            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                    ParentControlLogger.logDebug(TAG, "io instream close error on save photo");
                }
            }
        }
        return true;
    }

    /**
     * The filter registers only BIND_ACCOUNT_REFRESH, but the action is still checked, and any
     * other action is logged and ignored.
     */
    private class BindAccountRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                ParentControlLogger.logWarn(TAG, "onReceive -> null params");
                return;
            }
            String action = intent.getAction();
            ParentControlLogger.logDebug(TAG, "UnbindRefreshReceiver onReceive -> action:" + action);
            if (!TextUtils.isEmpty(action) && action.equals(BIND_ACCOUNT_REFRESH)) {
                requestLocationPermission();
            } else {
                ParentControlLogger.logWarn(TAG, "onReceive error action");
            }
        }
    }

    /**
     * Refresh receiver when unbinding an account.
     *
     */
    private class UnbindRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                ParentControlLogger.logWarn(TAG, "onReceive -> null params");
                return;
            }
            String action = intent.getAction();
            ParentControlLogger.logDebug(TAG, "UnbindRefreshReceiver onReceive -> action:" + action);
            if (!TextUtils.isEmpty(action) && action.equals(BIND_REFRESH)) {
                // refresh bind list
                loadBindList();
            } else {
                ParentControlLogger.logWarn(TAG, "onReceive error action");
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so every case below runs there and can touch views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ParentControlLogger.logInfo(TAG, "handleMessage() get msg:" + msg.what);
            switch (msg.what) {
                case HANDLE_HEADPIC_MESSAGE_WHAT:
                    handleHeadPicLoaded(msg);
                    break;
                case MSG_UPDATE_DISPLAY_NAME:
                    updateDisplayName(msg);
                    break;
                case HANDLE_HEADPIC_CHANGE:
                    handleHeadPicChanged(msg);
                    break;
                case HANDLE_ACCOUNT_NAME_MESSAGE_WHAT:
                    refreshAccountName();
                    break;
                case CREATE_QRCODE_IMAGE:
                    showQrCodeImage(msg);
                    break;
                case HANDLE_LOGIN_IN_ACTIVITY:
                    // Retry state: the empty image is shown and the spinner hidden, and tapping
                    // the image calls onClickQrCode again.
                    emptyImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case HANDLE_SHOW_IN_REMOTE_GUARD:
                    if (msg.obj instanceof View) {
                        ParentControlLogger.logInfo(TAG, "handleMessage obj instanceof View");
                        View decorView = (View) msg.obj;
                        showInRemoteGuard(decorView);
                    }
                    break;
                case HANDLE_RECREATE_REMOTE_GUARD_ACTIVITY:
                    // 同步后重新创建一个远程守护界面
                    if (msg.obj instanceof Activity) {
                        ParentControlLogger.logInfo(TAG, "handleMessage obj instanceof Activity");
                        Activity activity = (Activity) msg.obj;
                        // Sent only by recreateActivity after a configuration change while in
                        // remote guard, so the overlay is rebuilt for the new configuration.
                        activity.recreate();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
