/*
 * Shows a bottom sheet where a parent sets a daily usage limit for one app or for a group of apps,
 * or forbids their use. onCreate reads the target from the intent. In single-app mode the app's
 * stored time rule is loaded into mAppTime; batch mode edits only the passed SimpleAppInfo. The
 * switch and the foreground and background pickers write into those objects. The confirm or forbid
 * button then saves them to the rule store or group table and returns the result to the caller.
 * Unless the screen was opened from the guide, it also rebuilds the whole strategy on a worker
 * thread and sends it.
 */
package com.huawei.remoteguard.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import app.parentcontrol.store.RuleStoreFactory;
import app.strategy.request.StrategyRequestClient;
import app.usage.chart.ContractConfigUtils;
import app.usage.chart.ControlItem;
import app.usage.chart.MultiPackageManager;

import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentGroupInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentGroupInfoDbHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.image.GroupBitmapUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.pdu.AppLimitsPdu;
import com.huawei.remoteguard.pdu.StrategyPdu;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;

import java.util.List;
import java.util.Map;

/**
 * 儿童可用时长页面
 *
 */
public class ParentTimeLimitActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ParentTimeLimitActivity";

    /**
     * Key passed to ControlItem.fromKey to get the object that uploadStrategy locks while it reads
     * all groups and app times.
     */
    private static final String KEY_ALL_APP = "appLimit";

    /**
     * Minutes given to the foreground limit when time limiting is switched on while the stored
     * total is zero.
     */
    private static final int DEFAULT_TIME = 30;

    private static final int MINUTES_OF_ONE_HOUR = 60;

    private String mAccountName;

    private String mUserId;

    private String mDeviceId;

    private Context mContext;

    private TextView mLabelText;

    private ImageView mAppIcon;

    private Button mCancelButton;

    private Button mConfirmButton;

    private Button mBackgroundCancelButton;

    private Button mBackgroundConfirmButton;

    private RelativeLayout mCloseLayout;

    private RelativeLayout mBackgroundCloseLayout;

    private TextView mBackgroundUsageText;

    private LinearLayout mForegroundTimeLayout;

    private LinearLayout mBackgroundTimeLayout;

    /**
     * When true, uploadStrategy returns at once, so only the local save happens.
     */
    private boolean mIsFromGuide;

    /**
     * App or group being edited. onCreate finishes without it, and it is the object handed back to
     * the caller.
     */
    private SimpleAppInfo mSimpleAppInfo = null;

    /**
     * Chooses where the edited state lives: in mSimpleAppInfo for a group, and mainly in mAppTime
     * for a single app.
     */
    private boolean mIsBatch = false;

    private HwBottomSheet mBottomSheet;

    /**
     * Stored time rule of the single app. It stays null in batch mode, and single-app mode cannot
     * start without it.
     */
    private ParentAppTimeTable mAppTime;

    // 切换时间控制模式
    private CompoundButton.OnCheckedChangeListener mCheckedListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (compoundButton == null) {
                        ParentControlLogger.logWarn(TAG, "onCheckedChanged -> compoundButton is null");
                        return;
                    }
                    // Checked selects mode 1 (time limiting on). Unchecked selects mode 0, whose
                    // disableTimeLimit also greys out the background usage text.
                    if (compoundButton.getId() == R.id.switch_time_limit_dialog) {
                        if (checked) {
                            setTimeLimitMode(1);
                            mBackgroundUsageText.setEnabled(true);
                        } else {
                            setTimeLimitMode(0);
                        }
                    } else {
                        ParentControlLogger.logInfo(TAG, "the unkown click");
                    }
                }
            };

    private Switch mTimeLimitSwitch;

    private TimePicker mForegroundTimePicker;

    private TimePicker mBackgroundTimePicker;

    private TimePicker.OnTimeChangedListener mTimeChangedListener =
            new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                    // Reads the foreground picker rather than the callback arguments. For example,
                    // 1 h 15 min gives 60 * 1 + 15 = 75 minutes.
                    int hour = mForegroundTimePicker.getHour();
                    int minute1 = mForegroundTimePicker.getMinute();
                    int totalMinute = MINUTES_OF_ONE_HOUR * hour + minute1;
                    // Batch mode keeps the total on the group info. Single-app mode keeps it on
                    // the rule, which saveAppSettings later copies back into mSimpleAppInfo.
                    if (mIsBatch) {
                        mSimpleAppInfo.setRestrictedTimeMin(totalMinute);
                    } else {
                        mAppTime.setTimeTotal(totalMinute);
                    }
                    // A total of zero while limiting is active disables the confirm button.
                    refreshConfirmButton();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_parent_time_limit);
        Intent intent = getIntent();
        NotchUtils.enableDisplaySideMode(this);
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "onCreate -> intent is null");
            finishActivity();
            return;
        }
        // Must run before the null checks, because it is what sets mSimpleAppInfo and, in
        // single-app mode, mAppTime.
        loadIntentData(intent);
        if (mSimpleAppInfo == null) {
            ParentControlLogger.logError(TAG, "onCreate -> mSimpleAppInfo = null");
            finishActivity();
            return;
        }
        // getTimeTotalMin, getBackgroundTimeMin and the save paths read mAppTime in single-app
        // mode, so the views cannot be built without it.
        if (!mIsBatch && mAppTime == null) {
            ParentControlLogger.logError(TAG, "onCreate -> mAppTime = null");
            finishActivity();
            return;
        }
        initViews();
        initHeaderView();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> view is null");
            return;
        }

        // The foreground and background layouts are switched by visibility, so only one of them
        // shows at a time.
        switch (view.getId()) {
            // The cancel button works as the forbid toggle rather than a plain dismissal;
            // initViews sets its label to match the current state.
            case R.id.btn_cancel:
                confirmForbidUse();
                break;
            case R.id.btn_confirm:
                confirmTimeLimit();
                break;
            case R.id.rl_close:
                finishActivity();
                break;
            case R.id.background_usage_text:
                mForegroundTimeLayout.setVisibility(View.GONE);
                mBackgroundTimeLayout.setVisibility(View.VISIBLE);
                break;
            // Leaving the background view without confirming drops the picker value and keeps the
            // background minutes already in the model.
            case R.id.btn_background_time_cancel:
            case R.id.rl_background_time_close:
                mForegroundTimeLayout.setVisibility(View.VISIBLE);
                mBackgroundTimeLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_background_time_confirm:
                // Saves the picker value first, so the refreshed text shows the new minutes.
                saveBackgroundTime();
                refreshBackgroundUsageText();
                mForegroundTimeLayout.setVisibility(View.VISIBLE);
                mBackgroundTimeLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 加载intent数据
     *
     * @param intent 跳转意图
     */
    private void loadIntentData(Intent intent) {
        // The last selected account is the key for every rule-store and group-table read and write
        // on this screen.
        mAccountName = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        PhoneEnvironmentInfo environmentInfo = RegistrationRequestClient.getInstance()
                .getPhoneEnvironmentInfo();
        // Without environment info, the user and device ids stay null and go into the strategy
        // head as null.
        if (environmentInfo != null) {
            mUserId = environmentInfo.getUserId();
            mDeviceId = environmentInfo.getDeviceId();
        }
        mSimpleAppInfo = (SimpleAppInfo) SafeIntent.getExtra(intent, "set_time_limit_app");
        mIsBatch = intent.getBooleanExtra("set_time_limit_is_batch", false);
        intent.getBooleanExtra("set_time_is_batch_edit", false);
        mIsFromGuide = intent.getBooleanExtra("isFromGuide", false);
        // Only single-app mode loads a stored rule; batch mode works on the SimpleAppInfo alone.
        if (!mIsBatch && mSimpleAppInfo != null) {
            String packageName = mSimpleAppInfo.getPackageName();
            mAppTime = RuleStoreFactory.getRuleStore().queryAppTimeByPackageName(packageName, mAccountName);
        }
    }

    private void initViews() {
        // 内容布局延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mForegroundTimeLayout = findViewById(R.id.foreground_time_view);
        mBackgroundTimeLayout = findViewById(R.id.background_time_view);
        // The title is found through another resource class's id; only batch mode replaces its
        // text.
        TextView levelText = findViewById(com.huawei.hms.site.R.id.title);
        if (mIsBatch) {
            levelText.setText(R.string.new_group_time_limit_for_total);
        }
        mTimeLimitSwitch = findViewById(R.id.switch_time_limit_dialog);
        // The listener is registered before the switch state is set below, so a state change there
        // already runs setTimeLimitMode.
        mTimeLimitSwitch.setOnCheckedChangeListener(mCheckedListener);
        // Must run before refreshBackgroundUsageText and before the switch is set, since both use
        // mBackgroundUsageText.
        initBackgroundUsageView();
        refreshBackgroundUsageText();
        mCancelButton = findViewById(R.id.btn_cancel);
        mConfirmButton = findViewById(R.id.btn_confirm);
        mBackgroundCancelButton = findViewById(R.id.btn_background_time_cancel);
        mBackgroundConfirmButton = findViewById(R.id.btn_background_time_confirm);
        mCloseLayout = findViewById(R.id.rl_close);
        mBackgroundCloseLayout = findViewById(R.id.rl_background_time_close);
        mCancelButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mBackgroundCancelButton.setOnClickListener(this);
        mBackgroundConfirmButton.setOnClickListener(this);
        mCloseLayout.setOnClickListener(this);
        mBackgroundCloseLayout.setOnClickListener(this);

        mForegroundTimePicker = findViewById(R.id.guide_dialog_picker);
        mForegroundTimePicker.setIs24HourView(Boolean.TRUE);
        // The picker starts dimmed and disabled and is turned on below only when a limit is
        // active.
        mForegroundTimePicker.setAlpha(0.2f);
        mForegroundTimePicker.setEnabled(false);
        // Splits the total into hours and minutes; for example, 95 minutes shows as 1 h 35 min.
        mForegroundTimePicker.setHour(getTimeTotalMin() / MINUTES_OF_ONE_HOUR);
        mForegroundTimePicker.setMinute(getTimeTotalMin() % MINUTES_OF_ONE_HOUR);
        if (isTimeLimitEnabled(mSimpleAppInfo)) {
            // If this changes the switch state, the checked listener runs enableTimeLimit, which
            // attaches the time-changed listener to the picker. That is why the picker is found
            // before this point.
            mTimeLimitSwitch.setChecked(true);
            mForegroundTimePicker.setAlpha(1.0f);
            mForegroundTimePicker.setEnabled(true);
            mCancelButton.setText(R.string.parent_time_limit_forbiden);
            mBackgroundUsageText.setEnabled(true);
        } else {
            mTimeLimitSwitch.setChecked(false);
            mCancelButton.setText(R.string.parent_time_limit_unforbiden);
            mBackgroundUsageText.setEnabled(false);
        }
        // The background picker is always enabled and starts from the stored background minutes.
        mBackgroundTimePicker = findViewById(R.id.background_time_dialog_picker);
        mBackgroundTimePicker.setIs24HourView(Boolean.TRUE);
        mBackgroundTimePicker.setEnabled(true);
        mBackgroundTimePicker.setHour(getBackgroundTimeMin() / MINUTES_OF_ONE_HOUR);
        mBackgroundTimePicker.setMinute(getBackgroundTimeMin() % MINUTES_OF_ONE_HOUR);
    }

    /**
     * 判断应用的时间控制类型
     *
     * @param simpleAppInfo 应用信息
     * @return 应用是否被禁用
     */
    private boolean isForbidden(SimpleAppInfo simpleAppInfo) {
        // In batch mode, type 3 marks a forbidden group, as set by applyForbidUse. For a single
        // app, forbidden means time limiting is on with zero allowed minutes.
        if (mIsBatch) {
            if (mSimpleAppInfo.getType() == 3) {
                return true;
            }
        } else {
            if (mSimpleAppInfo.isTimeEnabled() && simpleAppInfo.getRestrictedTimeMin() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否开启家长时间管控
     *
     * @param simpleAppInfo 应用信息
     * @return 应用是否开启了时间限制
     */
    private boolean isTimeLimitEnabled(SimpleAppInfo simpleAppInfo) {
        // 批量管控
        if (mIsBatch) {
            // In batch mode only type 1 counts as time limited, so groups of type 0 or 3 return
            // false.
            return simpleAppInfo.getType() == 1;
        }

        // 单个应用管控
        if (!simpleAppInfo.isTimeEnabled()) {
            return false;
        }
        // A zero limit counts as forbidden rather than limited; for example, enabled with 0
        // minutes returns false.
        return simpleAppInfo.getRestrictedTimeMin() > 0;
    }

    /**
     * 刷新确认按钮的状态，时长管控模式下，控制时间不为0才可启用
     */
    private void refreshConfirmButton() {
        if (mConfirmButton == null) {
            ParentControlLogger.logWarn(TAG, "refreshPositiveButtonStatus -> mConfirmButton is null");
            return;
        }

        // Starts enabled; only an active limit with zero minutes blocks confirmation. For example,
        // a rule that is on with a total of 0 disables the button, while the same rule switched
        // off leaves it enabled.
        boolean isEnabled = true;
        if (mIsBatch) {
            if (mSimpleAppInfo != null && mSimpleAppInfo.getType() == 1
                    && mSimpleAppInfo.getRestrictedTimeMin() == 0) {
                // 时长管控模式下，控制时间为0不可启用
                isEnabled = false;
            }
        } else {
            if (mAppTime != null && mAppTime.isAppStatusOn() && mAppTime.getTimeTotal() == 0) {
                isEnabled = false;
            }
        }
        mConfirmButton.setEnabled(isEnabled);
    }

    private void reportSetting(String type) {
        // 获取当前点击应用信息
        if (mSimpleAppInfo != null) {
            Map<String, Object> map = ReporterUtils.buildParam("PKGNAME",
                    mSimpleAppInfo.getPackageName());
            map.put("TYPE", type);
            // Time is reported only for time_limited, as foreground plus background minutes; 60
            // and 30 send "90".
            String time = "unused";
            if ("time_limited".equals(type)) {
                time = Integer.toString(getTimeTotalMin() + getBackgroundTimeMin());
            }
            map.put("TIME", time);
            // The account name is anonymized before it goes into the report.
            map.put("USERID", ReporterUtils.anonymizeId(mAccountName));
            ReporterUtils.reportEventWithContent(2839, map);
        }
    }

    private void initBackgroundUsageView() {
        mBackgroundUsageText = findViewById(R.id.background_usage_text);
        // With a large font scale, the text gets the full parent width and a height that fits its
        // content.
        if (CommonUtils.isLargeFontScale()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            mBackgroundUsageText.setLayoutParams(layoutParams);
        }
        mBackgroundUsageText.setOnClickListener(this);
    }

    private void initHeaderView() {
        mLabelText = findViewById(R.id.tv_label);
        mAppIcon = findViewById(R.id.iv_app_icon);
        List<String> groupDuplicatePackages = mSimpleAppInfo.getBatchPackages();
        // A non-empty batch package list marks a group. The label gets the package count, such as
        // "Label (3)", and the icon is built from those packages.
        if (groupDuplicatePackages != null && !groupDuplicatePackages.isEmpty()) {
            mLabelText.setText(
                    mSimpleAppInfo.getLabel() + " (" + groupDuplicatePackages.size() + ")");
            BitmapDrawable groupIcon = GroupBitmapUtils.buildGroupBitmapDrawable(mContext,
                    mSimpleAppInfo.getBatchPackages());
            mAppIcon.setImageDrawable(groupIcon);
        } else {
            mLabelText.setText(mSimpleAppInfo.getLabel());
            // The icon stored in the app list table wins; the installed package icon is the
            // fallback.
            Drawable answer = ParentAppListDbHelper.getInstance()
                    .queryAppIcon(mSimpleAppInfo.getPackageName());
            Drawable pkgIcon = PackageUtils.loadAppIconByPackage(mContext, mSimpleAppInfo.getPackageName(),
                    getPackageManager());
            mAppIcon.setImageDrawable(answer == null ? pkgIcon : answer);
        }
        mBottomSheet = findViewById(R.id.sliding_layout);
        mBottomSheet.addSheetSlideListener(new HwBottomSheet.SheetSlideListener() {
            @Override
            public void onSheetSlide(View slideView, float slideOffset) {
            }

            @Override
            public void onSheetStateChanged(View sheetView, HwBottomSheet.SheetState oldState,
                                            HwBottomSheet.SheetState newState) {
                // Collapsing the sheet, whether from a drag or from the expanded state, closes the
                // screen.
                if (oldState == HwBottomSheet.SheetState.DRAGGING
                        && newState == HwBottomSheet.SheetState.COLLAPSED) {
                    finish();
                } else if (oldState == HwBottomSheet.SheetState.EXPANDED
                        && newState == HwBottomSheet.SheetState.COLLAPSED) {
                    finish();
                }
            }
        });
        View setView = mBottomSheet.findViewById(R.id.dragView);
        setView.setClipToOutline(true);
        setView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline extends one radius below the view's bottom, so only the top corners
                // look rounded.
                int radius = (int) getResources().getDimension(R.dimen.emui_corner_radius_bottomsheet);
                outline.setRoundRect(0, 0, view.getWidth(),
                        view.getHeight() + radius, radius);
            }
        });
        // Extra flags and a blur style are applied through a LayoutParamsEx built from params, and
        // params is then set on the window again.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(params);
        layoutParamsEx.addHwFlags(33554432);
        layoutParamsEx.setBlurStyle(2);
        getWindow().setAttributes(params);
        ViewEx.setBlurEnabled(setView, true);
    }

    /**
     * Returns the foreground minutes from whichever object holds them in the current mode.
     */
    private int getTimeTotalMin() {
        if (mIsBatch) {
            return mSimpleAppInfo.getRestrictedTimeMin();
        } else {
            return mAppTime.getTimeTotal();
        }
    }

    private int getBackgroundTimeMin() {
        if (mIsBatch) {
            return mSimpleAppInfo.getRestrictedBackgroundTimeMin();
        } else {
            return mAppTime.getBackgroundTime();
        }
    }

    private void refreshBackgroundUsageText() {
        // Reads the background minutes from mSimpleAppInfo in both modes; saveBackgroundTime
        // writes them there in both modes. Zero shows the prompt to add a background time;
        // otherwise the formatted minutes are shown.
        if (mSimpleAppInfo.getRestrictedBackgroundTimeMin() == 0) {
            mBackgroundUsageText.setText(R.string.add_background_use_time);
        } else {
            String timeText = TimeUtils.formatMinutesText
                    (mContext, mSimpleAppInfo.getRestrictedBackgroundTimeMin());
            String backgroundRestrictText = mContext.getString(R.string.background_use_restrict_time, timeText);
            mBackgroundUsageText.setText(backgroundRestrictText);
        }
    }

    private void returnResult() {
        // Returns the updated SimpleAppInfo under the same extra key it arrived with, then closes.
        Intent intent = new Intent();
        intent.putExtra("set_time_limit_app", mSimpleAppInfo);
        setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }

    /**
     * 响应“确认使用时间设置”的点击消息，保存用户设置的使用时间
     */
    private void confirmTimeLimit() {
        ParentControlLogger.logInfo(TAG, "handleTimeLimitSetting");
        // Batch mode saves the group and requests finish. finish() does not end this method, so
        // uploadStrategy still runs afterwards in both modes.
        if (mIsBatch) {
            saveGroupSettings(mSimpleAppInfo);
        } else {
            saveAppSettings(mSimpleAppInfo);
            reportSetting("time_limited");
        }
        uploadStrategy();
    }

    private void saveBackgroundTime() {
        int hour = mBackgroundTimePicker.getHour();
        int minute = mBackgroundTimePicker.getMinute();
        // Converts the picker to minutes; for example, 0 h 45 min gives 45.
        int totalMinute = MINUTES_OF_ONE_HOUR * hour + minute;
        mSimpleAppInfo.setRestrictedBackgroundTimeMin(totalMinute);
        // Single-app mode also writes the rule, so the value is stored when saveAppSettings
        // persists mAppTime.
        if (!mIsBatch) {
            mAppTime.setBackgroundTime(totalMinute);
        }
    }

    /**
     * 设置时间控制模式
     *
     * @param mode 应用控制类型
     */
    private void setTimeLimitMode(int mode) {
        // Mode values other than 0 and 1 are ignored.
        switch (mode) {
            case 0:
                disableTimeLimit();
                break;
            case 1:
                enableTimeLimit();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the listed fields from mAppTime into another package's rule. The target keeps any
     * field not set here, so each package's own row is updated rather than replaced.
     */
    private void copyAppTime(ParentAppTimeTable source, ParentAppTimeTable target) {
        // If either side is null, the copy is skipped, but applyGroupTimes still passes the target
        // to updateAppTime.
        if (source == null || target == null) {
            ParentControlLogger.logInfo(TAG, "copyAppTime -> null app time");
            return;
        }
        target.setTimeTotal(source.getTimeTotal());
        target.setAppType(source.getAppType());
        target.setBackgroundTime(source.getBackgroundTime());
        target.setDay(source.getDay());
        target.setGroupId(source.getGroupId());
        target.setDeviceId(source.getDeviceId());
        target.setStatus(source.getStatus());
        target.setStudentId(source.getStudentId());
        target.setTimeUsage(source.getTimeUsage());
        target.setType(source.getType());
        target.setUsageDate(source.getUsageDate());
    }

    private void finishActivity() {
        // Several paths end by closing the screen, so a repeat call while it is already finishing
        // only logs.
        if (!isFinishing()) {
            finish();
        } else {
            ParentControlLogger.logInfo(TAG, "finish method is down");
        }
    }

    private void uploadStrategy() {
        // The guide flow skips the upload after the local save.
        if (mIsFromGuide) {
            return;
        }
        ParentControlLogger.logInfo(TAG, "generateStrategy upload strategy");
        // The account's config is marked as modified before the asynchronous upload begins.
        ContractConfigUtils.setModifiedConfig(mAccountName, true);
        // 更新上报策略
        final String traceId = TraceIdUtils.generateTraceId();
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                AppLimitInfo localStrategy = new AppLimitInfo();
                localStrategy.initStrategyHead(mAccountName, mUserId, mDeviceId);
                List<AppLimitInfo.Group> listGroup = null;
                List<AppLimitInfo.AppTimeJson> listAppTime = null;
                // Group and app-time lists are read inside the same synchronized block, so both
                // are taken in one critical section.
                synchronized (ControlItem.fromKey(KEY_ALL_APP)) {
                    // 获取本地设置的所有分组
                    listGroup = ParentGroupInfoDbHelper.getInstance().parseAllGroupInfo(mContext, mAccountName);
                    // Null or empty lists are left off the strategy head, but the PDU below still
                    // receives them as they are, including null.
                    if (listGroup != null && !listGroup.isEmpty()) {
                        localStrategy.setGroupList(listGroup);
                    }
                    listAppTime = ParentAppTimeDbHelper.getInstance().parseSettingAppTimes(mAccountName);
                    if (listAppTime != null && !listAppTime.isEmpty()) {
                        localStrategy.setAppTimeList(listAppTime);
                    }
                }
                AppLimitsPdu pdu = new AppLimitsPdu();
                pdu.setAppTimeList(listAppTime);
                pdu.setGroupList(listGroup);
                pdu.initStrategyPduInfo(localStrategy);
                ParentControlLogger.logInfo(TAG, "generateStrategy -> " + pdu);
                return pdu;
            }
        }, new MyThreadPool.IJobListener<StrategyPdu>() {
            @Override
            public void onJobDone(StrategyPdu data) {
                // Runs after the worker finishes and sends the PDU it built, together with the
                // trace id.
                StrategyRequestClient.getInstance().sendStrategy(data, true, traceId);
            }
        });
    }

    private void applyForbidUse() {
        // Batch mode uses type 3 with zero minutes, the forbidden state isForbidden looks for.
        // Single-app mode keeps limiting on with zero foreground and background minutes.
        if (mIsBatch) {
            mSimpleAppInfo.setType(3);
            mSimpleAppInfo.setRestrictedTimeMin(0); // 禁止使用,将禁止使用的时间设置为0
        } else {
            mSimpleAppInfo.setType(1);
            mSimpleAppInfo.setRestrictedBackgroundTimeMin(0); // 禁用的时候，将后台使用限制时间设置为0
            mAppTime.setStatus(1);
            mAppTime.setType(1);
            // 禁止使用,将禁止使用的时间设置为0
            mAppTime.setTimeTotal(0);
            mAppTime.setBackgroundTime(0);
        }

        // Dims and locks the picker, because no usage time can be chosen once forbidden.
        if (mForegroundTimePicker != null) {
            mForegroundTimePicker.setAlpha(0.2f);
            mForegroundTimePicker.setEnabled(false);
        }
    }

    private void confirmForbidUse() {
        ParentControlLogger.logInfo(TAG, "handleForbidUseSetting");
        // Toggles the target: one already forbidden is turned back to no limit through
        // disableTimeLimit; otherwise it becomes forbidden.
        if (isForbidden(mSimpleAppInfo)) {
            disableTimeLimit();
        } else {
            applyForbidUse();
        }
        if (mIsBatch) {
            saveGroupSettings(mSimpleAppInfo);
        } else {
            saveAppSettings(mSimpleAppInfo);
            reportSetting("forbid_use");
        }
        uploadStrategy();
    }

    /**
     * 保存分组管控设置
     *
     * @param simpleAppInfo 应用信息
     */
    private void saveGroupSettings(SimpleAppInfo simpleAppInfo) {
        String label = simpleAppInfo.getLabel();
        int type = simpleAppInfo.getType();
        int time = simpleAppInfo.getRestrictedTimeMin();
        int backgroundTime = simpleAppInfo.getRestrictedBackgroundTimeMin();
        // Background minutes are kept only for time-limited groups (type 1); for example, type 3
        // with 20 background minutes stores 0.
        int openBackground = (type == 1) ? backgroundTime : 0;
        List<String> listPackage = simpleAppInfo.getBatchPackages();
        // 重新生成group对象
        ParentGroupInfo newGroupInfo = new ParentGroupInfo(label, type, time, listPackage, openBackground);

        // Edit mode keeps the existing group id and updates that group; otherwise a new group row
        // is inserted.
        if (simpleAppInfo.isGroupEditMode()) {
            newGroupInfo.setGroupId(simpleAppInfo.getGroupId());
            RuleStoreFactory.getRuleStore().updateGroupInfoList(this, newGroupInfo, mAccountName);
        } else {
            ParentGroupInfoDbHelper.getInstance().insertGroupInfo(this, newGroupInfo, mAccountName);
        }

        // The caller gets the rebuilt group and the batch flag instead of the SimpleAppInfo.
        Intent intent = new Intent();
        intent.putExtra("set_time_limit_is_batch", true);
        intent.putExtra("set_time_limit_group", newGroupInfo);
        setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }

    private void applyGroupTimes(Map<String, List<AppInfo>> packageInfoMap, SimpleAppInfo simpleAppInfo) {
        List<AppInfo> appInfoList = null;
        // Nothing is copied when the duplicate-package map has no entries.
        if (packageInfoMap.entrySet() == null || packageInfoMap.entrySet().isEmpty()) {
            return;
        }
        // Finds the package list whose key equals this app's label, since duplicate packages are
        // grouped by label.
        for (Map.Entry<String, List<AppInfo>> appInfoEntry : packageInfoMap.entrySet()) {
            if (appInfoEntry != null && appInfoEntry.getKey().equals(simpleAppInfo.getLabel())) {
                appInfoList = appInfoEntry.getValue();
                break;
            }
        }
        if (CollectionUtils.isEmpty(appInfoList)) {
            return;
        }
        for (AppInfo info : appInfoList) {
            if (info == null) {
                continue;
            }
            // Each package's stored rule is loaded, overwritten with mAppTime's values and saved,
            // so every package sharing the label ends with the same limits.
            ParentAppTimeTable appTimeTableInfo = RuleStoreFactory.getRuleStore()
                    .queryAppTimeByPackageName(info.getPackageName(), mAccountName);
            copyAppTime(mAppTime, appTimeTableInfo);
            RuleStoreFactory.getRuleStore().updateAppTime(appTimeTableInfo, mAccountName);
        }
    }

    private void disableTimeLimit() {
        // Batch mode uses type 0 for no limit. Single-app mode keeps type 1 but sets rule status
        // 0, leaving the stored minutes unchanged.
        if (mIsBatch) {
            mSimpleAppInfo.setType(0);
        } else {
            mSimpleAppInfo.setType(1);
            mAppTime.setStatus(0);
            mAppTime.setType(1);
        }

        if (mForegroundTimePicker != null) {
            mForegroundTimePicker.setAlpha(0.2f);
            mForegroundTimePicker.setEnabled(false);
        }
        if (mBackgroundUsageText != null) {
            mBackgroundUsageText.setEnabled(false);
        }
    }

    private void enableTimeLimit() {
        if (mIsBatch) {
            mSimpleAppInfo.setType(1);
            // A zero total is raised to DEFAULT_TIME, so switching on does not start with the
            // confirm button blocked; for example, 0 becomes 30, shown as 0 h 30 min.
            if (mSimpleAppInfo.getRestrictedTimeMin() == 0) {
                mSimpleAppInfo.setRestrictedTimeMin(DEFAULT_TIME);
            }
        } else {
            mSimpleAppInfo.setType(1);
            mAppTime.setStatus(1);
            mAppTime.setType(1);
            if (mAppTime.getTimeTotal() == 0) {
                mAppTime.setTimeTotal(DEFAULT_TIME);
            }
        }
        if (mForegroundTimePicker != null) {
            // The picker is reloaded from the model, because the default may just have been
            // applied.
            mForegroundTimePicker.setHour(getTimeTotalMin() / MINUTES_OF_ONE_HOUR);
            mForegroundTimePicker.setMinute(getTimeTotalMin() % MINUTES_OF_ONE_HOUR);
            mForegroundTimePicker.setAlpha(1.0f);
            mForegroundTimePicker.setEnabled(true);
            // The time-changed listener is attached only here, so picker edits reach the model
            // only once limiting has been switched on.
            mForegroundTimePicker.setOnTimeChangedListener(mTimeChangedListener);
        }
    }

    private void saveAppSettings(SimpleAppInfo simpleAppInfo) {
        ParentControlLogger.logInfo(TAG, "handleAppSettings -> start");
        if (simpleAppInfo == null) {
            ParentControlLogger.logInfo(TAG, "handleAppSettings -> simpleAppInfo is null");
            return;
        }
        // Any type other than 1 clears the background minutes on both the rule and the app info.
        if (simpleAppInfo.getType() != 1) {
            mAppTime.setBackgroundTime(0);
            simpleAppInfo.setRestrictedBackgroundTimeMin(0);
        }
        // When the app's label is a key in the duplicate-package map, every package under that
        // label gets this rule; otherwise only this app's rule is saved.
        Map<String, List<AppInfo>> packageInfoMap = MultiPackageManager.getInstance().getDuplicatePackages();
        if (packageInfoMap == null || packageInfoMap.isEmpty()
                || packageInfoMap.keySet() == null || packageInfoMap.keySet().isEmpty()) {
            RuleStoreFactory.getRuleStore().updateAppTime(mAppTime, mAccountName);
        } else {
            if (packageInfoMap.keySet().contains(simpleAppInfo.getLabel())) {
                applyGroupTimes(packageInfoMap, simpleAppInfo);
            } else {
                RuleStoreFactory.getRuleStore().updateAppTime(mAppTime, mAccountName);
            }
        }

        // The app info returned to the caller takes its minutes and enabled flag from the rule
        // after saving.
        simpleAppInfo.setRestrictedTimeMin(mAppTime.getTimeTotal());
        simpleAppInfo.setTimeEnabled(mAppTime.isAppStatusOn());
        returnResult();
    }
}
