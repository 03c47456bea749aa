package com.huawei.parentcontrol.account2;

import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

/**
 * Account Password Reporter
 *
 */
public class AccountPswReport {
    /**
     * from scenario
     */
    private static int scenario;

    /**
     * IS child's device
     */
    private static boolean isChild;

    /**
     * is on account login
     */
    private static boolean accountLogin;

    /**
     * is on protection login
     */
    private static boolean protectionLogin;

    /**
     * The user opens the password finder dialog box.
     */
    static void reportOpen() {
        // Every report reads the static fields as last set by the setters. They are shared by all
        // callers and default to 0 and false until set.
        ReporterUtils.reportEventWithMap(2809, ReporterUtils.buildParam(
            "scenario", scenario));
    }

    /**
     * The user taps "Contact" on the first prompt box.
     */
    static void reportContact() {
        ReporterUtils.reportEventWithMap(2810, ReporterUtils.buildParam(
            "scenario", scenario));
    }

    /**
     * The user taps "Cancel" on the first prompt box,
     * the system displays the second prompt box.
     */
    static void reportCancel() {
        ReporterUtils.reportEventWithMap(2811, ReporterUtils.buildParam(
            "scenario", scenario));
    }


    /**
     * The user taps the skip button in the second prompt box.
     */
    static void reportSkip() {
        ReporterUtils.reportEventWithMap(2813, ReporterUtils.buildParam(
            "scenario", scenario));
    }

    /**
     * The user taps "Contact" on the second prompt box.
     */
    static void reportContactConfirm() {
        ReporterUtils.reportEventWithMap(2812, ReporterUtils.buildParam(
                "scenario", scenario));
    }

    /**
     * User Status Check
     */
    public static void reportState() {
        // Flags are sent as the strings "true" or "false". The scenario keeps the type buildParam
        // gives it.
        Map<String, Object> map = ReporterUtils.buildParam("scenario", scenario);
        map.put("isChild", String.valueOf(isChild));
        map.put("accountLogin", String.valueOf(accountLogin));
        map.put("protectionLogin", String.valueOf(protectionLogin));
        ReporterUtils.reportEventWithMap(2814, map);
    }

    /**
     * User status together with a password lookup error code.
     */
    public static void reportErrorDetail(int errorCode) {
        Map<String, Object> map = ReporterUtils.buildParam("scenario", scenario);
        map.put("isChild", String.valueOf(isChild));
        map.put("accountLogin", String.valueOf(accountLogin));
        map.put("protectionLogin", String.valueOf(protectionLogin));
        // The error code is stored as an int, not as a string like the flags.
        map.put("errorCode", errorCode);
        ReporterUtils.reportEventWithMap(2815, map);
    }

    /**
     * Dialog display
     */
    public static void reportHasFinder(boolean hasFinder) {
        // Sent without the scenario or user-state fields.
        ReporterUtils.reportEventWithMap(2826,
            ReporterUtils.buildParam("hasFinder", String.valueOf(hasFinder)));
    }

    /**
     * Start searching for passwords
     */
    public static void reportFinderStart() {
        // Sent through reportEventWithUser with no extra parameters.
        ReporterUtils.reportEventWithUser(2827);
    }

    /**
     * Account Password lookup failure
     */
    public static void reportFinderError(int errorCode) {
        ReporterUtils.reportEventWithMap(2828,
            ReporterUtils.buildParam("errorCode", errorCode));
    }

    /**
     * Authentication Failure
     */
    public static void reportCheckError(int errorCode) {
        ReporterUtils.reportEventWithMap(2821,
            ReporterUtils.buildParam("errorCode", errorCode));
    }

    /**
     * Authentication Successful
     */
    public static void reportCheckSuccess() {
        ReporterUtils.reportEventWithUser(2820);
    }

    /**
     * set from scenario
     * @param fromScenario
     *            from scenario
     */
    public static void setScenario(int fromScenario) {
        // Must be called before the dialog reports, or earlier events carry the previous or
        // default scenario.
        scenario = fromScenario;
    }

    /**
     * set is child's device
     * @param isChild
     *            is child's device
     */
    public static void setChild(boolean isChild) {
        AccountPswReport.isChild = isChild;
    }

    /**
     * set is on account login
     * @param accountLogin
     *            is on account login
     */
    public static void setAccountLogin(boolean accountLogin) {
        AccountPswReport.accountLogin = accountLogin;
    }

    /**
     * set is on protection login
     * @param protectionLogin
     *            is on protection login
     */
    public static void setProtectionLogin(boolean protectionLogin) {
        AccountPswReport.protectionLogin = protectionLogin;
    }
}
