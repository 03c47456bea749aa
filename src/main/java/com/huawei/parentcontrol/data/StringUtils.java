/*
 * Masks user account strings for display and builds display names from a nick name or a user name.
 * handleUserAccount chooses one of three masking rules: email addresses go to
 * handleEmailUserAccount, eleven-digit numbers starting with 1 go to handleAllNumberUserAccount,
 * and everything else uses a length rule inline. makeDisplayName prefers a non-empty nick name and
 * otherwise wraps the user name, masked when asked, in Unicode directional marks. All members are
 * static and share no state.
 */
package com.huawei.parentcontrol.data;

import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common function to the string processing
 *
 */
public class StringUtils {
    private static final String TAG = "StringUtils";

    private static final int USER_ACCOUNT_LENGTH_8 = 8;

    private static final int USER_ACCOUNT_LENGTH_6 = 6;

    private static final int USER_ACCOUNT_LENGTH_5 = 5;

    private static final int USER_ACCOUNT_LENGTH_4 = 4;

    private static final int USER_ACCOUNT_LENGTH_2 = 2;

    private StringUtils() {
    }

    /**
     * Repeats str num times; a num of zero or less gives an empty string.
     */
    private static String generateString(String str, int num) {
        StringBuffer tempStr = new StringBuffer(0);
        for (int i = 0; i < num; i++) {
            tempStr.append(str);
        }
        return tempStr.toString();
    }

    /**
     * Null or empty input is logged and replaced by an empty string, which the length check below
     * returns as is. Its only caller passes strings that matched isValidAllPhoneNumber, so the
     * input is 11 characters long.
     */
    private static String handleAllNumberUserAccount(String userAccount) {
        if (TextUtils.isEmpty(userAccount)) {
            ParentControlLogger.logWarn(TAG, "handleAllNumberUserAccount ->>  receive bad parameter. userAccount is null");
            userAccount = "";
        }

        int start = 0;
        if (userAccount.length() < USER_ACCOUNT_LENGTH_5) {
            return userAccount;
        } else if (userAccount.length() < USER_ACCOUNT_LENGTH_8 && userAccount.length() >= USER_ACCOUNT_LENGTH_5) {
            start = userAccount.length() - USER_ACCOUNT_LENGTH_4;
            userAccount = userAccount.substring(start);
            StringBuffer tempStr = new StringBuffer(0);
            for (int i = 0; i < start; i++) {
                tempStr.append("*");
            }
            userAccount = tempStr.toString() + userAccount;
        } else if (userAccount.length() >= USER_ACCOUNT_LENGTH_8) {
            // Example: 11 digits give start 3, so 13812345678 becomes 138****5678 and keeps its
            // length; exactly 8 digits give start 0, so the result is four stars plus the last 4.
            start = userAccount.length() - USER_ACCOUNT_LENGTH_8;
            userAccount = userAccount.substring(0, start) + "****" + userAccount.substring(userAccount.length() - USER_ACCOUNT_LENGTH_4);
        }

        return userAccount;
    }

    /**
     * Only the part before @ is masked and the domain is kept. Input that does not split into
     * exactly two parts comes back unchanged, as does an address with an empty side.
     */
    private static String handleEmailUserAccount(String userAccount) {
        if (TextUtils.isEmpty(userAccount)) {
            ParentControlLogger.logWarn(TAG, "handleEmailUserAccount ->>  receive bad parameter. userAccount is null");
            userAccount = "";
        }
        StringBuffer userAccountStr = new StringBuffer();
        String[] temp = userAccount.split("@");
        if (temp.length != 2) {
            return userAccount;
        }
        String perAccount = temp[0];
        String behandAccount = temp[1];
        String newAccount = null;
        if (perAccount.length() > 0 && behandAccount.length() > 0) {
            // A local part of more than 6 characters made only of digits is masked like a phone
            // number. Every other local part uses the else branch, including numeric ones of 6
            // characters or fewer.
            if (perAccount.length() > USER_ACCOUNT_LENGTH_6 && isValid(perAccount, "[0-9]+")) {
                if (perAccount.length() > USER_ACCOUNT_LENGTH_8) {
                    // More than 8 digits: the 4 digits before the last 4 become stars, so
                    // 1234567890 gives 12****7890.
                    newAccount = perAccount.substring(0, perAccount.length() - USER_ACCOUNT_LENGTH_8) + "****" + perAccount.substring(perAccount.length() - USER_ACCOUNT_LENGTH_4);
                } else {
                    // 7 or 8 digits: all but the last 4 become stars, so 1234567 gives ***4567.
                    int starCount = perAccount.length() - USER_ACCOUNT_LENGTH_4;
                    perAccount = perAccount.substring(starCount);
                    StringBuffer tempStr = new StringBuffer(0);
                    for (int i = 0; i < starCount; i++) {
                        tempStr.append("*");
                    }
                    tempStr.append(perAccount);
                    newAccount = tempStr.toString();
                }
                userAccountStr.append(newAccount).append("@").append(behandAccount);
                userAccount = userAccountStr.toString();

            } else {
                if (perAccount.length() > USER_ACCOUNT_LENGTH_8) {
                    // More than 8 characters: the last 4 become stars, so johnsmith12 gives
                    // johnsmi****.
                    newAccount = perAccount.substring(0, perAccount.length() - USER_ACCOUNT_LENGTH_4) + "****";
                } else {
                    if (perAccount.length() > USER_ACCOUNT_LENGTH_2) {
                        // 3 to 8 characters: the last 2 become stars, so alice gives ali**; 1 or 2
                        // characters become all stars.
                        newAccount = perAccount.substring(0, perAccount.length() - USER_ACCOUNT_LENGTH_2) + "**";
                    } else {
                        StringBuffer tempStr = new StringBuffer(0);
                        for (int i = 0; i < perAccount.length(); i++) {
                            tempStr.append("*");
                        }
                        newAccount = tempStr.toString();
                    }
                }

                userAccountStr.append(newAccount).append("@").append(behandAccount);
                userAccount = userAccountStr.toString();
            }
        }

        return userAccount;
    }

