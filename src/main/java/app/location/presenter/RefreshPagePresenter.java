/*
 * Refreshes the remote guard page for the child account stored in shared preferences as the last
 * selected account. It updates the usage card, contract view, guard configuration layout, guard
 * status and location card. The location card is drawn first from cached database rows, and then a
 * fresh location request is sent. Each returned location is reverse geocoded and saved, and the
 * card is redrawn from the database after every success. Work that needs a group id runs on a
 * thread pool and fetches environment information when no usable id is cached. Layout switches and
 * some activity refreshes arrive as messages on a handler that this presenter also gives to two
 * request clients.
 */
package app.location.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import c.d.j.callback.LocationCallback;
import app.strategy.request.AppDelayRequestClient;
import app.strategy.request.CommonPushClient;
import app.strategy.request.LocationRequestClient;
import app.strategy.request.StatisticsRequestClient;
import parentcontrol.location.map.GeocodingUtils;
import parentcontrol.location.map.MapUtils;

import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentLocationDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.remoteguard.pdu.GeocodingPdu;
import com.huawei.remoteguard.ui.activity.RemoteGuardActivity;
import com.huawei.remoteguard.ui.adapter.DeviceSelectAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class RefreshPagePresenter {
    /**
     * Message codes handled by RefreshHandler; they are public so any code holding the handler can
     * send them. Codes 100 and 101 both show the guard closed layout, and 102 shows the remote
     * configuration layout.
     */
    public static final int HANDLE_SWITCH_CHILD_CONFIG = 100;
    public static final int HANDLE_SWITCH_PARENT_CONFIG = 101;
    public static final int HANDLE_SHOW_CHILD_CONFIG_STATUS = 102;
    public static final int HANDLE_REFRESH_LAST_ACCOUNT = 103;
    public static final int HANDLE_REFRESH_UNREAD_NUM = 104;
    public static final int HANDLE_REFRESH_DELAY_RED_ICON = 105;
    private static final String TAG = "RefreshPagePresenter";
    private static final String HANDLER_TAG = "RefreshPagePresenterHandler";
    private final RemoteGuardActivity activity;
    /**
     * A RefreshHandler bound to the constructing thread's Looper; it holds this presenter only
     * through a weak reference.
     */
    private final Handler handler;

    public RefreshPagePresenter(RemoteGuardActivity activity) {
        // The handler is created before it is handed out. The statistics client takes it only if
        // it has no handler yet, but refreshPageData later sets it unconditionally.
        this.handler = new RefreshHandler(this);
        this.activity = activity;
        StatisticsRequestClient.getInstance().setHandlerIfAbsent(handler);
        AppDelayRequestClient.getInstance().setIconHandler(handler);
    }

    /**
     * Afterwards exactly one of the two layouts is visible: true shows the remote configuration
     * layout and false the guard closed one. If either layout is null, nothing changes.
     */
    private void switchConfigLayout(boolean isChild) {
        if (activity.getRemoteConfigLayout() == null || activity.getGuardClosedLayout() == null) {
            ParentControlLogger.logWarn(TAG, "ConfigLayout is null");
            return;
        }
        if (isChild) {
            activity.getGuardClosedLayout().setVisibility(View.GONE);
            activity.getRemoteConfigLayout().setVisibility(View.VISIBLE);
        } else {
            activity.getRemoteConfigLayout().setVisibility(View.GONE);
            activity.getGuardClosedLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called with position -1 to show cached rows, and with the list size after geocoding.
     * Every successfully geocoded item passes true, so each such reply redraws the card from the
     * database.
     */
    private void updateRemotePositionCard(final String userId, boolean hasLocation, final int position) {
        if (!hasLocation || activity == null) {
            return;
        }

        String account = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(),
                "my_last_selected_account");
        // Discards results for a child that is no longer selected, because geocoding replies can
        // arrive after the stored account has changed.
        if (!account.equals(userId)) {
            ParentControlLogger.logError(TAG, "updateRemotePositionCard now userid and last account is unequal ");
            return;
        }

        // 查询成员的昵称，并将之显示在位置卡片上
        final ParentFamilyMemberTable memberData = ParentFamilyMemberDbHelper.getInstance().queryMemberInfoByUserId(userId);
        // Without a member row there is no nickname, so the card is left as it is even when
        // location rows exist.
        if (memberData == null) {
            ParentControlLogger.logError(TAG, "get null member");
            return;
        }
        final String nickName = memberData.getNickName();

        // The card is built from the database, not from the caller's list, so it shows every
        // stored row for the child, including rows saved by earlier replies.
        List<ParentLocationTable> locationDataList = ParentLocationDbHelper.getInstance().queryByChildUid(userId);
        if (locationDataList == null || locationDataList.isEmpty()) {
            ParentControlLogger.logError(TAG, "get null locationDataList");
            // The empty card is drawn through runOnUiThread because this method is also reached
            // from geocoding callbacks.
            activity.runOnUiThread(this::showEmptyLocation);
            return;
        }

        // 显示位置卡片
        activity.runOnUiThread(() -> showLocationCard(userId, nickName, locationDataList, position));
        // 更新地图组件
        activity.updateMapView(userId);
    }

    /**
     * 刷新远程守护信息
     */
    private void refreshChildRemoteGuardInfo() {
        // The whole refresh runs on the pool and returns nothing to the caller; its only effect is
        // the family guard status update made through RemoteGuardHelper.
        MyThreadPool.getInstance().submit(() -> {
            PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
            String groupId = info.getGroupId();
            // 有group,直接用
            if (!TextUtils.isEmpty(groupId) && !"-1".equals(groupId)) {
                ParentControlLogger.logInfo(TAG,
                        "handleRefreshChildRemoteGuardInfo groupId is not empty or default group id");
                RemoteGuardHelper remoteGuardHelper = new RemoteGuardHelper(GlobalContextHelper.getAppContext());
                remoteGuardHelper.updateFamilyChildRemoteGuardStatus(groupId);
                return;
            }

            // 没有group信息,去请求
            RemoteGuardHelper.getEnvironmentInfoSync(environmentInfo -> {
                ParentControlLogger.logInfo(TAG, "handleRefreshChildRemoteGuardInfo get environment info sync");
                // A null environment ends the refresh with a warning and no further attempt.
                if (environmentInfo == null) {
                    ParentControlLogger.logWarn(TAG, "handleRefreshChildRemoteGuardInfo get info return null");
                    return;
                }

                // The status update is moved back onto the pool instead of running inside the
                // environment callback.
                MyThreadPool.getInstance().submit(() -> {
                    RemoteGuardHelper remoteGuardHelper = new RemoteGuardHelper(GlobalContextHelper.getAppContext());
                    String fetchedGroupId = environmentInfo.getGroupId();
                    remoteGuardHelper.updateFamilyChildRemoteGuardStatus(fetchedGroupId);
                });
            });
        });
    }

    /**
     * 刷新被监护人远程守护状态
     */
    private void refreshSelectedAccount() {
        // Reads the stored account on every call, so it follows the latest selection.
        final String userId = SharedPreferencesUtils.getStringValue(
                GlobalContextHelper.getAppContext(), "my_last_selected_account");

        activity.checkRemoteGuardStatus(userId);
    }

    /**
     * 刷新远程守护页
     */
    private void refreshChildPage() {
        // Follows the same sequence as refreshPageData, but skips loading the parent app list, the
        // device-dependent push message and the statistics handler update.
        String account = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(),
                "my_last_selected_account");

        activity.updateUsageCardView(account);
        CommonPushClient.getInstance().queryUsageInfoByStudentId(account);
        activity.refreshContractView(account);

        // The location card is refreshed before the guard status. showChildConfig only queues a
        // message, so the layout switch happens later on the handler's thread.
        refreshLocationCardView(account);
        int guardStatus = ParentFamilyMemberDbHelper.getInstance().queryGuardStatusByStudentId(account);
        showChildConfig(guardStatus);
    }

    /**
     * Does the same as showEmptyLocation: both reset the card through the activity's no-argument
     * update.
     */
    private void showEmptyState() {
        activity.updateRemotePositionCard();
    }

    private void showEmptyLocation() {
        activity.updateRemotePositionCard();
    }

    /**
     * pageNumber is the position given to updateRemotePositionCard: -1 for the cached draw,
     * otherwise the size of the list just received.
     */
    private void showLocationCard(String userId, String nickName, List locationDataList, int pageNumber) {
        activity.updateRemotePositionCardByParam(userId, nickName, locationDataList, pageNumber);
    }

    /**
     * 刷新上次选中账号的视图
     */
    private void refreshLastAccount() {
        // Runs for the HANDLE_REFRESH_LAST_ACCOUNT message and refreshes only the contract view.
        String account = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(),
                "my_last_selected_account");
        activity.refreshContractView(account);
    }

    /**
     * 刷新获取位置卡片
     *
     * @param account 每个被监护人的唯一uid
     */
    private void refreshLocationCardView(String account) {
        // An empty account or a missing activity skips the card entirely, including the location
        // request.
        if (TextUtils.isEmpty(account) || activity == null) {
            ParentControlLogger.logWarn(TAG, "refreshLocationCardView -> get null account");
            return;
        }

        // 不显示位置信息弹窗的条件
        boolean isNullDeviceId = !MapUtils.hasBoundDevice(account);

        ParentFamilyMemberDbHelper familyMemberDbHelper = ParentFamilyMemberDbHelper.getInstance();
        ParentFamilyMemberTable memberData = familyMemberDbHelper.queryMemberInfoByUserId(account);
        if (memberData == null) {
            ParentControlLogger.logWarn(TAG, "refreshLocationCardView -> member is null.");
            return;
        }

        // Guard status 0 is the only value that lets locations through. Any other status, no bound
        // device, or isDeviceStatusComplete returning true shows the empty state and deletes the
        // child's cached location rows before any request is made.
        boolean isNotRemoteGuarded = memberData.getGuardStatus() != 0;
        boolean isShowErrorPage = MapUtils.isDeviceStatusComplete(account); // 是否全部被家长绑定
        if (isNullDeviceId || isNotRemoteGuarded || isShowErrorPage) {
            ParentControlLogger.logInfo(TAG, "refreshLocationCardView -> has null device id or is not guarded "
                    + "or is all bind by parent client.");
            activity.runOnUiThread(this::showEmptyState);
            // The rows are deleted on the current thread while the empty state is posted, so a
            // later cached draw for this child finds nothing.
            ParentLocationDbHelper.getInstance().deleteByChildUid(account);
            return;
        }

        // 先显示缓存的位置卡片
        updateRemotePositionCard(account, true, -1);

        // 发送获取位置请求
        CommonPushClient.getInstance().sendNewPushMessage("4006",
                account, null);
        String traceId = TraceIdUtils.generateTraceId();
        // There is no retry here: the callback serves one request, and a failure only resets the
        // card.
        LocationRequestClient.getInstance().requestLocation(account, traceId, new LocationCallback() {
            @Override
            public void onLocations(List<ParentLocationTable> locationDataList) {
                // An empty reply keeps the cached card drawn just before the request.
                if (locationDataList == null || locationDataList.isEmpty()) {
                    ParentControlLogger.logWarn(TAG, "refreshLocationCardView -> onGetLocation get null list.");
                    return;
                }
                // 遍历所有位置数据，每个获取都需要去编码成文字，每个去编码成功后，刷新位置卡片
                for (int i = 0; i < locationDataList.size(); i++) {
                    // Each item is geocoded separately. Every item, once geocoded, triggers
                    // the card refresh.
                    ParentLocationTable locationData = locationDataList.get(i);
                    // Example: a reply with three devices starts three geocoding calls, each
                    // passing 3 as the card position, and up to three redraws follow as the
                    // replies arrive.
                    reverseGeocodeLocation(locationData, account, locationDataList.size());
                }
            }

            @Override
            public boolean handleError(int resultCode) {
                // Returns true for every code; a non-zero code only resets the card on the UI
                // thread.
                if (resultCode != 0) {
                    // 请求失败，刷新远程守护卡片
                    ParentControlLogger.logInfo(TAG, "requestGetLocation -> onResponse result code is not success");
                    activity.runOnUiThread(this::refreshRemotePositionCard);
                }
                return true;
            }

            private void refreshRemotePositionCard() {
                activity.updateRemotePositionCard();
            }
        });
    }

    /**
     * 反向地理编码
     *
     * @param locationData 地理位置数据
     * @param account 被监护人的uid
     */
    private void reverseGeocodeLocation(ParentLocationTable locationData, String account, int locationSize) {
        // A null location or an empty account skips geocoding, so that device keeps its cached
        // address.
        if (locationData == null || TextUtils.isEmpty(account)) {
            ParentControlLogger.logWarn(TAG, "reverseGeocoding -> get null param");
            return;
        }

        ParentLocationDbHelper dbHelper = ParentLocationDbHelper.getInstance();
        // Only the first site of a reply is used. On failure, or when the site list is missing or
        // empty, nothing is saved and that device causes no redraw.
        GeocodingUtils.reverseGeocode(locationData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ParentControlLogger.logWarn(TAG, "handleRefresh -> reverseGeocoding onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                GeocodingPdu geocodingPdu = GsonUtil.gsonToBean(responseData, GeocodingPdu.class);
                if (geocodingPdu == null) {
                    ParentControlLogger.logWarn(TAG, "reverseGeocoding -> get null geocodingPdu");
                    return;
                }

                List<GeocodingPdu.SitesUnit> siteList = geocodingPdu.getSites();
                if (siteList == null || siteList.isEmpty()) {
                    return;
                }

                GeocodingPdu.SitesUnit site = siteList.get(0);
                locationData.setAddress(MapUtils.getFullAddress(site));
                // The device's update time becomes the stored timestamp. The row is written, keyed
                // by user and device, before the redraw, so the redraw's database query includes
                // it.
                locationData.setTimeStamp(locationData.getUpdateTime());
                dbHelper.insertOrUpdate(locationData, locationData.getUserId(), locationData.getDeviceId());
                // 每个成功的结果都刷新位置卡片
                updateRemotePositionCard(account, true, locationSize);
            }
        });
    }

    public void showChildConfig(int guardStatus) {
        ParentControlLogger.logInfo(TAG, "showChildConfig--> remoteGuardStatus=" + guardStatus);
        // Message.obtain starts with what set to 0, which no case handles, so any status other
        // than 0, -2, 2 or 3 sends a message that RefreshHandler ignores. Example: status 3 maps
        // to 101 and shows the guard closed layout, while status 0 maps to 102 and shows the
        // configuration layout.
        Message message = Message.obtain();
        if (0 == guardStatus || -2 == guardStatus) {
            message.what = HANDLE_SHOW_CHILD_CONFIG_STATUS;
        }
        if (3 == guardStatus) {
            message.what = HANDLE_SWITCH_PARENT_CONFIG;
        }
        if (2 == guardStatus) {
            message.what = HANDLE_SWITCH_CHILD_CONFIG;
        }
        // Sent even for an unmapped status, and the layout switch runs on the handler's thread
        // instead of the caller's.
        handler.sendMessage(message);
    }

    public void updateChildRemoteGuardInfo(String childUid, UpdateCallback callback) {
        // A null callback returns before any work is done. Each later early exit calls onFinished
        // itself so the caller is still notified.
        if (callback == null) {
            ParentControlLogger.logWarn(TAG, "updateChildRemoteGuardInfo -> callback is null");
            return;
        }
        if (TextUtils.isEmpty(childUid)) {
            ParentControlLogger.logWarn(TAG, "updateChildRemoteGuardInfo -> userId is null");
            callback.onFinished();
            return;
        }

        // Uses the same group id logic as refreshChildRemoteGuardInfo, but updates one child and
        // hands the callback to RemoteGuardHelper once a group id is available.
        MyThreadPool.getInstance().submit(() -> {
            PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
            String groupId = info.getGroupId();
            // 有group,直接用
            if (!TextUtils.isEmpty(groupId) && !"-1".equals(groupId)) {
                ParentControlLogger.logInfo(TAG, "updateChildRemoteGuardInfo -> groupId is not empty or default group "
                        + "id");
                RemoteGuardHelper remoteGuardHelper = new RemoteGuardHelper(GlobalContextHelper.getAppContext());
                remoteGuardHelper.updateChildGuardStatusWithCallback(groupId, childUid, callback);
                return;
            }

            // 没有group信息,去请求
            RemoteGuardHelper.getEnvironmentInfoSync(environmentInfo -> {
                ParentControlLogger.logInfo(TAG, "updateChildRemoteGuardInfo -> get environment info sync");
                if (environmentInfo == null) {
                    ParentControlLogger.logWarn(TAG, "updateChildRemoteGuardInfo -> get info return null");
                    callback.onFinished();
                    return;
                }

                MyThreadPool.getInstance().submit(() -> {
                    RemoteGuardHelper remoteGuardHelper = new RemoteGuardHelper(GlobalContextHelper.getAppContext());
                    String fetchedGroupId = environmentInfo.getGroupId();
                    remoteGuardHelper.updateChildGuardStatusWithCallback(fetchedGroupId, childUid, callback);
                });
            });
        });
    }

    /**
     * Differs from refreshChildPage by also loading the parent app list. When the account has
     * login devices, it also sends a push message and gives this handler to the statistics client
     * even if that client already has one.
     */
    public void refreshPageData() {
        String account = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(),
                "my_last_selected_account");
        activity.updateUsageCardView(account);

        CommonPushClient.getInstance().queryUsageInfoByStudentId(account);
        activity.refreshContractView(account);
        AppInfoDataSource.getInstance().loadParentAppList();

        List<String> deviceList = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceList(account);
        if (deviceList != null && !deviceList.isEmpty()) {
            CommonPushClient.getInstance().sendNewPushMessage(
                    "4015", account, null);
            StatisticsRequestClient.getInstance().setHandler(handler);
        }

        refreshLocationCardView(account);
        int guardStatus = ParentFamilyMemberDbHelper.getInstance().queryGuardStatusByStudentId(account);
        showChildConfig(guardStatus);
    }

    /**
     * A lighter refresh that reloads members, redraws the child page and refreshes guard info. It
     * does not load the app list, send the device push message or run the selected account check
     * that reloadPage performs.
     */
    public void refreshPage() {
        DeviceSelectAdapter headAdapter = activity.getAccountHeadAdapter();
        if (headAdapter == null) {
            ParentControlLogger.logWarn(TAG, "headAdapter is null");
            return;
        }

        headAdapter.loadMembers();
        refreshChildPage();
        refreshChildRemoteGuardInfo();
    }

    public void reloadPage() {
        // Both this method and refreshPage reload the member list through the adapter first, so a
        // missing adapter stops the whole reload.
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "mActivity is null");
            return;
        }
        DeviceSelectAdapter headAdapter = activity.getAccountHeadAdapter();
        if (headAdapter == null) {
            ParentControlLogger.logWarn(TAG, "headAdapter is null");
            return;
        }

        headAdapter.loadMembers();
        refreshPageData();
        // Runs after refreshPageData and reads the same stored account, so the guard status check
        // targets the child the page was just drawn for.
        refreshSelectedAccount();
        refreshChildRemoteGuardInfo();
    }

    /**
     * Being static, it keeps no implicit reference to the presenter. Together with the weak
     * reference, messages that arrive after the presenter has been collected are dropped.
     */
    private static class RefreshHandler extends Handler {
        // 弱引用持有，避免内存泄漏
        private final WeakReference<RefreshPagePresenter> presenterRef;

        public RefreshHandler(RefreshPagePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final RefreshPagePresenter presenter = presenterRef.get();
            if (presenter == null) {
                ParentControlLogger.logWarn(HANDLER_TAG, "RefreshPagePresenter is null");
                return;
            }
            // Cases 100 and 101 share the guard closed layout, and 103 to 105 forward to the
            // activity. A message whose obj has an unexpected type is ignored.
            switch (msg.what) {
                case HANDLE_SHOW_CHILD_CONFIG_STATUS:
                    presenter.switchConfigLayout(true);
                    break;
                case HANDLE_SWITCH_PARENT_CONFIG:
                case HANDLE_SWITCH_CHILD_CONFIG:
                    presenter.switchConfigLayout(false);
                    break;
                case HANDLE_REFRESH_LAST_ACCOUNT:
                    // runOnUiThread keeps the contract view refresh on the UI thread whichever
                    // Looper this handler uses.
                    presenter.activity.runOnUiThread(presenter::refreshLastAccount);
                    break;
                case HANDLE_REFRESH_UNREAD_NUM:
                    if (msg.obj instanceof String) {
                        String studentId = (String) msg.obj;
                        presenter.activity.updateUsageCardView(studentId);
                    }
                    break;
                case HANDLE_REFRESH_DELAY_RED_ICON:
                    ParentControlLogger.logInfo(HANDLER_TAG, "start refresh delay red icon");
                    if (msg.obj instanceof Boolean) {
                        Boolean isShow = (Boolean) msg.obj;
                        presenter.activity.refreshDelayRedIcon(isShow);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 回调
     * 响应完成后执行动作所需的回调定义
     */
    public interface UpdateCallback {
        /**
         * 响应完成后执行的动作
         */
        void onFinished();
    }
}
