package com.huawei.remoteguard;

import static com.huawei.remoteguard.GuardFamily.as;
import static com.huawei.remoteguard.GuardFamily.enterRemoteGuard;
import static com.huawei.remoteguard.GuardFamily.idleUntil;
import static com.huawei.remoteguard.GuardFamily.family;
import static com.huawei.parentcontrol.LocalRulesJobsTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentBedTimeDbHelper;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.data.gsonstructure.pdu.FamilyRemoteGuardStatusQueryRequestPdu;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.agent.RemoteGuardStatusRequestAgent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.huawei.remoteguard.logic.agent.StrategyRequestAgent;
import com.huawei.remoteguard.pdu.StrategyQueryRspPdu;
import com.huawei.remoteguard.ui.activity.ParentDeactivationTimeActivity;
import com.huawei.remoteguard.ui.activity.ParentRuleTimeActivity;

import com.huawei.remoteguard.ui.activity.MarketLimitActivity;
import com.huawei.remoteguard.ui.activity.ParentContentBrowserLimitActivity;
import com.huawei.remoteguard.ui.activity.ParentSetWebListActivity;
import com.huawei.remoteguard.ui.activity.ParentWebLimitActivity;
import huawei.widget.HwErrorTipTextLayout;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import com.huawei.remoteguard.ui.activity.ParentNoLimitListActivity;
import com.huawei.remoteguard.ui.activity.ParentTimeLimitActivity;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.logic.agent.LocationRequestAgent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.huawei.remoteguard.ui.activity.WelcomePageActivity;
import com.huawei.remoteguard.ui.activity.ContractGuideActivity;
import com.huawei.remoteguard.ui.activity.TimeAgreeActivity;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeactivationTimeDbHelper;
import com.huawei.hms.aaid.PushHost;
import java.nio.charset.StandardCharsets;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.data.ParentRatingTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentRatingDbHelper;
import app.usage.chart.RatingStatusQuery;
import huawei.android.widget.ActionBarEx;

