package com.huawei.remoteguard;

import static com.huawei.remoteguard.GuardFamily.as;
import static com.huawei.remoteguard.GuardFamily.family;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.strategy.request.CommonPushClient;

import com.huawei.hms.support.api.sns.json.FamilyStore;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusRequestInfo;
import com.huawei.parentcontrol.logic.agent.LocationRequestAgent;
import com.huawei.parentcontrol.logic.agent.RemoteGuardStatusRequestAgent;
import com.huawei.parentcontrol.ui.activity.IntroduceRemoteGuardActivity;
import com.huawei.remoteguard.ui.activity.RemoteGuardActivity;
import com.huawei.remoteguard.ui.card.BaseCard;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteDashboardJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GuardFamily.start();
        family();
        // The app's one-minute usage query throttle lives in a singleton that outlasts a test.
        CommonPushClient.getInstance().clearUsageInfoUpdateDate("child1");
    }

    @After
    public void tearDown() {
        GuardFamily.stop();
    }

    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Parent enables remote guard as in job 37 and returns the intent that opens the dashboard. */
    private Intent enterRemoteGuard(String devices) throws Exception {
        FamilyStore.set(app, "{\"group\":{\"groupID\":\"g1\",\"managerID\":\"parent1\",\"memberNum\":2},"
                + "\"members\":[{\"userID\":\"parent1\",\"nickName\":\"mum\",\"age\":40,\"role\":0},"
                + "{\"userID\":\"child1\",\"nickName\":\"kid\",\"age\":10,\"role\":3}],\"devices\":" + devices + "}");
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
        if (agree != null) {
            ((AlertDialog) agree.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && RemoteGuardActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private static View card(RemoteGuardActivity activity, String field, int id) {
        return ((BaseCard) ReflectionHelpers.getField(activity, field)).getView().findViewById(id);
    }

    /** Opens the dashboard as the app does after the family's devices are read from the family group. */
    private RemoteGuardActivity openDashboard(String devices) throws Exception {
        return Robolectric.buildActivity(RemoteGuardActivity.class, enterRemoteGuard(devices)).setup().get();
    }

    @Test
    public void job38DashboardShowsChildUsagePositionAndDelayBadge() throws Exception {
        as("child1", "cd1", "child");
        LocationRequestAgent child = new LocationRequestAgent();
        assertEquals(0, (int) child.uploadSelfLocation("parent1", 30.5, 114.3, 10));
        assertEquals(0, (int) child.reportAllStatistics("child1", null, true, false));
        child.sendAppDelayUseRequest(null, "com.example.game", 30);
        as("parent1", "pd1", "adults");
        RemoteGuardActivity home = openDashboard("{\"child1\":[{\"deviceType\":\"\u624b\u673a\","
                + "\"deviceName\":\"kidphone\",\"deviceID1\":\"cd1\",\"deviceIdType1\":9,\"deviceIdType2\":0}]}");
        TextView position = (TextView) card(home, "remotePositioningCard", R.id.current_account_device_info);
        TextView time = (TextView) card(home, "remotePositioningCard", R.id.location_update_time);
        await(() -> position.getText().toString().contains("kid") && time.getText().length() > 0);
        assertEquals(View.GONE, card(home, "remotePositioningCard", R.id.no_location).getVisibility());
        View usage = card(home, "usageStatCard", R.id.device_usage_layout);
        TextView usageTime = (TextView) card(home, "usageStatCard", R.id.use_time_text);
        await(() -> usage.getVisibility() == View.VISIBLE && usageTime.getText().length() > 0);
        View badge = ReflectionHelpers.<View>getField(home, "delayLayoutView").findViewById(R.id.red_point);
        await(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void job38ChildWithoutLoginDeviceShowsEmptyCards() throws Exception {
        RemoteGuardActivity home = openDashboard("{}");
        TextView tip = (TextView) card(home, "usageStatCard", R.id.abnormal_tips);
        String noDevice = home.getString(R.string.no_match_version_device_tip, "HarmonyOS 3.1");
        await(() -> noDevice.equals(tip.getText().toString()));
        assertEquals(View.VISIBLE, card(home, "remotePositioningCard", R.id.no_location).getVisibility());
    }
}
