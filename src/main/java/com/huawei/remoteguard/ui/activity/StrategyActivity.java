/*
 * Keeps a snapshot of the subclass's strategy, built by createStrategy on a pool thread, and
 * compares a new strategy against it by their JSON forms.
 */
package com.huawei.remoteguard.ui.activity;

import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.remoteguard.pdu.StrategyPdu;

public abstract class StrategyActivity extends BaseActivity {
    private volatile StrategyPdu strategyPdu;

    protected void loadStrategyAsync() {
        MyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                strategyPdu = createStrategy();
            }
        });
    }

    /**
     * With no snapshot yet, any strategy counts as changed; a null new strategy never does.
     */
    protected boolean isStrategyChanged(StrategyPdu newPdu) {
        if (strategyPdu == null) {
            return true;
        }
        if (newPdu == null) {
            return false;
        }
        String oldStrategy = GsonUtil.toJson(strategyPdu);
        String newStrategy = GsonUtil.toJson(newPdu);
        return oldStrategy == null || !oldStrategy.equals(newStrategy);
    }

    protected abstract StrategyPdu createStrategy();
}
