/*
 * Static helpers shared across the parental-control app: they read and write the control mode and
 * related flags, check device, OS-level and font-scale conditions, inspect the top task and
 * running processes, start this app's activities and MainService, adjust accessibility and layout
 * details on views, and load bitmaps. The class holds no instance state. Mode checks such as
 * isChildsPhone go through getControlChooseMode, which reads the "guide_choose" preference first
 * and falls back to the "parentcontrol_controlmode_status" secure setting;
 * setCurrentControlModeCode writes both so they stay in step. enableParentMode and
 * disableParentMode drive the on/off transition, which covers the receiver state, the provider
 * status, the oeminfo state and a state-change broadcast. Several helpers use the application
 * context from GlobalContextHelper instead of a passed context.
 */
package com.huawei.parentcontrol.utils.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.media.AudioManagerEx;
import com.huawei.android.media.AudioSystemEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.displayengine.DisplayEngineInterface;
import com.huawei.hms.framework.common.IoUtils;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.helper.AppDelayRecordDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.TasksOperationHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.logic.himovie.HiMovieProcessor;
import com.huawei.parentcontrol.metrics.UsageStatsFacade;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.receiver.MainReceiver;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.ui.activity.AppListActivity;
import com.huawei.parentcontrol.ui.activity.AppServiceListActivity;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.parentcontrol.ui.activity.ContentBrowserLimitActivity;
import com.huawei.parentcontrol.ui.activity.DeactivationTimeActivity;
import com.huawei.parentcontrol.ui.activity.ProtectionWebActivity;
import com.huawei.parentcontrol.ui.activity.RuleTimeActivity;
import com.huawei.parentcontrol.ui.fragment.AppUsageFragment;
import com.huawei.parentcontrol.usageappend.facade.UsageAppendFacades;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PermissionUtils;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.ReflectionUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.crypto.Pbkdf2Hash;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.location.LocationShareUtils;
import com.huawei.parentcontrol.utils.report.DailyActiveReporter;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.ClickUtils;
import com.huawei.parentcontrol.utils.ui.ViewUtils;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.CloudAccount;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A common utils
 *
 */
public class CommonUtils {
    /**
     * Read once when the class loads, like the other static flags here; a system property changed
     * later is not seen until the process restarts.
     */
    public static final boolean hwMultiWindowOptimization = SystemPropertiesEx.getBoolean(
            "ro.config.hw_multiwindow_optimization", false);
    /**
     * Thresholds differ on purpose: isEmui20Plus is level 20 or higher, isEmui27 is exactly 27,
     * and isEmuiAbove28 is strictly greater than 28, so a level-28 system reads false for it.
     */
    public static final boolean isEmui20Plus = BuildEx.VERSION.EMUI_SDK_INT >= 20;
    public static final boolean isEmui27 = BuildEx.VERSION.EMUI_SDK_INT == 27;
    public static final boolean isEmuiAbove28 = BuildEx.VERSION.EMUI_SDK_INT > 28;
    /**
     * Both characteristic flags compare case-insensitively against ro.build.characteristics; when
     * the property is unset the default empty string matches neither, so both are false.
     */
    public static final boolean isTablet =
            "tablet".equalsIgnoreCase(SystemPropertiesEx.get("ro.build.characteristics", ""));
    public static final boolean isDefaultCharacteristic =
            "default".equalsIgnoreCase(SystemPropertiesEx.get("ro.build.characteristics", ""));

    private static final String KEY_HUAWEI_ENABLE_HI_MULTIWINDOW = "ro.huawei.multiwindow";

    /**
     * Log header
     */
    private static final String TAG = "CommonUtils";

    /**
     * DemoVersion SystemProperties value @Constant
     */
    private static final String DEMO_VERSION = "demo";

    /**
     * isSupportPrivacyDevice reads the item at index 8 of the split property, so at least nine
     * comma-separated items must be present before that index is touched.
     */
    private static final int MIN_NUM_OF_SCREEN_SIZE = 9;

    static {
        // 读取结果未被使用
        SystemPropertiesEx.getBoolean(KEY_HUAWEI_ENABLE_HI_MULTIWINDOW, false);
    }

    /**
     * 返回系统当前跟随系统的年月日
     *
     * @return 当前时间
     */
    public static String getCurrentFormattedDate() {
        // The date is formatted as yyyy-MM-dd and parsed back, giving a Date at local midnight of
        // today; that Date is then rendered in the long date style of the system locale. The
        // result is null only when the parse fails.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long timeMillis = System.currentTimeMillis();
        String nowDate = simpleDateFormat.format(timeMillis);
        Date date;
        String formattedDate = null;

        try {
            date = simpleDateFormat.parse(nowDate);
            formattedDate = DateFormat.getDateInstance(DateFormat.LONG, getSystemLocale()).format(date);
        } catch (ParseException e) {
            ParentControlLogger.logWarn(TAG, "getCurFormatTime -> ParseException");
        }

        return formattedDate;
    }

    /**
     * 获取系统Locale
     */
    private static Locale getSystemLocale() {
        // Uses the system configuration's first locale rather than Locale.getDefault(), so the
        // long date follows the device language even if the process default locale differs.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * 根据系统语言和国家得到appenv字符串
     */
    public static String getLocaleTag() {
        // Builds a lowercase language-country tag from the default locale, e.g. language "zh" and
        // country "CN" give "zh-cn"; if either part is empty the result falls back to "en-us".
        String language = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().getCountry();
        String appEnv = "en-us";
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(countryCode)) {
            appEnv = language + "-" + countryCode;
        }
        return appEnv.toLowerCase(Locale.ENGLISH);
    }

    public static boolean hasVoiceCapability(Context context) {
        // Starts as true, so a device whose resources define config_voice_capable under neither
        // the internal nor the public package is treated as voice capable.
        boolean hasCapability = true;
        if (context == null) {
            return false;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return false;
        }
        // getIdentifier returns 0 when the resource is absent, which is why each lookup is checked
        // with resId > 0 before getBoolean, which would otherwise throw.
        int resId = resources.getIdentifier(
                "config_voice_capable", "bool", "com.android.internal");

        if (resId > 0) {
            hasCapability = resources.getBoolean(resId);
        } else {
            resId = resources.getIdentifier("config_voice_capable", "bool", "android");
            if (resId > 0) {
                hasCapability = resources.getBoolean(resId);
            }
        }
        return hasCapability;
    }

    public static String getAppVersionName() {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getVersionName: get null parameters.");
            return "";
        }

        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        PackageInfo pkgInfo;
        try {
            pkgInfo = packageManager.getPackageInfo
                    (context.getPackageName(), 0);
            // A package whose versionName is null or empty yields "", the same value returned when
            // the context is missing or the package lookup fails.
            versionName = TextUtils.isEmpty(pkgInfo.versionName) ? "" : pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFound) {
            ParentControlLogger.logWarn(TAG, "Exception ->" + String.valueOf(nameNotFound.getClass()));
        }

