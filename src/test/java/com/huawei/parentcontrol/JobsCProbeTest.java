package com.huawei.parentcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.eventmanager.MessageManager;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.rules.RulesHelper;
import com.huawei.parentcontrol.receiver.MainReceiver;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JobsCProbeTest {
    @Test
    public void probe() throws Exception {
        TestHost.install();
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MessageManager.class, "mSingleInstance", null);
        SharedPreferencesUtils.setIntValue(app, "guide_choose", 1);
        Settings.Secure.putInt(app.getContentResolver(), "parentcontrol_controlmode_status", 1);
        new ProviderSettingsHelper().setChildStatus(app, true);
        for (String t : new String[]{"control_rules", "time_rules"}) {
            try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.huawei.parentcontrol/" + t), null, null, null, null)) {
                System.out.println("PROBE " + t + " cursor=" + (c == null ? null : c.getCount()));
            } catch (Throwable e) {
                System.out.println("PROBE " + t + " ex=" + e);
            }
        }
        new MainReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ControlService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE rules=" + DataManager.getInstance().getControlRules().size()
                + " remaining=" + RulesHelper.getTodayRemainingTime(System.currentTimeMillis())
                + " usage=" + DataManager.getInstance().getTimeUsage());
    }
}
