/*
 * Runs the parent-side home screen. On creation it makes sure a selected child id is stored in
 * shared preferences under "my_last_selected_account". It then builds a non-scrolling list of four
 * cards, a horizontal account-head strip, the remote-config area and a toolbar icon for delay
 * requests, and it registers a local receiver that calls ActivityStack.finishAllExceptHome. The
 * positioning card's map view is held weakly, and each lifecycle callback forwards to it while it
 * still exists. On resume and on pull-to-refresh, RefreshCallback checks the network, gets an
 * account token, updates the selected child's devices and then asks RefreshPagePresenter to
 * reload; the public update methods take a child id and drop results for a child who is no longer
 * the stored selection.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.family.guard.strategy.AccountItem;
import app.location.presenter.RefreshPagePresenter;
import app.strategy.request.AppDelayRequestClient;
import app.strategy.request.CommonPushClient;
import app.usage.chart.ActivityStack;
import app.usage.chart.ContractFlagUtils;
import app.usage.chart.TimeFormatUtils;
import parentcontrol.location.map.MapUtils;

import com.huawei.hms.maps.MapsInitializer;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.helper.AppDelayRecordDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.helper.MyFamilyHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.ui.activity.AboutActivity;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.image.PictureUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.ui.adapter.HomeCardViewAdapter;
import com.huawei.remoteguard.ui.adapter.DeviceSelectAdapter;
import com.huawei.remoteguard.ui.card.AppUsageCard;
import com.huawei.remoteguard.ui.card.AssistantBindCard;
import com.huawei.remoteguard.ui.card.BaseCard;
import com.huawei.remoteguard.ui.card.RemotePositioningCard;
import com.huawei.remoteguard.ui.card.UsageStatCard;
import com.huawei.remoteguard.ui.customview.BottomRoundedMapView;

import huawei.android.widget.HwSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 首页
 *
 */
public class RemoteGuardActivity extends BaseActivity {
    private static final String TAG = "RemoteGuardActivity";

    /**
     * Built first in init because setupAccountHead hands it to DeviceSelectAdapter; onDestroy sets
     * it to null, which is why each user of it checks for null first.
     */
    private RefreshPagePresenter refreshPresenter;

    private LinearLayout remoteConfigLayout;

    private LinearLayout guardClosedConfigLayout;

    private LinearLayout contractLayout;

    private DeviceSelectAdapter accountHeadAdapter;

    private HomeCardViewAdapter cardAdapter;

    private RemotePositioningCard remotePositioningCard;

    private View delayLayoutView;

    private AppUsageCard appUsageCard;

    private UsageStatCard usageStatCard;

    private AssistantBindCard assistantBindCard;

    private Context context;

    private Bundle mapViewBundle;

    /**
     * Filled in initCards from the positioning card, so it is null before init runs; because the
     * reference is weak, get() can also return null, and every lifecycle forwarder checks both.
     */
    private WeakReference<BottomRoundedMapView> mapView;

    private HwSwipeRefreshLayout refreshLayout;

