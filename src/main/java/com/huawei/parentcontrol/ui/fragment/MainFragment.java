/*
 * Runs the parent control settings screen: it loads the main_settings preference XML, then adds,
 * removes and restyles rows on each resume according to the phone type, login state, binding info
 * and stored remote guard status. Switch changes and clicks may need a password, and the
 * requestType field records which action the password result should apply. Closing goes from a
 * confirm dialog through closeParentControl to a closing dialog that ends in finishClosing, on
 * either a broadcast or a 5000 ms timeout. Broadcasts, the remote guard query and the close button
 * all report through one Handler.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.usage.chart.ActivityStack;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.ParentControlHelper;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.audiocare.AudioCareDetailActivity;
import com.huawei.parentcontrol.audiocare.AudioCareIntroduceActivity;
import com.huawei.parentcontrol.audiocare.AudioCarePreference;
import com.huawei.parentcontrol.data.helper.ContractDbHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.LaunchCheckHelper;
import com.huawei.parentcontrol.helper.LaunchCheckHelper.CheckListener;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.account2.AccountPswFinderImpl;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.service.HwSwingService;
import com.huawei.parentcontrol.task.UseCaseHandler;
import com.huawei.parentcontrol.ui.activity.AgreeConfigActivity;
import com.huawei.parentcontrol.ui.activity.AgreementActivity;
import com.huawei.parentcontrol.ui.activity.ChoosePswActivity;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.parentcontrol.ui.activity.ConventionListActivity;
import com.huawei.parentcontrol.ui.fragment.preference.AppUseDetailPreference;
import com.huawei.parentcontrol.ui.fragment.preference.ButtonPreference;
import com.huawei.parentcontrol.ui.fragment.preference.FamilyLocationPreferences;
import com.huawei.parentcontrol.ui.fragment.preference.PreferenceEventListener;
import com.huawei.parentcontrol.ui.fragment.preference.ProtectionPreferences;
import com.huawei.parentcontrol.ui.fragment.preference.PswdPrivacyPreferences;
import com.huawei.parentcontrol.ui.fragment.remoteguard.RemoteGuardBoundPreference;
import com.huawei.parentcontrol.ui.fragment.remoteguard.RemoteGuardSubtitlePreference;
import com.huawei.parentcontrol.ui.fragment.remoteguard.RemoteGuardUnBoundPreference;
import com.huawei.parentcontrol.utils.ActivitySplitUtils;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ConfigKeepUtil;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PwdSwitchUtil;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.ShortCutHelper;
import com.huawei.parentcontrol.utils.YouthModeSwitch;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.enums.ResetType;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.location.LocationShareUtils;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;
import com.huawei.parentcontrol.utils.ui.ToastUtils;

import java.util.ArrayList;

/**
 * 家长控制模式的Fragment
 *
 */