        return versionName;
    }

    /**
     * get dip2px
     *
     * @param dpValue dp
     * @return px
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "dip2px-> get null parameters.");
            return 0;
        }

        // Multiplies by the display density and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel: 5dp at density 2.75 is 13.75 + 0.5 = 14.25, giving 14px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        if (context == null || packageName == null) {
            ParentControlLogger.logWarn(TAG, "getPackageVersionCode get invalid parameters.");
            return 0;
        }
        if (TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "getPackageVersionCode get invalid parameters.");
            return 0;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            // Returns 0 both when the package is not installed and when the inputs are invalid, so
            // a caller cannot tell these apart from a real version code of 0.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nameException) {
            ParentControlLogger.logWarn(TAG,
                    "getAppVerCode catch Exception: " + String.valueOf(nameException.getClass()));
        }
        return 0;
    }

    /**
     * 启用MainReceiver组件
     */
    public static void enableMainReceiver(Context context) {
        if (null == context) {
            ParentControlLogger.logDebug(TAG, "in the enableMainReceiver method the context is null");
            return;
        }
        // DONT_KILL_APP changes the receiver's enabled state without stopping this app's process;
        // disableMainReceiver below makes the opposite change with the same flag.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), MainReceiver.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void onPreferenceClick(String preferenceKey, Context context) {

        if (context == null || preferenceKey == null) {
            ParentControlLogger.logError(TAG, "preferenceOnClick-> get null parameters.");
            return;
        }

        // set preference action here
        if ("time_setting".equals(preferenceKey)) {
            // Each known key opens one settings activity through SafeContext.startActivitySafely;
            // an unrecognised key only logs a warning and starts nothing.
            Intent timeSettingIntent = new Intent(context, RuleTimeActivity.class);
            SafeContext.startActivitySafely(context, timeSettingIntent, TAG + ": RuleTimeActivity");
        } else if ("limit_content_prefer".equals(preferenceKey)) {
            Intent accessLimitIntent;
            // When ability-level content control is supported, the content limit screen is the
            // app-and-service list; otherwise it is the plain app list.
            if (ContentRatingUtils.isAbilityControlSupported()) {
                accessLimitIntent = new Intent(context, AppServiceListActivity.class);
            } else {
                accessLimitIntent = new Intent(context, AppListActivity.class);
            }

            SafeContext.startActivitySafely(context, accessLimitIntent, TAG + ": App/Service ListActivity");
        } else if ("deactivation_time".equals(preferenceKey)) {
            Intent deactivationTimeIntent = new Intent(context, DeactivationTimeActivity.class);
            SafeContext.startActivitySafely(context, deactivationTimeIntent, TAG + ": DeactivationTimeActivity");
        } else if ("web_intercept_prefer".equals(preferenceKey)) {
            Intent webInterceptIntent = new Intent(context, ContentBrowserLimitActivity.class);
            SafeContext.startActivitySafely(context, webInterceptIntent, TAG + ": ContentBrowserLimitActivity");
        } else if ("preference_protection".equals(preferenceKey)) {
            String parentDisplayName = CeSpDataHelper.getParentDisplayName(context);
            Intent protectionIntent = new Intent(context, ProtectionWebActivity.class);
            // key_show_account is true only when a parent display name is stored, letting the
            // protection page decide whether to show account details.
            protectionIntent.putExtra("key_show_account", !TextUtils.isEmpty(parentDisplayName));
            SafeContext.startActivitySafely(context, protectionIntent, TAG + ": ProtectionWebActivity");
        } else {
            ParentControlLogger.logWarn(TAG, "unknown preference key!");
        }

    }

    /**
     * 持有唤醒锁指定时间
     *
     * @param context 上下文
     * @param time 持续时长
     * @return 是否获取成功
     */
    public static boolean acquireWakeLock(Context context, long time) {
        if (context == null || time < 0) {
            ParentControlLogger.logError(TAG, "acquireWakeLock ->> get invalid parameter. wake time: " + time);
            return false;
        }
        PowerManager powerManager = (PowerManager)
                context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            ParentControlLogger.logWarn(TAG, "System service: POWER_SERVICE is null");
            return false;
        }
        // A new partial wake lock is created on every call and not kept, so the timed acquire
        // below is the only thing that ever releases it.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Without reference counting, a single release, including the automatic one at timeout,
        // frees the lock no matter how often it was acquired.
        wakeLock.setReferenceCounted(false);
        ParentControlLogger.logDebug(TAG, "acquireWakeLock ->> get acquire time: " + time + "ms.");
        // acquire(timeout) releases the lock on its own after time milliseconds; a time of 0
        // passes the earlier check and is handed to acquire unchanged.
        wakeLock.acquire(time);
        return true;
    }

    /**
     * 禁用MainReceiver组件
     */
    public static void disableMainReceiver(Context context) {
        if (null == context) {
            ParentControlLogger.logDebug(TAG, "in the disableMainReceiver method the context is null");
            return;
        }
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), MainReceiver.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static boolean isInOOBEState(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isInOOBEState get null context");
            return false;
        }

        // Both settings default to 0 when absent, so a device with neither flag written counts as
        // in the out-of-box setup; either flag equal to 1 ends that state.
        boolean deviceProvisioned = (Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) == 1);
        boolean userSetupComplete = (Settings.Secure.getInt(context.getContentResolver(),
                "user_setup_complete", 0) == 1);
        return !deviceProvisioned && !userSetupComplete;
    }

    /**
     * 隐藏软盘
     */
    public static void hideSoftKeyInput(Activity activity) {

        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "hideSoftwareKeyboard get invalid params");
            return;
        }
        // The keyboard is tied to a window token, so without a focused view there is nothing to
        // hide and the method does nothing.
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
            if (null != imm) {
                // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED, as
                // showOrHideKeyboard does; that keyboard must be hidden through showOrHideKeyboard
                // with isShow false.
                imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 创建确认密码界面的Intent
     **/
    public static Intent createConfirmPasswordIntent(Context context) {
        // The bundle starts empty; callers such as checkPasswordForFragment add the extras that
        // tell ConfirmPasswordActivity what to do.
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, ConfirmPasswordActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public static void changeTypeToButton(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "changeTypeToButton view is null");
            return;
        }
        // Replaces any accessibility delegate already set on the view; the node is reported as a
        // Button so screen readers announce it as one.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfo info) {
                // With a null host or node the delegate returns before calling super, so the node
                // gets no default fields either.
                if (host == null || info == null) {
                    ParentControlLogger.logError(TAG, "data is null");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    public static void changeTypeToCompoundButton(View view, final boolean isChecked) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "changeTypeToCompoundButton view is null");
            return;
        }
        // isChecked is captured when the delegate is created, so the announced state is fixed; the
        // method must be called again whenever the checked state changes.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    ParentControlLogger.logError(TAG, "data is null");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(CompoundButton.class.getName());
                info.setCheckable(true);
                info.setChecked(isChecked);
            }
        });
    }

    public static void changeTypeToClickView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "changeTypeToClickView view is null");
            return;
        }
        // Keeps the view's own class name and only adds a click action, so screen readers offer
        // activation without renaming the control.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    ParentControlLogger.logError(TAG, "data is null");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        });
    }

    public static void changeTypeToRadioButtonWithDesc(View view, final boolean isChecked,
                                                       final String description) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "changeTypeToRadioButton view is null");
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    ParentControlLogger.logError(TAG, "data is null");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(RadioButton.class.getName());
                info.setCheckable(true);
                info.setChecked(isChecked);
                // The given description replaces the node's content description, so the spoken
                // text comes from the description argument rather than from the view.
                info.setContentDescription(description);
            }
        });
    }

    public static void changeTypeToRadioButtonState(View view, final boolean isChecked) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "changeTypeToRadioButton view is null");
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    ParentControlLogger.logError(TAG, "data is null");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The captured flag picks the offered action: a checked view offers collapse, an
                // unchecked one offers expand.
                if (isChecked) {
                    info.addAction(AccessibilityNodeInfo.ACTION_COLLAPSE);
                } else {
                    info.addAction(AccessibilityNodeInfo.ACTION_EXPAND);
                }
            }
        });
    }

    /**
     * 根据主题属性获取对应尺寸资源的像素值
     *
     * @return 属性对应的像素值
     */
    public static int getHwAttrDimenValue(Context context, int styleAttr, int defValue) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getHwAttrDimenValue -> context null");
            return 0;
        }

        TypedValue typedValue = new TypedValue();
        // Where the attribute gives no dimension resource, defValue (a dimension resource) stands
        // in. The result is in pixels.
        context.getTheme().resolveAttribute(styleAttr, typedValue, true);
        int resId = typedValue.resourceId != 0 ? typedValue.resourceId : defValue;

        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * 获取主题属性对应的资源id
     */
    public static int getThemeDimenResId(int defValue, Context context, int styleAttr) {
        if (context == null) {
            return R.dimen.cs_2_dp;
        }
        TypedValue typedValue = new TypedValue();
        // A fresh TypedValue has resourceId 0, so an attribute the theme cannot resolve to a
        // resource yields 0.
        context.getTheme().resolveAttribute(styleAttr, typedValue, true);
        return typedValue.resourceId;

    }

    /**
     * 跳转输入密码的界面
     *
     * @param context context
     * @param title title
     */
    public static void startConfirmPassword(Context context, int title) {
        // With title 10 the logout intent is registered only on a child's phone; every other title
        // value goes straight on.
        if (title == 10 && !isChildsPhone(context)) {
            return;
        }
        Intent intent = new Intent();
        // Targets ConfirmPasswordActivity by explicit package and class name rather than by class
        // reference, since the intent is handed to CloudAccount.setLogoutIntent.
        intent.setClassName("com.huawei.parentcontrol",
                "com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity");
        // The handler only logs the outcome; callers get no result from this method and cannot
        // tell whether registration succeeded.
        CloudAccount.setLogoutIntent(context, intent, title, new CloudRequestHandler() {
            @Override
            public void onError(ErrorStatus error) {
                if (error == null) {
                    ParentControlLogger.logError(TAG, "onError-> get null parameters.");
                    return;
                }

                ParentControlLogger.logWarn(TAG, "error.getErrorReason()---->"
                        + error.getErrorReason());
            }

            @Override
            public void onFinish(Bundle result) {
                if (result != null) {
                    ParentControlLogger.logDebug(TAG, "stopMainService----setLogoutIntent: "
                            + result.getBoolean("isSuccess"));
                }
            }

        });
    }

    /**
     * 从Intent中当前模式码。其中，“current_mode_code”值不存在时，取默认值
     */
    public static int getControlModeFromIntent(Context context, Intent intent) {
        // The intent extra wins; when it is missing or equals the NONE code, the secure setting
        // supplies the mode. For example, an intent carrying current_mode_code 1 returns 1 without
        // reading Settings.
        int controlModeCode = SafeIntent.getIntExtra(intent, "current_mode_code",
                ParentModeType.NONE.getValue());
        if (controlModeCode == ParentModeType.NONE.getValue()) {
            ContentResolver resolver = context.getContentResolver();
            controlModeCode = Settings.Secure.getInt(resolver, "parentcontrol_controlmode_status",
                    ParentModeType.NONE.getValue());
        }
        return controlModeCode;
    }

    /**
     * 判断当前帐号是否已升级到多帐号数据库
     *
     * @return true表示已升级到多帐号数据库
     */
    public static boolean hasUpgradedMultiUserDb(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "hasUpgradeMultiUserDb context is null");
            return false;
        }
        // The flag counts as set only when the setting holds exactly 1; the default 0 covers a
        // setting that was never written.
        int upgradeFlag = Settings.Secure.getInt(context.getContentResolver(),
                "has_upgrade_to_multi_user_db", 0);
        return upgradeFlag == 1;
    }

    public static void setUpgradeMultiUserDbFlag(Context context, int flag) {
        // Writes the value that hasUpgradedMultiUserDb reads; only 1 makes that check true.
        Settings.Secure.putInt(context.getContentResolver(), "has_upgrade_to_multi_user_db", flag);
    }

    /**
     * 是否开启了华为家长控制子模式
     *
     * @param context Context
     * @return true:开启 false:没有开启
     */
    public static boolean isParentControlEnabled(Context context) {
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        // Reads the combined mode status from ProviderSettingsHelper; only the value 1 counts as
        // enabled.
        int isEnable = providerSettingsHelper.getCombinedModeStatus(context);
        ParentControlLogger.logDebug(TAG, "isParentControlEnabled ->> parent isEnable: " + isEnable);
        return isEnable == 1;
    }

    public static boolean isParentControlOpened(Context context) {
        // Needs both sources to agree: the screen-time secure setting (default -1 when absent) and
        // the provider's combined status must each be 1.
        int system = Settings.Secure.getInt(context.getContentResolver(),
                "parentcontrol_screentime_status", -1);
        int db = new ProviderSettingsHelper().getCombinedModeStatus(GlobalContextHelper.getAppContext());
        ParentControlLogger.logInfo(TAG, "isParentControlOpened ->> settingsStatus : " + system
                + ",dbStatus:" + db);
        return system == 1 && db == 1;
    }

    public static boolean isParentControlUIPresent(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "isParentControlUIPresent-> get null parameters.");
            return false;
        }
        // Compares the top task's package with this app's package ignoring case; a top task
        // rewritten to the local video pseudo-name, or no top task at all, does not match.
        String topPackageName = getTopTaskApkName(context);
        ParentControlLogger.logInfo(TAG, "isParentControlUIPresent ->> Top activity is: " + topPackageName);
        return "com.huawei.parentcontrol".equalsIgnoreCase(topPackageName);
    }

    public static boolean isParentPrivacyAgreed(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isParentPrivacyAgreed context is null");
            return false;
        }
        return new ProviderSettingsHelper().getRemoteGuardPrivacyAgreeStatus(context);
    }

    public static int getChildModeStatus(Context context) {
        // getInt without a default throws when the setting is missing; that case, like a null
        // context or resolver, yields 0.
        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
        try {
            if (contentResolver != null) {
                return Settings.Secure.getInt(contentResolver, "childmode_status");
            }
            ParentControlLogger.logWarn(TAG, "get childMode status, contentResolver is null");
            return 0;
        } catch (Settings.SettingNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "get childMode status SettingNotFoundException");
            return 0;
        }
    }

    /**
     * 获取系统家长控制模式中的选择模式
     *
     * @return 家长控制模式模式码
     */
    public static int getControlChooseMode(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getControlChooseMode context is null or chooseMode is empty");
            return -1;
        }
        // The preference is read first; only when it holds -1 is the secure setting consulted, and
        // if that is also absent the result stays -1.
        int sp = SharedPreferencesUtils.getIntValue(context, "guide_choose",
                ParentModeType.NONE.getValue());
        if (sp == -1) {
            sp = Settings.Secure.getInt(context.getContentResolver(),
                    "parentcontrol_controlmode_status", -1);
            ParentControlLogger.logInfo(TAG, "getControlChooseMode sp guide_choose is -1");
        }
        ParentControlLogger.logInfo(TAG, "getControlChooseMode setting guide_choose is " + sp);
        return sp;
    }

    public static void setCurrentControlModeCode(Context context, int currentControlModeCode) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "setCurrentControlModeCode context is null");
            return;
        }
        ParentControlLogger.logInfo(TAG,
                "setCurrentControlModeCode controlModeCode:  " + currentControlModeCode);
        // Sp和数据库都需要存值
        SharedPreferencesUtils.setIntValue(context,
                "guide_choose", currentControlModeCode);
        // The secure setting is written too because getControlModeFromIntent and the fallback in
        // getControlChooseMode read it instead of the preference.
        ContentResolver contentResolver = context.getContentResolver();
        Settings.Secure.putInt(contentResolver,
                "parentcontrol_controlmode_status", currentControlModeCode);
    }

    public static ParentModeType getCurrentControlModeCode(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getCurrentControlModeCode context is null");
            return ParentModeType.NONE;
        }
        // The numeric code from the preference or setting is mapped back to the enum through
        // ParentModeType.fromValue.
        int mode = getControlChooseMode(context);
        return ParentModeType.fromValue(mode);
    }

    /**
     * 判断当前是否为学生模式
     *
     * @param context Context
     * @return boolean true:学生模式 false:非学生模式
     */
    public static boolean isStudentMode(Context context) {
        // The mode is read through the context that ContextHelper.getDeviceEncryptedContext
        // returns, so the guide_choose preference comes from that context's storage.
        ParentModeType mode = getCurrentControlModeCode(ContextHelper.getDeviceEncryptedContext(context));
        ParentControlLogger.logInfo(TAG, "isStudentMode currentControlModeCode is " + mode.getName());
        return mode == ParentModeType.FOR_CHILD_STUDY;
    }

    /**
     * 判断是否为儿童模式
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isChildsMode(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isChildsMode get null context");
            return false;
        }

        // Mode code 1 alone means child mode here; when no mode is recorded (-1), the provider's
        // child mode status decides.
        int ret = getControlChooseMode(context);
        if (ret != -1) {
            return ret == 1;
        } else {
            ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
            int childStatus = providerSettingsHelper.getChildModeStatus(context);
            return childStatus == 1;
        }
    }

    public static boolean isChildsPhone(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isChildsPhone get null context");
            return false;
        }

        int ret = getControlChooseMode(context);
        if (ret != -1) {
            // Codes 1 and 3 both count as a child's phone, so this is broader than isChildsMode;
            // with no recorded mode (-1) the provider's child status decides.
            return ret == 1 || ret == 3;
        } else {
            ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
            int childStatus = providerSettingsHelper.getChildModeStatus(context);
            return childStatus == 1;
        }
    }

    public static boolean isChildsPhoneWithOptb(Context context) {
        // Adds the optb property check on top of isChildsPhone; both must hold.
        return isChildsPhone(context) && isOptbEnabled();
    }

    public static boolean isMyPhone(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isMyPhone get null context");
            return false;
        }
        int mode = getControlChooseMode(context);
        if (mode != -1) {
            // Code 0 means the user's own phone; with no recorded mode, any provider child status
            // other than 1 also counts as the user's own phone.
            return mode == 0;
        }
        return new ProviderSettingsHelper().getChildModeStatus(context) != 1;
    }

    public static boolean isEldersPhone(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isEldersPhone get null context");
            return false;
        }

        int mode = getControlChooseMode(context);
        // Code 2 marks an elder's phone; when no mode is recorded, the control-mode secure setting
        // is read directly and must equal 2.
        return mode != -1
                ? mode == 2
                : Settings.Secure.getInt(context.getContentResolver(),
                "parentcontrol_controlmode_status", -1) == 2;
    }

    public static boolean isOpenElderCare(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isOpenElderCare -> context is null");
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Elder care counts as open only on an elder's phone where neither elder_care_switch nor
        // simple_ui_mode_switch is 1; both default to -1 when absent.
        boolean isElderMode = Settings.Secure.getInt(contentResolver,
                "elder_care_switch", -1) == 1;
        boolean isSysOlderMode = Settings.Secure.getInt(contentResolver,
                "simple_ui_mode_switch", -1) == 1;
        boolean isElders = isEldersPhone(context);
        return isElders && !isElderMode && !isSysOlderMode;
    }

    /**
     * 首次使用时根据密码状态初始化控制模式
     */
    public static void initControlMode(Context context) {
        // First run, with no recorded mode: a set password selects mode 1 and marks child status
        // on; no password selects mode 0, clears child status, writes state 0 to oeminfo and
        // broadcasts that parent control is off.
        if (getControlChooseMode(context) == -1) {
            if (isHasPasswd(context)) {
                SharedPreferencesUtils.setIntValue(context, "guide_choose", 1);
                new ProviderSettingsHelper().setChildStatus(context, true);
            } else {
                SharedPreferencesUtils.setIntValue(context, "guide_choose", 0);
                new ProviderSettingsHelper().setChildStatus(context, false);
                OemInfoRecoverDataUtils.setStateToOeminfo(0);
                ControlLogicUtils.sendParentControlStateChange(context, false);
            }
        } else if (isChildsPhone(context) && new ProviderSettingsHelper().getChildModeStatus(context) != 1) {
            new ProviderSettingsHelper().setChildStatus(context, true);
        }
    }

    /**
     * 家长控制已开启且设置了密码时，从Fragment跳转确认密码界面
     *
     * @return true:已跳转确认密码界面
     */
    public static boolean checkPasswordForFragment(boolean isWithKey, String preferenceKey, Fragment fragment) {
        // Rapid repeat clicks and a null fragment skip the check and return false, so the caller
        // may go on as if no password were required.
        if (fragment != null && !ClickUtils.isFastClick()) {
            Context context = fragment.getContext();
            if (new ProviderSettingsHelper().getCombinedModeStatus(context) == 1 && isHasPasswd(context)) {
                Intent intent = createConfirmPasswordIntent(context);
                intent.putExtra("only_check_password", true);
                if (isWithKey) {
                    intent.putExtra("preference_key", preferenceKey);
                }
                // The request code tells the fragment's onActivityResult what to resume: 23335 for
                // AppUsageFragment with no key, 23336 for its restrict-time key, 23333 for any
                // other case. A result handler must use the same codes.
                boolean isAppUsageFragment = fragment instanceof AppUsageFragment;
                if (isAppUsageFragment && preferenceKey == null) {
                    fragment.startActivityForResult(intent, 23335);
                } else if (isAppUsageFragment && "app_usage_restrict_time".equals(preferenceKey)) {
                    fragment.startActivityForResult(intent, 23336);
                } else {
                    fragment.startActivityForResult(intent, 23333);
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isAdminUser(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "checkAdminUser failed. context is null");
            return false;
        }
        // The current user counts as admin only when UserManager gives its user handle serial
        // number 0; a missing user service gives false.
        UserHandle userHandle = android.os.Process.myUserHandle();
        UserManager userManager = null;
        Object userService = context.getSystemService(Context.USER_SERVICE);
        if (userService instanceof UserManager) {
            userManager = (UserManager) userService;
        }
        return userManager != null && userManager.getSerialNumberForUser(userHandle) == 0L;
    }

    public static boolean isAllowNetwork(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "isAllowNetwork -> get null context");
            return false;
        }
        // The optb property is checked first; when it does not match, network access is refused
        // before any of the following allowances are considered.
        if (!isOptbEnabled()) {
            ParentControlLogger.logError(TAG, "isAllowNetwork -> not correct area");
            return false;
        }
        // The allowances are tried in order, and the first that holds permits access: growth
        // provider enabled, child under remote guard, remote-guard privacy agreed, then location
        // sharing enabled.
        if (GrowthControllerLogic.isProviderEnabled()) {
            ParentControlLogger.logInfo(TAG, "isAllowNetwork -> child in check remote guard");
            return true;
        }
        if (isChildInRemoteGuard()) {
            ParentControlLogger.logInfo(TAG, "isAllowNetwork -> child in remote guard");
            return true;
        }
        if (isParentPrivacyAgreed(context)) {
            ParentControlLogger.logError(TAG, "isAllowNetwork -> is remote guard privacy agree");
            return true;
        }
        if (LocationShareUtils.isLsEnabled(context)) {
            ParentControlLogger.logError(TAG, "isAllowNetwork -> privacy agree");
            return true;
        }
        ParentControlLogger.logError(TAG, "isAllowNetwork -> not allow connect");
        return false;
    }

    public static boolean isChildInRemoteGuard() {
        ParentControlLogger.logInfo(TAG, "isChildInRemoteGuard begin check");
        // A closed family remote-guard status ends the check at once; a device bound through the
        // parent assistant is also reported as not under remote guard.
        boolean isRemoteGuardOpen = new ProviderSettingsHelper().getParentRemoteGuardStatus(GlobalContextHelper.getAppContext());
        if (!isRemoteGuardOpen) {
            ParentControlLogger.logInfo(TAG,
                    "isChildInRemoteGuard family remote guard status is close. child not in remote guard");
            return false;
        }
        if (BindInfosProviderHelper.hasBindingInfos(GlobalContextHelper.getAppContext())) {
            ParentControlLogger.logInfo(TAG, "isChildInRemoteGuard bind by parent assistant");
            return false;
        }
        // The logged-in user id from the key-value store selects the member row; a missing id or
        // row yields false.
        String loginUserId = RemoteGuardKeyValueDbHelper.getInstance().getLoginUserId();
        if (TextUtils.isEmpty(loginUserId)) {
            ParentControlLogger.logWarn(TAG, "isChildInRemoteGuard userId get from database return null");
            return false;
        }
        ParentFamilyMemberTable memberInfo = ParentFamilyMemberDbHelper.getInstance()
                .queryMemberInfoByUserId(loginUserId);
        if (memberInfo == null) {
            ParentControlLogger.logInfo(TAG, "isChildInRemoteGuard data in family member db is null");
            return false;
        }
        // Roles 0, 1 and 2 are treated as not a child; for any other role the result is whether
        // the guard status equals 0.
        int role = memberInfo.getRole();
        if (role != 0 && role != 1 && role != 2) {
            ParentControlLogger.logInfo(TAG, "isChildInRemoteGuard guardStatus=" + memberInfo.getGuardStatus());
            return memberInfo.getGuardStatus() == 0;
        }
        ParentControlLogger.logInfo(TAG, "isChildInRemoteGuard role is not child");
        return false;
    }

    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean checkCallingPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            ParentControlLogger.logWarn(TAG, "checkCallingPermission -> context or permission is null");
            return false;
        }
        // Binder.getCallingPid returns this process's own pid for in-process calls and outside a
        // binder transaction, so such calls skip the permission check.
        if (android.os.Process.myPid() == Binder.getCallingPid()) {
            return true;
        }
        if (context.checkCallingPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            ParentControlLogger.logWarn(TAG, "checkCallingPermission -> Permission Denial: call requires " + permission);
            return false;
        }
        return true;
    }

    /**
     * 获取程序安装包名称
     *
     * @return 应用名称
     */
    public static String resolveAppName(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logInfo(TAG, "resolveAppName context is null or packageName is empty.");
            return "";
        }
        return PackageUtils.loadAppLabelByPackage(context, packageName, context.getPackageManager());
    }

    /**
     * 使用白名单校验
     *
     * @param context Context
     * @param packageName String
     * @return true:命中白名单 false:未命中
     */
    public static boolean isPkgInNavigationWhiteList(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "isPkgInNavigationAppsWhiteList ->> null params");
            return false;
        }

        // The white list comes from a string-array resource and is scanned linearly, matching
        // package names ignoring case.
        String[] whiteList = context.getResources().getStringArray(R.array.navigation_apps_white_list);
        ParentControlLogger.logInfo(TAG, "isPkgInNavigationAppsWhiteList ->> start");
        for (String navigationItem : whiteList) {
            if (navigationItem.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNavigating(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isNavigating get null context");
            return false;
        }
        // A null top task name from getTopTaskApkName falls into the empty check in
        // isPkgInNavigationWhiteList and gives false.
        return isPkgInNavigationWhiteList(context, getTopTaskApkName(context));
    }

    /**
     * 检查是否为系统应用
     *
     * @param context Context
     * @param packageName String
     * @return true为系统应用
     */
    public static boolean isSystemApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            ParentControlLogger.logWarn(TAG, "context null" + packageName);
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                // An updated system app loses neither status here: either FLAG_SYSTEM or
                // FLAG_UPDATED_SYSTEM_APP is enough.
                if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        || ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                    ParentControlLogger.logDebug(TAG, "isSystemApp: " + packageName);
                    return true;
                }
            } catch (PackageManager.NameNotFoundException ne) {
                ParentControlLogger.logWarn(TAG, "Package not found: " + packageName);
            } catch (IllegalStateException se) {
                ParentControlLogger.logWarn(TAG, "illegal state error: " + packageName);
            }
        }

        return false;
    }

    /**
     * 根据进程名获取运行中进程所属的用户id
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return 用户id，未找到时为-1
     */
    public static int getAppUid(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logWarn(TAG, "context is null or pkgName is empty");
            return -1;
        }

        Object object = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(object instanceof ActivityManager)) {
            return -1;
        }
        ActivityManager mActivityManager = (ActivityManager) object;
        // Only processes visible to getRunningAppProcesses are searched, and the match needs a
        // process name equal to the package, so a process such as "pkg:remote" is not matched.
        List<ActivityManager.RunningAppProcessInfo> processesInfo = mActivityManager.getRunningAppProcesses();
        if (processesInfo == null || processesInfo.size() == 0) {
            return -1;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processesInfo) {
            if (processInfo == null) {
                continue;
            }
            String processName = processInfo.processName;
            if (!TextUtils.isEmpty(processName) && pkgName.equals(processName)) {
                // Android packs the user id into the uid in blocks of 100000, so dividing gives
                // the user id: uid 1010123 gives user 10.
                return processInfo.uid / 100000;
            }
        }
        return -1;
    }

    public static void killAllProcess(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logWarn(TAG, "context or pkgName is null");
            return;
        }
        // The package is stopped twice: once through ActivityManager.forceStopPackage by
        // reflection, then through ActivityManagerEx for the user found in the running process
        // list, which is skipped when no process matches.
        killProcess(context, pkgName);
        try {
            int userId = getAppUid(context, pkgName);
            if (userId != -1) {
                ParentControlLogger.logInfo(TAG, "killAllProcess pkgName = " + pkgName + ",uid = " + userId);
                ActivityManagerEx.forceStopPackage(pkgName, userId);
            }
        } catch (RemoteException e) {
            ParentControlLogger.logWarn(TAG, "killAllProcess fail! pkgName = " + pkgName);
        }
    }

    private static void killProcess(Context context, String pkgName) {
        ParentControlLogger.logInfo(TAG, "killProcess -> pkgName: " + pkgName);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Method method = ReflectionUtils.getMethodOf(ActivityManager.class, "forceStopPackage", String.class);
        // The local video pseudo-name produced by getTopTaskApkName is translated back to the real
        // HiMovie package before stopping it.
        if ("local.com.huawei.himovie".equals(pkgName)) {
            ReflectionUtils.invokeMethod(method, activityManager, HiMovieProcessor.getPackageName());
        } else {
            ReflectionUtils.invokeMethod(method, activityManager, pkgName);
        }
    }

    public static int getTopTaskId(ActivityManager mActivityManager) {
        if (mActivityManager == null) {
            ParentControlLogger.logWarn(TAG, "getTopTaskId ->> get null parameter.");
            return -1;
        }
        List<ActivityManager.RunningTaskInfo> mAppsList = null;
        try {
            // Asks for a single task, the top one; a SecurityException leaves the list null and
            // the method returns -1.
            mAppsList = mActivityManager.getRunningTasks(1);
        } catch (SecurityException e) {
            ParentControlLogger.logWarn(TAG, "getTopTaskId ->> catch excepiton = "
                    + String.valueOf(e.getClass()));
        }

        if (mAppsList != null && mAppsList.size() > 0) {
            ActivityManager.RunningTaskInfo info = mAppsList.get(0);
            // A task is reported only when it has a top activity; otherwise -1 signals that no top
            // task was found.
            if (info != null && info.topActivity != null) {
                return info.id;
            }
        }
        return -1;
    }

    public static ComponentName getTopTaskComponent(ActivityManager mActivityManager) {
        if (mActivityManager == null) {
            ParentControlLogger.logWarn(TAG, "getTopTaskActivityCpn ->> get null parameter.");
            return null;
        }

        List<ActivityManager.RunningTaskInfo> resultList = null;
        try {
            // Same single-task query as getTopTaskId; the caught SecurityException leads to a null
            // return.
            resultList = mActivityManager.getRunningTasks(1);
        } catch (SecurityException e) {
            ParentControlLogger.logWarn(TAG, "getTopTaskActivityCpn ->> catched an excepiton");
        }

        if (null != resultList && resultList.size() > 0) {
            ActivityManager.RunningTaskInfo info = resultList.get(0);
            if (info != null && info.topActivity != null) {
                return info.topActivity;
            }
        }

        return null;
    }

    public static String getTopTaskApkName(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getTopTaskApkName -> get null context");
            return "";
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String topPackageName = null;
        ComponentName topComponent = getTopTaskComponent(activityManager);
        if (topComponent != null) {
            topPackageName = topComponent.getPackageName();
            String className = topComponent.getClassName();
            // When HiMovie's top activity is its local video activity, the package is reported as
            // "local.com.huawei.himovie" so that case can be told apart from HiMovie in general.
            if (HiMovieProcessor.isHiMoviePackage(topPackageName)
                    && HiMovieProcessor.getInstance().isLocalVideoActivity(topPackageName, className)) {
                topPackageName = "local.com.huawei.himovie";
            }
            ParentControlLogger.logInfo(TAG, "getTopTaskApkName ->> top app name = " + topPackageName);
        }
        // Returns "" for a null context but null when no top component is found, so callers must
        // handle both.
        return topPackageName;
    }

    /**
     * 根据view显示的密度调整imageView大小
     *
     * @param view 需要调整的控件
     * @param isZoomIn 是否放大
     */
    public static void adjustViewSizeForDensity(View view, boolean isZoomIn) {
        if (view == null) {
            ParentControlLogger.logError(TAG, "view is null,return");
            return;
        }
        // Compares the panel density from ro.sf.lcd_density (default 160) with the view's current
        // density; equal values, or a zero on either side, leave the view unchanged and avoid
        // dividing by zero.
        int systemDensity = SystemPropertiesEx.getInt("ro.sf.lcd_density", 160);
        int density = view.getResources().getDisplayMetrics().densityDpi;
        if (systemDensity == density || density == 0 || systemDensity == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Multiplying before dividing keeps integer precision: height 100 with system 480 and
        // current 440 gives 100 * 480 / 440 = 109, while isZoomIn gives 100 * 440 / 480 = 91. The
        // result is set as both height and width.
        int width = lp.height * systemDensity / density;
        if (isZoomIn) {
            width = lp.height * density / systemDensity;
        }
        lp.height = width;
        lp.width = width;
        view.setLayoutParams(lp);
    }

    public static void requestBindInfo(Context context) {
        if (context == null) {
            ParentControlLogger.logInfo(TAG, "requestBindInfo ->> null context");
            return;
        }
        Intent intent = new Intent(context, MainService.class);
        // Uses context.startService directly, unlike startMainServiceWithAction, which goes
        // through SafeContext.startServiceSafely.
        intent.setAction("service.MainService.action_request_members");
        context.startService(intent);
    }

    public static void startMainServiceWithAction(Context context, String action) {
        if (context == null || action == null) {
            ParentControlLogger.logError(TAG, "startMainService-> get null parameters.");
            return;
        }

        Intent intent = new Intent(context, MainService.class);
        intent.setAction(action);
        SafeContext.startServiceSafely(context, intent, TAG);
    }

    public static void startMainServiceWithUser(Context context, String action, String userId) {
        if (context == null || action == null || userId == null) {
            ParentControlLogger.logError(TAG, "startMainService-> get null parameters.");
            return;
        }

        Intent intent = new Intent(context, MainService.class);
        intent.setAction(action);
        intent.putExtra("userId", userId);
        // The user id travels as the "userId" string extra next to the action so that MainService
        // can act for that user.
        SafeContext.startServiceSafely(context, intent, TAG);
    }

    /**
     * 字体缩放超过指定值时按比例限制文字大小
     *
     * @param view 需要调整的控件
     * @param textSize 文字大小，单位sp
     * @param expectedFontScale 触发调整的字体大小
     */
    public static void setTextSizeByFontScale(View view, float textSize, float expectedFontScale) {
        // The sp size is converted with the app's display metrics, which already carry the font
        // scale, then scaled by expected/actual. At density 3 and font scale 2.0, 16sp is 96px;
        // with expected 1.75 it becomes 96 * 1.75 / 2.0 = 84px.
        if (getFontScale() > expectedFontScale) {
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    GlobalContextHelper.getAppContext().getResources().getDisplayMetrics());
            size = size * expectedFontScale / getFontScale();
            if (view instanceof Button) {
                ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }

            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    public static void setLimitedTextSize(TextView view, float textSize) {
        // Caps text at the 1.75 font scale: above it, the sp size converted to pixels is scaled by
        // 1.75 divided by the current scale; at or below 1.75 the view's size is left as it is.
        if (getFontScale() > 1.75f) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    GlobalContextHelper.getAppContext().getResources().getDisplayMetrics()) * 1.75f
                    / getFontScale());
        }
    }

    /**
     * 获取设置面板上的字体大小
     *
     * @return 字体大小
     */
    public static float getFontScale() {
        Configuration curConfig = new Configuration();
        try {
            // The live configuration comes from ActivityManagerEx; on RemoteException the
            // fontScale of the freshly built Configuration is returned instead.
            curConfig.updateFrom(ActivityManagerEx.getConfiguration());
        } catch (RemoteException e) {
            ParentControlLogger.logError(TAG, "Unable to retrieve font size");
        }
        return curConfig.fontScale;
    }

    public static boolean isDemoVersion(Context context) {
        boolean isDemoVersion = false;
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isDemoVersion context is null!");
            return isDemoVersion;
        }

        String vendor = SystemPropertiesEx.get("ro.hw.vendor", "");
        String country = SystemPropertiesEx.get("ro.hw.country", "");
        String demoVersion = Settings.Secure.getString(context.getContentResolver(), "DemoVersion");

        // Any one of three signals marks a demo build: vendor or country property equal to "demo",
        // or the DemoVersion secure setting equal to "true", all compared ignoring case.
        isDemoVersion = (DEMO_VERSION.equalsIgnoreCase(vendor) || DEMO_VERSION.equalsIgnoreCase(country))
                || "true".equalsIgnoreCase(demoVersion);
        return isDemoVersion;
    }

    /**
     * 是否大字体部分较大的模式
     *
     * @return true 是大字体
     */
    public static Boolean isLargeFontScale() {
        Configuration curConfig = new Configuration();
        try {
            curConfig.updateFrom(ActivityManagerEx.getConfiguration());
        } catch (RemoteException e) {
            ParentControlLogger.logError(TAG, "Unable to retrieve font size");
        }
        // Uses >= 1.75, while setLimitedTextSize acts only above 1.75, so at exactly 1.75 this
        // reports large font but no text is limited there.
        return curConfig.fontScale >= 1.75f;
    }

    /**
     * 是否单纯是大号字体并且是平板
     *
     * @return true是大字体并且是平板
     */
    public static boolean isLargeFontAndTablet() {
        // Needs a font scale strictly above 2.0 on a device whose characteristics property is
        // "tablet".
        return getFontScale() > 2.0f && isTablet;
    }

    public static Bitmap bufferToBitmap(byte[] byteArray) {
        if (byteArray == null || byteArray.length == 0) {
            return null;
        }
        // BitmapFactory returns null for bytes it cannot decode, so callers get null both for
        // empty input and for undecodable data.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    public static Bitmap bitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            ParentControlLogger.logError(TAG, "drawableToBitMap-> get null parameters.");
            return null;
        }

        // The bitmap takes the drawable's intrinsic size, and Bitmap.createBitmap rejects a width
        // or height of zero or less, so the drawable must report a positive intrinsic size.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Icon iconFromDrawable(Drawable drawable) {
        // Converts through bitmapFromDrawable, so the same intrinsic-size requirement holds and a
        // null drawable gives a null bitmap.
        return Icon.createWithBitmap(bitmapFromDrawable(drawable));
    }

    public static byte[] getBitmapDataFromUrl(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            ParentControlLogger.logDebug(TAG, "getBitmapDataFromUrl error: src is null");
            return null;
        }
        byte[] iconBuffer = null;
        InputStream inStream = null;
        HttpURLConnection connection = null;

        try {
            URL iconURL = new URL(urlString);
            URLConnection urlConnection = iconURL.openConnection();
            // HTTP and HTTPS connections both pass this check, since HttpsURLConnection is a
            // subclass of HttpURLConnection; any other scheme returns null.
            if (urlConnection instanceof HttpURLConnection) {
                connection = (HttpURLConnection) urlConnection;
            } else {
                return null;
            }
            connection.setDoInput(true);
            connection.connect();
            inStream = connection.getInputStream();
            iconBuffer = IoUtils.toByteArray(inStream);
        } catch (IOException e) {
            ParentControlLogger.logWarn(TAG, "getBitmapDataFromUrl IOException.");
        } finally {
            // The stream and connection are closed in finally, so a failure while reading still
            // releases them; an IOException returns null.
            CursorUtils.close(inStream);
            CursorUtils.disconnect(connection);
        }

        return iconBuffer;
    }

    public static Bitmap getBitmapFromUrl(String bitmapUrl) {
        if (TextUtils.isEmpty(bitmapUrl)) {
            ParentControlLogger.logWarn(TAG, "getBitmapFromURL error: src is null");
            return null;
        }

        // Downloads the bytes synchronously and decodes them; any network or decode failure comes
        // back as null.
        byte[] data = getBitmapDataFromUrl(bitmapUrl);
        return bufferToBitmap(data);
    }

    public static int increment(int origin) {
        return origin + 1;
    }

    public static long[] copyLongArray(long[] inputArray) {
        if (inputArray == null || inputArray.length == 0) {
            ParentControlLogger.logWarn(TAG, "longArrayCopy:invalid params");
            // Null or empty input gives a new empty array rather than null, so callers can iterate
            // the result without a null check.
            return new long[0];
        }

        long[] array = new long[inputArray.length];
        // The copy is a new array, so later changes to it do not affect the input.
        System.arraycopy(inputArray, 0, array, 0, inputArray.length);
        return array;
    }

    /**
     * 按用户id去重
     */
    public static List<AccountInfo> removeDuplicateAccounts(List<AccountInfo> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return accounts;
        }
        List<AccountInfo> result = new ArrayList<>(0);
        // Keeps the first account seen for each user id and preserves order: ids [a, b, a, c] give
        // [a, b, c]. Null or empty input is returned as the same list.
        Set<Object> userIds = new HashSet<>();
        int size = accounts.size();
        for (int index = 0; index < size; index++) {
            if (!userIds.contains(accounts.get(index).getUserId())) {
                userIds.add(accounts.get(index).getUserId());
                result.add(accounts.get(index));
            }
        }
        return result;
    }

    public static boolean isEmui25OrLater() {
        // These level checks all read EMUI_SDK_INT at call time, unlike the static flags, which
        // were fixed at class load.
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }

    public static boolean isEmui17OrLater() {
        return BuildEx.VERSION.EMUI_SDK_INT >= 17;
    }

    public static boolean isEmui27OrLaterWithOptb() {
        // Requires level 27 or higher and the optb property value checked by isOptbEnabled.
        return BuildEx.VERSION.EMUI_SDK_INT >= 27 && isOptbEnabled();
    }

    public static boolean isEmui27OrAbove() {
        return isEmuiAbove28 || isEmui27;
    }

    public static boolean isOptbEnabled() {
        final String optb = "156";
        // Compares ro.config.hw_optb with "156"; an unset property defaults to "0" and gives
        // false. Several features here, such as network access, are gated on it.
        return optb.equals(SystemPropertiesEx.get("ro.config.hw_optb", "0"));
    }

    public static boolean isAtLeastR() {
        // SDK level 30 is Android 11 (R).
        return VersionUtils.getSdkVersion() >= 30;
    }

    public static int getDisplayId(Context context, String pkgName) {
        // Super launcher mode on a level-27 system reads the display id from the collaboration
        // provider; otherwise the ActivityManagerEx query is used.
        if (isSuperLauncherEnabled() && isEmui27) {
            ParentControlLogger.logInfo(TAG, "getDisplayId: in superLauncher");
            return getDisplayIdInSuperLauncher(context, pkgName);
        }
        if (TextUtils.isEmpty(pkgName)) {
            return 0;
        }
        int displayId = 0;
        try {
            displayId = ActivityManagerEx.getDisplayId(pkgName);
        } catch (NoClassDefFoundError e) { // NoClassDefFoundError is subclass of Error
            ParentControlLogger.logWarn(TAG, "getDisplayId -> system not support this interface");
        } catch (NoSuchMethodError e) {
            ParentControlLogger.logWarn(TAG, "getDisplayId -> system not support this interface");
        }

        return displayId;
    }

    private static int getDisplayIdInSuperLauncher(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName) || !isSuperLauncherEnabled()) {
            return 0;
        }
        int displayId = 0;
        Cursor pkgCursor = null;

        try {
            final String superLaunchCollaborationContent =
                    "content://com.huawei.ohos.collaboration/app_state";
            // The package name is appended as the last path segment of the app_state URI;
            // File.separator is "/" on Android.
            String uriStr = superLaunchCollaborationContent + File.separator + pkgName;
            final String displayIdStr = "display_id";
            pkgCursor = context.getContentResolver().query(Uri.parse(uriStr), null,
                    null, null, null);

            int superLauncherDisplayId = 0;
            if ((pkgCursor != null) && (pkgCursor.moveToFirst())) {
                // The display_id column is read as a string and parsed; a non-numeric value throws
                // NumberFormatException, which is caught below and leaves 0.
                superLauncherDisplayId = Integer.parseInt(CursorUtils.getStringByColumn(pkgCursor, displayIdStr));
            }

            // A provider value of -1 is not copied, so the method returns 0 for it, the same as
            // when there is no row.
            if (superLauncherDisplayId != -1) {
                displayId = superLauncherDisplayId;
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "getDisplayIdInSuperLauncher -> SQLException or IllegalStateException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "getDisplayIdInSuperLauncher -> SQLException or IllegalStateException");
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "getDisplayIdInSuperLauncher -> NumberFormatException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getDisplayIdInSuperLauncher -> Exception");
        } finally {
            // The cursor is closed in finally on every path, including the catch-all exception
            // branch.
            CursorUtils.close(pkgCursor);
        }

        return displayId;
    }

    public static boolean isSuperLauncherEnabled() {
        return new ProviderSettingsHelper().getIsInSuperLauncher(GlobalContextHelper.getAppContext());
    }

    public static void setInSuperLauncher(boolean isInSuperLauncher) {
        ParentControlLogger.logInfo(TAG, "now is in superLauncher: " + isInSuperLauncher);
        new ProviderSettingsHelper().setIsInSuperLauncher(GlobalContextHelper.getAppContext(), isInSuperLauncher);
    }

    public static boolean isAudioSourceActive() {
        // True as soon as any of the five listed audio sources is active; the checks short-circuit
        // from left to right.
        return AudioManagerEx.isSourceActive(1)
                || AudioManagerEx.isSourceActive(4)
                || AudioManagerEx.isSourceActive(5)
                || AudioManagerEx.isSourceActive(6)
                || AudioManagerEx.isSourceActive(7);
    }

    public static boolean isSupportAudioCare() {
        String volumeMeterSupport = AudioSystemEx.getParameters("audio_capability#volume_meter_support");
        String parentControlVolumeSupport = AudioSystemEx.getParameters("parentcontrol_volume_issupport");
        boolean isSupport = false;
        try {
            // Boolean.parseBoolean accepts "true" ignoring case and treats anything else,
            // including null, as false; either parameter saying "true" is enough.
            if (!Boolean.parseBoolean(volumeMeterSupport) && !Boolean.parseBoolean(parentControlVolumeSupport)) {
                return isSupport;
            }
            isSupport = true;
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "not support AudioCare");
        }
        return isSupport;
    }

    public static void setConfigChangeFlag(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferencesUtils.setBooleanValue(context,
                "config_change", value);
    }

    public static boolean hasComplexLockPassword(Context context, int userId) {
        // LockPatternUtils is reached by reflection with a Context constructor and
        // getActivePasswordQuality(int), so the method depends on that internal class being
        // present.
        Class<?> clazz = ReflectionUtils.loadClassByName("com.android.internal.widget.LockPatternUtils");
        Method method = ReflectionUtils.getMethodOf(clazz, "getActivePasswordQuality", int.class);
        Object obj = ReflectionUtils.newInstanceOf(ReflectionUtils.getConstructorOf(clazz, Context.class), context);
        Object result = ReflectionUtils.invokeMethod(method, obj, userId);
        // A reflective call that yields anything other than an Integer counts as quality 0, so a
        // failed reflection gives false.
        int passwordType = result instanceof Integer ? (Integer) result : 0;
        return passwordType == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
                || passwordType == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX;
    }

    public static boolean isHasPasswd(Context context) {
        if (!FindPswHelper.isFindPswSet(context)) {
            ParentControlLogger.logWarn(TAG, "isHasPasswd -> isFindPswSet: false");
            return false;
        }
        // Both conditions are needed: a find-password must be set, and either the lock password
        // quality is numeric for user 2147483646 or PwdUtils reports a stored password.
        if (!hasComplexLockPassword(context, 2147483646) && !PwdUtils.isPwdSet(context)) {
            ParentControlLogger.logWarn(TAG, "isHasPasswd -> (isPinLocked || isPwdSetInDb): false");
            return false;
        }
        return true;
    }

    public static void setSystemUserSwitchFlag(Context context, int flag) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "setSystemUserSwitchFlag -> context is null");
            return;
        }

        final String methodName = "updateRestrictionFlags";
        Method method = ReflectionUtils
                .getMethodOf(UserManager.class,
                methodName, int.class);
        // The method is looked up before the user service is checked; if the service is missing
        // nothing is invoked.
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (userManager == null) {
            ParentControlLogger.logWarn(TAG, "get null user service");
            return;
        }

        // The reflective call's result is only logged; the caller gets no success value.
        ParentControlLogger.logInfo(TAG, "setSystemUserSwitchFlag setSuccess ="
                + ReflectionUtils.invokeMethod(method, userManager, flag) + ", isRestrict =" + flag);
    }

    /**
     * bitmap转为圆角drawable，尺寸缩放为40dp
     *
     * @param res 组件内部资源
     * @param bm bitmap数据
     * @return 返回图片圆角drawable
     */
    public static Drawable bitmapToRoundDrawable(Context context, Resources res, Bitmap bm) {
        if (res == null || bm == null) {
            return null;
        }

        // The bitmap is first rescaled to the 40dp design size, then wrapped in an anti-aliased
        // rounded drawable.
        Bitmap scaledBitmap = scaleBitmapTo40dp(context, bm);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, scaledBitmap);
        drawable.setAntiAlias(true);

        int bitmapSize = Math.max(bm.getWidth(), bm.getHeight());
        drawable.setCornerRadius(bitmapSize / 1.0f);
        return drawable;
    }

    /**
     * 原始图标尺寸和设计尺寸不一致，需要缩放位图
     *
     * @param bitmap 原始位图
     * @return 缩放后位图
     */
    private static Bitmap scaleBitmapTo40dp(Context context, Bitmap bitmap) {
        int densityDpi = (int) context.getResources().getDisplayMetrics().density;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        final int scaleSize = 40;
        // Scales X and Y separately to the same target, so the result is square whatever the
        // source aspect: at density 3 the target is 120px, and a 96x48 bitmap is scaled by 1.25
        // and 2.5 to 120x120.
        float expectedSize = densityDpi * scaleSize;
        float scaleRatioX = expectedSize / bitmapWidth;
        float scaleRatioY = expectedSize / bitmapHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatioX, scaleRatioY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    public static void enableAudioCareStartedSwitch(Context context, int value) {
        if (context == null) {
            ParentControlLogger.logInfo(TAG, "enableAudioCareStartedSwitch-> get null parameters.");
            return;
        } else {
            ParentControlLogger.logInfo(TAG,
                    "enableAudioCareStartedSwitch: AUDIO_CARE_STARTED_SWITCH, value = " + value);
            // Writes the secure setting that getMusicRatingSwitchStatus reads; isAudioCareStarted
            // treats only 1 as started.
            Settings.Secure.putInt(context.getContentResolver(),
                    "parentcontrol_audiocare_startedswitch", value);
        }
    }

    public static int getMusicRatingSwitchStatus(Context context) {
        if (context == null) {
            ParentControlLogger.logInfo(TAG, "getMusicRatingSwitchStatus-> get null parameters.");
            return 0;
        } else {
            // Defaults to 0 when the setting has never been written, so audio care counts as not
            // started.
            return Settings.Secure.getInt(context.getContentResolver(),
                    "parentcontrol_audiocare_startedswitch", 0);
        }
    }

    public static boolean isAudioCareStarted(Context context) {
        return getMusicRatingSwitchStatus(context) == 1;
    }

    public static boolean isScreenOn(Context context, boolean defaultValue) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isScreenOn -> get null context");
            return defaultValue;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // isInteractive reports whether the device is ready for user interaction, which is
            // used here as screen on; defaultValue is returned only when context or service is
            // missing.
            return powerManager.isInteractive();
        }
        return defaultValue;
    }

    public static boolean isScreenTimeManagerOff(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isScreenTimeManagerOff -> get null context");
            return false;
        }
        // Returns true only when the provider reports screen-time manager status 0.
        return new ProviderSettingsHelper().getScreenTimeManagerStatus(context) == 0;
    }

    public static List<String> getInstalledPackages() {
        if (GlobalContextHelper.getAppContext() == null) {
            ParentControlLogger.logWarn(TAG, "getInstalledPackages -> get null context");
            return Collections.emptyList();
        }
        // MATCH_UNINSTALLED_PACKAGES also lists packages uninstalled with their data kept, so the
        // names may include apps that are not currently installed.
        List<PackageInfo> installedPackages = GlobalContextHelper.getAppContext().getPackageManager()
                .getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        if (CollectionUtils.isEmpty(installedPackages)) {
            ParentControlLogger.logWarn(TAG, "getInstalledPackages -> packageInfoList is empty");
            return Collections.emptyList();
        }
        List<String> packageNames = new ArrayList<>();
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo == null) {
                continue;
            }
            packageNames.add(packageInfo.packageName);
        }
        return packageNames;
    }

    public static boolean isSuperPrivacyModeOpen() {
        // Above level 28 super privacy mode is always reported closed; below that, setting values
        // 1 and 2 both count as open.
        if (isEmuiAbove28) {
            return false;
        }
        int modeEnable = Settings.Global.getInt(GlobalContextHelper.getAppContext().getContentResolver(),
                "super_privacymode_enabled", 0);
        ParentControlLogger.logInfo(TAG, "isSuperPrivacyModeOpen modeEnable =" + modeEnable);
        return modeEnable == 1 || modeEnable == 2;
    }

    public static void closeSuperPrivacyMode() {
        // Writes 0 to both the secure and the global table, while isSuperPrivacyModeOpen reads
        // only the global one.
        Settings.Secure.putInt(GlobalContextHelper.getAppContext().getContentResolver(),
                "super_privacymode_enabled", 0);
        Settings.Global.putInt(GlobalContextHelper.getAppContext().getContentResolver(),
                "super_privacymode_enabled", 0);
    }

    public static int getMetaDataIntValue(String packageName, String key) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(key)) {
            ParentControlLogger.logWarn(TAG, "getMetaDataIntValue: get null parameters.");
            return 0;
        }
        int value = 0;
        try {
            Context context = GlobalContextHelper.getAppContext();
            if (context == null) {
                ParentControlLogger.logWarn(TAG, "getMetaDataIntValue:context is null");
            }
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo;
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    // Bundle.getInt returns 0 for a missing key or a non-integer value, matching
                    // the result when the package or its metadata is missing.
                    value = metaData.getInt(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logWarn(TAG, packageName + " PackageManager NameNotFoundException");
        }
        return value;
    }

    public static boolean isSupportPrivacyDevice() {
        if (isEmuiAbove28) {
            return false;
        }
        String screenSize = SystemPropertiesEx.get("ro.config.hw_fold_disp");
        if (TextUtils.isEmpty(screenSize)) {
            ParentControlLogger.logWarn(TAG, "isSupportPrivacyDevice screenSize is invalid");
            return false;
        }
        // The fold display property is a comma-separated list; a list shorter than nine items, or
        // an empty property, means unsupported.
        String[] screenSizeItems = screenSize.split(",");
        if (screenSizeItems.length < MIN_NUM_OF_SCREEN_SIZE) {
            return false;
        }
        try {
            // The ninth item decides: for example "1,2,3,4,5,6,7,8,1" gives true, while a
            // non-numeric ninth item is caught and gives false.
            return Integer.parseInt(screenSizeItems[8]) == 1;
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "parse screen size error");
            return false;
        }
    }

    /**
     * 获取统计起始时间
     *
     * @param type 0:当天 1:最近一周
     * @return 起始时间，类型未知时为0
     */
    public static long getStatisticsStartTime(int type) {
        long startTime;
        // Type 0 is the start of today and type 1 passes 6 to TimeUtils.getDayStartMillis; any
        // other type gives 0.
        if (type == 0) {
            startTime = TimeUtils.getTodayStartTime();
        } else if (type == 1) {
            startTime = TimeUtils.getDayStartMillis(6);
            ParentControlLogger.logDebug(TAG, "CurrentWeek startTime:" + startTime);
        } else {
            startTime = 0L;
        }
        return startTime;
    }

    public static boolean isSwingSupported() {
        int swingAbility = SystemPropertiesEx.getInt("hw_mc.hiai.swing_parentcontrol_ability", -1);
        int swingEnabled = SystemPropertiesEx.getInt("ro.config.swing_enabled", 0);
        // When the ability property is absent (-1), swing_enabled alone decides; when it is
        // present, both properties must be 1.
        if (swingAbility == -1) {
            return swingEnabled == 1;
        }
        return swingEnabled == 1 && swingAbility == 1;
    }

    public static void addPrivateFlag(Activity activity, int flag) {
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "addPrivateFlag the activity is null");
            return;
        }
        // The private flags are added to the window's current attributes through the
        // WindowManagerEx wrapper.
        new WindowManagerEx.LayoutParamsEx(activity.getWindow().getAttributes()).addPrivateFlags(flag);
    }

    public static boolean isChildAgreeTimeRule(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "isChildAgreeTimeRule ->> null context");
            return false;
        }
        // The isChildAgree preference is read through SharedPreferencesUtils.getBooleanValue;
        // setChildAgreeTimeRule writes the same key.
        return SharedPreferencesUtils.getBooleanValue(context, "isChildAgree");
    }

    public static void setChildAgreeTimeRule(Context context, boolean isAgree) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "isChildAgreeTimeRule ->> null context");
            return;
        }
        SharedPreferencesUtils.setBooleanValue(context, "isChildAgree", isAgree);
    }

    public static boolean isChildFirstOpenRemoteGuard(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isChildFirstOpenRemoteGuard context is null");
            return false;
        }
        // Reads the first-open marker that setChildOpenRemoteGuardStatus writes under the same
        // key.
        return SharedPreferencesUtils.getBooleanValue(context, "child_in_remote_guard_first_open");
    }

    public static void setChildOpenRemoteGuardStatus(Context context, boolean isFirstOpen) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "setChildOpenRemoteGuardStatus context is null");
            return;
        }
        SharedPreferencesUtils.setBooleanValue(context, "child_in_remote_guard_first_open", isFirstOpen);
    }

    public static boolean isChildReceiveRule(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "isChildReceiveRule ->> null context");
            return false;
        }
        // Reads the isChildReceive preference that setChildReceiveRule writes.
        return SharedPreferencesUtils.getBooleanValue(context, "isChildReceive");
    }

    public static void setChildReceiveRule(Context context, boolean isReceive) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "setChildReceiveRule ->> null context");
            return;
        }
        SharedPreferencesUtils.setBooleanValue(context, "isChildReceive", isReceive);
    }

    public static void sendStrategyChangedBroadcast(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "sendStrategyChangedBroadcast context is null.");
            return;
        }
        ParentControlLogger.logInfo(TAG, "INTENT_APP_TIME_STRATEGY_CHANGE send broadcast.");
        // The broadcast carries a receiver permission, so only apps holding HW_SIGNATURE_OR_SYSTEM
        // receive the strategy-change action.
        context.sendBroadcast(new Intent("com.huawei.hwid.ACTION_APP_TIME_STRATEGY_CHANGE"),
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    public static boolean setDisplayScene(boolean isOn) {
        DisplayEngineInterface displayEngine = new DisplayEngineInterface();
        String action = isOn ? "ACTION_MODE_ON" : "ACTION_MODE_OFF";
        ParentControlLogger.logDebug(TAG, "setDisplaySecence action " + action);
        // The display engine returns 0 for success, which becomes true; any other code is false.
        int result = displayEngine.setScene("SCENE_SCREEN_TIME_CONTROL", action);
        ParentControlLogger.logDebug(TAG, "setDisplaySecence result " + result);
        return result == 0;
    }

    public static boolean isDisplayEngineSupport() {
        // Only the value 1 means the screen-time display feature is supported.
        int supported = new DisplayEngineInterface().getSupported("FEATURE_SCREEN_TIME_CONTROL");
        ParentControlLogger.logDebug(TAG, "isDisplayEngineSupport result " + supported);
        return supported == 1;
    }

    /**
     * 跨天时重置统计和记录数据
     */
    public static void crossDayAction() {
        ParentControlLogger.logInfo(TAG, "crossDayAction -> action start");
        // Runs in a fixed order: roll usage statistics to the new date, send the daily active
        // reports, drop appended usage older than eight days, clear delay records, then reset the
        // cached total time to 0.
        UsageStatsFacade.getInstance().onDateChanged();
        ParentControlLogger.logInfo(TAG, "crossDayAction -> usage stats facades change over");
        DailyActiveReporter.reportActivate();
        ParentControlLogger.logInfo(TAG, "crossDayAction -> report activate over");
        ReporterUtils.reportDailyActive();
        ParentControlLogger.logInfo(TAG, "crossDayAction -> report sub features activate over");
        UsageAppendFacades.deleteUsageOfDays(8);
        ParentControlLogger.logInfo(TAG, "crossDayAction -> delete beyond days over");
        AppDelayRecordDbHelper.getInstance().clear();
        ParentControlLogger.logInfo(TAG, "crossDayAction -> delay record clear over");
        SharedPreferencesUtils.setLongValue(GlobalContextHelper.getAppContext(), "total_time_cache", 0L);
    }

    public static void setOlderDividerHeight(View view) {
        if (getFontScale() < 1.75f || view == null) {
            ParentControlLogger.logWarn(TAG, "setTwoOlderDivider -> is not older mode or view == null");
            return;
        }
        float fontScale = getFontScale();
        if (fontScale >= 3.2f) {
            // Thresholds on the font scale: 3.2 and up gives 24dp, 2.0 up to 3.2 gives 20dp, and
            // 1.75 up to 2.0 gives 16dp; below 1.75 the method returns early.
            view.getLayoutParams().height = dip2px(GlobalContextHelper.getAppContext(), 24.0f);
        } else if (fontScale >= 2.0f) {
            view.getLayoutParams().height = dip2px(GlobalContextHelper.getAppContext(), 20.0f);
        } else {
            view.getLayoutParams().height = dip2px(GlobalContextHelper.getAppContext(), 16.0f);
        }
    }

    public static void setParentTwoOlderDivider(View preDivider, View nextDivider) {
        if (getFontScale() < 1.75f || preDivider == null || nextDivider == null) {
            ParentControlLogger.logWarn(TAG, "setParentTwoOlderDivider -> is not older mode or view is null");
            return;
        }
        float fontScale = getFontScale();
        if (fontScale >= 3.2f) {
            // Same thresholds as setOlderDividerHeight, but heights are set in raw pixels (72, 60,
            // 48) rather than converted from dp.
            preDivider.getLayoutParams().height = 72;
            nextDivider.getLayoutParams().height = 72;
        } else if (fontScale >= 2.0f) {
            preDivider.getLayoutParams().height = 60;
            nextDivider.getLayoutParams().height = 60;
        } else {
            preDivider.getLayoutParams().height = 48;
            nextDivider.getLayoutParams().height = 48;
        }
    }

    public static void setTwoOlderDivider(View view) {
        if (getFontScale() < 1.75f || view == null) {
            ParentControlLogger.logWarn(TAG, "setTwoOlderDivider -> is not older mode or view == null");
            return;
        }
        View preDivider = view.findViewById(R.id.older_divider_pre);
        View nextDivider = view.findViewById(R.id.older_divider_next);
        if (preDivider == null || nextDivider == null) {
            ParentControlLogger.logWarn(TAG, "setTwoOlderDivider -> preDivider or nextDivider is null");
            return;
        }
        // Unlike setParentTwoOlderDivider, this version finds both dividers in the given view and
        // makes them visible before sizing them.
        preDivider.setVisibility(View.VISIBLE);
        nextDivider.setVisibility(View.VISIBLE);
        float fontScale = getFontScale();
        if (fontScale >= 3.2f) {
            preDivider.getLayoutParams().height = 72;
            nextDivider.getLayoutParams().height = 72;
        } else if (fontScale >= 2.0f) {
            preDivider.getLayoutParams().height = 60;
            nextDivider.getLayoutParams().height = 60;
        } else {
            preDivider.getLayoutParams().height = 48;
            nextDivider.getLayoutParams().height = 48;
        }
    }

    public static void showOlderDividers(View view) {
        // Makes each divider visible and sizes it in dp; nothing happens when the font scale is
        // below 1.75.
        if (view != null && isLargeFontScale()) {
            ViewUtils.setChildViewVisible(view, R.id.older_divider_pre, true);
            setOlderDividerHeight(view.findViewById(R.id.older_divider_pre));
            ViewUtils.setChildViewVisible(view, R.id.older_divider_next, true);
            setOlderDividerHeight(view.findViewById(R.id.older_divider_next));
        }
    }

    /**
     * 设置卡片样式的圆角裁剪
     */
    public static void setCardOutline(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "checkViewInfo -> view is null");
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View host, Outline outline) {
                // Before layout the view has no size, so no outline is set and clipping has no
                // rounded shape yet.
                if (host == null || host.getHeight() <= 0 || host.getWidth() <= 0) {
                    ParentControlLogger.logWarn(TAG, "checkViewHeight -> view is not visible");
                    return;
                }
                float cornerRadius = host.getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_card);
                int left = host.getResources().getDimensionPixelSize(R.dimen.emui_dimens_card_start);
                // The rounded rect is inset by the card start and end dimensions: on a 1080px-wide
                // view with a 48px end inset, right is 1032.
                int right = host.getWidth() - host.getResources().getDimensionPixelSize(R.dimen.emui_dimens_card_end);
                int bottom = host.getHeight();
                if (outline != null) {
                    outline.setRoundRect(left, 0, right, bottom, cornerRadius);
                }
            }
        });
        // Clipping to the outline makes the rounded card shape apply to the view's content, not
        // only to its shadow.
        view.setClipToOutline(true);
    }

    public static void setPasswordAndSaltToOeminfo(String password, String salt) {
        if (password == null || salt == null) {
            ParentControlLogger.logError(TAG, "setPasswordAndSaltToOeminfo -> param is null");
            return;
        }
        // An empty password is stored unhashed. From EMUI 25 on, other passwords are stored as a
        // PBKDF2 hash with the given salt.
        OemInfoRecoverDataUtils.setPasswordToOeminfo(!"".equals(password) && isEmui25OrLater()
                ? Pbkdf2Hash.hashPassword(password, salt, true) : password, salt);
    }

    public static void setTimeRulesToOeminfo(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "setTimeRulesToOeminfo -> null context.");
            return;
        }
        List rules = RulesDbHelper.getDailyRules(context);
        // Rules are written to oeminfo only when there are one to seven daily rules; an empty list
        // or more than seven only logs a warning.
        if (rules.size() <= 7 && rules.size() != 0) {
            OemInfoRecoverDataUtils.setTimeRulesToOeminfo(RulesDbHelper.serializeRules(rules));
            return;
        }
        ParentControlLogger.logWarn(TAG,
                "setTimeRulesToOeminfo -> rules size error, size > 7. or null of rules :" + rules);
    }

    /**
     * 关闭家长控制
     */
    public static void disableParentMode(Context context) {
        if (context == null) {
            return;
        }
        // Order of shutdown: disable the receiver, clear child and screen-time status, broadcast
        // the off state, stop allowing location permission changes, and on a child's phone write
        // state 0 to oeminfo.
        disableMainReceiver(context);
        new ProviderSettingsHelper().setChildAndScreenTimeStatus(context, 0);
        ControlLogicUtils.sendParentControlStateChange(context, false);
        PermissionUtils.disallowModifyLocationPermission(context);
        if (isChildsPhone(context)) {
            OemInfoRecoverDataUtils.setStateToOeminfo(0);
        }
    }

    /**
     * 开启家长控制
     *
     * @param isStartTasks 是否同时启动任务
     */
    public static void enableParentMode(Context context, boolean isStartTasks) {
        if (context == null) {
            return;
        }
        enableMainReceiver(context);
        // If the provider refuses status 1, the method stops before any child-phone setup,
        // broadcast or service start.
        if (!new ProviderSettingsHelper().setChildAndScreenTimeStatus(context, 1)) {
            ParentControlLogger.logWarn(TAG, "enableParentMode ->> disable failed.");
            return;
        }
        if (isChildsPhone(context)) {
            // On a child's phone the on state and all settings go to oeminfo before control logic
            // starts, and recent tasks are cleaned only when isStartTasks is true.
            OemInfoRecoverDataUtils.setStateToOeminfo(1);
            OemInfoRecoverDataUtils.saveAllSettings(context);
            ControlLogicUtils.startControlLogic(context);
            if (isStartTasks) {
                new TasksOperationHelper().removeIllegalRecentTasks(context);
            }
        }
        ControlLogicUtils.sendParentControlStateChange(context, true);
        Context applicationContext = context.getApplicationContext();
        // ControlService is started in every successful case, using the application context for
        // the intent's component.
        context.startService(new Intent(applicationContext, ControlService.class));
    }

    public static void setAppsCanUninstall(boolean canUninstall) {
        ContentResolver contentResolver = GlobalContextHelper.getAppContext().getContentResolver();
        int childModeStatus = Settings.Secure.getInt(contentResolver, "childmode_status", 0);
        // Blocking uninstall outside child mode affects only this app; in any other case,
        // including allowing uninstall, every package in the uninstall black list gets the given
        // value.
        if (!canUninstall && childModeStatus != 1) {
            PackageManagerEx.setAppCanUninstall("com.huawei.parentcontrol", canUninstall);
        } else {
            String[] blackList = MyApplication.getInstance().getResources()
                    .getStringArray(R.array.apps_uninstall_black_list);
            for (String packageName : blackList) {
                PackageManagerEx.setAppCanUninstall(packageName, canUninstall);
            }
        }
    }

    public static boolean isKeyguardLocked(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "isKeyguardLocked-> get null parameters.");
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            return false;
        }
        // Reports whether the keyguard is currently showing; a missing service counts as not
        // locked.
        boolean isLocked = keyguardManager.isKeyguardLocked();
        ParentControlLogger.logInfo(TAG, "isKeyguardLocked ->> is key guard = " + isLocked);
        return isLocked;
    }

    public static boolean isMapFeatureSupported(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "isMapFeatureSupported context is null.");
            return false;
        }
        boolean isSupported = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The feature counts as supported when the shared map feature package is installed;
            // any NameNotFoundException means unsupported.
            packageManager.getPackageInfo("com.huawei.featurelayer.sharedfeature.map", 0);
            isSupported = true;
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "map feature does not exist");
        }
        return isSupported;
    }

    public static void showOrHideKeyboard(Context context, View view, boolean isShow) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "showOrHideKeyboard-> get null parameters.");
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            ParentControlLogger.logWarn(TAG, "hideKeyboard can't get inputMethodManager.");
            return;
        }
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "Can't get hide KeyBoard as no focus view.");
            return;
        }
        // A view not yet attached to a window has no token, so neither showing nor hiding can work
        // and the call is dropped.
        if (view.getWindowToken() == null) {
            ParentControlLogger.logWarn(TAG, "Can't get hide KeyBoard as no token.");
            return;
        }
        if (isShow) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly; hideSoftKeyInput's
            // HIDE_NOT_ALWAYS does not remove it.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 当前网络是否具备上网能力
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(service instanceof ConnectivityManager)) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) service;
        Network activeNetwork = manager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) {
            return false;
        }
        // NET_CAPABILITY_INTERNET only says the network is meant to reach the internet;
        // isNetworkValidated below checks the stronger VALIDATED capability.
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Aliases of the static characteristic flags, computed once when the class loads.
     */
    public static final boolean IS_TABLET = isTablet;
    public static final boolean IS_DEFAULT_CHARACTERISTIC = isDefaultCharacteristic;
    /**
     * A phone shows one time-out page at a time; a tablet may show one per window.
     */
    public static final boolean IS_SINGLE_TIMEOUT_PAGE = !isTablet;

    public static boolean isChildMode() {
        // Uses the application context from GlobalContextHelper, so it needs no caller context.
        return isChildsMode(GlobalContextHelper.getAppContext());
    }

    /**
     * The card style, the new strings and the chart bottom label came after level 28 of the vendor's OS; older
     * systems keep the list style.
     */
    public static boolean isListStyle() {
        return !isEmuiAbove28;
    }

    public static boolean isNewStringEnabled() {
        return isEmuiAbove28;
    }

    public static boolean isBottomLabelSupported() {
        return isEmuiAbove28;
    }

    public static boolean isForegroundCheckEnabled(Context context) {
        // Foreground checks need both parent control enabled and a password set, as isHasPasswd
        // defines it.
        return isParentControlEnabled(context) && isHasPasswd(context);
    }

    /**
     * More time can be granted only by a parent: with the password here, or remotely.
     */
    public static boolean isDelayDisabled(Context context) {
        return !isHasPasswd(context) && !isChildInRemoteGuard();
    }

    public static boolean isNetworkValidated(Context context) {
        // VALIDATED is set once the system has confirmed that the active network really reaches
        // the internet; a null context, manager or capability set gives false.
        ConnectivityManager manager = context == null ? null : context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
