package app.usage.chart;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

/**
 * Local method to store config in the SP.
 */
public class ContractConfigUtils {
    private static final String TAG = "ContractUtils";
    /**
     * The contract id is appended to this prefix to form the key, so each contract has its own
     * boolean. For example, id "42" uses "contract_modify_config_42".
     */
    private static final String CONTRACT_MODIFY_CONFIG = "contract_modify_config_";

    /**
     * Store the contract modification config in the SP.
     *
     * @param contractId which contract the config belongs to
     * @param isModified the modification flag to store
     */
    public static void setModifiedConfig(String contractId, boolean isModified) {
        // Only the flag is logged, not the contract id.
        ParentControlLogger.logInfo(TAG, "setModifiedConfig:" + isModified);
        String key = CONTRACT_MODIFY_CONFIG + contractId;
        SharedPreferencesUtils.setBooleanValue(GlobalContextHelper.getAppContext(), key, isModified);
    }
}
