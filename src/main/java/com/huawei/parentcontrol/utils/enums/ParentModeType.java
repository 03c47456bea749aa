package com.huawei.parentcontrol.utils.enums;

import android.text.TextUtils;

/**
 * Parent mode type enum
 */
public enum ParentModeType {
    NONE("none", -1, "default"),
    FOR_ME_COMMON("for_me_common", 0, "for_me"),
    FOR_CHILD_COMMON("for_child_common", 1, "for_child"),
    FOR_ELDERS("for_elders", 2, "for_elders"),
    FOR_CHILD_STUDY("for_child_study", 3, "for_child");

    private String name;

    private int value;

    private String label;

    ParentModeType(String name, int value, String label) {
        this.name = name;
        this.value = value;
        this.label = label;
    }

    /**
     * From value parent mode type
     *
     * @param value value
     * @return parent mode type
     */
    public static ParentModeType fromValue(int value) {
        ParentModeType[] actionCodes = values();
        for (ParentModeType code : actionCodes) {
            if (code.getValue() == value) {
                return code;
            }
        }
        return NONE;
    }

    /**
     * From name parent mode type
     *
     * @param name name
     * @return parent mode type
     */
    public static ParentModeType fromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return NONE;
        }
        ParentModeType[] actionCodes = values();
        for (ParentModeType code : actionCodes) {
            if (code.getName().equals(name)) {
                return code;
            }
        }
        return NONE;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public int getValue() {
        return value;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }
}
