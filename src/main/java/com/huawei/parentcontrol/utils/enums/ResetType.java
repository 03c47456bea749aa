/*
 * Lists reset kinds with codes 0 to 7; only the integer is kept, because the constructor drops the
 * name string.
 */
package com.huawei.parentcontrol.utils.enums;

public enum ResetType {
    NONE("none", 0),
    RESET_CONTROL_RULE("reset_control_rule", 1), // 清除控制规则
    RESET_CONTROL_RULE_AND_USAGE("reset_control_rule_and_usage", 2), // 清除控制规则和使用量
    RESET_ALL_DATA("reset_all_data", 3), // 恢复出厂设置
    RESET_ONLY_PWD("reset_only_pwd", 4),
    RESET_USAGE("reset_usage", 5),
    RESET_USAGE_PWD("reset_usage_pwd", 6),
    RESET_ALL_DATA_EXCEPT_PWD_PARENT_PROTECT("reset_all_data_except_pwd_parent_protect", 7); // 恢复出厂设置(除密码和保护者)

    private int value;

    ResetType(String name, int value) {
        this.value = value;
    }

    /**
     * Returns the code given in the constant's declaration, e.g. 3 for RESET_ALL_DATA.
     */
    public int getValue() {
        return value;
    }

}
