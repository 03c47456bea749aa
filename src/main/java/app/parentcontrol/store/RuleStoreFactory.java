/*
 * Chooses the RuleStore on every call from ContractFlagUtils.getOlderMode(), returning one of two
 * holder-created singletons.
 */
package app.parentcontrol.store;

import app.usage.chart.ContractFlagUtils;

/**
 * 规则存储工厂类
 */
public class RuleStoreFactory {
    public RuleStoreFactory() {
    }

    /**
     * 根据模式标志获取对应的仓库实例
     *
     * @return 仓库实例
     */
    public static RuleStore getRuleStore() {
        // True gives ContractRuleStore, false DbRuleStore; each holder class builds its instance
        // only on first use.
        return ContractFlagUtils.getOlderMode() ? ContractStoreHolder.instance : DbStoreHolder.instance;
    }

    /**
     * 单例持有类
     */
    private static class DbStoreHolder {
        private static final RuleStore instance = new DbRuleStore();
    }

    /**
     * 单例持有类
     */
    private static class ContractStoreHolder {
        private static final RuleStore instance = new ContractRuleStore();
    }
}