public class MainFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "MainFragment";

    /**
     * Posted from onResume with a 300 ms delay; the handler re-syncs the main switch only if the
     * activity is still alive, and otherwise only logs.
     */
    private static final int MSG_DELAY_UPDATE = 100;

    /**
     * Handled by running onCloseButtonClick; this handler is the one given to the close button
     * preference in addCloseButtonPreference.
     */
    private static final int MSG_SHOW_CLOSE_BTN = 2010;

    /**
     * Sent 5000 ms after the closing dialog appears, so finishClosing still runs if the
     * close-complete broadcast never comes; the receiver removes it when the broadcast arrives
     * first.
     */
    private static final int MSG_FINISH = 200;

    /**
     * The three refresh messages come from the two local broadcast receivers, so that their work
     * runs on the handler and not inside onReceive.
     */
    private static final int MSG_REFRESH_FROM_UNBIND = 201;

    private static final int MSG_REFRESH_FROM_BIND = 202;

    private static final int MSG_CLOSE_REFRESH = 203;

    /**
     * The handler is passed to RemoteGuardHelper.queryFamilyRemoteGuardStatus; this case reads the
     * status code from arg1 and hands it to handleRemoteGuardStatus.
     */
    private static final int MSG_REMOTE_GUARD_STATUS = 20000;

    /**
     * Delay before closeParentControl runs after a password check for the close action succeeds.
     */
    private static final int DELAY_50 = 50;

    private static final int MSG_DELAY_300 = 300;

    /**
     * Shared by every ConfirmPasswordActivity launch in this class, so handleActivityResult tells
     * the actions apart by requestType and not by request code.
     */
    private static final int REQUEST_CODE_PASSWORD_SWING = 23333;

    /**
     * Request codes given to LaunchCheckHelper.startCheck; their results are routed to
     * familyLocationCallback or remoteGuardCallback.
     */
    private static final int CHECK_LOCATION = 10000;

    private static final int CHECK_PARENT_REMOTE_GUARD = 10001;

    /**
     * Written to the bowing angle secure setting when the swing switch is turned on.
     */
    private static final int HWSWING_DEFAULT_BOWING_DISTANCE = 35;

    /**
     * Written to the eye protection secure setting when the swing switch turns on; turning it off
     * writes 0 instead.
     */
    private static final int FULL_SCREEN_SATURATION = 1;

    /**
     * 主界面开关
     */
    private SwitchPreference parentSwitchPref;

    /**
     * 防坐位歪头开关
     */
    private SwitchPreference swingSwitchPref;

    /**
     * PreferenceScreen
     */
    private PreferenceScreen appPrefScreen;

    /**
     * mTimeCategory
     */
    private PreferenceCategory timeCategory;

    /**
     * timeSettingPref
     */
    private Preference timeSettingPref;

    /**
     * timeAgreePref
     */
    private Preference timeAgreePref;

    /**
     * 内容限制选项
     */
    private Preference webInterceptPref;

    /**
     * 家庭位置选项
     */
    private FamilyLocationPreferences familyLocationPref;

    /**
     * 远程守护选项
     */
    private RemoteGuardUnBoundPreference remoteGuardUnboundPref;

    /**
     * 远程守护的二级选项
     */
    private RemoteGuardSubtitlePreference remoteGuardSubtitlePref;

    /**
     * 已绑定状态的远程守护
     */
    private RemoteGuardBoundPreference remoteGuardBoundPref;

    /**
     * 家长守护选项
     */
    private ProtectionPreferences protectionPref;

    /**
     * 设置密码开关
     */
    private SwitchPreference passwordSwitchPref;

    /**
     * 听力保护选项 audioCarePref
     */
    private AudioCarePreference audioCarePref;

    /**
     * 关闭按钮
     */
    private ButtonPreference closeButtonPref;

    /**
     * 密码保护与隐私设置
     */
    private PswdPrivacyPreferences passwordPrivacyPref;

    /**
     * 应用详细设置
     */
    private AppUseDetailPreference appUsePref;

    /**
     * MessageHandler
     */
    private Handler handler = new Handler() {
        // Dispatches on msg.what. Cases that refresh rows call refreshPreferences before
        // updateMainSwitch, because updateMainSwitch ends by rearranging the switch, time category
        // and remote guard rows. Unknown codes go to the base Handler.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_UPDATE:
                    if (isActivityAlive()) {
                        updateMainSwitch();
                    } else {
                        ParentControlLogger.logError(TAG, "handleMessage ->> delay update views failed.");
                    }
                    break;
                case MSG_SHOW_CLOSE_BTN:
                    onCloseButtonClick();
                    break;
                case MSG_FINISH:
                    finishClosing();
                    break;
                // After an unbind, the rows and switch are rebuilt and every activity except the
                // home one in ActivityStack is finished.
                case MSG_REFRESH_FROM_UNBIND:
                    refreshPreferences();
                    updateMainSwitch();
                    ActivityStack.finishAllExceptHome();
                    break;
                // The family location row is created first with sync on, so the refresh that
                // follows already sees it.
                case MSG_REFRESH_FROM_BIND:
                    addFamilyLocationPreference(getContextSafe(), true);
                    refreshPreferences();
                    updateMainSwitch();
                    break;
                // Same refresh as the unbind case, but every activity in ActivityStack is
                // finished, home included.
                case MSG_CLOSE_REFRESH:
                    refreshPreferences();
                    updateMainSwitch();
                    ActivityStack.finishAll();
                    break;
                case MSG_REMOTE_GUARD_STATUS:
                    handleRemoteGuardStatus(msg.arg1);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 远程定位权限回调
     */
    private CheckListener familyLocationCallback = new CheckListener() {
        // Runs when the launch check started from the family location row returns RESULT_OK; it
        // only refreshes the row's summary. releaseResources sets this callback to null, and
        // onFamilyLocationResult then does nothing.
        @Override
        public void onPassed() {
            if (familyLocationPref != null) {
                familyLocationPref.refreshSummary();
            }
        }

        @Override
        public void onFailed() {
            ParentControlLogger.logDebug(TAG, "onCheckFail: location pref");
        }
    };

    /**
     * Created in initPreferences during onActivityCreated; onResume, updateMainSwitch and the
     * remote guard methods read it, so they rely on that having run first.
     */
    private ProviderSettingsHelper parentControlSettings;

    /**
     * The unbind and bind receivers are local broadcast receivers registered in onCreate and
     * removed in releaseResources.
     */
    private UnbindRefreshReceiver unbindReceiver;

    private BindReceiver bindReceiver;

    /**
     * Registered only while a close is in progress, from showClosingDialogAndStopService until
     * finishClosing or onDestroy.
     */
    private CloseParentControlReceiver closingReceiver;

    /**
     * 记录正在进行的Preference 动作
     */
    private String lastPreferenceKey;

    /**
     * 密码校验通过后待执行的操作类型
     */
    private int requestType = -1;

    /**
     * 关闭时是否保留配置数据
     */
    private boolean keepUsageData = true;

    /**
     * 关闭家长控制对话框
     */
    private AlertDialog closeConfirmDialog;

    private AlertDialog closingDialog;

    /**
     * Row handlers asked first on each click and told of each state change; initPreferences adds
     * passwordPrivacyPref before appUsePref, and that order decides which one gets a click first.
     */
    private ArrayList<PreferenceEventListener> preferenceHandlers;

    /**
     * Combined mode status read from the settings provider; 1 means parent control is on, and
     * onResume finishes the activity for any other value. finishClosing sets it to 0.
     */
    private int parentStatus;

    /**
     * 开关状态
     */
    private int parentSwitchState;

    /**
     * True while the time category is on the screen; updateMainSwitch uses it to add or remove the
     * category only once per switch change.
     */
    private boolean timeCategoryAdded;

    /**
     * Read once in onCreate from CommonUtils.isStudentMode; it only chooses the web intercept
     * summary text.
     */
    private boolean underRemoteControl;

    /**
     * Static and volatile, so the flag is shared by every instance and readable from any thread;
     * onDestroy always resets it to false.
     */
    private static volatile boolean keepUiProcessAlive = false;

    /**
     * 考虑字体放大后音频保护的位置移动
     */
    private void initAudioCarePreference(Context context) {
        // Does nothing when audio care is unsupported. The audio care and swing switch layouts are
        // chosen as a pair: without swing support only the audio care layout is set; with it, font
        // scale picks between the older and the regular top/bottom layouts. initPreferences calls
        // this after initSwingSwitch, so swingSwitchPref has already been looked up.
        if (!CommonUtils.isSupportAudioCare()) {
            return;
        }
        if (audioCarePref == null) {
            audioCarePref = new AudioCarePreference(context);
        }
        if (!CommonUtils.isSwingSupported()) {
            audioCarePref.setLayoutResource(R.layout.preference_auido_care);
        } else if (CommonUtils.isLargeFontScale()) {
            swingSwitchPref.setLayoutResource(R.layout.swing_switch_withsummary_older);
            audioCarePref.setLayoutResource(R.layout.preference_audio_care_bottom_older);
        } else {
            swingSwitchPref.setLayoutResource(R.layout.swing_switch_withsummary_top);
            audioCarePref.setLayoutResource(R.layout.preference_audio_care_bottom);
        }
        audioCarePref.setWidgetLayoutResource(R.layout.preference_view_jump);
        audioCarePref.setTitle(R.string.audio_care);
        audioCarePref.setIcon(R.drawable.ic_audio_care);
        audioCarePref.setSummary(R.string.audio_care_summary);
        audioCarePref.setKey("audio_care_prefer");
        audioCarePref.setOrder(10);
        // Added with addPreference directly, at order 10.
        appPrefScreen.addPreference(audioCarePref);
    }

    /**
     * 处理密码设置结果
     *
     * @param resultCode result code
     * @param aIntent the intent data.
     */
    private void handlePasswordSetResult(int resultCode, Intent aIntent) {
        // Only a successful result that carries data counts; a cancelled or empty result leaves
        // the password rows unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (aIntent == null) {
            return;
        }
        ReporterUtils.reportEvent(1500);
        TrackHelper.recordTrack(getContext(), "ACTION_05",
                String.valueOf(R.string.new_parent_control_password), null);
        boolean isFirstSetPwdQuestion = SafeIntent.getBooleanExtra(aIntent,
                "extra_first_set_password_question",
                false);
        ParentControlLogger.logDebug(TAG, "onActivityResult() -> boolean -> " + "EXTRA_FIRST_SET_QUESTION "
                + isFirstSetPwdQuestion);
        // On the first password and question setup, the privacy rows are refreshed and RESULT_OK
        // is passed on to the hosting activity.
        if (isFirstSetPwdQuestion) {
            passwordPrivacyPref.onStateChanged(parentStatus);
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    /**
     * 设置内容限制选项简介
     *
     * @param context context
     */
    private void addWebInterceptPreference(Context context) {
        // The row object is reused across calls, so each call reapplies the title, layout and
        // summary, which picks up changes in control state or font scale.
        if (webInterceptPref == null) {
            webInterceptPref = new Preference(context);
        }

        // The title follows whether parent control is active, while the summary below follows
        // underRemoteControl, so the two may differ for the same row.
        if (ControlLogicUtils.isParentControlActive(context)) {
            webInterceptPref.setTitle(R.string.web_content_intercept_under_remote_control);
        } else {
            webInterceptPref.setTitle(R.string.web_content_intercept);
        }

        webInterceptPref.setWidgetLayoutResource(R.layout.preference_view_jump);
        webInterceptPref.setIcon(R.drawable.ic_content_limit);
        // With isOptbEnabled the layout is a plain row whose summary depends on
        // underRemoteControl; otherwise a card layout with a fixed summary is used. Each branch
        // has an older variant for large font scale.
        if (CommonUtils.isOptbEnabled()) {
            if (CommonUtils.isLargeFontScale()) {
                webInterceptPref.setLayoutResource(R.layout.preference_nobash_comtent_limit_older);
            } else {
                webInterceptPref.setLayoutResource(R.layout.preference_nobash_comtent_limit);
            }

            if (underRemoteControl) {
                webInterceptPref.setSummary(R.string.web_content_intercept_under_remote_control_summary);
            } else {
                webInterceptPref.setSummary(R.string.main_content_restrict_summary);
            }

        } else {
            if (CommonUtils.isLargeFontScale()) {
                webInterceptPref.setLayoutResource(R.layout.preference_nobash_comtent_limit_card_older);
            } else {
                webInterceptPref.setLayoutResource(R.layout.preference_nobash_comtent_limit_card);
            }
            webInterceptPref.setSummary(R.string.main_content_restrict_summary_2);
        }
        webInterceptPref.setKey("web_intercept_prefer");
        webInterceptPref.setOrder(11);
        // At order 11; addPreferenceIfAbsent keeps repeated calls from adding a second row with
        // the same key.
        addPreferenceIfAbsent(appPrefScreen, webInterceptPref);
    }

    /**
     * 是否需要添加内容限制界面选项
     *
     * @param context context
     */
    private void maybeAddContentLimitPreference(Context context) {
        // With isOptbEnabled, being a child's phone is enough. Otherwise the browser package must
        // also be a system app and one of the two browser support checks must pass, for example a
        // child's phone with only the new browser supported.
        if (CommonUtils.isOptbEnabled()) {
            if (CommonUtils.isChildsPhone(context)) {
                addWebInterceptPreference(context);
            } else {
                ParentControlLogger.logDebug(TAG, "according to se jordan, not open this function now");
            }
        } else {
            if (CommonUtils.isChildsPhone(context) && CommonUtils.isSystemApp(context, "com.huawei.browser")
                    && (BrowserUtils.isSelfBrowserSupported() || BrowserUtils.isNewBrowserSupported())) {
                addWebInterceptPreference(context);
            }
        }
    }

    /**
     * 设置防坐位歪头开关
     *
     * @param isChangeTrue 是否是动作回调
     * @return 固定返回false
     */
    private boolean onSwingSwitchChanged(boolean isChangeTrue) {
        // Always returns false, so the SwitchPreference never applies the click itself; the
        // checked state is set here by hand. A true value turns the switch on only when swing is
        // supported; any other case takes the off path.
        ParentControlLogger.logDebug(TAG, "onSwingSwitchChange:" + isChangeTrue);
        if (swingSwitchPref == null) {
            ParentControlLogger.logWarn(TAG, "Swing Switch is null");
            return false;
        }

        ProviderSettingsHelper controlSettings = new ProviderSettingsHelper();
        if (isChangeTrue && CommonUtils.isSwingSupported()) {
            // Turning on writes the angle and saturation values, stores swing switch 1 and reports
            // the event with type 1.
            Settings.Secure.putInt(getContextSafe().getContentResolver(), "HwParentControl_bowing_angle",
                    HWSWING_DEFAULT_BOWING_DISTANCE);
            Settings.Secure.putInt(getContextSafe().getContentResolver(),
                    "KidsSmartEyeProtection_Status", FULL_SCREEN_SATURATION);
            swingSwitchPref.setChecked(true);
            controlSettings.setSwingSwitch(getContextSafe(), 1);
            ReporterUtils.reportEventField(2250, "type", 1);
        } else {
            Settings.Secure.putInt(getContextSafe().getContentResolver(),
                    "KidsSmartEyeProtection_Status", 0);
            swingSwitchPref.setChecked(false);
            controlSettings.setSwingSwitch(getContextSafe(), 0);
            ReporterUtils.reportEventField(2250, "type", 0);
            // When turning off and parent control is also off, the swing service is sent its
            // finish action so nothing keeps running.
            if (!CommonUtils.isParentControlEnabled(getContextSafe())) {
                Intent stopIntent = new Intent(getContextSafe(), HwSwingService.class);
                stopIntent.setAction("action.finish_service");
                getContextSafe().startService(stopIntent);
            }
        }
        return false;
    }

    /**
     * 初始化防坐位歪头开关
     */
    private void initSwingSwitch() {
        // The row stays null if the key is missing or is not a SwitchPreference; every later use
        // checks for null.
        Preference swingSwitch = findPreference("preference_swing_switch");
        if (swingSwitch instanceof SwitchPreference) {
            swingSwitchPref = (SwitchPreference) swingSwitch;
        }

        if (CommonUtils.isSwingSupported()) {
            if (swingSwitchPref != null) {
                swingSwitchPref.setOnPreferenceChangeListener(this);
                // The stored swing status decides the checked state, and only the value 1 counts
                // as on.
                if (parentControlSettings.getSwingSwitchStatus(getContextSafe()) == 1) {
                    swingSwitchPref.setChecked(true);
                } else {
                    swingSwitchPref.setChecked(false);
                }
            }
        } else {
            // When swing is unsupported the row is removed from the root preference screen, looked
            // up by its key.
            removePreferenceIfPresent(this.getPreferenceScreen(), swingSwitchPref);
        }

    }

    /**
     * 主开关切换处理
     *
     * @param isChangeTrue 开关新状态
     * @return 固定返回false
     */
    private boolean onParentSwitchChanged(boolean isChangeTrue) {
        // The request type is set before the password check, so if checkPasswordForFragment starts
        // a password prompt, handleActivityResult knows to apply type 2 (on) or type 3 (off) when
        // it returns.
        if (isChangeTrue) {
            setRequestType(2);
        } else {
            setRequestType(3);
        }
        if (CommonUtils.checkPasswordForFragment(false, lastPreferenceKey, this)) {
            ParentControlLogger.logError(TAG, "need password check");
        } else {
            // When no check is needed the stored screen time value is written at once and
            // updateMainSwitch rebuilds the switch from it; returning false keeps the switch from
            // flipping itself.
            ProviderSettingsHelper controlSettings = new ProviderSettingsHelper();
            if (isChangeTrue) {
                controlSettings.setScreenTimeManager(getContextSafe(), 1);
                parentSwitchState = 1;
                reportScreenTimeOn();
            } else {
                controlSettings.setScreenTimeManager(getContextSafe(), 0);
                parentSwitchState = 0;
                reportScreenTimeOff();
            }
            updateMainSwitch();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView oldView = (ListView) getView().findViewById(android.R.id.list);
        oldView.setDivider(null);
        oldView.setFocusable(false);
        initPreferences();
        YouthModeSwitch.openYouthSwitch();
        PwdSwitchUtil.openChildCommonPwdIfNeeded();
        UseCaseHandler.getInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ParentControlLogger.logDebug(TAG, "onActivityResult() resultCode = " + resultCode + " requestCode ="
                + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches results by request code. 10002 comes from startSetPassword;
     * REQUEST_CODE_PASSWORD_SWING is the shared password check whose action comes from
     * requestType; the two check codes go to the remote location and remote guard callbacks.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent aIntent) {
        if (requestCode == 10002) {
            handlePasswordSetResult(resultCode, aIntent);
        } else if (requestCode == REQUEST_CODE_PASSWORD_SWING && resultCode == Activity.RESULT_OK) {
            /**
             * 密码验证成功后回调
             */
            if (handler != null && getRequestType() == 0) {
                /**
                 * 延迟50ms后关闭家长控制
                 */
                handler.postDelayed(this::delayedResume, DELAY_50);
            } else if (getRequestType() == 1) {
                // Type 1 is set by the password switch; after the check it clears the password
                // data and closes the youth switch.
                clearParentControlData();
                YouthModeSwitch.closeYouthSwitch();
            } else if (getRequestType() == 2) {
                // Types 2 and 3 apply the main switch change that onParentSwitchChanged held back
                // for the password, then rebuild the switch from the stored value.
                parentSwitchState = 1;
                ProviderSettingsHelper controlSettings = new ProviderSettingsHelper();
                controlSettings.setScreenTimeManager(getContextSafe(), 1);
                reportScreenTimeOn();
                updateMainSwitch();
            } else if (getRequestType() == 3) {
                parentSwitchState = 0;
                ProviderSettingsHelper controlSettings = new ProviderSettingsHelper();
                controlSettings.setScreenTimeManager(getContextSafe(), 0);
                reportScreenTimeOff();
                updateMainSwitch();
            } else if (getRequestType() == 4) {
                // Type 4 toggles the swing switch: a stored 1 passes false and turns it off, any
                // other value passes true.
                ProviderSettingsHelper controlSettings = new ProviderSettingsHelper();
                boolean isSwingSwitchOn = controlSettings.getSwingSwitchStatus(getContextSafe())
                        != 1;
                onSwingSwitchChanged(isSwingSwitchOn);
            } else {
                // Any other type, such as -1 after resetRequestType, falls through to a jump by
                // the preference key the password screen returned.
                jumpToPreferenceKey(aIntent);
            }
        } else if (requestCode == REQUEST_CODE_PASSWORD_SWING
                && closeButtonPref != null) {
            // A failed or cancelled password check clears the close button's close request.
            closeButtonPref.setCloseRequested(false);
        } else if (requestCode == CHECK_LOCATION) {
            onFamilyLocationResult(resultCode);
        } else if (requestCode == CHECK_PARENT_REMOTE_GUARD) {
            ParentControlLogger.logInfo(TAG, "launch remoteGuardPreference");
            onRemoteGuardResult(resultCode);
        } else {
            ParentControlLogger.logDebug(TAG, "not need resultCode = " + resultCode + " requestCode =" + requestCode);
        }

        // Close attempts (type 0) are reported for both the success and the failure of the
        // password check.
        if (requestCode == REQUEST_CODE_PASSWORD_SWING
                && getRequestType() == 0) {
            if (resultCode == Activity.RESULT_OK) {
                ReporterUtils.reportEventWithUser(2726);
            } else {
                ReporterUtils.reportEventWithUser(2727);
            }
        }
    }

    /**
     * 启动设置密码界面
     */
    private void startSetPassword() {
        // The result returns with request code 10002 and goes to handlePasswordSetResult. The
        // current_mode_code extra is set to 1 only when the child is in remote guard or the
        // control mode is the common child mode.
        Context context = getContextSafe();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "setPwd onPositiveButtonClick get null context");
            return;
        }
        ReporterUtils.reportEvent(402);
        Intent intent = new Intent();
        intent.setClass(context, ChoosePswActivity.class);
        if (CommonUtils.isChildInRemoteGuard()
                || CommonUtils.getCurrentControlModeCode(context) == ParentModeType.FOR_CHILD_COMMON) {
            intent.putExtra("current_mode_code", 1);
        }
        startActivityForResult(intent, 10002);
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Called from onDestroy. Pending handler messages are removed before the handler is set to
        // null, so a delayed MSG_FINISH or MSG_DELAY_UPDATE cannot run after destroy; the
        // receivers also check the handler for null.
        closeConfirmDialog = null;
        audioCarePref = null;
        familyLocationCallback = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (passwordSwitchPref != null) {
            passwordSwitchPref.setOnPreferenceChangeListener(null);
            passwordSwitchPref = null;
        }

        if (parentSwitchPref != null) {
            parentSwitchPref.setOnPreferenceChangeListener(null);
            parentSwitchPref = null;
        }

        if (swingSwitchPref != null) {
            swingSwitchPref.setOnPreferenceChangeListener(null);
            swingSwitchPref = null;
        }

        // Rows are removed from the screen and category containers before the references are
        // dropped; the close button and app usage rows also release their own handlers.
        if (appPrefScreen != null) {
            appPrefScreen.removeAll();
            appPrefScreen = null;
        }

        if (closeButtonPref != null) {
            closeButtonPref.releaseHandler();
            closeButtonPref = null;
        }

        if (appUsePref != null) {
            appUsePref.releaseHandler();
            appUsePref = null;
        }

        if (timeCategory != null) {
            timeCategory.removeAll();
            timeCategory = null;
        }
        if (passwordPrivacyPref != null) {
            passwordPrivacyPref.removeAll();
            passwordPrivacyPref = null;
        }

        // Only the local bind and unbind receivers are removed here; onDestroy removes the closing
        // receiver before this method is called.
        unregisterBroadcastReceivers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivitySafe();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(null);
            }
        }
        addPreferencesFromResource(R.xml.main_settings);
        registerBroadcastReceivers();
        Context context = getContextSafe();
        if (LocationShareUtils.isNeedShowLsPrivacyUpdate(getContextSafe()) && context instanceof FragmentActivity) {
            PrivacyUpdateDialogFragment.showPrivacyUpdate((FragmentActivity) context,
                    new PrivacyUpdateDialogFragment.PrivacyUpdateListener() {
                        @Override
                        public void onAgree() {
                        }
                    });
        }

        // Read once here; later changes to student mode are not seen until the fragment is
        // recreated.
        underRemoteControl = CommonUtils.isStudentMode(getContextSafe());
    }

    /**
     * Both dialogs are closed and the closing receiver removed before releaseResources. When
     * parent control is off the main switch is unchecked, and the keep-alive flag is always
     * cleared.
     */
    @Override
    public void onDestroy() {
        // 避免内存泄露
        SafeContext.closeDialogSafety(getContextSafe(), closeConfirmDialog);
        SafeContext.closeDialogSafety(getContextSafe(), closingDialog);
        if (closingReceiver != null) {
            unregisterClosingReceiver();
        }

        // 家长控制已关闭时校正主开关状态
        if (parentStatus == 0) {
            parentSwitchPref.setChecked(false);
        }

        setKeepUiProcessAlive("MainFragment", false);
        releaseResources();
        super.onDestroy();
    }

    /**
     * Only Boolean values from a non-null row are handled. For the password switch it returns
     * false and shows the set password dialog when no password exists; otherwise it starts a
     * password check with type 1 and returns true. The parent and swing switches return false and
     * set their state themselves.
     */
    @Override
    public boolean onPreferenceChange(Preference aPreference, Object newValue) {
        if (!(aPreference != null && newValue instanceof Boolean)) {
            ParentControlLogger.logWarn(TAG, "onPreferenceChange -> preference or newValue is null or not boolean");
            return false;
        }
        lastPreferenceKey = aPreference.getKey();
        if ("preference_password_switch".equals(lastPreferenceKey)) {
            if (!ensurePasswordSet()) {
                /**
                 * 没有密码，激活设置密码功能后，return false
                 */
                return false;
            }

            setRequestType(1);
            Intent intent = new Intent(getContextSafe(), ConfirmPasswordActivity.class);
            intent.putExtra("only_check_password", true);
            intent.putExtra("close_psw_switch", true);
            startActivityForResult(intent, REQUEST_CODE_PASSWORD_SWING);
        } else if ("parent_switch".equals(lastPreferenceKey)) {
            return onParentSwitchChanged((Boolean) newValue);
        } else if ("preference_swing_switch".equals(lastPreferenceKey)) {
            setRequestType(4);
            if (CommonUtils.checkPasswordForFragment(false, lastPreferenceKey, this)) {
                return false;
            }
            // Type 4 was set above, so if checkPasswordForFragment starts a check, the result
            // toggles the swing switch from its stored value.
            return onSwingSwitchChanged((Boolean) newValue);
        } else {
            ParentControlLogger.logError(TAG, "onPreferenceChange nothing to do");
        }
        return true;
    }

    /**
     * Always returns true. Switch rows are left to onPreferenceChange. Other rows are tried in
     * order: the row handlers, then handlePreferenceClick, then the password check, and finally
     * CommonUtils.onPreferenceClick opens the row's page. The first step that handles the click
     * stops the chain.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference pref) {
        super.onPreferenceTreeClick(screen, pref);
        if (pref == null) {
            ParentControlLogger.logWarn(TAG, "onPreferenceTreeClick -> get null params");
            return true;
        }
        lastPreferenceKey = pref.getKey();

        /**
         * 开关类选项由onPreferenceChange处理
         */

        if ("preference_password_switch".equals(lastPreferenceKey)
            || "parent_switch".equals(lastPreferenceKey)
            || "preference_swing_switch".equals(lastPreferenceKey)) {
            return true;
        }
        // Clearing the type here stops a type left over from an earlier switch change from being
        // run by the next password result.
        resetRequestType();

        for (PreferenceEventListener Handler : preferenceHandlers) {
            if (Handler.onPreferenceSelected(pref, this)) {
                return true;
            }
        }
        if (handlePreferenceClick(lastPreferenceKey)) {
            return true;
        }

        if (CommonUtils.checkPasswordForFragment(true, lastPreferenceKey, this)) {
            return true;
        }
        CommonUtils.onPreferenceClick(lastPreferenceKey, getContextSafe());
        return true;
    }

    /**
     * The order matters: mode rows are added first, then parentStatus is read again, the switch
     * update is posted for 300 ms later, rows are refreshed and the remote location and remote
     * guard rows are rearranged. Child mode remote guard rows are stripped last. If parent control
     * is not on, the activity is finished after all this.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPreferencesOnResume();

        if (CommonUtils.isDemoVersion(getContextSafe())) {
            passwordSwitchPref.setEnabled(false);
        }
        parentStatus = parentControlSettings.getCombinedModeStatus(getContextSafe());
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_DELAY_UPDATE, MSG_DELAY_300);
        }
        ParentControlLogger.logInfo(TAG, "onResume mStatus is:" + parentStatus);
        // Binding info is requested only when this is not the user's own phone and the network is
        // connected.
        if (!CommonUtils.isMyPhone(getContextSafe()) && NetworkState.getInstance().isNetworkConnected()) {
            CommonUtils.requestBindInfo(getContextSafe());
        }
        // The family info prefetch runs on the thread pool with the application context, so it
        // does not hold this fragment or block the UI thread.
        MyThreadPool.getInstance().submit(() -> {
            RemoteGuardHelper remoteGuardHelper = new RemoteGuardHelper(GlobalContextHelper.getAppContext());
            remoteGuardHelper.getFamilyInfoInAdvance();
        });

        refreshPreferences();

        updateRemoteLocationStatus();

        // Without a logged in account, only the close button is added; with one, the child remote
        // guard check may replace several rows with the time agreement row.
        if (!AccountHelper.hasLoginAccount(appContext)) {
            /**
             * 未登录显示关闭按钮
             */
            ParentControlLogger.logInfo(TAG, "onResume not login account add disable button preference");
            addCloseButtonPreference();
        } else {
            checkChildRemoteGuardStatus();
        }
        removeChildModePreferences();

        if (parentStatus != 1) {
            ParentControlLogger.logInfo(TAG, "onResume --> parent control status is not enable");
            Activity attachedActivity = getActivitySafe();
            if (attachedActivity != null) {
                attachedActivity.finish();
            } else {
                ParentControlLogger.logWarn(TAG, "onResume --> attached activity is null");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "onViewCreated -> get null params");
            return;
        }
        View viewList = view.findViewById(android.R.id.list);
        if (viewList instanceof ListView) {
            ((ListView) viewList).setVerticalScrollBarEnabled(false);
        }
    }

    public static boolean isKeepUiProcessAlive() {
        return keepUiProcessAlive;
    }

    /**
     * 设置是否需要保持UI进程存活
     *
     * @param tag 调用方日志标签
     * @param isKeepAlive 是否保持存活
     */
    public static void setKeepUiProcessAlive(String tag, boolean isKeepAlive) {
        // Logged under the caller's tag, so the log shows which class changed the flag.
        ParentControlLogger.logInfo(tag, "setNeedKeepUiProcessAlive -> isKeepAlive=" + isKeepAlive);
        keepUiProcessAlive = isKeepAlive;
    }

    /**
     * 是否展示关闭远程守护提示窗口
     * 1、必须是国内版本
     * 2、家长端打开远程守护状态
     * 3、用户已经同意隐私协议
     *
     * @return true 需要显示 false
     */
    private boolean shouldShowCloseRemoteGuardPrompt() {
        // 不是国内，不显示
        if (!CommonUtils.isOptbEnabled()) {
            ParentControlLogger.logWarn(TAG, "isShowCloseRemoteGuardPrompt not in china area");
            return false;
        }

        // The prompt is shown only when all of these pass: isOptbEnabled, the parent's remote
        // guard status is on, the remote guard privacy was agreed, and this is the user's own
        // phone. Each failed check logs and returns false.
        ProviderSettingsHelper controlSettings = new ProviderSettingsHelper();
        Context context = GlobalContextHelper.getAppContext();
        // 家长端未打开远程守护
        if (!controlSettings.getParentRemoteGuardStatus(context)) {
            ParentControlLogger.logWarn(TAG, "isShowCloseRemoteGuardPrompt parent remote guard status is not open");
            return false;
        }

        if (!controlSettings.getRemoteGuardPrivacyAgreeStatus(context)) {
            ParentControlLogger.logWarn(TAG, "isShowCloseRemoteGuardPrompt remote guard privacy is not agree");
            return false;
        }

        return isMyPhone();
    }

    /**
     * 是否有登录帐号，并且帐号是远程守护的孩子的帐号
     *
     * @return true  -登录帐号是远程守护的孩子的帐号
     */
    private boolean isChildLoggedInRemoteGuard() {
        // False without a logged in account, even if CommonUtils.isChildInRemoteGuard would report
        // true.
        if (!AccountHelper.hasLoginAccount(appContext)) {
            ParentControlLogger.logInfo(TAG, "no user login.");
            return false;
        }

        return CommonUtils.isChildInRemoteGuard();
    }

    private boolean isMyPhone() {
        return CommonUtils.isMyPhone(appContext);
    }

    /**
     * 初始化
     */
    private void initPreferences() {
        // The settings helper and both status values are set up first, because the row setup below
        // reads them.
        parentControlSettings = new ProviderSettingsHelper();
        parentStatus = parentControlSettings.getCombinedModeStatus(getContextSafe());
        parentSwitchState = parentControlSettings.getScreenTimeManagerStatus(getContextSafe());
        preferenceHandlers = new ArrayList<>(0);

        Preference pref1 = findPreference("main_settings");
        if (pref1 instanceof PreferenceScreen) {
            appPrefScreen = (PreferenceScreen) pref1;
        }

        Preference pref2 = findPreference("parent_switch");
        if (pref2 instanceof SwitchPreference) {
            parentSwitchPref = (SwitchPreference) pref2;
        }
        // The switch is looked up by key and used without a null check, so the XML must hold
        // parent_switch as a SwitchPreference.
        parentSwitchPref.setChecked(parentSwitchState == 1);
        parentSwitchPref.setOnPreferenceChangeListener(this);

        // With the switch on, the switch gets its plain layout and the time rows are added;
        // addTimeSettingPreferences also requires parentStatus to be 1 and sets timeCategoryAdded.
        if (parentSwitchState == 1) {
            parentSwitchPref.setLayoutResource(R.layout.preference_switch);
            addTimeSettingPreferences();
        }
        Preference pref3 = findPreference("preference_password_switch");
        if (pref3 instanceof SwitchPreference) {
            passwordSwitchPref = (SwitchPreference) pref3;
        }
        if (passwordSwitchPref != null) {
            passwordSwitchPref.setOnPreferenceChangeListener(this);
        }
        // initSwingSwitch must run before initAudioCarePreference, which sets the swing switch
        // layout.
        initSwingSwitch();
        initAudioCarePreference(getContextSafe());

        Preference pref4 = findPreference("settings_manager");
        if (pref4 instanceof PswdPrivacyPreferences) {
            passwordPrivacyPref = (PswdPrivacyPreferences) pref4;
        }
        // The privacy row builds its child rows on the main screen, gets the current status, and
        // is then registered to take clicks before appUsePref.
        passwordPrivacyPref.initPreferences(appPrefScreen);
        passwordPrivacyPref.onStateChanged(parentStatus);
        preferenceHandlers.add(passwordPrivacyPref);

        Preference pref5 = findPreference("app_usage_prefer");
        if (pref5 instanceof AppUseDetailPreference) {
            appUsePref = (AppUseDetailPreference) pref5;
        }
        preferenceHandlers.add(appUsePref);
    }

    /**
     * Only 1, 0 and 4 are acted on. For example, status 1 stores true and shows the bound rows;
     * status 4 stores false and shows the unbound row; any other value, such as a query error,
     * leaves the stored status and the rows as they are.
     */
    private void handleRemoteGuardStatus(int status) {
        ParentControlLogger.logWarn(TAG, "updateFamilyRemoteGuardStatus status code:" + status);

        // 1 表示已开启远程守护
        if (status == 1) {
            parentControlSettings.setParentRemoteGuardStatus(appContext, true);
            addRemoteGuardBoundPreference(getContextSafe());
            return;
        }

        // 0、4 表示未开启
        if (status == 0 || status == 4) {
            parentControlSettings.setParentRemoteGuardStatus(appContext, false);
            addRemoteGuardUnboundPreference(getContextSafe());
            return;
        }

        // 查询失败使用本地数据库值
        ParentControlLogger.logWarn(TAG, "updateFamilyRemoteGuardStatus query in cloud error, use database info");
    }

    /**
     * 处理远程守护选项点击
     */
    private boolean handleRemoteGuardPreference(Context context, Resources res) {
        /**
         * 远程守护
         */
        boolean hasRemoteGuardHandled =
                "remote_guard_pre_unbound".equals(lastPreferenceKey)
                        || "remote_guard_pre_bound".equals(lastPreferenceKey);
        // Applies only to the two remote guard keys and only when the version check passes.
        // Online, it starts a launch check whose result comes back as CHECK_PARENT_REMOTE_GUARD;
        // offline, it shows a toast. Both return true so the rest of the click chain is skipped;
        // otherwise false lets the chain go on.
        if (hasRemoteGuardHandled && CommonUtils.isEmui17OrLater()) {
            boolean isConnected = NetworkState.getInstance().isNetworkConnected();
            if (isConnected) {
                LaunchCheckHelper.startCheck(MainFragment.this,
                        remoteGuardCallback, CHECK_PARENT_REMOTE_GUARD, true);
            } else {
                Toast.makeText(context, res.getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }

    /**
     * 处理不依赖于事件句柄的Preference点击回调
     */
    private boolean handlePreferenceClick(String key) {
        // Returns true only when a key is fully handled here; a false result lets
        // onPreferenceTreeClick go on to the password check and the generic click handler.
        Context context = getContextSafe();
        Resources res = context.getResources();
        /**
         * 刷新远程定位
         */
        if ("preference_family_location".equals(key)) {
            // The family location row is handled here only when the version check passes;
            // otherwise the method falls through to false and the click takes the generic path.
            if (CommonUtils.isEmui17OrLater()) {
                boolean isConnected = NetworkState.getInstance().isNetworkConnected();
                if (isConnected) {
                    LaunchCheckHelper.startCheck(MainFragment.this,
                            familyLocationCallback, CHECK_LOCATION, true);
                } else {
                    Toast.makeText(context, res.getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        } else if ("preference_protection".equals(key)) {
            // The protection row's red point is hidden on every click, but the click is consumed
            // only when offline; when connected it returns false so the generic path opens the
            // page.
            ReporterUtils.reportEvent(430);
            protectionPref.hideRedPoint();
            boolean isConnected = NetworkState.getInstance().isNetworkConnected();
            if (!isConnected) {
                Toast.makeText(context, SafeResource.getString(context, R.string.network_unavailable),
                        Toast.LENGTH_LONG).show();
                return true;
            }
        } else if ("time_agree_child".equals(key)) {
            // The configuration page opens only when the child has not agreed yet, has received a
            // rule and a cached contract exists; otherwise the agreement page opens.
            if (!CommonUtils.isChildAgreeTimeRule(context) && CommonUtils.isChildReceiveRule(context)
                    && ContractDbHelper.getInstance().getContractCache() != null) {
                Intent intent = new Intent(context, AgreeConfigActivity.class);
                SafeContext.startActivitySafely(context, intent, TAG + ": AgreeConfigActivity");
            } else {
                openAgreementPage(context);
            }

            return true;
        } else if ("audio_care_prefer".equals(key)) {
            Intent intent;
            // A stored audio care value above 0 opens the detail page; 0 or less reports an event
            // and opens the introduction page.
            if ((new ProviderSettingsHelper()).getAudioCareSwitch(getContextSafe()) > 0) {
                intent = new Intent(getContextSafe(), AudioCareDetailActivity.class);
                intent.putExtra("from", "setting");
            } else {
                ReporterUtils.reportEvent(2800);
                intent = new Intent(getContextSafe(), AudioCareIntroduceActivity.class);
            }
            SafeContext.startActivitySafely(getContextSafe(), intent, TAG + ": AudioCare Detail/Introduce Activity");
            return true;
        } else if (handleRemoteGuardPreference(context, res)) {
            return true;
        }
        return false;
    }

    private void openAgreementPage(Context context) {
        Intent intent;
        // With binding info and no child remote guard the convention list opens; any other case,
        // including a child in remote guard, opens the agreement page.
        if (BindInfosProviderHelper.hasBindingInfos(GlobalContextHelper.getAppContext())
                && !CommonUtils.isChildInRemoteGuard()) {
            intent = new Intent(getContextSafe(), ConventionListActivity.class);
            /**
             * 已经绑定过则直接跳转协议界面
             */
            SafeContext.startActivitySafely(context, intent, TAG + ": ConventionListActivity");
        } else {
            intent = new Intent(getContextSafe(), AgreementActivity.class);
            SafeContext.startActivitySafely(context, intent, TAG + ":AgreementActivity");
        }
    }

    /**
     * 跳转设置密码界面
     *
     * @param aDialog aDialog
     * @param aWhich  aWhich
     */
    private void onSetPasswordConfirmed(DialogInterface aDialog, int aWhich) {
        startSetPassword();
    }

    /**
     * Delay 50 ms for resume the mainFragment.
     */
    private void delayedResume() {
        // Runs 50 ms after a successful password check for the close action (type 0).
        ParentControlLogger.logInfo(TAG, "Delay 50 ms for resume the mainFragment.");
        closeParentControl();
    }

    private void onUnbindAppCancelled(DialogInterface aDialog, int aWhich) {
        // This is the dialog's only button, so it dismisses the dialog and clears the close
        // request.
        aDialog.dismiss();
        closeButtonPref.setCloseRequested(false);
    }

    private void onUnbindAppDialogDismissed(DialogInterface aDialog) {
        if (closeButtonPref != null) {
            closeButtonPref.setCloseRequested(false);
        }
    }

    /**
     * The negative button of the close dialog; the close request is also cleared by the dismiss
     * listener.
     */
    private void onCancelClose() {
        ParentControlLogger.logInfo(TAG, "onClick ->> cancel close ParentControl");
        ReporterUtils.reportEventWithUser(2725);
        closeButtonPref.setCloseRequested(false);
    }

    /**
     * The privacy agreement status is reset first. With keepUsageData the config is saved and only
     * usage data is reset; otherwise all data is reset. Then the closing dialog is shown and the
     * control service is stopped.
     */
    private void closeParentControl() {
        ParentControlLogger.logInfo(TAG, "onClickCloseParentControl ->> start close ParentControl");
        RemoteGuardHelper.resetPrivacyAgreeStatus();
        if (keepUsageData) {
            ConfigKeepUtil.saveConfigToDb();
            ParentControlHelper.closeParentControl(getContextSafe(), ResetType.RESET_USAGE.getValue());
        } else {
            ParentControlHelper.closeParentControl(getContextSafe(), ResetType.RESET_ALL_DATA.getValue());
        }
        showClosingDialogAndStopService();
    }

    /**
     * 显示关闭家长控制对话框
     */
    private void showCloseConfigDialog() {
        // The checkbox's state is read only when the close button is pressed. A password, if set,
        // is checked under type 0, which onCloseButtonClick set, and delayedResume closes after
        // it; with no password the close runs at once.
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.close_config_reserve, null);
        CheckBox keepUsageCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
        showRemoteGuardPrompt(view);
        boolean reserveEnabled = CommonUtils.hasUpgradedMultiUserDb(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(StringUtils.toTabletResId(R.string.close_title_in_settings))
            .setView(view)
            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialog, int aWhich) {
                    onCancelClose();
                }
            })
            .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialog, int aWhich) {
                    ReporterUtils.reportEventWithUser(2724);
                    // With the multi-user database not upgraded, keepUsageData is always false;
                    // for example, reserveEnabled false with the box ticked still resets all data.
                    // Otherwise the box decides.
                    keepUsageData = !reserveEnabled ? false : keepUsageCheckbox.isChecked();
                    if (CommonUtils.isHasPasswd(context)) {
                        Intent intent = new Intent(context, ConfirmPasswordActivity.class);
                        intent.putExtra("only_check_password", true);
                        startActivityForResult(intent, REQUEST_CODE_PASSWORD_SWING);
                    } else {
                        closeParentControl();
                    }
                }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                // Runs on every dismissal, including after the close button, so the close request
                // is always cleared.
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (closeButtonPref != null) {
                        closeButtonPref.setCloseRequested(false);
                    }
                }
            });

        // Without the reserve option the checkbox and its text are hidden, and the title and
        // message explain that all settings will be cleared.
        if (!reserveEnabled) {
            keepUsageCheckbox.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_content)).setVisibility(View.GONE);
            builder.setTitle(StringUtils.toTabletResId(R.string.title_in_settings))
                .setMessage(StringUtils.toTabletResId(R.string.new_clear_all_set_whether_close));
        }
        closeConfirmDialog = builder.create();
        SafeContext.showDialogSafety(getContextSafe(), closeConfirmDialog);
    }

    /**
     * Offers the desktop shortcut once, as MainActivity does after the first password; the flag is
     * stored whatever the user picks.
     */
    public void popShortCutDialog() {
        // Returns without a dialog when there is no context, the shortcut already exists, or the
        // dialog was shown before.
        Context context = getContextSafe();
        if (context == null || ShortCutHelper.hasShortCutOnDesktop(context)
                || SharedPreferencesUtils.getBooleanValue(context, "has_show_shortcut_dialog")) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(R.string.shortcut_dialog_msg)
            .setNegativeButton(R.string.btn_cancel, null)
            .setPositiveButton(R.string.shortcut_dialog_create,
                (dialog, which) -> ShortCutHelper.createParentControlShortCut(context))
            .show();
        SharedPreferencesUtils.setBooleanValue(context, "has_show_shortcut_dialog", true);
    }

    /**
     * Values used: -1 none, 0 close parent control, 1 password switch, 2 main switch on, 3 main
     * switch off, 4 swing toggle; handleActivityResult reads it when the shared password request
     * code returns.
     */
    private int getRequestType() {
        return requestType;
    }

    private void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     * -1 matches no branch in handleActivityResult, so a later password result goes to
     * jumpToPreferenceKey.
     */
    private void resetRequestType() {
        requestType = -1;
    }

    private void reportScreenTimeOff() {
        ReporterUtils.reportEventWithUser(2721);
        TrackHelper.recordTrack(appContext, "ACTION_06",
                String.valueOf(R.string.screen_time), null);
    }

    /**
     * Returns false after showing a dialog whose positive button starts setting a password;
     * returns true and reports an event when a password already exists.
     */
    private boolean ensurePasswordSet() {
        Context context = getContextSafe();
        if (!CommonUtils.isHasPasswd(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(StringUtils.toTabletResId(R.string.new_set_passwd_dialog_title))
                    .setMessage(StringUtils.toTabletResId(R.string.new_alert_to_set_password_content))
                    .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                        ReporterUtils.reportEvent(401);
                    })
                    .setPositiveButton(R.string.passwd_setting, (aDialog, aWhich) -> {
                        onSetPasswordConfirmed(aDialog, aWhich);
                    })
                    .show();
            return false;
        }
        ReporterUtils.reportEvent(1501);
        return true;
    }

    private void reportScreenTimeOn() {
        ReporterUtils.reportEventWithUser(2720);
        TrackHelper.recordTrack(appContext, "ACTION_05",
                String.valueOf(R.string.screen_time), null);
    }

    /**
     * addAgree starts true and stays true whenever parent control is active. Otherwise it needs a
     * child's phone, binding info, the parent_version flag and a logged in account. For example, a
     * bound child's phone with the flag set but no login gives false, so the main switch returns
     * and the time agreement row is removed.
     */
    private void updateRemoteLocationStatus() {
        if (appPrefScreen == null) {
            ParentControlLogger.logWarn(TAG, "checkRemoteLocationBindStatus -> get null mAppPrefScreen");
            return;
        }
        boolean addAgree = true;
        boolean studyModeAndBound = ControlLogicUtils.isParentControlActive(getContextSafe());
        ParentControlLogger.logInfo(TAG, "studyModeAndBound:" + studyModeAndBound);
        if (!studyModeAndBound) {
            if (!isChildPhone()) {
                ParentControlLogger.logInfo(TAG, "checkRemoteLocationBindStatus -> not child phone");
                addAgree = false;
            }
            if (!BindInfosProviderHelper.hasBindingInfos(getContextSafe())) {
                ParentControlLogger.logInfo(TAG, "checkRemoteLocationBindStatus -> no bind info");
                addAgree = false;
            }
            if (!SharedPreferencesUtils.getBooleanValue(getContextSafe(), "parent_version")) {
                ParentControlLogger.logInfo(TAG, "checkRemoteLocationBindStatus -> parent control version old");
                addAgree = false;
            }
            if (!AccountHelper.hasLoginAccount(getContextSafe())) {
                ParentControlLogger.logInfo(TAG, "checkRemoteLocationBindStatus -> account not login");
                addAgree = false;
            }
        }

        if (addAgree) {
            // In agreement mode the switch and time category are removed and the time agreement
            // row takes their place.
            removePreferenceIfPresent(appPrefScreen, parentSwitchPref);
            removePreferenceIfPresent(appPrefScreen, timeCategory);
            addTimeAgreePreference(getContextSafe());
        } else {
            addPreferenceIfAbsent(appPrefScreen, parentSwitchPref);
            removePreferenceIfPresent(appPrefScreen, timeAgreePref);
        }
        ParentControlLogger.logDebug(TAG, "addTimeAgreePreference -> account not login");
    }

    private void addFamilyLocationPreference(Context context, boolean isShouldBeSynced) {
        // The row is created only once and only when both isOptbEnabled and the version check
        // pass; isShouldBeSynced affects only that first initLocationHelper call, so later calls
        // do nothing.
        boolean isNeedInit = CommonUtils.isOptbEnabled() && CommonUtils.isEmui17OrLater();
        if (familyLocationPref == null && isNeedInit) {
            familyLocationPref = new FamilyLocationPreferences(context);
            if (CommonUtils.isLargeFontScale()) {
                familyLocationPref.setLayoutResource(R.layout.preference_for_family_location_older);
            } else {
                familyLocationPref.setLayoutResource(R.layout.preference_for_family_location);
            }
            familyLocationPref.setTitle(R.string.remote_guarding);
            familyLocationPref.setIcon(R.drawable.ic_parent_control_parent);
            familyLocationPref.setWidgetLayoutResource(R.layout.preference_view_jump);
            familyLocationPref.setKey("preference_family_location");
            familyLocationPref.setOrder(12);
            addPreferenceIfAbsent(appPrefScreen, familyLocationPref);
            // The row is added to the screen before its location helper is set up.
            familyLocationPref.initLocationHelper(isShouldBeSynced);
        }
    }

    private void showRemoteGuardPrompt(View view) {
        // The remote guard notice in the close dialog is hidden by default and shown only when
        // shouldShowCloseRemoteGuardPrompt passes.
        if (shouldShowCloseRemoteGuardPrompt()) {
            ParentControlLogger.logInfo(TAG, "showRemoteGuardPrompt show remote guard content");
            view.findViewById(R.id.remote_guard_content).setVisibility(View.VISIBLE);
        }
    }

    private boolean isHwIdInstalled() {
        // A missing package throws NameNotFoundException, which is caught and returns false.
        try {
            Context context = getContextSafe();
            PackageManager packMgr = context.getPackageManager();
            PackageInfo packageInfo = packMgr
                    .getPackageInfo("com.huawei.hwid", 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "hasInstalledHwId NameNotFoundException");
            return false;
        }
    }

    private void addProtectionPreference(Context context) {
        /**
         * 非国内版本或未安装HwId不显示
         */
        if (!CommonUtils.isOptbEnabled()) {
            return;
        }

        // The row is also skipped when the cached password finder needs an alert, and it is
        // created only once, at order 13, when the package check passes.
        if (AccountPswFinderImpl.getCachedInstance().isNeedAlert()) {
            return;
        }

        if (protectionPref == null && isHwIdInstalled()) {
            protectionPref = new ProtectionPreferences(context);
            protectionPref.setLayoutResource(R.layout.preference_for_protection);
            protectionPref.setWidgetLayoutResource(R.layout.preference_view_jump);
            protectionPref.setTitle(R.string.text_parent_protect);
            protectionPref.setKey("preference_protection");
            protectionPref.setIcon(R.drawable.ic_parent_protection);
            protectionPref.setOrder(13);
            addPreferenceIfAbsent(appPrefScreen, protectionPref);
        }
    }

    /**
     * Used for child's phones after closing: it adds the content limit, protection and family
     * location rows, the privacy rows and the close button.
     */
    private void refreshFullPreferences(boolean isFamilyLocationSynced) {
        Context context = getContextSafe();
        maybeAddContentLimitPreference(context);
        addProtectionPreference(context);
        addFamilyLocationPreference(context, isFamilyLocationSynced);
        // 孩子帐号处于远程守护时，仅首次提示一次
        if (!CommonUtils.isChildFirstOpenRemoteGuard(context)) {
            if (isChildLoggedInRemoteGuard()) {
                showChildLoginDialog();
                CommonUtils.setChildOpenRemoteGuardStatus(appContext, true);
            }
        }
        addPreferenceIfAbsent(appPrefScreen, passwordPrivacyPref);
        addCloseButtonPreference();
    }

    /**
     * Updates rows that already exist without creating any: the family location summary or state,
     * protection, privacy state, and the web intercept row, which is removed on phones that are
     * not a child's phone. The remote guard rows are then rebuilt.
     */
    private void refreshPreferences() {
        if (familyLocationPref != null) {
            if (CommonUtils.isChildInRemoteGuard()) {
                familyLocationPref.refreshSummary();
            } else {
                familyLocationPref.updateLocationState();
            }
        }
        if (protectionPref != null) {
            protectionPref.refresh();
        }
        if (passwordPrivacyPref != null) {
            passwordPrivacyPref.onStateChanged(parentStatus);
        }
        if (webInterceptPref != null && !isChildPhone()) {
            if (appPrefScreen != null) {
                removePreferenceIfPresent(appPrefScreen, webInterceptPref);
            }
        }
        refreshRemoteGuardPreferences();
    }

    /**
     * On a child's phone the child rows are added and the method returns. On other phones the
     * close button is added, elder phones get family location, and the protection row is removed
     * and nulled so it can be created again later.
     */
    private void refreshPreferencesOnResume() {
        if (isChildPhone()) {
            Context context = getContextSafe();
            maybeAddContentLimitPreference(context);
            addProtectionPreference(context);
            addFamilyLocationPreference(context, true);
            return;
        }
        addCloseButtonPreference();
        if (CommonUtils.isEldersPhone(MyApplication.getContext())) {
            addFamilyLocationPreference(getContextSafe(), true);
        }
        if (protectionPref != null) {
            removePreferenceIfPresent(appPrefScreen, protectionPref);
            protectionPref = null;
        }
    }

    /**
     * Same split as refreshPreferencesOnResume but with a caller-given sync flag; finishClosing
     * passes false.
     */
    private void refreshModePreferences(boolean isFamilyLocationSynced) {
        if (isChildPhone()) {
            refreshFullPreferences(isFamilyLocationSynced);
            return;
        }
        if (CommonUtils.isEldersPhone(MyApplication.getContext())) {
            addFamilyLocationPreference(getContextSafe(), isFamilyLocationSynced);
        }
        if (protectionPref != null) {
            removePreferenceIfPresent(appPrefScreen, protectionPref);
            protectionPref = null;
        }
    }

    /**
     * On a child's phone the three remote guard rows are removed even if onResume or
     * refreshRemoteGuardPreferences added them.
     */
    private void removeChildModePreferences() {
        if (!CommonUtils.isChildsPhone(appContext)) {
            return;
        }
        ParentControlLogger.logInfo(TAG, "Current is in child mode.");
        removePreferenceIfPresent(appPrefScreen, remoteGuardSubtitlePref);
        removePreferenceIfPresent(appPrefScreen, remoteGuardBoundPref);
        removePreferenceIfPresent(appPrefScreen, remoteGuardUnboundPref);
    }

    /**
     * Every registered handler gets the same status value, in list order.
     */
    private void notifyPreferenceHandlers(int currentParentStatus) {
        for (PreferenceEventListener Handler : preferenceHandlers) {
            Handler.onStateChanged(currentParentStatus);
        }
    }

    /**
     * The closing receiver is removed first, so a broadcast arriving after the timeout cannot call
     * this again; the receiver path removes MSG_FINISH before calling. In split mode the activity
     * is recreated; otherwise it is finished.
     */
    private void finishClosing() {
        unregisterClosingReceiver();
        parentStatus = 0;
        SafeContext.closeDialogSafety(getContextSafe(), closingDialog);
        if (swingSwitchPref != null) {
            swingSwitchPref.setChecked(false);
        }
        refreshModePreferences(false);
        updateMainSwitch();
        Activity activity = getActivitySafe();
        if (activity != null) {
            if (ActivitySplitUtils.isSplitMode(activity)) {
                activity.recreate();
            } else {
                activity.finish();
            }
        } else {
            ParentControlLogger.logWarn(TAG, "onClickCloseParentControl --> attached activity is null");
        }
    }

    /**
     * The receiver is registered before the service is told to stop, so a close-complete broadcast
     * sent right away is still received.
     */
    private void showClosingDialogAndStopService() {
        registerClosingReceiver();
        Context context = getContextSafe();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_closing, null);
        // The direction check shows the icon on the matching side and hides the other one.
        if (CommonUtils.isRtlLayout()) {
            view.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.left_icon).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.left_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.right_icon).setVisibility(View.GONE);
        }
        // The dialog cannot be cancelled; it closes only in finishClosing, from the broadcast or
        // the 5000 ms MSG_FINISH.
        closingDialog = new AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .create();
        closingDialog.show();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_FINISH, 5000L);
        }
        Intent closeService = new Intent(getContextSafe(), ControlService.class);
        closeService.setAction("ACTION_STOP_SERVICE");
        SafeContext.startServiceSafely(getContextSafe(), closeService, TAG);

    }

    /**
     * 关闭家长控制完成广播
     */
    private class CloseParentControlReceiver extends BroadcastReceiver {
        /**
         * Only the close refresh action counts. The pending timeout is removed before
         * finishClosing, so the close ends once.
         */
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            if (aContext == null || aIntent == null) {
                ParentControlLogger.logWarn(TAG, "onReceive -> null para");
                return;
            }
            String action = aIntent.getAction();

            if (!TextUtils.isEmpty(action)
                && action.equals("com.huawei.parentcontrol.action.close_parentcontrol_refresh")) {
                if (handler != null) {
                    handler.removeMessages(MSG_FINISH);
                }
                finishClosing();
            } else {
                ParentControlLogger.logWarn(TAG, "onReceive error action");
            }
        }
    }

    /**
     * Registered at most once. Because a broadcast permission is given, only senders holding that
     * permission are delivered to this receiver.
     */
    private void registerClosingReceiver() {
        if (closingReceiver == null) {
            closingReceiver = new CloseParentControlReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.parentcontrol.action.close_parentcontrol_refresh");
            getContextSafe().registerReceiver(closingReceiver, filter,
                "com.huawei.parentcontrol.permission.receiver.closing", null);
        }
    }

    /**
     * The field is nulled after unregistering, which lets onDestroy skip a receiver that is
     * already gone.
     */
    private void unregisterClosingReceiver() {
        SafeContext.unregisterReceiverSafely(getContextSafe(), closingReceiver);
        closingReceiver = null;
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent within this process; the null checks
     * keep each receiver from being registered twice.
     */
    private void registerBroadcastReceivers() {
        if (unbindReceiver == null) {
            unbindReceiver = new UnbindRefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.parentcontrol.Action.unbind_refresh");
            filter.addAction("com.huawei.parentcontrol.Action.remote_guardian_unbind_refresh");
            LocalBroadcastManager.getInstance(getContextSafe()).registerReceiver(unbindReceiver, filter);
        }
        if (bindReceiver == null) {
            bindReceiver = new BindReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.parentcontrol.Action.remote_guardian_bind_refresh");
            LocalBroadcastManager.getInstance(getContextSafe()).registerReceiver(bindReceiver, filter);
        }
    }

    private void unregisterBroadcastReceivers() {
        if (unbindReceiver != null) {
            LocalBroadcastManager.getInstance(getContextSafe()).unregisterReceiver(unbindReceiver);
            unbindReceiver = null;
        }
        if (bindReceiver != null) {
            LocalBroadcastManager.getInstance(getContextSafe()).unregisterReceiver(bindReceiver);
            bindReceiver = null;
        }
    }

    /**
     * 帐户解绑刷新广播
     */
    private class UnbindRefreshReceiver extends BroadcastReceiver {

        /**
         * The two actions are checked separately and map to MSG_REFRESH_FROM_UNBIND and
         * MSG_CLOSE_REFRESH; nothing is posted after releaseResources has nulled the handler.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                ParentControlLogger.logWarn(TAG, "onReceive -> null para");
                return;
            }
            String action = intent.getAction();
            ParentControlLogger.logInfo(TAG, "UnbindRefreshReceiver onReceive -> action:" + action);

            if (handler == null) {
                return;
            }
            if ("com.huawei.parentcontrol.Action.unbind_refresh".equals(action)) {
                handler.sendEmptyMessage(MSG_REFRESH_FROM_UNBIND);
            }
            if ("com.huawei.parentcontrol.Action.remote_guardian_unbind_refresh".equals(action)) {
                handler.sendEmptyMessage(MSG_CLOSE_REFRESH);
            }
        }
    }

    /**
     * 帐户绑定刷新广播
     */
    private class BindReceiver extends BroadcastReceiver {

        /**
         * Only the bind refresh action posts MSG_REFRESH_FROM_BIND; an empty or different action
         * is logged and ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                ParentControlLogger.logWarn(TAG, "BindReceiver onReceive -> null params");
                return;
            }

            String action = intent.getAction();
            ParentControlLogger.logInfo(TAG, "BindReceiver onReceive -> action:" + action);
            if (TextUtils.isEmpty(action)
                    || !action.equals("com.huawei.parentcontrol.Action.remote_guardian_bind_refresh")) {
                ParentControlLogger.logWarn(TAG, "BindReceiver onReceive error action");
                return;
            }

            if (handler != null) {
                handler.sendEmptyMessage(MSG_REFRESH_FROM_BIND);
            }
        }
    }

    /**
     * Shows the unbound row at order 15 and then removes the subtitle and bound rows, so only one
     * remote guard state is on screen at a time.
     */
    public void addRemoteGuardUnboundPreference(Context context) {
        if (appPrefScreen == null) {
            ParentControlLogger.logWarn(TAG, "addRemoteGuardUnBoundPreference -> get null mAppPrefScreen");
            return;
        }
        if (remoteGuardUnboundPref == null) {
            remoteGuardUnboundPref = new RemoteGuardUnBoundPreference(context);
        }

        remoteGuardUnboundPref.setLayoutResource(R.layout.preference_remote_guard_unbound);
        remoteGuardUnboundPref.setTitle(R.string.remote_guard_portal);
        remoteGuardUnboundPref.setKey("remote_guard_pre_unbound");
        remoteGuardUnboundPref.setOrder(15);
        appPrefScreen.addPreference(remoteGuardUnboundPref);

        removeRemoteGuardSubtitleAndBound();
    }

    /**
     * 时间协议偏好
     */
    private void addTimeAgreePreference(Context context) {
        // The time agreement row is reused, at order 2, and its key time_agree_child is handled in
        // handlePreferenceClick; addPreference is called directly on each call.
        if (timeAgreePref == null) {
            timeAgreePref = new Preference(context);
        }

        timeAgreePref.setLayoutResource(R.layout.preference_nobash_time_agree);
        timeAgreePref.setWidgetLayoutResource(R.layout.preference_view_jump);
        timeAgreePref.setTitle(R.string.contract_strategy);
        timeAgreePref.setIcon(R.drawable.ic_appointment_time);
        timeAgreePref.setSummary(R.string.encourage_child_tips);
        timeAgreePref.setKey("time_agree_child");
        timeAgreePref.setOrder(2);
        appPrefScreen.addPreference(timeAgreePref);
    }

    /**
     * 添加时间设置、应用限制、停用时间选项
     */
    private void addTimeSettingPreferences() {
        // Does nothing unless parentStatus is 1. Each call makes a new category placed just after
        // the main switch (its order plus 1) with three rows: time setting, app limit and
        // deactivation time.
        if (parentStatus != 1) {
            return;
        }
        Context context = getContextSafe();
        timeCategory = new PreferenceCategory(context);
        timeCategory.setOrder(parentSwitchPref.getOrder() + 1);

        timeSettingPref = new Preference(context);
        Preference appPref = new Preference(context);
        Preference disablePref = new Preference(context);

        if (CommonUtils.isLargeFontScale()) {
            timeSettingPref.setLayoutResource(R.layout.preference_nobash_topline_older);
            appPref.setLayoutResource(R.layout.preference_nobash_older);
            disablePref.setLayoutResource(R.layout.preference_nobash_bottom_older);
        } else {
            timeSettingPref.setLayoutResource(R.layout.preference_nobash_topline);
            appPref.setLayoutResource(R.layout.preference_nobash);
            disablePref.setLayoutResource(R.layout.preference_nobash_bottom);
        }
        timeSettingPref.setWidgetLayoutResource(R.layout.preference_view_jump);
        timeSettingPref.setIcon(R.drawable.ic_available_time);
        timeSettingPref.setTitle(R.string.main_setting_time_title);
        timeSettingPref.setSummary(R.string.main_setting_time_summary);
        timeSettingPref.setKey("time_setting");

        appPref.setWidgetLayoutResource(R.layout.preference_view_jump);
        appPref.setIcon(R.drawable.ic_limit);
        // The app row's title and summary depend on whether ability control is supported.
        if (!ContentRatingUtils.isAbilityControlSupported()) {
            appPref.setTitle(R.string.main_app_limit_title);
            appPref.setSummary(R.string.new_app_limit_summary);
        } else {
            appPref.setTitle(R.string.main_setting_app_meta_service_title_new);
            appPref.setSummary(R.string.main_setting_app_meta_service_summary_new);
        }
        appPref.setKey("limit_content_prefer");

        disablePref.setWidgetLayoutResource(R.layout.preference_view_jump);
        disablePref.setIcon(R.drawable.ic_deactivation_time);
        disablePref.setTitle(R.string.new_deactivation_time_title);
        disablePref.setSummary(R.string.new_deactivation_time_summary);
        disablePref.setKey("deactivation_time");
        appPrefScreen.addPreference(timeCategory);
        timeCategory.addPreference(timeSettingPref);
        timeCategory.addPreference(appPref);
        timeCategory.addPreference(disablePref);
        timeCategoryAdded = true;
    }

    /**
     * 远程守护显示二级列表详情
     *
     * @param context context
     */
    public void addRemoteGuardBoundPreference(Context context) {
        // Adds the subtitle row at order 16 and the bound row at order 17, then removes the
        // unbound row, so the unbound and bound states are exclusive.
        if (appPrefScreen == null) {
            ParentControlLogger.logWarn(TAG, "addRemoteGuardBoundPreference -> get null mAppPrefScreen");
            return;
        }

        if (remoteGuardSubtitlePref == null) {
            remoteGuardSubtitlePref = new RemoteGuardSubtitlePreference(context);
        }

        remoteGuardSubtitlePref.setLayoutResource(R.layout.preference_remote_guard_subtitle);
        remoteGuardSubtitlePref.setKey("remote_guard_pre_subtitle");
        remoteGuardSubtitlePref.setOrder(16);
        appPrefScreen.addPreference(remoteGuardSubtitlePref);

        if (remoteGuardBoundPref == null) {
            remoteGuardBoundPref = new RemoteGuardBoundPreference(context);
        }

        if (CommonUtils.isLargeFontScale()) {
            remoteGuardBoundPref.setLayoutResource(R.layout.preference_remote_guard_bound_order);
        } else {
            remoteGuardBoundPref.setLayoutResource(R.layout.preference_remote_guard_bound);
        }
        remoteGuardBoundPref.setWidgetLayoutResource(R.layout.preference_view_jump);
        remoteGuardBoundPref.setKey("remote_guard_pre_bound");
        remoteGuardBoundPref.setOrder(17);
        appPrefScreen.addPreference(remoteGuardBoundPref);
        removeRemoteGuardUnbound();
    }

    /**
     * Looks the row up by key first, so the one on screen is removed even if the field was null;
     * the field is always nulled afterwards, and the next add makes a new instance.
     */
    private void removeRemoteGuardUnbound() {
        Preference pref = findPreference("remote_guard_pre_unbound");
        if (pref instanceof RemoteGuardUnBoundPreference) {
            remoteGuardUnboundPref = (RemoteGuardUnBoundPreference) pref;
        }
        if (remoteGuardUnboundPref != null) {
            removePreferenceIfPresent(this.getPreferenceScreen(), remoteGuardUnboundPref);
        }
        remoteGuardUnboundPref = null;
    }

    /**
     * Same pattern as removeRemoteGuardUnbound for the subtitle and bound rows; both fields end up
     * null.
     */
    private void removeRemoteGuardSubtitleAndBound() {
        Preference pref1 = findPreference("remote_guard_pre_subtitle");
        if (pref1 instanceof RemoteGuardSubtitlePreference) {
            remoteGuardSubtitlePref = (RemoteGuardSubtitlePreference) pref1;
        }
        if (remoteGuardSubtitlePref != null) {
            removePreferenceIfPresent(this.getPreferenceScreen(), remoteGuardSubtitlePref);
        }
        remoteGuardSubtitlePref = null;

        Preference pref2 = findPreference("remote_guard_pre_bound");
        if (pref2 instanceof RemoteGuardBoundPreference) {
            remoteGuardBoundPref = (RemoteGuardBoundPreference) pref2;
        }
        if (remoteGuardBoundPref != null) {
            removePreferenceIfPresent(this.getPreferenceScreen(), remoteGuardBoundPref);
        }
        remoteGuardBoundPref = null;
    }

    /**
     * Presence is judged by key through findPreference, so calling it twice with the same row, as
     * addCloseButtonPreference does, adds it once.
     */
    private void addPreferenceIfAbsent(PreferenceScreen screen, Preference preference) {
        if (screen != null && preference != null && findPreference(preference.getKey()) == null) {
            screen.addPreference(preference);
        }
    }

    /**
     * Removes the preference that currently holds the given key, which may be a different instance
     * from the one passed in.
     */
    private void removePreferenceIfPresent(PreferenceScreen screen, Preference preference) {
        if (screen != null && preference != null) {
            Preference existing = findPreference(preference.getKey());
            if (existing != null) {
                screen.removePreference(existing);
            }
        }
    }

    /**
     * Does nothing without a logged in account; onResume and updateMainSwitch both reach the row
     * update through this check.
     */
    private void checkChildRemoteGuardStatus() {
        if (!AccountHelper.hasLoginAccount(appContext)) {
            ParentControlLogger.logInfo(TAG, "checkChildInRemoteGuardStatus no user login.");
            return;
        }

        updateChildRemoteGuardPreference();
    }

    private void updateChildRemoteGuardPreference() {
        if (appPrefScreen == null) {
            ParentControlLogger.logWarn(TAG, "updateChildInRemoteGuardPreference -> get null mAppPrefScreen");
            return;
        }

        ParentControlLogger.logInfo(TAG, "updateChildInRemoteGuardPreference begin check is user in remote guard");
        // A child not in remote guard only gets the close button back.
        if (!CommonUtils.isChildInRemoteGuard()) {
            ParentControlLogger.logInfo(TAG, "updateChildInRemoteGuardPreference not in remote guard");
            addCloseButtonPreference();
            return;
        }

        ParentControlLogger.logInfo(TAG, "current child is in remote guard.");

        // For a child in remote guard, the switch, web intercept, close button, time category and
        // all remote guard rows are removed and replaced by the time agreement row.
        removePreferenceIfPresent(appPrefScreen, parentSwitchPref);
        removePreferenceIfPresent(appPrefScreen, webInterceptPref);
        removePreferenceIfPresent(appPrefScreen, closeButtonPref);
        removePreferenceIfPresent(appPrefScreen, timeCategory);
        removeRemoteGuardSubtitleAndBound();
        removeRemoteGuardUnbound();
        addTimeAgreePreference(getContextSafe());
    }

    /**
     * Runs only with isOptbEnabled, on the user's own phone that is neither a child's nor an
     * elder's phone. The first open shows a reminder toast once. The rows are first drawn from the
     * stored status; the cloud query that follows, with a login and network allowed, can correct
     * them through MSG_REMOTE_GUARD_STATUS.
     */
    private void refreshRemoteGuardPreferences() {
        if (!CommonUtils.isOptbEnabled()) {
            ParentControlLogger.logError(TAG, "current device is not China area.");
            return;
        }

        if (isChildPhone() || isElderPhone()) {
            return;
        }

        if (!isMyPhone()) {
            return;
        }

        // 家长首次打开时提示一次
        if (!parentControlSettings.getParentHasOpenedDigitalStatus(appContext)) {
            ParentControlLogger.logInfo(TAG, "addRemoteGuardPreference parent first open digital balance.");
            ToastUtils.showBottomToast(appContext, SafeResource.getString(appContext, R.string.remote_guard_reminder));
            parentControlSettings.setParentHasOpenedDigitalBalance(appContext, true);
        }

        if (parentControlSettings.getParentRemoteGuardStatus(appContext)) {
            addRemoteGuardBoundPreference(getContextSafe());
        } else {
            addRemoteGuardUnboundPreference(getContextSafe());
        }

        if (AccountHelper.hasLoginAccount(appContext)
                && CommonUtils.isAllowNetwork(appContext)) {
            RemoteGuardHelper remoteGuardHelper = new RemoteGuardHelper(GlobalContextHelper.getAppContext());
            remoteGuardHelper.queryFamilyRemoteGuardStatus(handler);
        }
    }

    /**
     * 点击关闭开关或者下方按钮事件
     */
    private void onCloseButtonClick() {
        // Sets type 0 so a password result closes parent control. When parent control is on, a
        // bound, logged in phone that is not the user's own gets the unbind notice, and any other
        // phone gets the close dialog. When it is off, only the password check runs.
        setRequestType(0);
        ReporterUtils.reportEventWithUser(2723);
        ProviderSettingsHelper controlSettings = new ProviderSettingsHelper();
        boolean isParentModeActive = controlSettings.getCombinedModeStatus(getContextSafe())
            == 1;
        if (isParentModeActive) {
            /**
             * 非家长本机、已绑定且已登录帐号时提示解除绑定，否则弹框确认是否关闭家长控制
             */

            if (!CommonUtils.isMyPhone(getContextSafe())
                    && BindInfosProviderHelper.hasBindingInfos(getContextSafe())
                    && AccountHelper.hasLoginAccount(getContextSafe())) {
                showUnbindAppDialog();
            } else {
                showCloseConfigDialog();
            }
        } else {
            if (CommonUtils.checkPasswordForFragment(false, lastPreferenceKey, this)) {
                ParentControlLogger.logError(TAG, "need password check");
            } else {
                ParentControlLogger.logDebug(TAG, "onCloseBtnClick unkown branch");
            }
        }
    }

    /**
     * Information only: the one button clears the close request, and the dismiss listener clears
     * it again. The message is formatted with the screen title string.
     */
    private void showUnbindAppDialog() {
        Context context = getContextSafe();
        new AlertDialog.Builder(context)
            .setTitle(StringUtils.toTabletResId(R.string.title_in_settings))
            .setMessage(SafeResource.getString(context,
                    R.string.close_app_binded_message,
                    SafeResource.getString(context,
                            StringUtils.toTabletResId(R.string.title_in_settings))))
            .setNegativeButton(R.string.alert_confirm_text, (aDialog, aWhich) -> {
                onUnbindAppCancelled(aDialog, aWhich);
            })
            .setOnDismissListener(aDialog -> {
                onUnbindAppDialogDismissed(aDialog);
            })
            .show();
    }

    /**
     * 关闭按钮
     */
    private void addCloseButtonPreference() {
        // The row is configured once, at order 18, with this fragment's handler; the second add
        // brings it back when an earlier step removed it from the screen.
        if (closeButtonPref == null) {
            closeButtonPref = new ButtonPreference(getContextSafe());
            closeButtonPref.setLayoutResource(R.layout.preference_button_layout);
            closeButtonPref.setOrder(18);
            closeButtonPref.setHandler(handler);
            closeButtonPref.setKey("preference_button_close");
            addPreferenceIfAbsent(appPrefScreen, closeButtonPref);
        }
        addPreferenceIfAbsent(appPrefScreen, closeButtonPref);
    }

    private void showChildLoginDialog() {
        // Built with the application context, not the activity.
        new AlertDialog.Builder(appContext)
            .setMessage(appContext.getString(R.string.child_in_remote_guard_login))
            .setNegativeButton(R.string.alert_confirm_text, (dialog, which) -> dialog.dismiss())
            .show();
    }

    private boolean isChildPhone() {
        return CommonUtils.isChildsPhone(getContextSafe());
    }

    private boolean isActivityAlive() {
        Activity curActivity = getActivity();
        // Alive means attached, not finishing and not destroyed; MSG_DELAY_UPDATE relies on this
        // before updating.
        return curActivity != null && !curActivity.isFinishing()
            && !curActivity.isDestroyed();
    }

    private boolean isElderPhone() {
        return CommonUtils.isEldersPhone(getContextSafe());
    }

    /**
     * 刷新主开关状态
     */
    private void updateMainSwitch() {
        // Reads the stored screen time value again instead of trusting parentSwitchState. On 1 it
        // makes sure the time category exists and is shown, then applies the deactivation time;
        // otherwise it removes the category and sets screen saturation to 1.0.
        if (parentSwitchPref == null) {
            ParentControlLogger.logWarn(TAG, "updateMainSwitch mSwitchParentPref is null");
            return;
        }

        parentSwitchPref.setEnabled(true);
        parentSwitchState = parentControlSettings.getScreenTimeManagerStatus(getContextSafe());
        if (parentSwitchState == 1) {
            if (!timeCategoryAdded) {
                addTimeSettingPreferences();
            }

            // The category can still be null when addTimeSettingPreferences returned early because
            // parentStatus was not 1; then the switch keeps its current layout.
            if (timeCategory != null) {
                parentSwitchPref.setLayoutResource(R.layout.preference_switch);
                appPrefScreen.addPreference(timeCategory);
            }

            timeCategoryAdded = true;
            parentSwitchPref.setChecked(true);
            DeactivationTimeHelper.applyDeactivationTime(getContextSafe());
        } else {
            parentSwitchPref.setChecked(false);
            // The switch takes the card layout only when the category was actually on screen.
            if (timeCategoryAdded) {
                parentSwitchPref.setLayoutResource(R.layout.preference_switch_card);
                removePreferenceIfPresent(appPrefScreen, timeCategory);
                timeCategoryAdded = false;
            }
            DeactivationTimeHelper.setScreenSaturation(getContextSafe(), 1.0F);
        }

        // The steps after this may remove the switch and time category again, for agreement mode
        // or a child in remote guard, so they must stay last.
        notifyPreferenceHandlers(parentStatus);
        updateRemoteLocationStatus();
        checkChildRemoteGuardStatus();
    }

    /**
     * 家庭位置校验结果处理
     */
    private void onFamilyLocationResult(int resultCode) {
        // Does nothing after releaseResources has nulled the callback; any result other than
        // RESULT_OK counts as a failure.
        if (familyLocationCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            familyLocationCallback.onPassed();
        } else {
            familyLocationCallback.onFailed();
        }
    }

    private void onRemoteGuardResult(int resultCode) {
        if (remoteGuardCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            remoteGuardCallback.onPassed();
        } else {
            remoteGuardCallback.onFailed();
        }
    }

    /**
     * 远程守护选项校验回调
     */
    private CheckListener remoteGuardCallback = new CheckListener() {

        // Runs when the launch check started from a remote guard row returns RESULT_OK; it calls
        // whichever of the unbound or bound rows exist.
        @Override
        public void onPassed() {
            ParentControlLogger.logInfo(TAG, "remoteGuardPreference click");
            if (remoteGuardUnboundPref != null) {
                remoteGuardUnboundPref.disableRemoteGuard();
            }

            if (remoteGuardBoundPref != null) {
                remoteGuardBoundPref.enableRemoteGuard();
            }
        }

        @Override
        public void onFailed() {
            ParentControlLogger.logError(TAG, "onCheckFail: remoteGuardPreference");
        }
    };

    /**
     * 按回传的Preference key跳转页面
     *
     * @param aIntent the intent data.
     */
    private void jumpToPreferenceKey(Intent aIntent) {
        // The jump happens only when the returned data asks for it through
        // need_jump_by_preference_key; the key is passed to the same generic handler that
        // onPreferenceTreeClick uses.
        if (aIntent != null
            && SafeIntent.getBooleanExtra(aIntent, "need_jump_by_preference_key", false)) {
            CommonUtils.onPreferenceClick(SafeIntent.getStringExtra(aIntent, "preference_key"),
                    getContextSafe());
        }
    }

    /**
     * 清除所有家长控制相关的数据
     */
    public void clearParentControlData() {
        // Reached after a password check with type 1. It deletes the student password, passes
        // empty values to the stored password and salt, and clears the find-password data and the
        // account finder.
        Context context = getContextSafe();

        parentControlSettings.deleteStudentPassword(context);
        CommonUtils.setPasswordAndSaltToOeminfo("", "");
        FindPswHelper.clearFindPsw(context);

        AccountPswFinderImpl.getInstance(context).
                deleteFinder(context);

        // After the data is cleared, the privacy rows are refreshed, the fragment busy flag is
        // released and the child common password is closed for the current control mode.
        passwordPrivacyPref.onStateChanged(parentStatus);
        FragmentUtils.setFragmentBusy(false);
        PwdSwitchUtil.closeChildCommonPwd(CommonUtils.getControlChooseMode(context));
    }
}
