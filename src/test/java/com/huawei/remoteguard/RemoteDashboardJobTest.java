package com.huawei.remoteguard;

import static com.huawei.remoteguard.GuardFamily.as;
import static com.huawei.remoteguard.GuardFamily.enterRemoteGuard;
import static com.huawei.remoteguard.GuardFamily.family;
import static com.huawei.remoteguard.GuardFamily.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import app.strategy.request.CommonPushClient;

import com.huawei.cloudstub.CloudStub;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentLocationDbHelper;
import com.huawei.parentcontrol.logic.agent.LocationRequestAgent;
import com.huawei.remoteguard.ui.activity.ParentDelayDialogActivity;
import com.huawei.remoteguard.ui.activity.RemoteGuardActivity;
import com.huawei.remoteguard.ui.card.BaseCard;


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
    public void tearDown() throws Exception {
        GuardFamily.stop();
    }

    private static View card(RemoteGuardActivity activity, String field, int id) {
        return ((BaseCard) ReflectionHelpers.getField(activity, field)).getView().findViewById(id);
    }

    /** Opens the dashboard as the app does after the family's devices are read from the family group. */
    private RemoteGuardActivity openDashboard(String devices) throws Exception {
        return Robolectric.buildActivity(RemoteGuardActivity.class, enterRemoteGuard(devices)).setup().get();
    }

    @Test
    public void dashboardShowsChildUsagePositionAndDelayBadge() throws Exception {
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
        idleUntil(() -> position.getText().toString().contains("kid") && time.getText().length() > 0);
        assertEquals(View.GONE, card(home, "remotePositioningCard", R.id.no_location).getVisibility());
        View usage = card(home, "usageStatCard", R.id.device_usage_layout);
        TextView usageTime = (TextView) card(home, "usageStatCard", R.id.use_time_text);
        idleUntil(() -> usage.getVisibility() == View.VISIBLE && usageTime.getText().length() > 0);
        View badge = ReflectionHelpers.<View>getField(home, "delayLayoutView").findViewById(R.id.red_point);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void childWithoutLoginDeviceShowsEmptyCards() throws Exception {
        RemoteGuardActivity home = openDashboard("{}");
        TextView tip = (TextView) card(home, "usageStatCard", R.id.abnormal_tips);
        String noDevice = home.getString(R.string.no_match_version_device_tip, "HarmonyOS 3.1");
        idleUntil(() -> noDevice.equals(tip.getText().toString()));
        assertEquals(View.VISIBLE, card(home, "remotePositioningCard", R.id.no_location).getVisibility());
    }

    @Test
    public void positionCardShowsNoLocationWhenTheLocationQueryGetsNoAnswer() throws Exception {
        ParentLocationTable cached = new ParentLocationTable();
        cached.setDeviceId("cd1");
        cached.setAddress("cached");
        cached.setTimeStamp(System.currentTimeMillis());
        ParentLocationDbHelper.getInstance().insertOrUpdate(cached, "child1", "cd1");
        Intent open = enterRemoteGuard("{\"child1\":[{\"deviceType\":\"\u624b\u673a\","
                + "\"deviceName\":\"kidphone\",\"deviceID1\":\"cd1\",\"deviceIdType1\":9,\"deviceIdType2\":0}]}");
        CloudStub.stop();
        RemoteGuardActivity home = Robolectric.buildActivity(RemoteGuardActivity.class, open).setup().get();
        View noLocation = card(home, "remotePositioningCard", R.id.no_location);
        idleUntil(() -> noLocation.getVisibility() == View.VISIBLE);
    }

    @Test
    public void delayReplyOpenedWithoutRequestCloses() {
        assertTrue(Robolectric.buildActivity(ParentDelayDialogActivity.class).setup().get().isFinishing());
    }
}
