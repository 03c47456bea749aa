package com.huawei.remoteguard;

import static com.huawei.parentcontrol.TestHost.drain;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.strategy.UploadDispatcher;

import com.huawei.cloudstub.CloudStub;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.support.api.sns.json.FamilyStore;
import com.huawei.hwid.HwIdHost;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.TestHost;
import com.huawei.parentcontrol.account2.AccountSingleton;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusRequestInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.helper.provider.BaseProviderHelper;
import com.huawei.parentcontrol.logic.agent.RemoteGuardStatusRequestAgent;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.ui.activity.IntroduceRemoteGuardActivity;
import com.huawei.remoteguard.ui.activity.RemoteGuardActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** The remote-guard tests' shared set-up: hosts and cloud up, a parent and a child registered, started services run. */
final class GuardFamily {
    private GuardFamily() {
    }

    /** Installs the hosts, starts the cloud stand-in, turns parent control on and returns the application. */
    static Application start() {
        TestHost.install();
        // One JVM per class, a new Application per test: the account singleton must not keep the first test's.
        ReflectionHelpers.setField(AccountSingleton.getInstance(), "loginHelper", null);
        Application app = RuntimeEnvironment.getApplication();
        CloudStub.start(app);
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
        new BaseProviderHelper().setParentControlStatus(app, 1);
        return app;
    }

    /** Signs out and stops the cloud stand-in: the app's singletons outlive a test, the signed-in account with them. */
    static void stop() throws Exception {
        // the app's upload queues outlive a test, the uploads they posted do not: one still queued would go up
        // as the next test's first upload, in place of that test's own
        idleUntil(() -> !uploadsQueued());
        HwIdHost.signOut(RuntimeEnvironment.getApplication());
        CloudStub.stop();
    }

    private static boolean uploadsQueued() {
        synchronized (UploadDispatcher.class) {
            Map<String, ?> queues = ReflectionHelpers.getStaticField(UploadDispatcher.class, "queues");
            return queues.values().stream()
                    .anyMatch(queue -> !ReflectionHelpers.<Queue<?>>getField(queue, "pendingPdus").isEmpty());
        }
    }

    /** Makes this device the given user's: registration environment and sign-in. */
    static PhoneEnvironmentInfo as(String user, String device, String role) {
        PhoneEnvironmentInfo env = new PhoneEnvironmentInfo();
        env.setUserId(user).setUserName(user + "@name").setDeviceId(device).setGroupId("g1").setUserRole(role);
        RegistrationRequestClient.getInstance().setPhoneEnvironmentInfo(env);
        Bundle account = new Bundle();
        account.putString("userId", user);
        account.putString("accountName", user + "@name");
        account.putString("deviceId", device);
        HwIdHost.signIn(RuntimeEnvironment.getApplication(), account);
        return env;
    }

    /** Registers child1 (cd1) and parent1 (pd1) with the cloud; the parent is the current device afterwards. */
    static PhoneEnvironmentInfo family() throws Exception {
        String token = HmsInstanceId.getInstance(RuntimeEnvironment.getApplication()).getToken("10518873", "HCM");
        as("child1", "cd1", "child");
        RegistrationRequestClient.getInstance().registerChildCloudToken("kid", "", "qr", token);
        as("parent1", "pd1", "adults");
        RegistrationRequestClient.getInstance().registerAdultCloudToken("mum", "", token);
        ParentUserLoginDeviceTable device = new ParentUserLoginDeviceTable();
        device.setUserId("child1");
        device.setDeviceId("cd1");
        ParentUserLoginDeviceDbHelper.getInstance().updateByUerId(Collections.singletonList(device), "child1");
        drain();
        return RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
    }

    /** Waits up to 15 s for done, letting the main looper run the next 50 ms between polls. */
    static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The organiser turns remote guard on from its introduction; returns the intent that opens its home. */
    static Intent enterRemoteGuard(String devices) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FamilyStore.set(app, "{\"group\":{\"groupID\":\"g1\",\"managerID\":\"parent1\",\"memberNum\":2},"
                + "\"members\":[{\"userID\":\"parent1\",\"nickName\":\"mum\",\"age\":40,\"role\":0},"
                + "{\"userID\":\"child1\",\"nickName\":\"kid\",\"age\":10,\"role\":3}]"
                + (devices == null ? "" : ",\"devices\":" + devices) + "}");
        UserStatusRequestInfo childOn = new UserStatusRequestInfo();
        childOn.setTargetUserId("child1");
        childOn.setTargetDeviceList(Collections.singletonList("cd1"));
        new RemoteGuardStatusRequestAgent().pushGuardStatus("g1", Collections.singletonList(childOn));
        FragmentActivity intro = Robolectric.buildActivity(IntroduceRemoteGuardActivity.class,
                new Intent(app, IntroduceRemoteGuardActivity.class).putExtra("role", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.introduce_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment agree = (DialogFragment) intro.getSupportFragmentManager()
                .findFragmentByTag("RemoteGuardAgreeDialogFragment");
        // privacy consent is kept by a singleton that outlasts a test: asked only the first time in a JVM
        if (agree != null) {
            ((AlertDialog) agree.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idleUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && RemoteGuardActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(app).getNextStartedActivity();
    }
}
