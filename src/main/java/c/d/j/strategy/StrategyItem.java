/*
 * Holds one strategy entry for Gson serialization. Each field is exposed under its own name,
 * values are set only through setters, and toString prints all four fields for logging.
 */
package c.d.j.strategy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.remoteguard.pdu.StrategyPdu;

public class StrategyItem {
    @Expose
    @SerializedName("strategyType")
    private String strategyType;

    /**
     * The nested StrategyPdu is written as an object under the strategy key.
     */
    @Expose
    @SerializedName("strategy")
    private StrategyPdu strategy;

    @Expose
    @SerializedName("localVersion")
    private String localVersion;

    /**
     * An int, so an item whose force flag was never set carries 0.
     */
    @Expose
    @SerializedName("isForce")
    private int isForce;

    public void setStrategyType(String strategyType) {
        this.strategyType = strategyType;
    }

    public void setStrategy(StrategyPdu strategy) {
        this.strategy = strategy;
    }

    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    @Override
    public String toString() {
        return "StrategyDataInfo{" +
                "mStrategyType='" + this.strategyType +
                ", mStrategy=" + this.strategy +
                ", mLocalVersion='" + this.localVersion +
                ", mIsForce=" + this.isForce +
                "}";
    }
}
