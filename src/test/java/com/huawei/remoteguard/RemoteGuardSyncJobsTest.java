package com.huawei.remoteguard;

import static com.huawei.parentcontrol.TestHost.await;
import static com.huawei.parentcontrol.TestHost.drain;
import static com.huawei.remoteguard.GuardFamily.as;
import static com.huawei.remoteguard.GuardFamily.family;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import app.strategy.request.StrategyRequestClient;

import com.huawei.cloudstub.CloudStub;
import com.huawei.parentcontrol.data.WebUrlsInfo;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentStrategyStateTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.remoteguard.ui.activity.ParentMgmtActivity;
import com.huawei.parentcontrol.timeover.DelayTimeOutDialogActivity;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUse;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUseDbHelper;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.data.remoteguard.helper.AppDelayRecordDbHelper;
import com.huawei.remoteguard.logic.agent.AppDelayRequestAgent;
import com.huawei.remoteguard.ui.adapter.AppDelayRequestAdapter;
import com.huawei.parentcontrol.data.remoteguard.data.AppDelayRecordInfoTable;
import com.huawei.parentcontrol.utils.enums.ReplyType;
import com.huawei.remoteguard.ui.activity.DelayRequestRecordActivity;
import com.huawei.remoteguard.service.DelayNotificationService;
import com.huawei.hms.support.api.sns.json.FamilyStore;
import android.app.NotificationManager;
import android.app.Notification;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowAlertDialog;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentStrategyStateDbHelper;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.AdultsDeliverPushRequestPdu;
import com.huawei.parentcontrol.logic.agent.DeliverPushRequestAgent;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.StrategyVersionUtils;
import com.huawei.parentcontrol.helper.WebBlacklistProviderHelper;
import com.huawei.remoteguard.logic.agent.StrategyRequestAgent;
import com.huawei.remoteguard.pdu.StrategyQueryRspPdu;
import com.huawei.remoteguard.pdu.WebUrlsPdu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteGuardSyncJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = GuardFamily.start();
    }

    @After
    public void tearDown() throws Exception {
        GuardFamily.stop();
    }

    private static WebUrlsPdu blackUrls(List<String> urls) {
        WebUrlsInfo info = new WebUrlsInfo();
        info.setWebUrlList(urls);
        info.initStrategyHead("child1", "parent1", "pd1");
        WebUrlsPdu pdu = new WebUrlsPdu();
        pdu.setWebStrategyType("1");
        pdu.setWebUrlList(urls);
        pdu.initWebUrlsPduInfo(info);
        return pdu;
    }

    @Test
    public void strategyReadBackAndPushReachesOtherDevice() throws Exception {
        PhoneEnvironmentInfo parent = family();
        StrategyRequestAgent agent = new StrategyRequestAgent();
        assertEquals(0, agent.requestGenerateStrategyInner("blackUrls", "child1",
                blackUrls(Arrays.asList("a.example", "b.example")), "t-1"));
        StrategyQueryRspPdu rsp = agent.requestQueryStrategy(parent, "child1",
                Collections.singletonList("blackUrls"), "t-2");
        assertEquals(0, rsp.getResultCode());
        String content = rsp.getStrategyCloudInfos().get(0).getContent();
        assertTrue(content.contains("b.example"));
        assertTrue(!content.contains("mTraceId") && !content.contains("mIsSendPush"));

        AdultsDeliverPushRequestPdu push = new AdultsDeliverPushRequestPdu();
        push.initData(parent);
        push.setTargetUserId("child1");
        DeliverPushMessageDataInfo.FromOrToMessage from = new DeliverPushMessageDataInfo.FromOrToMessage();
        from.setUserId("parent1");
        push.setMessageData(new DeliverPushMessageDataInfo("4039", from, new DeliverPushMessageDataInfo.FromOrToMessage()));
        assertEquals(0, new DeliverPushRequestAgent().adultsDeliverPush(push));
        as("child1", "cd1", "child");
        shadowOf(Looper.getMainLooper()).idle();
        Intent handled = shadowOf(app).getNextStartedService();
        assertNotNull(handled);
        assertEquals(MainService.class.getName(), handled.getComponent().getClassName());
        assertEquals("push.action.on_push_msg", handled.getAction());
        assertTrue(handled.getStringExtra("push_msg").contains("\"4039\""));
    }

    @Test
    public void strategyUploadedPushedAndAppliedOnChild() throws Exception {
        family();
        StrategyRequestClient.getInstance().sendStrategy(blackUrls(Arrays.asList("x.example", "y.example")), true, "t-3");
        await(() -> waiting("blackUrls") == 0, false);
        as("child1", "cd1", "child");
        await(() -> WebBlacklistProviderHelper.queryWebBlacklist(app).size() == 2, true);
        assertTrue(!StrategyVersionUtils.getCurrentVersion("remote_black_urls_version").isEmpty());
    }

    @Test
    public void uploadRetriedThenLeftPendingWhenCloudFails() throws Exception {
        family();
        CloudStub.stop();
        StrategyRequestClient.getInstance().sendStrategy(blackUrls(Arrays.asList("z.example")), true, "t-4");
        await(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.contains("doHttpRequest end")).count() == 3, false);
        Thread.sleep(200);
        assertEquals(3, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("doHttpRequest begin")).count());
        assertEquals(1, waiting("blackUrls"));
    }

    private static void member(String user, int role) {
        ParentFamilyMemberTable row = new ParentFamilyMemberTable();
        row.setUserId(user);
        row.setGroupId("g1");
        row.setRole(role);
        row.setNickName(user);
        row.setGuardStatus(1);
        ParentFamilyMemberDbHelper.getInstance().insertOrUpdate(row);
    }

    @Test
    public void childrenListedAndCloseRemoteGuardClearsLocalTables() throws Exception {
        family();
        member("parent1", 0);
        member("child1", 3);
        ProviderSettingsHelper settings = new ProviderSettingsHelper();
        settings.setGuardPrivacyAgreeStatus(app, true);
        settings.setParentRemoteGuardStatus(app, true);
        ParentMgmtActivity activity = Robolectric.buildActivity(ParentMgmtActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 4, true);
        activity.findViewById(R.id.btn_add_new_bind).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !settings.getRemoteGuardPrivacyAgreeStatus(app), true);
        assertTrue(ParentFamilyMemberDbHelper.getInstance().queryAllMembers().isEmpty());
        assertTrue(!settings.getParentRemoteGuardStatus(app));
    }

    @Test
    public void delayRequestListedOnParentAgreedAndGrantedOnChild() throws Exception {
        PhoneEnvironmentInfo parent = family();
        FamilyStore.set(app, "{\"group\":{\"groupID\":\"g1\",\"managerID\":\"parent1\",\"memberNum\":2},"
                + "\"members\":[{\"userID\":\"parent1\",\"role\":0},{\"userID\":\"child1\",\"role\":3}],"
                + "\"devices\":{\"child1\":[{\"deviceType\":\"phone\",\"deviceID1\":\"cd1\",\"deviceIdType1\":9,\"deviceIdType2\":0}]}}");
        member("child1", 3);
        as("child1", "cd1", "child");
        drain();
        Robolectric.buildActivity(DelayTimeOutDialogActivity.class,
                new Intent().putExtra("packageName", "com.example.game")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent apply = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MainService.class, apply).create().startCommand(0, 1);
        await(() -> ApplyDelayUseDbHelper.queryApplyDelayUseToday(app, "com.example.game") == 1, false);
        as("parent1", "pd1", "adults");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(nm).getNotification(1001) != null, true);
        assertEquals(1, AppDelayRecordDbHelper.getInstance().queryAllDelayRecord().size());
        DelayRequestRecordActivity records = Robolectric.buildActivity(DelayRequestRecordActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, records.findViewById(R.id.multi_child_delay_request).getVisibility());

        Notification shown = shadowOf(nm).getNotification(1001);
        Intent agree = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        ReflectionHelpers.callInstanceMethod(IntentService.class,
                Robolectric.buildService(DelayNotificationService.class, agree).create().get(), "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, agree));
        // Not drained: the 4048 push must wait until the child is signed in again (else it is dropped).
        await(RemoteGuardSyncJobsTest::runUntilReplySent, false);
        await(() -> new AppDelayRequestAgent().requestDelayRecord(parent, Collections.singletonList("child1"), "t-5")
                .getAppDelayRecordInfo().get(0).getReplyTime() != null, false);
        as("child1", "cd1", "child");
        await(() -> ApplyDelayUseDbHelper.queryAll(DbProxy.query(app, ApplyDelayUse.CONTENT_URI, null, null, null, null))
                .stream().anyMatch(u -> u.getStatus() == 2 && u.getDelayType() == 0), true);
    }

    @Test
    public void repliedRequestRowTakesNoTapAfterShowingAPendingOne() {
        List<AppDelayRecordInfoTable> records = new ArrayList<>();
        for (ReplyType reply : new ReplyType[] {ReplyType.NO_REPLY, ReplyType.REJECT_DELAY}) {
            AppDelayRecordInfoTable record = new AppDelayRecordInfoTable();
            record.setAppName("Game");
            record.setReplyResult(reply.getValue());
            records.add(record);
        }
        AppDelayRequestAdapter adapter = new AppDelayRequestAdapter(records);
        List<Integer> tapped = new ArrayList<>();
        adapter.setListener((view, item, position) -> tapped.add(position));
        RecyclerView.Adapter rows = adapter;
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        RecyclerView.ViewHolder row = rows.createViewHolder(list, 0);
        rows.bindViewHolder(row, 0);
        // scrolled: the pending row's holder now shows the answered request
        rows.bindViewHolder(row, 1);
        row.itemView.performClick();
        assertTrue(tapped.isEmpty());
    }

    /** Runs the main looper's due tasks one at a time, stopping once the reply is sent, so the push stays queued. */
    private static boolean runUntilReplySent() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!replySent() && !main.isIdle()) {
            main.runOneTask();
        }
        return replySent();
    }

    private static boolean replySent() {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("replyDelayRequest send message"));
    }

    private static int waiting(String type) {
        return ParentStrategyStateDbHelper.getInstance().query("parent1", "child1", type)
                .map(ParentStrategyStateTable::getWaitUploadCount).orElse(-1);
    }
}
