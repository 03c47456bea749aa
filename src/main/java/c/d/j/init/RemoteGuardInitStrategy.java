/*
 * Sets up the default guard strategy for a student. It resets local app-time rows, stores a
 * default rating row, and sends a switch-status strategy built from those ratings through
 * StrategyRequestClient. parentId and deviceId come from the registration client's environment
 * info at construction. If that info lacks a user or device id, onEnvironmentInfo fills them later
 * when RemoteGuardHelper delivers the info, and until then they stay null. initStudentStrategy
 * runs the app reset before the rating defaults.
 */
package c.d.j.init;

import android.content.Context;
import android.text.TextUtils;

import app.usage.chart.RatingStatusQuery;
import app.strategy.request.StrategyRequestClient;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.NewSwitchStatusInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppListTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentRatingTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentRatingDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.intent.SafeParse;
import com.huawei.remoteguard.pdu.SwitchStatusPdu;

import java.util.List;
import java.util.Map;

public class RemoteGuardInitStrategy {
    private String parentId;

    private String deviceId;

    private Context context;

    /**
     * Both ids must be non-empty to be taken directly; otherwise neither is set here.
     */
    public RemoteGuardInitStrategy() {
        this.context = GlobalContextHelper.getAppContext();
        SharedPreferencesUtils.getStringValue(this.context, "my_last_selected_account");
        PhoneEnvironmentInfo info =
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (info != null && !TextUtils.isEmpty(info.getUserId()) && !TextUtils.isEmpty(info
                .getDeviceId())) {
            this.parentId = info.getUserId();
            this.deviceId = info.getDeviceId();
        } else {
            RemoteGuardHelper.getEnvironmentInfoSync(info1 -> onEnvironmentInfo(info1));
        }
    }

    public void initStudentStrategy(String studentId) {
        resetStudentApps(studentId);
        initDefaultStrategy(studentId);
    }

    /**
     * Resets every app time for the student. Then, for each listed app whose package name is a key
     * in the package-name-change map, it writes a row with type, group id and status all 0.
     * Finally it asks for a strategy built with the current parent and device ids.
     */
    public void resetStudentApps(String studentId) {
        ParentAppTimeDbHelper.getInstance().updateAllAppTimeToDefault(studentId);
        Map<String, String> universalMap = ParentAppTimeDbHelper.getInstance().getPackageNameChange();
        List<ParentAppListTable> appList = ParentAppListDbHelper.getInstance().queryByStudentId(studentId);
        // Apps whose names are not in the map keep the defaults set by updateAllAppTimeToDefault.
        for (ParentAppListTable appListTable : appList) {
            if (universalMap.containsKey(appListTable.getPackageName())) {
                ParentAppTimeTable table = new ParentAppTimeTable(appListTable.getPackageName(), studentId);
                table.setType(0);
                table.setGroupId(0);
                table.setStatus(0);
                ParentAppTimeDbHelper.getInstance().updateAppTime(table, studentId);
            }
        }
        StrategyRequestClient.getInstance().generateStrategy(GlobalContextHelper.getAppContext(), studentId,
            parentId, deviceId);
    }

    /**
     * Stores fixed default rating values for the student, then sends a switch strategy under a new
     * trace id.
     */
    private void initDefaultStrategy(String studentId) {
        ParentRatingTable table = new ParentRatingTable();
        table.setParentId(parentId);
        table.setStudentId(studentId);
        table.setDeviceId(deviceId);
        table.setHwMarketRatingStatus("-1");
        table.setVideoRatingStatus("0");
        table.setAppRatingStatus("2");
        table.setReaderRatingStatus("1");
        table.setMusicRatingStatus("1");
        table.setIntelligentRating(SafeParse.parseInt("1", 0));
        table.setServiceRating("1");
        table.setWebListSwitch("1");
        // Stored before buildSwitchStatusInfo runs, so the RatingStatusQuery calls there happen
        // after this row is written.
        ParentRatingDbHelper.getInstance().insertOrUpdate(table);
        SwitchStatusPdu pdu = new SwitchStatusPdu();
        NewSwitchStatusInfo noticeInfo = buildSwitchStatusInfo(studentId);
        pdu.setSwitch(noticeInfo);
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo("RemoteGuardInitStrategy", "bind send default switch strategy");
        StrategyRequestClient.getInstance().sendStrategy(pdu, true, traceId);
    }

    /**
     * Copies each rating value and support flag for the student from RatingStatusQuery into one
     * switch notice. It then sets the notice's head from the student, parent and device ids.
     */
    private NewSwitchStatusInfo buildSwitchStatusInfo(String studentId) {
        NewSwitchStatusInfo noticeInfo = new NewSwitchStatusInfo();
        noticeInfo.setContent("switch");
        noticeInfo.setInstallControl(RatingStatusQuery.getInstallRating(studentId));
        noticeInfo.setVideoControl(RatingStatusQuery.getVideoRating(studentId));
        noticeInfo.setMusicControl(RatingStatusQuery.getMusicRating(studentId));
        noticeInfo.setReaderControl(RatingStatusQuery.getReaderRating(studentId));
        noticeInfo.setMarketControl(RatingStatusQuery.getMarketRating(studentId));
        noticeInfo.setIntelligentControl(RatingStatusQuery.getIntelligentRating(studentId));
        noticeInfo.setServiceControl(RatingStatusQuery.getServiceRating(studentId));
        noticeInfo.setIsSupportMarketRating(RatingStatusQuery.getMarketSupportRating(studentId));
        noticeInfo.setIsSupportMusicRating(RatingStatusQuery.getMusicSupportRating(studentId));
        noticeInfo.setIsSupportReaderRating(RatingStatusQuery.getReaderSupportRating(studentId));
        noticeInfo.setIsSupportVideoRating(RatingStatusQuery.getVideoSupportRating(studentId));
        noticeInfo.setIsIntelligentSupportRating(RatingStatusQuery.getIntelligentSupportRating(studentId));
        noticeInfo.setIsServiceSupportRating(RatingStatusQuery.getServiceSupportRating(studentId));
        noticeInfo.setWebControl(RatingStatusQuery.getWebListSwitch(studentId));
        noticeInfo.initStrategyHead(studentId, parentId, deviceId);
        return noticeInfo;
    }

    /**
     * A null info keeps the existing ids; a non-null one overwrites both, even with empty values.
     */
    private void onEnvironmentInfo(PhoneEnvironmentInfo info) {
        if (info == null) {
            ParentControlLogger.logWarn("RemoteGuardInitStrategy", "RemoteGuardInitStrategy get info null");
            return;
        }
        parentId = info.getUserId();
        deviceId = info.getDeviceId();
    }
}
