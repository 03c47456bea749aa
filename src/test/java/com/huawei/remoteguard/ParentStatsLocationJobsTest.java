package com.huawei.remoteguard;

import static com.huawei.remoteguard.GuardFamily.as;
import static com.huawei.remoteguard.GuardFamily.await;
import static com.huawei.remoteguard.GuardFamily.family;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.aaid.PushHost;
import com.huawei.hms.support.api.sns.json.FamilyStore;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentLocationDbHelper;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.remoteguard.ui.activity.BindDeviceLocationActivity;

import app.strategy.request.CommonPushClient;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Job 46: the child's device located on request and shown on the parent's map with its address. */
@RunWith(RobolectricTestRunner.class)
public class ParentStatsLocationJobsTest {
    private static final String GAME = "com.example.game";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GuardFamily.start();
        family();
        FamilyStore.set(app, "{\"group\":{\"groupID\":\"g1\",\"managerID\":\"parent1\",\"memberNum\":2},"
                + "\"members\":[{\"userID\":\"parent1\",\"nickName\":\"mum\",\"age\":40,\"role\":0},"
                + "{\"userID\":\"child1\",\"nickName\":\"kid\",\"age\":10,\"role\":3}]}");
        SharedPreferencesUtils.setStringValue(app, "my_last_selected_account", "child1");
    }

    @After
    public void tearDown() {
        GuardFamily.stop();
    }

    private boolean pushed(String code) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> PushHost.ACTION_PUSH_MSG.equals(i.getAction()))
                .anyMatch(i -> new String(i.getByteArrayExtra(PushHost.EXTRA_PUSH_MSG), StandardCharsets.UTF_8)
                        .contains("\"command\":\"" + code + "\""));
    }

    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void job46ChildDeviceLocatedAndShownWithAddress() throws Exception {
        CommonPushClient.getInstance().sendNewPushMessage("4006", "child1", null);
        as("child1", "cd1", "child");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        await(() -> logged("action=action.req.location.child"), true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        await(() -> idle() && pushed("3008"), false);
        as("parent1", "pd1", "adults");

        Activity map = Robolectric.buildActivity(BindDeviceLocationActivity.class).setup().get();
        RecyclerView devices = map.findViewById(R.id.geo_device_list);
        await(() -> {
            ParentLocationTable row = ParentLocationDbHelper.getInstance().queryByDeviceId("child1", "cd1");
            return row != null && row.getAddress() != null && row.getAddress().contains("31.25000, 121.50000");
        }, true);
        await(() -> devices.getAdapter().getItemCount() == 1, true);
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 2000);
        TextView address = devices.getLayoutManager().findViewByPosition(0).findViewById(R.id.device_address_info);
        await(() -> address.getText().toString().contains("31.25000, 121.50000"), true);
        Object hwMap = ReflectionHelpers.getField(map, "huaweiMap");
        await(() -> ((List<?>) ReflectionHelpers.getField(hwMap, "markers")).size() == 1, true);
    }
}
