package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.cloudstub.CloudStub;
import com.huawei.hwid.HwIdHost;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.provider.BaseProviderHelper;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.ui.activity.InviteBindingDialogActivity;
import com.huawei.parentcontrol.ui.activity.UnbindDialogActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
    private Application app;

    @Before
    public void setUp() {
        TestHost.install();
        ReflectionHelpers.setStaticField(LocationLoginClient.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationRequestClient.class, "instance", null);
        ShadowApplication.setProcessName("com.huawei.parentcontrol:service");
        app = RuntimeEnvironment.getApplication();
        CloudStub.start(app);
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
        new BaseProviderHelper().setParentControlStatus(app, 1);
        new ProviderSettingsHelper().setLocationShareSwitch(app, 1);
        Bundle account = new Bundle();
        account.putString("userId", "child1");
        account.putString("password", "pw");
        HwIdHost.signIn(app, account);
        ComponentName cn = new ComponentName(app, MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(cn,
                Robolectric.setupService(MainService.class).onBind(new Intent().setComponent(cn)));
        BindInfosProviderHelper.getInstance().clearBindingInfo(app);
    }

    @After
    public void tearDown() {
        HwIdHost.signOut(app);
        CloudStub.stop();
    }

    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            drain();
        }
        assertTrue(done.getAsBoolean());
    }

    private void drain() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                ReflectionHelpers.callInstanceMethod(IntentService.class, Robolectric.buildService(cls, intent).create().get(),
                        "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            } else {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private InviteBindingDialogActivity invite(String from) {
        Intent intent = new Intent(app, InviteBindingDialogActivity.class).putExtra("fromUserId", from)
                .putExtra("fromUserName", "mum").putExtra("toUserId", "child1");
        return Robolectric.buildActivity(InviteBindingDialogActivity.class, intent).setup().get();
    }

    private static boolean bound(String user) {
        return BindInfosProviderHelper.getInstance().getBindingInfos2(RuntimeEnvironment.getApplication())
                .stream().anyMatch(a -> user.equals(a.getUserId()));
    }

    private List<String> cloudMembers() throws Exception {
        List<String> ids = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        LocationRequestClient.getInstance(LocationLoginClient.getInstance(app)).queryMembers(list -> {
            list.forEach(a -> ids.add(a.getUserId()));
            done.set(true);
            return list;
        }, "t-1");
        await(done::get);
        return ids;
    }

    @Test
    public void job32AcceptWritesBindingAndRepliesToCloud() throws Exception {
        InviteBindingDialogActivity activity = invite("parent1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HwIdHost.enterPassword(app, "pw");
        await(() -> bound("parent1"));
        assertEquals(1, new ProviderSettingsHelper().getScreenTimeManagerStatus(app));
        assertTrue(cloudMembers().contains("parent1"));
    }

    @Test
    public void job32RefuseSendsRefusalAndWritesNothing() throws Exception {
        InviteBindingDialogActivity activity = invite("parent1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(activity::isFinishing);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("replyBindRequest.do")));
        assertTrue(!bound("parent1") && !cloudMembers().contains("parent1"));
    }

    @Test
    public void job33UnbindRemovesRowAndCloudMember() throws Exception {
        for (String parent : new String[] {"parent1", "parent2"}) {
            invite(parent);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            HwIdHost.enterPassword(app, "pw");
            await(() -> bound(parent));
        }
        UnbindDialogActivity activity = Robolectric.buildActivity(UnbindDialogActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.button_remove).performClick();
        await(activity::isFinishing);
        assertEquals(Collections.singletonList("parent2"), cloudMembers());
        app.startService(new Intent(app, MainService.class).setAction("service.MainService.action_request_members"));
        await(() -> !bound("parent1"));
        assertTrue(bound("parent2"));
    }
}
