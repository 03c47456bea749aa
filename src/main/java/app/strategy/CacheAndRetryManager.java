/*
 * Keeps a stored count of strategy uploads that are still pending, one row per parent id, student
 * id and strategy key. incrementWaitUploadCount is meant for when a PDU is queued, and
 * decrementWaitUploadCount for when it has been uploaded. Both build the row key through
 * getStrategyKey, so matching calls reach the same row. An increment creates the row with count 1
 * when none exists. A decrement never creates a row and never lowers a count that is already below
 * 1.
 */
package app.strategy;

import com.huawei.parentcontrol.data.NewSwitchStatusInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentStrategyStateTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentStrategyStateDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.remoteguard.pdu.StrategyPdu;
import com.huawei.remoteguard.pdu.SwitchStatusPdu;

import java.util.Optional;

/**
 * 缓存重传管理器
 */
public class CacheAndRetryManager {
    private static final String TAG = "CacheAndRetryManager";

    /**
     * 减少等待更新的数量
     */
    public static void decrementWaitUploadCount(StrategyPdu pdu) {
        // A null PDU is only logged, and the stored count is left unchanged.
        if (pdu == null) {
            ParentControlLogger.logWarn(TAG, "decrementWaitUploadCount get null pdu");
            return;
        }
        // The key must be built exactly as in incrementWaitUploadCount, or the decrement would
        // look up a different row.
        String strategyKey = getStrategyKey(pdu);
        Optional<ParentStrategyStateTable> optional = ParentStrategyStateDbHelper.getInstance()
                .query(pdu.getParentId(), pdu.getStudentId(), strategyKey);
        ParentStrategyStateTable table;
        if (optional.isPresent()) {
            table = optional.get();

            // A stored count of 0 or less is left as it is, so this method never drives the count
            // negative; for example, a stored 0 logs and returns without writing.
            if (table.getWaitUploadCount() < 1) {
                ParentControlLogger.logInfo(TAG, "decrementWaitUploadCount but there is no wait upload count.");
                return;
            }

            // The existing row is updated in place; for example, a stored 3 becomes 2.
            table.setWaitUploadCount(table.getWaitUploadCount() - 1);
            ParentStrategyStateDbHelper.getInstance().update(table);
        } else {
            // With no row there is nothing to decrement, and no row is created here.
            ParentControlLogger.logInfo(TAG, "decrementWaitUploadCount with no record, ignore!");
        }
    }

    /**
     * Builds the row key from the strategy type. A switch PDU whose type is "switch" also gets its
     * switch content appended, so each switch keeps its own counter; for example, content "A"
     * gives "switchA". When the switch info is null, the key stays "switch".
     */
    private static String getStrategyKey(StrategyPdu pdu) {
        String strategyKey = pdu.getStrategyType();
        if ("switch".equals(strategyKey) && pdu instanceof SwitchStatusPdu) {
            NewSwitchStatusInfo switchInfo = ((SwitchStatusPdu) pdu).getSwitch();
            if (switchInfo != null) {
                strategyKey = strategyKey + switchInfo.getContent();
            }
        }

        return strategyKey;
    }

    /**
     * 增加等待跟新的数量
     */
    public static void incrementWaitUploadCount(StrategyPdu pdu) {
        if (pdu == null) {
            ParentControlLogger.logWarn(TAG, "incrementWaitUploadCount get null pdu");
            return;
        }

        ParentStrategyStateTable table;
        String strategyKey = getStrategyKey(pdu);
        Optional<ParentStrategyStateTable> optional = ParentStrategyStateDbHelper.getInstance()
                .query(pdu.getParentId(), pdu.getStudentId(), strategyKey);
        if (optional.isPresent()) {
            table = optional.get();

            // A negative stored count is reset to 1 instead of being incremented, so it counts
            // only this enqueue; for example, -2 becomes 1.
            if (table.getWaitUploadCount() < 0) {
                ParentControlLogger.logInfo(TAG, "incrementWaitUploadCount waitUploadCount < 0, there may be something "
                        + "wrong.");
                table.setWaitUploadCount(1);
            } else {
                table.setWaitUploadCount(table.getWaitUploadCount() + 1);
            }

            ParentStrategyStateDbHelper.getInstance().update(table);
        } else {
            // This is the first enqueue for this key, so a new row starts at 1 and also records
            // the PDU's device id.
            table = new ParentStrategyStateTable(pdu.getParentId(), pdu.getStudentId(),
                    pdu.getDeviceId(), strategyKey, 1);
            ParentStrategyStateDbHelper.getInstance().insertOrUpdate(table);
        }
    }
}
