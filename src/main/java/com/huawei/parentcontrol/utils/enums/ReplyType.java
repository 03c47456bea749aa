/*
 * Lists delay-reply choices with integer codes -2 to 2; the constructor discards the name strings.
 */
package com.huawei.parentcontrol.utils.enums;

public enum ReplyType {
    NO_REPLY("no_reply", -2), REJECT_DELAY("reject", -1),
    DELAY_FIFTEEN_MIN("agree_fifteen_min", 0), DELAY_ONE_HOUR("agree_one_hour", 1), DELAY_NO_LIMIT("agree_no_limit", 2);

    private int value;

    ReplyType(String name, int value) {
        this.value = value;
    }

    /**
     * Searches the five constants in order; an unknown value falls back to NO_REPLY, so 7 gives
     * NO_REPLY.
     */
    public static ReplyType fromValue(int value) {
        ReplyType[] codes = values();
        for (ReplyType code : codes) {
            if (code.getValue() == value) {
                return code;
            }
        }

        return NO_REPLY;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the same number as getValue.
     */
    public int getCode() {
        return value;
    }
}
