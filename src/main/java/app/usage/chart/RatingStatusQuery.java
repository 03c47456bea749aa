/*
 * Reads per-package rating settings through ParentRatingDbHelper and returns each as a string.
 * Every getter queries the row for the package, returns one column of it, and substitutes "-1"
 * when no row exists or the column is null, so callers never receive null. The three boolean
 * checks build on those getters and report true only when the stored value is exactly "1".
 */
package app.usage.chart;

import com.huawei.parentcontrol.data.remoteguard.data.ParentRatingTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentRatingDbHelper;

public class RatingStatusQuery {
    /**
     * Example: a stored service rating of "1" gives true; "0", a null column or a missing row
     * (both become "-1") give false. equals never meets null because getServiceRating never
     * returns it.
     */
    public static boolean isServiceRatingOn(String packageName) {
        return getServiceRating(packageName).equals("1");
    }

    /**
     * Same rule as isServiceRatingOn, applied to the reader rating.
     */
    public static boolean isReaderRatingOn(String packageName) {
        return getReaderRating(packageName).equals("1");
    }

    /**
     * Same rule, applied to the music rating.
     */
    public static boolean isMusicRatingOn(String packageName) {
        return getMusicRating(packageName).equals("1");
    }

    /**
     * Each getter runs its own queryRatingStatus call, so reading several columns for one package
     * queries once per column.
     */
    public static String getVideoRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getVideoRating();
        // A null column and a missing row both give "-1", so callers cannot tell the two apart.
        return rating != null ? rating : "-1";
    }

    /**
     * Support getters use the same lookup and "-1" fallback as the rating getters, reading the
     * support column of each type instead.
     */
    public static String getVideoSupportRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getVideoSupportRating();
        return rating != null ? rating : "-1";
    }

    /**
     * Reads the same service rating column as getServiceRating and returns the same result for the
     * same row.
     */
    public static String getServiceRatingFallback(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getServiceRating();
        return rating != null ? rating : "-1";
    }

    public static String getServiceSupportRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getIsServiceSupportRating();
        return rating != null ? rating : "-1";
    }

    public static String getReaderSupportRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getReaderSupportRating();
        return rating != null ? rating : "-1";
    }

    public static String getMusicSupportRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getMusicSupportRating();
        return rating != null ? rating : "-1";
    }

    public static String getMarketSupportRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getMarketSupportRating();
        return rating != null ? rating : "-1";
    }

    public static String getIntelligentSupportRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getIntelligentSupportRating();
        return rating != null ? rating : "-1";
    }

    /**
     * Source for isServiceRatingOn.
     */
    public static String getServiceRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getServiceRating();
        return rating != null ? rating : "-1";
    }

    /**
     * Source for isReaderRatingOn.
     */
    public static String getReaderRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getReaderRating();
        return rating != null ? rating : "-1";
    }

    /**
     * Source for isMusicRatingOn.
     */
    public static String getMusicRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getMusicRating();
        return rating != null ? rating : "-1";
    }

    /**
     * Unlike the service, reader and music ratings, this value has no boolean check in this class.
     */
    public static String getMarketRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getMarketRating();
        return rating != null ? rating : "-1";
    }

    public static String getIntelligentRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        // String.valueOf returns text for any value, null included, so here "-1" comes only from a
        // missing row.
        String rating = String.valueOf(status.getIntelligentRating());
        return rating != null ? rating : "-1";
    }

    public static String getInstallRating(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String rating = status.getInstallRating();
        return rating != null ? rating : "-1";
    }

    /**
     * Same lookup as the ratings, but returns the web list switch column, also defaulting to "-1".
     */
    public static String getWebListSwitch(String packageName) {
        ParentRatingTable status = ParentRatingDbHelper.getInstance().queryRatingStatus(packageName);
        if (status == null) {
            return "-1";
        }
        String webListSwitch = status.getWebListSwitch();
        return webListSwitch != null ? webListSwitch : "-1";
    }
}