    /**
     * Masks part of a user account for display
     *
     * @param userAccount String
     * @return String
     */
    public static String handleUserAccount(String userAccount) {
        // Null or empty input returns an empty string before any of the checks below run.
        if (userAccount == null || TextUtils.isEmpty(userAccount)) {
            return "";
        }
        // The email test runs first, so an address with a numeric local part gets the email rules
        // rather than the phone rules.
        if (isValidEmail(userAccount)) { // If is email
            return handleEmailUserAccount(userAccount);
        } else if (isValidAllPhoneNumber(userAccount)) {
            return handleAllNumberUserAccount(userAccount);
        } else {
            // Generic accounts follow the same length rules as phone numbers: under 5 characters
            // unchanged, abcdef gives **cdef, and abcdefghij gives ab****ghij.
            if (userAccount.length() < USER_ACCOUNT_LENGTH_5) {
                return userAccount;
            } else if (userAccount.length() < USER_ACCOUNT_LENGTH_8 && userAccount.length() >= USER_ACCOUNT_LENGTH_5) {
                int start = userAccount.length() - USER_ACCOUNT_LENGTH_4;
                userAccount = userAccount.substring(start);
                StringBuffer tempStr = new StringBuffer(0);
                for (int i = 0; i < start; i++) {
                    tempStr.append("*");
                }
                userAccount = tempStr.toString() + userAccount;
            } else if (userAccount.length() >= USER_ACCOUNT_LENGTH_8) {
                int start = userAccount.length() - USER_ACCOUNT_LENGTH_8;
                userAccount = userAccount.substring(0, start) + "****" + userAccount.substring(userAccount.length() - USER_ACCOUNT_LENGTH_4);
            }
        }
        return userAccount;
    }

    /**
     * Whether an empty string。
     *
     * @param str String。
     * @return boolean true if an empty string。
     **/
    public static boolean isEmptyString(String str) {
        // Unlike TextUtils.isEmpty, a string of only whitespace also counts as empty here.
        if (str == null || str.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Content string is valid or not
     *
     * @param content is content that is to be verified.
     * @param type    regular expressions to use in the validation process.
     * @return the validation process is passed {@code true}; otherwise {@code false}.
     */
    public static boolean isValid(String content, String type) {
        // Empty content or an empty pattern gives false without compiling. The pattern is compiled
        // on every call, and matches() requires the whole content to fit, not just a substring.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        Pattern pattern = Pattern.compile(type);
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    /**
     * Is it a phone number made of digits only
     *
     * @param number String
     * @return true if the number matches
     */
    public static boolean isValidAllPhoneNumber(String number) {
        //  Regex
        Pattern allNumber = Pattern.compile("^1[0-9]{10}$");
        // True only for exactly 11 digits starting with 1; spaces, dashes or a leading plus sign
        // make the match fail.
        if (allNumber.matcher(number).matches()) {
            return true;
        }
        return false;
    }

    /**
     * If it is mail
     *
     * @param content String.
     * @return result
     */
    public static boolean isValidEmail(String content) {
        // Accounts with this suffix are never treated as email even though they contain @, so they
        // fall through to the phone or generic rules. The regex accepts surrounding whitespace,
        // which stays in the string passed to masking.
        String hyAccountEndStr = "@inner.up.huawei";
        if (content != null && !content.endsWith(hyAccountEndStr)) {
            return isValid(content, "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w+)\\s*$");
        }
        return false;
    }

    /**
     * @param accountInfo Binding information
     * @return String
     */
    public static String makeBindingInfoString(AccountInfo accountInfo) {
        // Null account info gives null, not an empty string.
        if (accountInfo == null) {
            ParentControlLogger.logWarn(TAG, "makeBindingInfoString -> get null params");
            return null;
        }

        return makeDisplayName(accountInfo.getNickName(), accountInfo.getUserName());
    }

    /**
     * @param nickName, String
     * @param userName, String
     * @return String
     */
    public static String makeDisplayName(String nickName, String userName) {
        return makeDisplayName(nickName, userName, true);
    }

    /**
     * @param nickName the nick name
     * @param userName the user name
     * @param isHideStar whether the user name is masked
     * @return the nick name, or the wrapped user name if the nick name is empty
     */
    public static String makeDisplayName(String nickName, String userName, boolean isHideStar) {
        String bindingInfoString;
        // A non-empty nick name is returned unmasked. Otherwise the user name sits between U+202A
        // and U+202C so it reads left to right inside right-to-left text. With masking on, a null
        // user name becomes an empty string between the marks.
        if (nickName != null && !TextUtils.isEmpty(nickName)) {
            bindingInfoString = nickName;
        } else {
            bindingInfoString = String.format(Locale.ENGLISH, "%1$s%2$s%3$s", "\u202a", isHideStar ? handleUserAccount(userName) : userName, "\u202c");
        }
        return bindingInfoString;
    }
}
