/*
 * Names each hour of the day from 0 to 23; getHour returns the number, which equals the constant's
 * ordinal.
 */
package com.huawei.parentcontrol.utils.enums;

/**
 * Hour index
 */
public enum HourIndex {
    ZERO_HOUR_INDEX(0),
    ONE_HOUR_INDEX(1),
    TWO_HOUR_INDEX(2),
    THREE_HOUR_INDEX(3),
    FOUR_HOUR_INDEX(4),
    FIVE_HOUR_INDEX(5),
    SIX_HOUR_INDEX(6),
    SEVEN_HOUR_INDEX(7),
    EIGHT_HOUR_INDEX(8),
    NINE_HOUR_INDEX(9),
    TEN_HOUR_INDEX(10),
    ELEVEN_HOUR_INDEX(11),
    TWELVE_HOUR_INDEX(12),
    THIRTEEN_HOUR_INDEX(13),
    FOURTEEN_HOUR_INDEX(14),
    FIFTEEN_HOUR_INDEX(15),
    SIXTEEN_HOUR_INDEX(16),
    SEVENTEEN_HOUR_INDEX(17),
    EIGHTEEN_HOUR_INDEX(18),
    NINETEEN_HOUR_INDEX(19),
    TWENTY_HOUR_INDEX(20),
    TWENTY_ONE_HOUR_INDEX(21),
    TWENTY_TWO_HOUR_INDEX(22),
    TWENTY_THREE_HOUR_INDEX(23);

    private int hour;

    /**
     * Each constant stores its own hour, so reordering the constants would change ordinal() but
     * not getHour.
     */
    HourIndex(int hour) {
        this.hour = hour;
    }

    /**
     * Get hour type
     * @return hour type
     */
    public int getHour() {
        return hour;
    }
}