import java.util.Collections;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ParentGuardJobsTest {
    private Application app;
    private PhoneEnvironmentInfo parent;

    @Before
    public void setUp() throws Exception {
        app = GuardFamily.start();
        parent = family();
        SharedPreferencesUtils.setStringValue(app, "my_last_selected_account", "child1");
    }

    @After
    public void tearDown() throws Exception {
        GuardFamily.stop();
    }

    private String cloud(String type) {
        StrategyQueryRspPdu rsp = new StrategyRequestAgent().requestQueryStrategy(parent, "child1",
                Collections.singletonList(type), "t-q");
        return rsp.getResultCode() != 0 || rsp.getStrategyCloudInfos() == null || rsp.getStrategyCloudInfos().isEmpty()
                ? "" : rsp.getStrategyCloudInfos().get(0).getContent();
    }

    /** Clicks add on the list, fills the detail screen it opens, saves it with its end icon and returns to the list. */
    private void addThroughDetail(ActivityController<? extends Activity> list, int addId, Consumer<Activity> fill)
            throws Exception {
        View add = list.get().findViewById(addId);
        idleUntil(add::isEnabled);
        add.performClick();
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(detailIntent.getComponent().getClassName());
        ActivityController<? extends Activity> detail = Robolectric.buildActivity(cls, detailIntent).setup();
        fill.accept(detail.get());
        detail.get().getWindow().getDecorView().findViewWithTag(ActionBarEx.class).performClick();
        assertTrue(detail.get().isFinishing());
        list.pause().resume();
    }

    @Test
    public void organiserEnablesRemoteGuard() throws Exception {
        enterRemoteGuard(null);
        idleUntil(() -> new ProviderSettingsHelper().getParentRemoteGuardStatus(app));
        assertEquals(1, new RemoteGuardStatusRequestAgent()
                .queryFamilyRemoteGuardStatus(new FamilyRemoteGuardStatusQueryRequestPdu()).getServiceState());
    }

    @Test
    public void availableTimeRuleAddedAndUploaded() throws Exception {
        ActivityController<ParentRuleTimeActivity> list = Robolectric.buildActivity(ParentRuleTimeActivity.class).setup();
        addThroughDetail(list, R.id.tv_add_rule_time, detail -> { });
        idleUntil(() -> cloud("availableDuration").contains("\"duration\":120"));
    }

    @Test
    public void bedtimeRuleAddedAndUploaded() throws Exception {
        ParentBedTimeDbHelper.getInstance().initBedtimeTable("child1", "parent1");
        ActivityController<ParentDeactivationTimeActivity> list =
                Robolectric.buildActivity(ParentDeactivationTimeActivity.class).setup();
        addThroughDetail(list, R.id.tv_add, detail -> {
            pickTime(detail, R.id.row_begin_time, 21, 30);
            pickTime(detail, R.id.row_end_time, 6, 45);
        });
        idleUntil(() -> cloud("sleepTimes").contains("\"start\":1290,\"end\":1845,"));
    }

    @Test
    public void webProhibitSwitchAndBlacklistUploaded() throws Exception {
        Activity content = Robolectric.buildActivity(ParentContentBrowserLimitActivity.class).setup().get();
        content.findViewById(R.id.browser_view).performClick();
        Intent limitIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ParentWebLimitActivity.class.getName(), limitIntent.getComponent().getClassName());
        Activity limit = Robolectric.buildActivity(ParentWebLimitActivity.class, limitIntent).setup().get();
        limit.findViewById(R.id.prohibit_limit).findViewById(R.id.two_line_switch_view).performClick();
        idleUntil(() -> cloud("switch").contains("\"webControl\":\"1\""));
        limit.findViewById(R.id.prohibit_list).performClick();
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("1", listIntent.getStringExtra("type"));
        Activity list = Robolectric.buildActivity(ParentSetWebListActivity.class, listIntent).setup().get();
        list.findViewById(R.id.action_add_app).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((HwErrorTipTextLayout) dialog.findViewById(R.id.layout_error_tip)).getEditText().setText("www.Example.com/path");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> cloud("blackUrls").contains("example.com"));
    }

    @Test
    public void appListFailTextHighlightsTapWordAtItsEnd() {
        Activity noLimit = Robolectric.buildActivity(ParentNoLimitListActivity.class).setup().get();
        CharSequence failText = ((TextView) noLimit.findViewById(R.id.empty_view)).getText();
        assertTrue(failText.toString().endsWith(app.getString(R.string.on_click)));
        assertEquals(1, ((Spanned) failText).getSpans(0, failText.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void childAppListFetchedAndLimitsUploaded() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        game.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(game);
        assertEquals(0, (int) new LocationRequestAgent().newReportAppList(as("child1", "cd1", "child")));
        as("parent1", "pd1", "adults");
        Robolectric.buildActivity(ParentNoLimitListActivity.class).setup();
        idleUntil(() -> ParentAppListDbHelper.getInstance().queryByStudentId("child1").stream()
                .anyMatch(row -> "com.example.game".equals(row.getPackageName())));
        Activity noLimit = Robolectric.buildActivity(ParentNoLimitListActivity.class).setup().get();
        idleUntil(() -> noLimit.findViewById(R.id.list_arrow_action) != null);
        // each list screen's app-list fetch asks for the strategies; an answer landing after the click resets its type
        idleUntil(() -> ShadowLog.getLogs().stream()
                .filter(l -> l.msg.contains("Strategy end -> strategyType:appLimit")).count() == 2);
        noLimit.findViewById(R.id.list_arrow_action).performClick();
        String pkg = "(?s).*\"packageName\":\"com.example.game\",\"limitTime\":";
        idleUntil(() -> cloud("appLimit").matches(pkg + "\\d+,\"type\":0.*"));
        AppInfo info = AppInfoDataSource.getInstance().getAllAppInfo(app).stream()
                .filter(a -> "com.example.game".equals(a.getPackageName())).findFirst().get();
        Activity limit = Robolectric.buildActivity(ParentTimeLimitActivity.class, new Intent(app,
                ParentTimeLimitActivity.class).putExtra("set_time_limit_app", new SimpleAppInfo(info))).setup().get();
        limit.findViewById(R.id.btn_cancel).performClick();
        assertTrue(limit.isFinishing());
        idleUntil(() -> cloud("appLimit").matches(pkg + "0,\"type\":1.*"));
    }

    private boolean pushed(String code) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> PushHost.ACTION_PUSH_MSG.equals(i.getAction()))
                .anyMatch(i -> new String(i.getByteArrayExtra(PushHost.EXTRA_PUSH_MSG), StandardCharsets.UTF_8)
                        .contains(code));
    }

    @Test
    public void contractSetUpUploadedAndPushedToChild() throws Exception {
        ParentDeactivationTimeDbHelper.getInstance().insertRule("parent1", "child1",
                new DeactivationTimeRule(1320, 1860, "1,2"));
        Activity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        welcome.findViewById(R.id.step_right).performClick();
        Activity guide = Robolectric.buildActivity(ContractGuideActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        for (int step = 0; step < 4; step++) {
            guide.findViewById(R.id.step_right).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent agreeIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeAgreeActivity.class.getName(), agreeIntent.getComponent().getClassName());
        Activity agree = Robolectric.buildActivity(TimeAgreeActivity.class, agreeIntent).setup().get();
        agree.findViewById(R.id.btn_continue).performClick();
        idleUntil(() -> cloud("sleepTimes").contains("\"start\":1320"));
        idleUntil(() -> pushed("4037"));
    }

    @Test
    public void marketRatingSetBackIsSaved() {
        ParentRatingTable rating = new ParentRatingTable();
        rating.setStudentId("child1");
        rating.setHwMarketRatingStatus("CN|0|8");
        ParentRatingDbHelper.getInstance().insertOrUpdate(rating);
        Activity market = Robolectric.buildActivity(MarketLimitActivity.class).setup().get();
        market.findViewById(R.id.market_view_3).findViewById(R.id.radio_btn).performClick();
        assertEquals("CN|1|8", RatingStatusQuery.getMarketRating("child1"));
        market.findViewById(R.id.market_view_all).findViewById(R.id.radio_btn).performClick();
        assertEquals("CN|0|8", RatingStatusQuery.getMarketRating("child1"));
    }

}