    private CloseReceiver closeReceiver;

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * activity. It is handed to RemoteGuardHelper.childRemoteGuardStatusInfoToServer from the
     * enable link, and onDestroy drops its pending messages.
     */
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message == null) {
                ParentControlLogger.logWarn(TAG, "message is null");
                return;
            }
            super.handleMessage(message);
            // Codes 10000 and 10001 are handled the same way: a page reload through the presenter.
            // Any other code is ignored.
            switch (message.what) {
                case 10000:
                case 10001:
                    if (refreshPresenter == null) {
                        ParentControlLogger.logWarn(TAG, "mRefreshPagePresenter is null");
                        return;
                    }
                    refreshPresenter.reloadPage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Backing list given to HomeCardViewAdapter, filled once in initCards; a card's loaded flag,
     * not its removal, is what changes during the activity's life.
     */
    private final List<BaseCard> cards = new ArrayList<>();

    /**
     * Used only from onOptionsItemSelected, which ignores the boolean it returns. The About intent
     * is built before the switch, but only the main_about branch starts it.
     */
    private final MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem == null) {
                ParentControlLogger.logError(TAG, "onMenuItemClick -> null menuItem");
                return false;
            }
            Intent intent = new Intent(context, AboutActivity.class);
            switch (menuItem.getItemId()) {
                case R.id.main_manage:
                    Intent mgmtIntent = new Intent(context, ParentMgmtActivity.class);
                    SafeContext.startActivitySafely(context, mgmtIntent, TAG + ": ParentMgmtActivity");
                    return true;
                case R.id.main_about:
                    SafeContext.startActivitySafely(context, intent, TAG + ": main_common_problem");
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the listeners, spans and helpers that read this field
        // already see the activity.
        context = this;
        super.onCreate(savedInstanceState);
        // On a fresh launch this stays null; after recreation it carries the map state saved by
        // onSaveInstanceState under the same key, and initCards passes it to the positioning card.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        // Runs before setContentLayoutId and init, so the map SDK has its key before initCards
        // creates the positioning card and its map view.
        MapsInitializer.initialize(this);
        MapsInitializer.setApiKey(getString(R.string.map_api_key));
        setContentLayoutId(R.layout.activity_remote_guard);
        init();
        ReporterUtils.reportActiveDateIfNeeded(2871);
        // Paired with unregisterCloseReceiver in onDestroy; the null check inside makes a second
        // registration a no-op.
        registerCloseReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map exists only after initCards has run, and it is only weakly held, so both the
        // reference and its target are checked.
        if (mapView == null || mapView.get() == null) {
            ParentControlLogger.logError(TAG, "onStart -> get null map");
            return;
        }
        mapView.get().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ParentControlLogger.logInfo(TAG, "onResume refresh");
        // If the map is missing, the method returns here, so none of the refresh steps below run
        // on that resume.
        if (mapView == null || mapView.get() == null) {
            ParentControlLogger.logError(TAG, "onResume -> mMapView or mMapView.get() is null");
            return;
        }
        mapView.get().onResume();

        // Runs on the shared pool with the application context, so the prefetch keeps no reference
        // to this activity.
        MyThreadPool.getInstance().submit(() -> new RemoteGuardHelper(GlobalContextHelper.getAppContext())
            .getFamilyInfoInAdvance());
        // A new callback is created only to run the same network, token and device-update path
        // that a pull-to-refresh runs; that path finishes asynchronously.
        new RefreshCallback().onRefresh();
        ParentControlLogger.logInfo(TAG, "onResume handleRefreshAll");
        // Runs right away, without waiting for the token path started above, so the page refreshes
        // from whatever is stored locally while the device update is still in flight.
        refreshPresenter.refreshPage();
        MapUtils.setTextureMapLogoImportantForAccessibility(mapView.get(), View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ContractFlagUtils.setOlderMode(false);
        // Re-reads unanswered delay records on each resume so the toolbar dot matches records
        // written while the screen was hidden.
        refreshDelayStatusAsync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView == null || mapView.get() == null) {
            ParentControlLogger.logError(TAG, "onPause -> get null map");
            return;
        }
        mapView.get().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView == null || mapView.get() == null) {
            ParentControlLogger.logError(TAG, "onStop -> get null map");
            return;
        }
        mapView.get().onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            ParentControlLogger.logWarn(TAG, "onSaveInstanceState:get null outState");
            return;
        }
        // The map bundle is placed in outState before the map check, so the key exists even when
        // there is no map to write into it; onCreate reads it back under the same key.
        Bundle mapViewBundles = outState.getBundle("MapViewBundleKey");
        if (mapViewBundles == null) {
            mapViewBundles = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundles);
        }
        if (mapView == null || mapView.get() == null) {
            ParentControlLogger.logWarn(TAG, "onSaveInstanceState -> get null map");
            return;
        }
        mapView.get().onSaveInstanceState(mapViewBundles);
    }

    /**
     * 地图释放服务
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first so a close broadcast can no longer reach this instance while it is
        // being torn down.
        unregisterCloseReceiver();
        if (mapView == null || mapView.get() == null) {
            ParentControlLogger.logError(TAG, "onDestroy -> get null map");
        } else {
            mapView.get().onDestroy();
        }
        // With these fields cleared, the null checks in the card callbacks, the update methods and
        // RefreshCallback make late callbacks return early instead of touching released views.
        refreshPresenter = null;
        appUsageCard = null;
        usageStatCard = null;
        assistantBindCard = null;
        accountHeadAdapter = null;
        cardAdapter = null;
        remotePositioningCard = null;
        // A null token removes every pending message and callback, so a queued 10000 or 10001
        // reload is not delivered after destruction.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView == null || mapView.get() == null) {
            ParentControlLogger.logError(TAG, "onLowMemory -> get null map");
            return;
        }
        mapView.get().onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            ParentControlLogger.logWarn(TAG, "onCreateOptionsMenu:menu null");
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_parent_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected -> item null");
            return false;
        }
        // The listener starts ParentMgmtActivity or AboutActivity for its own items. Because its
        // result is ignored, those items still fall through to the home check and to super below.
        menuItemClickListener.onMenuItemClick(item);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openContentBrowserLimit(View view) {
        startActivityIfNetworkOk(context, ParentContentBrowserLimitActivity.class);
    }

    private void openNoLimitList(View view) {
        startActivityIfNetworkOk(context, ParentNoLimitListActivity.class);
    }

    /**
     * Unlike the other open* handlers, this one starts its screen without the network check,
     * because the records come from the local delay-record table.
     */
    private void openDelayRequestRecord(View v) {
        Intent intent = new Intent(context, DelayRequestRecordActivity.class);
        SafeContext.startActivitySafely(context, intent, TAG + ": DelayRequestRecordActivity");
    }

    private void openScreenTime(View view) {
        startActivityIfNetworkOk(context, ParentRuleTimeActivity.class);
    }

    private void openSleepTime(View view) {
        startActivityIfNetworkOk(context, ParentDeactivationTimeActivity.class);
    }

    private void postDelayRedIcon(boolean hasRecord) {
        refreshDelayRedIcon(hasRecord);
    }

    private void queryNoReplyDelayRecords() {
        // Called on the pool thread from refreshDelayStatusAsync; any unanswered record, that is a
        // list size above zero, turns the dot on.
        boolean hasNoReply = AppDelayRecordDbHelper
            .getInstance()
            .queryNoReplyDelayRecord().size() > 0;
        // The result is posted to the UI thread so the icon is changed on the main
        // thread.
        runOnUiThread(() -> postDelayRedIcon(hasNoReply));
    }

    /**
     * A null or empty list leaves accountHeadAdapter null, so getAccountHeadAdapter can return
     * null. The adapter receives refreshPresenter, which init creates before it gets here.
     */
    private void setupAccountHead(List<AccountItem> accountHeadInfoList) {
        if (accountHeadInfoList == null || accountHeadInfoList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "accountHeadInfoList is null or empty");
            return;
        }
        LinearLayoutManager linearLayout = new LinearLayoutManager(context);
        linearLayout.setOrientation(RecyclerView.HORIZONTAL);
        RecyclerView accountHead = (RecyclerView) findViewById(R.id.account_head);
        accountHead.setLayoutManager(linearLayout);
        accountHeadAdapter = new DeviceSelectAdapter(refreshPresenter, context, accountHeadInfoList);
        accountHeadAdapter.setActivity(this);
        accountHead.setAdapter(accountHeadAdapter);
    }

    /**
     * The database read stays off the main thread; it is called both from initDelayMessage and on
     * every resume.
     */
    private void refreshDelayStatusAsync() {
        MyThreadPool.getInstance().submit(() -> queryNoReplyDelayRecords());
    }

    /**
     * The receiver goes through LocalBroadcastManager, so only broadcasts sent inside this app
     * process with this exact action reach it.
     */
    private void registerCloseReceiver() {
        if (closeReceiver == null) {
            closeReceiver = new CloseReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.parentcontrol.Action.close_remote_guard");
            LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, intentFilter);
        }
    }

    private void setClickableSpanForTextView(final TextView textView, SpannableStringBuilder ssBuilder, int start,
        int end) {
        // The span must satisfy 0 <= start < end <= text length; otherwise the plain text is shown
        // with no link. For example, a 10-character prefix and a 6-character word give the span
        // 10..16 on a 16-character string, which passes. An empty word gives start == end, which
        // fails.
        boolean flag = (start < 0 || start >= end) || end > ssBuilder.toString().length();
        if (flag) {
            textView.setText(ssBuilder);
            return;
        }
        ssBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The click checks the network, reads the stored selected child, looks up that
                // child's group id in the family table, tells GrowthControllerLogic about the
                // binding, and then sends the status change with refreshHandler attached.
                if (!NetworkState.getInstance().checkNetworkConnectWithToast(RemoteGuardActivity.this)) {
                    ParentControlLogger.logWarn(TAG, "setClickableSpanForTextView -> network connect is fail.");
                    return;
                }
                String userId = SharedPreferencesUtils.getStringValue(RemoteGuardActivity.this, "my_last_selected_account");
                if (TextUtils.isEmpty(userId)) {
                    ParentControlLogger.logWarn(TAG, "updateUsageCardView userId is null");
                    return;
                }
                ParentFamilyMemberTable familyInfo = ParentFamilyMemberDbHelper.getInstance().queryMemberInfoByUserId(userId);
                if (familyInfo == null) {
                    ParentControlLogger.logWarn(TAG, "familyInfo user is not in database");
                    return;
                }
                String groupId = familyInfo.getGroupId();
                GrowthControllerLogic.onParentBindChild(userId, groupId);
                final int startNow = 0;
                RemoteGuardHelper.childRemoteGuardStatusInfoToServer(userId, groupId, startNow,
                    refreshHandler);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The tapped word is drawn in the theme's primary color, in a named medium
                // typeface, and with no underline.
                super.updateDrawState(ds);
                if (ds == null) {
                    return;
                }
                int color = SafeResource.getColor(context, R.color.theme_primary_activate);
                ds.setColor(color);
                Typeface tf = Typeface.create("HwChinese-medium", Typeface.NORMAL);
                ds.setTypeface(tf);
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ssBuilder);
        // A ClickableSpan only gets taps when the TextView uses a LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Makes sure the stored selection names a child in the family table. An empty or stale value
     * is replaced with the first child: with children [a, b] and stored "c", it becomes "a". If
     * there are no children, the stored value is left as it is. init calls this before initCards
     * and initRemoteConfig, which read the value.
     */
    private void setFirstUserId() {
        List<String> userIdList = ParentFamilyMemberDbHelper.getInstance().queryChildrenMembers();
        if (CollectionUtils.isEmpty(userIdList)) {
            ParentControlLogger.logWarn(TAG, "setFirstUserId childList in database is empty");
            return;
        }
        String userId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn(TAG, "setFirstUserId get userId from sp is empty");
            SharedPreferencesUtils.setStringValue(GlobalContextHelper.getAppContext(),
                    "my_last_selected_account", userIdList.get(0));
            return;
        }
        if (userIdList.contains(userId)) {
            ParentControlLogger.logInfo(TAG, "setFirstUserId database contains user in sp");
            return;
        }
        ParentControlLogger.logInfo(TAG, "setFirstUserId set child from database");
        SharedPreferencesUtils.setStringValue(GlobalContextHelper.getAppContext(),
                "my_last_selected_account", userIdList.get(0));
    }

    private void startActivityIfNetworkOk(Context context, Class<?> cls) {
        // The network check and the launch use this activity, while the Intent is built from the
        // context argument; both callers pass the context field.
        if (NetworkState.getInstance().checkNetworkConnectWithToast(this.context)) {
            Intent intent = new Intent(context, cls);
            SafeContext.startActivitySafely(this, intent, cls.getName());
        }
    }

    private void unregisterCloseReceiver() {
        // Setting the field back to null makes a repeated call a no-op and lets
        // registerCloseReceiver register again.
        if (closeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /**
     * The order matters: the presenter before the account head, setFirstUserId before the steps
     * that read the selected child, and initDelayMessage last, where it adds its view to the
     * toolbar and starts the red-dot query.
     */
    private void init() {
        refreshPresenter = new RefreshPagePresenter(this);
        setFirstUserId();
        initRefreshLayout();
        initContractLayout();
        initCards();
        initRemoteConfig();
        initAccountHead();
        CommonPushClient.getInstance().queryUsageInfoForAllMembers();
        initDelayMessage();
    }

    private void initCards() {
        RecyclerView cardList = (RecyclerView) findViewById(R.id.card_list);
        // With both scroll directions disabled, the card RecyclerView never scrolls on its own.
        cardList.setLayoutManager(new ScrollDisabledLayoutManager(context));
        // The callback stores the new loaded flag and calls notifyDataSetChanged only when the
        // flag actually changes. For example, false then true notifies once, and a second true
        // does nothing. The null check also covers a call made while the card's constructor is
        // still running, before the field is assigned.
        appUsageCard = new AppUsageCard(this, visible -> {
            if (appUsageCard == null) {
                ParentControlLogger.logWarn(TAG, "AppUsageCard setCardShown false, appUsageCard is null");
                return;
            }
            boolean isShow = appUsageCard.isLoaded();
            appUsageCard.setLoaded(visible);
            if (isShow != visible) {
                cardAdapter.notifyDataSetChanged();
            }
        });
        appUsageCard.setCardId("AppUsageCard");

        usageStatCard = new UsageStatCard(this);
        usageStatCard.setCardId("UsageStatCard");
        // The usage and positioning cards start loaded. The app-usage and assistant cards change
        // their loaded state only through their callbacks or updateUsageCardView.
        usageStatCard.setLoaded(true);

        assistantBindCard = new AssistantBindCard(this, visible -> {
            if (assistantBindCard == null) {
                ParentControlLogger.logWarn(TAG, "AssistantBindCard setCardShown false, assistantBindCard is null");
                return;
            }
            boolean isShow = assistantBindCard.isLoaded();
            assistantBindCard.setLoaded(visible);
            if (isShow != visible) {
                cardAdapter.notifyDataSetChanged();
            }
        });
        assistantBindCard.setCardId("AssistantBindCard");

        String selectedUserId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        // Receives the map bundle restored in onCreate (null on first launch) and the child chosen
        // by setFirstUserId; its map view is the one every lifecycle forwarder drives.
        remotePositioningCard = new RemotePositioningCard(this, mapViewBundle, selectedUserId);
        remotePositioningCard.setCardId("RemotePositioningCard");
        mapView = new WeakReference<>(remotePositioningCard.getMapView());
        remotePositioningCard.setLoaded(true);

        // This order is the order of the cards handed to the adapter.
        cards.add(usageStatCard);
        cards.add(assistantBindCard);
        cards.add(appUsageCard);
        cards.add(remotePositioningCard);
        cardAdapter = new HomeCardViewAdapter(context, cards);
        // The adapter's keyword starts as the selected child; updateUsageCardView resets it
        // whenever that child's usage is refreshed.
        cardAdapter.setKeyword(selectedUserId);
        cardList.setAdapter(cardAdapter);
    }

    private void initContractLayout() {
        contractLayout = (LinearLayout) findViewById(R.id.main_contract_strategy);
        // In right-to-left layouts, the trailing line is mirrored by rotating it 180 degrees about
        // the Y axis.
        if (CommonUtils.isRtlLayout()) {
            contractLayout.findViewById(R.id.card_end_line).setRotationY(180f);
        }
        contractLayout.setOnClickListener(view -> openContractStrategy(view));
    }

    private void initDelayMessage() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so Toolbar.LayoutParams are set by hand: wrap content, placed
        // at the end and centered vertically.
        delayLayoutView = inflater.inflate(R.layout.delay_message_layout, null, false);
        ImageView icon = (ImageView)delayLayoutView.findViewById(R.id.message_icon);
        icon.setImageResource(33751106);
        Toolbar.LayoutParams messageLayoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
            Toolbar.LayoutParams.WRAP_CONTENT);
        messageLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        delayLayoutView.setLayoutParams(messageLayoutParams);

        // 12 dp is converted to pixels for the current density and used as both top and bottom
        // padding.
        int paddingTop = PictureUtils.dip2px(context, 12.0F);
        delayLayoutView.setPadding(delayLayoutView.getPaddingStart(),
            paddingTop,
            delayLayoutView.getPaddingEnd(),
            paddingTop);
        delayLayoutView.setPadding(delayLayoutView.getPaddingTop(),
            paddingTop,
            delayLayoutView.getPaddingBottom(),
            paddingTop);

        delayLayoutView.setBackgroundResource(R.drawable.press_background);

        toolbar.addView(delayLayoutView);
        delayLayoutView.setOnClickListener((view) -> openDelayRequestRecord(view));
        // Starts the first red-dot check as soon as the view exists; refreshDelayRedIcon returns
        // early while delayLayoutView is still null.
        refreshDelayStatusAsync();
    }

    private void initAccountHead() {
        // The group comes only from the launching intent's "groupId" extra. With no intent or no
        // extra, no account head is built.
        Intent intent = getIntent();
        String groupId = "";
        if (intent != null) {
            groupId = intent.getStringExtra("groupId");
        }
        ParentFamilyMemberDbHelper familyMemberDbHelper = ParentFamilyMemberDbHelper.getInstance();
        if (TextUtils.isEmpty(groupId)) {
            ParentControlLogger.logWarn(TAG, "groupId is empty");
            return;
        }
        List<ParentFamilyMemberTable> familyMembersList = familyMemberDbHelper.queryMemberByGroupId(groupId);
        if (familyMembersList == null || familyMembersList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "no child in family");
            return;
        }
        List<AccountItem> accountHeadInfoList = new ArrayList<>(familyMembersList.size());
        for (ParentFamilyMemberTable memberTable : familyMembersList) {
            int role = memberTable.getRole();
            // Only members whose role is 3 or 4 get an entry. If none match, setupAccountHead
            // receives an empty list and returns.
            if (role == 3 || role == 4) {
                String nickName = memberTable.getNickName();

                AccountItem accountHeadInfo = new AccountItem();
                accountHeadInfo.setNickName(nickName);
                accountHeadInfo.setGroupId(groupId);
                accountHeadInfo.setGuardStatus(memberTable.getGuardStatus());
                accountHeadInfo.setUserId(memberTable.getUserId());
                accountHeadInfo.setImageUrl(memberTable.getImageUrl());

                accountHeadInfoList.add(accountHeadInfo);
            }
        }
        setupAccountHead(accountHeadInfoList);
    }

    private void initRemoteConfig() {
        remoteConfigLayout = (LinearLayout)findViewById(R.id.main_remote_config);
        guardClosedConfigLayout = (LinearLayout)findViewById(R.id.main_remote_guard_status_closed_config);
        TextView openRemoteGuard = (TextView)findViewById(R.id.tv_open);
        String prefix = SafeResource.getStringOrDefault(context, R.string.child_closed_remote_guard_by_parent, "");
        String textRemoteGuard = SafeResource.getString(context, R.string.enable);
        // The word is appended to the prefix so the span can cover just the word. A 12-character
        // prefix and a 2-character word give the span 12..14.
        String content = prefix + textRemoteGuard;
        final int descLength = prefix.length();
        setClickableSpanForTextView(openRemoteGuard, new SpannableStringBuilder(content), descLength,
            descLength + textRemoteGuard.length());
        findViewById(R.id.sleep_time).setOnClickListener(this::openSleepTime);
        findViewById(R.id.screen_time).setOnClickListener(this::openScreenTime);
        findViewById(R.id.always_allowed).setOnClickListener(this::openNoLimitList);
        findViewById(R.id.access_restrict).setOnClickListener(this::openContentBrowserLimit);
        String selectedUserId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        int guardStatus = ParentFamilyMemberDbHelper.getInstance().queryGuardStatusByStudentId(selectedUserId);
        // Status 2 or 3 shows the closed layout and status 0 or -2 shows the config layout; any
        // other value leaves both layouts as inflated.
        if ((2 == guardStatus)
            || 3 == guardStatus) {
            remoteConfigLayout.setVisibility(View.GONE);
            guardClosedConfigLayout.setVisibility(View.VISIBLE);
        }
        if (0 == guardStatus
            || -2 == guardStatus) {
            guardClosedConfigLayout.setVisibility(View.GONE);
            remoteConfigLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initRefreshLayout() {
        refreshLayout = (HwSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Empty strings stop the refresh layout from showing pull or release captions.
        refreshLayout.setPullDownText("");
        refreshLayout.setCanRefreshText("");
        refreshLayout.setCallback(new RefreshCallback());
    }

    private void openContractStrategy(View view) {
        if (NetworkState.getInstance().checkNetworkConnectWithToast(context)) {
            Intent contractIntent = new Intent(context, WelcomePageActivity.class);
            SafeContext.startActivitySafely(context, contractIntent, TAG);
        }
    }

    /**
     * 刷新签署入口
     *
     * @param selectedUserId 学生账号
     */
    public void refreshContractView(String selectedUserId) {
        // The entry is shown only when the child's guard status is 0, the child has at least one
        // login device and the contract status is not 1. For example, status 0 with two devices
        // and contract status 0 shows it; the same child with no devices hides it.
        if (TextUtils.isEmpty(selectedUserId)) {
            ParentControlLogger.logError(TAG, "refreshContractView -> studentId is null");
            return;
        }
        if (contractLayout == null) {
            ParentControlLogger.logError(TAG, "refreshContractView -> contractLayout is null");
            return;
        }
        ParentFamilyMemberDbHelper parentFamilyMemberDbHelper = ParentFamilyMemberDbHelper.getInstance();
        int guardStatus = parentFamilyMemberDbHelper.queryGuardStatusByStudentId(selectedUserId);
        List<ParentUserLoginDeviceTable> deviceTableList = ParentUserLoginDeviceDbHelper.getInstance()
                .queryDeviceByUserId(selectedUserId);
        if (guardStatus == 0 && !deviceTableList.isEmpty()) {
            int status = parentFamilyMemberDbHelper.queryContractStatusByStudentId(selectedUserId);
            if (status == 1) {
                contractLayout.setVisibility(View.GONE);
            } else {
                contractLayout.setVisibility(View.VISIBLE);
            }
        } else {
            contractLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新制定成员的申请状态
     *
     * @param isDelay      是否出现红点标示
     */
    public void refreshDelayRedIcon(boolean isDelay) {
        // It changes view visibility, so it must run on the main thread; queryNoReplyDelayRecords
        // reaches it through runOnUiThread.
        View layoutView = delayLayoutView;
        if (layoutView == null) {
            ParentControlLogger.logWarn(TAG, "refreshDelayRedIcon mDelayLayoutView is null");
            return;
        }
        ImageView redIcon = layoutView.findViewById(R.id.red_point);
        if (redIcon == null) {
            ParentControlLogger.logWarn(TAG, "refreshDelayRedIcon redIcon is null");
            return;
        }
        redIcon.setVisibility(isDelay ? View.VISIBLE : View.GONE);
    }

    /**
     * 查询续接申请
     *
     * @param userId 孩子子账号
     */
    public void checkRemoteGuardStatus(String userId) {
        // Only a child whose guard status is 0 causes a request; a missing member or any other
        // status returns after logging.
        ParentFamilyMemberDbHelper parentFamilyMemberDbHelper = ParentFamilyMemberDbHelper.getInstance();
        ParentFamilyMemberTable parentFamilyMemberTable = parentFamilyMemberDbHelper.queryMemberInfoByUserId(userId);
        if (parentFamilyMemberTable == null) {
            ParentControlLogger.logWarn(TAG, "parentFamilyMemberTable is null");
            return;
        }
        int status = parentFamilyMemberTable.getGuardStatus();
        if (status != 0) {
            ParentControlLogger.logInfo(TAG, "remote guard status not open");
            return;
        }
        ParentControlLogger.logInfo(TAG, "noReplyDelayRecord size ="
            + AppDelayRecordDbHelper.getInstance().queryAllDelayRecord().size());
        AppDelayRequestClient.getInstance().requestChildrenDelayRecords();
    }

    /**
     * 更新底图
     *
     * @param userId 账号
     */
    public void updateMapView(String userId) {
        // Markers are updated before the logo accessibility flag is reset, so the flag is applied
        // to the map after it has been redrawn for this child.
        if (remotePositioningCard == null) {
            ParentControlLogger.logError(TAG, "updateMapView -> mapCard is null");
            return;
        }
        remotePositioningCard.updateMarkers(userId);
        if (mapView == null) {
            ParentControlLogger.logError(TAG, "updateMapView -> mMapView is null");
            return;
        }
        MapUtils
            .setTextureMapLogoImportantForAccessibility(mapView.get(), View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * 更新马赛克卡片的显示
     *
     * @param userId 孩子子账号
     * @param nickName 昵称
     * @param locationDataList 位置列表
     * @param devicesNum 设备数量号
     */
    public void updateRemotePositionCardByParam(String userId,
                                                String nickName,
                                                List<ParentLocationTable> locationDataList,
                                                int devicesNum) {
        // Results are dropped when the id, nickname or location list is empty, or when userId is
        // no longer the stored selection, so a late result for another child never overwrites the
        // card.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(nickName) || remotePositioningCard == null) {
            ParentControlLogger.logError(TAG, "updateRemotePositionCardByParam -> param is null");
            return;
        }
        if (locationDataList == null || locationDataList.isEmpty()) {
            ParentControlLogger.logError(TAG, "updateRemotePositionCardByParam -> locationDataList is null");
            return;
        }
        ParentControlLogger.logInfo(TAG, "updateRemotePositionCardByParam begin");
        String selectedUserId = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(),
                "my_last_selected_account");
        if (!selectedUserId.equals(userId)) {
            ParentControlLogger.logError(TAG, "updateRemotePositionCardByParam now userid and last account is "
                + "unequal ");
            return;
        }
        remotePositioningCard.setLocationAvailable(true);
        remotePositioningCard.setUserInfo(nickName);
        // A count of -1 means the location list size is used: -1 with three locations gives 3,
        // while 2 gives 2. The update time is taken from the first location's timestamp.
        int deviceCount = (devicesNum == -1) ? locationDataList.size() : devicesNum;
        remotePositioningCard.setDeviceCount(deviceCount);
        remotePositioningCard.setUpdateTime(TimeFormatUtils
                .formatSlashDateTime(locationDataList.get(0).getTimeStamp()));
        remotePositioningCard.refreshCardInfo();
    }

    /**
     * 更新马赛克卡片的显示数据
     */
    public void updateRemotePositionCard() {
        // Only the availability flag is cleared here; unlike updateRemotePositionCardByParam, no
        // refreshCardInfo call follows.
        if (remotePositioningCard == null) {
            ParentControlLogger.logError(TAG, "updateRemotePositionCard -> mapCard is null");
            return;
        }
        remotePositioningCard.setLocationAvailable(false);
    }

    /**
     * 刷新页面
     *
     * @param userId 孩子子账号
     */
    public void updateUsageCardView(String userId) {
        // Returns unless userId equals the stored selection. Status -2, or status 0 with no login
        // devices, shows the no-match-version tip and reports reason 1. Status 0 with devices
        // refreshes both usage cards. Any other status shows the exit tip and reports reason 0.
        // For example, status 0 with an empty device list takes the first branch.
        String ssSelectedUserId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        if (TextUtils.isEmpty(ssSelectedUserId) || TextUtils.isEmpty(userId)
            || !Objects.equals(ssSelectedUserId, userId)) {
            ParentControlLogger.logWarn(TAG, "updateUsageCardView:invalid userId or studentId");
            return;
        }
        if (usageStatCard == null || appUsageCard == null || cardAdapter == null) {
            ParentControlLogger.logWarn(TAG, "updateUsageCardView:mUsageStatCard/mAppUsageCard/mCardAdapter is "
                + "null");
            return;
        }
        cardAdapter.setKeyword(ssSelectedUserId);
        ParentFamilyMemberTable parentFamilyMemberTable = ParentFamilyMemberDbHelper.getInstance()
            .queryMemberInfoByUserId(ssSelectedUserId);
        if (parentFamilyMemberTable == null) {
            ParentControlLogger.logWarn(TAG, "parentFamilyMemberTable is null");
            return;
        }
        List<ParentUserLoginDeviceTable> deviceList = ParentUserLoginDeviceDbHelper.getInstance()
            .queryDeviceByUserId(ssSelectedUserId);
        int status = parentFamilyMemberTable.getGuardStatus();
        if (status == -2
            || (status == 0 && deviceList.isEmpty())) {
            appUsageCard.hideAppUsageView();
            appUsageCard.setLoaded(false);
            usageStatCard.setVisible(true);
            // The app-usage card was just marked unloaded, so the adapter is told before the tip
            // is shown.
            cardAdapter.notifyDataSetChanged();
            usageStatCard.showNoMatchVersionTip();
            ReporterUtils.reportUserReason(ssSelectedUserId, 1);
        } else if (status == 0) {
            usageStatCard.setVisible(false);
            usageStatCard.refreshStudentUsage(ssSelectedUserId);
            appUsageCard.refreshAppUsageStatData(ssSelectedUserId);
        } else {
            appUsageCard.hideAppUsageView();
            appUsageCard.setLoaded(false);
            usageStatCard.setVisible(true);
            cardAdapter.notifyDataSetChanged();
            usageStatCard.showExitRemoteGuardTip();
            ReporterUtils.reportUserReason(ssSelectedUserId, 0);
        }
        // Runs after every branch that gets this far, passing the usage card so the bind card can
        // work with it.
        assistantBindCard.updateBindInfo(userId, usageStatCard);
    }

    /**
     * Null until initAccountHead has built an account head from a group id, and null again after
     * onDestroy.
     */
    public DeviceSelectAdapter getAccountHeadAdapter() {
        return accountHeadAdapter;
    }

    public LinearLayout getGuardClosedLayout() {
        return guardClosedConfigLayout;
    }

    public LinearLayout getRemoteConfigLayout() {
        return remoteConfigLayout;
    }

    private static class ScrollDisabledLayoutManager extends LinearLayoutManager {
        ScrollDisabledLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    /**
     * Swipe-to-refresh is always allowed. The chain is token, then device update, then presenter
     * update, then refreshAllOnUiThread, and each failing step ends the refresh animation on its
     * own.
     */
    private class RefreshCallback implements HwSwipeRefreshLayout.Callback {
        @Override
        public boolean supportSwipeToRefresh() {
            return true;
        }

        @Override
        public boolean canSwipeToRefresh() {
            return true;
        }

        @Override
        public void onRefresh() {
            if (refreshPresenter == null || context == null) {
                ParentControlLogger.logError(TAG, "onRefresh -> mRefreshPagePresenter or context is null");
                return;
            }
            // Even when the network check fails, the spinner still has to be stopped.
            if (!NetworkState.getInstance().checkNetworkConnectWithToast(RemoteGuardActivity.this)) {
                ParentControlLogger.logWarn(TAG, "onRefresh -> network connect is fail.");
                finishRefreshDelayed();
                return;
            }
            // The token arrives through the listener. A failure or an empty token ends the
            // animation; a non-empty token starts the device update.
            HwAccountHelper.getInstance().getAccountAccessToken(new HwAccountHelper.OnGetAccountAccessTokenListener() {
                @Override
                public void getTokenFailed(String error) {
                    ParentControlLogger.logWarn(TAG, "onRefresh -> get Token failed");
                    finishRefreshDelayed();
                }

                @Override
                public void getTokenSuccess(String access) {
                    if (TextUtils.isEmpty(access)) {
                        ParentControlLogger.logInfo(TAG, "onRefresh -> getTokenSuccess failed");
                        finishRefreshDelayed();
                        return;
                    }

                    updateChildDeviceWithUser(access);
                }
            });
        }

        @Override
        public void closeSwipeLayout() {
            ParentControlLogger.logInfo(TAG, "closeSwipeLayout");
        }

        /**
         * Posting to the layout's queue runs the finish animation on the main thread, whichever
         * thread the token or update callback arrives on.
         */
        private void finishRefreshDelayed() {
            if (refreshLayout == null) {
                ParentControlLogger.logWarn(TAG, "finishRefresh -> mRefreshLayout is null");
                return;
            }
            refreshLayout.post(() -> finishRefreshAnim());
        }

        private void finishRefreshAnim() {
            if (refreshLayout == null) {
                ParentControlLogger.logWarn(TAG, "finishRefresh -> mRefreshLayout is null");
                return;
            }
            refreshLayout.startFinishRefreshingAnim();
        }

        /**
         * No null check here; its only caller checks refreshPresenter before posting.
         */
        private void refreshPageFromUi() {
            refreshPresenter.reloadPage();
        }

        private void refreshOnUi() {
            if (refreshPresenter == null) {
                ParentControlLogger.logWarn(TAG, "onRefresh -> runOnUiThread mRefreshPagePresenter is null");
                return;
            }
            refreshPresenter.reloadPage();
        }

        /**
         * Used as the completion callback of updateChildRemoteGuardInfo: it stops the spinner and
         * reloads the page on the main thread.
         */
        private void refreshAllOnUiThread() {
            finishRefreshDelayed();
            runOnUiThread(() -> refreshOnUi());
        }

        private void updateChildDevice(String userId) {
            ParentControlLogger.logInfo(TAG, "updateDown update database child device down");
            if (refreshPresenter == null) {
                ParentControlLogger.logWarn(TAG, "onRefresh -> mRefreshPagePresenter is null");
                return;
            }
            refreshPresenter.updateChildRemoteGuardInfo(userId, () -> refreshAllOnUiThread());
        }

        /**
         * With no stored child, the spinner stops and the page still reloads. Otherwise the
         * child's device rows are updated with the token, and updateChildDevice continues the
         * chain.
         */
        private void updateChildDeviceWithUser(String accessToken) {
            String ssUserId = SharedPreferencesUtils.getStringValue(context,
                "my_last_selected_account");
            if (TextUtils.isEmpty(ssUserId)) {
                ParentControlLogger.logWarn(TAG, "onRefresh -> userId in sp is empty");
                finishRefreshDelayed();
                if (refreshPresenter == null) {
                    ParentControlLogger.logWarn(TAG, "onRefresh -> mRefreshPagePresenter is null");
                    return;
                }
                RemoteGuardActivity.this.runOnUiThread(() -> refreshPageFromUi());
                return;
            }
            final MyFamilyHelper myFamilyHelper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
            ParentControlLogger.logInfo(TAG, "onRefresh -> begin updateChildDevice");
            myFamilyHelper.updateDatabaseChildDevice(accessToken, ssUserId, () -> updateChildDevice(ssUserId));
        }
    }

    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the exact action registered in registerCloseReceiver is accepted; an empty or
            // different action is logged and ignored.
            if (context == null || intent == null) {
                ParentControlLogger.logWarn(TAG, "RemoteGuardCloseReceiver onReceive -> null params");
                return;
            }
            String action = intent.getAction();
            ParentControlLogger.logInfo(TAG, "RemoteGuardCloseReceiver onReceive -> action:" + action);
            if (TextUtils.isEmpty(action) || !action.equals("com.huawei.parentcontrol.Action.close_remote_guard")) {
                ParentControlLogger.logWarn(TAG, "RemoteGuardCloseReceiver onReceive error action");
                return;
            }
            ActivityStack.finishAllExceptHome();
        }
    }
}
