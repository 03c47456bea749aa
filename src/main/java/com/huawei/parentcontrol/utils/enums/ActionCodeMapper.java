/*
 * Translates message codes, held as strings, into action names. The nested enum pairs each code
 * with its action, a static block indexes the constants into maps when the enum is first used, and
 * toAction looks a code up through those maps. An unknown code gives null.
 */
package com.huawei.parentcontrol.utils.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Action code mapper
 */
public class ActionCodeMapper {
    /**
     * Codes and actions are each unique across the constants, so each map gets one entry per
     * constant.
     */
    enum ActionCode {
        // parent
        PARENT_RSP_CHILD_GROWTH("3004", "action.rsp.child.growth"),
        PARENT_RSP_LOCATION_NEW("3008", "action.rsp.location.new.parent"),
        PARENT_RSP_REPORT_STATISTIC("3012", "action.report.statistic.parent"),
        PARENT_RSP_REPORT_APP_LIST("3013", "action.report.app.list.parent"),
        // INSTALL_REQ
        PARENT_INSTALL_REQUEST("3031", "action.install.request.parent"),
        PARENT_FAMILY_GUARD_STATUS_CLOSE_NOTIFY_TO_PARENT("3043", "action.family.guard.status.close.notify.to.parent"),
        PARENT_FAMILY_RELATION_CHANGE("3046", "action.family.relation.change"),
        PARENT_RSP_DELAY_REQUEST("3047", "action.delay.request.parent"),
        PARENT_RSP_DELAY_REPLY_OTHER_PARENT("3049", "action.delay.reply.to.parent"),

        // child
        CHILD_REQ_BIND_ACCOUNT("4001", "action.req.bind.account.child"),
        CHILD_RSP_UNBIND_ACCOUNT("4004", "action.rsp.unbind.account.child"),
        CHILD_REQ_LOCATION("4006", "action.req.location.child"),
        CHILD_REPORT_STATISTICS_MSG("4011", "action.report.statistics.msg.child"),
        CHILD_REPORT_APP_LIST("4015", "action.report.app.list.child"),
        CHILD_QUERY_STRATEGY_MSG("4021", "action.query.strategy.msg.child"),
        CHILD_PUSH_MSG_MARKET("4026", "action.push.msg.market.child"),
        CHILD_INSTALL_REPLY("4032", "action.install.reply.child"),
        CHILD_QUERY_STRATEGY_MSG_AVAILABLE_DURATION("4036",
                "action.query.strategy.msg.available.duration.child"),
        CHILD_QUERY_STRATEGY_MSG_SLEEP_TIMES("4037",
                "action.query.strategy.msg.sleep.times.child"),
        CHILD_QUERY_STRATEGY_MSG_APP_LIMIT("4038", "action.query.strategy.msg.app.limit.child"),
        CHILD_QUERY_STRATEGY_MSG_BLACK_URLS("4039",
                "action.query.strategy.msg.black.urls.child"),
        CHILD_QUERY_STRATEGY_MSG_WHITE_URLS("4041",
                "action.query.strategy.msg.white.urls.child"),
        CHILD_FAMILY_GUARD_STATUS_OPEN_NOTIFY_TO_CHILD("4042",
                "action.family.guard.status.open.notify.to.child"),
        CHILD_FAMILY_GUARD_STATUS_CLOSE_NOTIFY_TO_CHILD("4043",
                "action.family.guard.status.close.notify.to.child"),
        CHILD_FAMILY_RELATION_CHANGE("4046", "action.family.change.to.child.update.guard.status"),
        CHILD_DELAY_USE_APPLY_APPROVED_TO_CHILD("4048", "action.delay.use.apply.approved.to.child");

        /**
         * The code-to-action index that lookupAction reads.
         */
        private static final Map<String, String> codeToAction = new HashMap<>();

        /**
         * The reverse index, filled alongside codeToAction.
         */
        private static final Map<String, String> actionToCode = new HashMap<>();

        private final String code;
        private final String action;

        ActionCode(String code, String action) {
            this.code = code;
            this.action = action;
        }

        static {
            // Runs after every constant is constructed. The constructor cannot fill the maps,
            // because enum constants are created before the later static fields are initialized,
            // so the maps would still be null there. A duplicate code or action would overwrite
            // the earlier entry.
            EnumSet<ActionCode> enumSetCode = EnumSet.allOf(ActionCode.class);
            for (ActionCode aCode : enumSetCode) {
                codeToAction.put(aCode.code, aCode.action);
                actionToCode.put(aCode.action, aCode.code);
            }
        }

        /**
         * Returns null for an unknown or null code, since HashMap.get finds no entry.
         */
        private static String lookupAction(String code) {
            return codeToAction.get(code);
        }
    }

    /**
     * To action
     *
     * @param code code
     * @return action
     */
    public static String toAction(String code) {
        // The first call triggers ActionCode's static initialization, so the maps are filled
        // before the lookup; e.g. "4001" gives "action.req.bind.account.child".
        return ActionCode.lookupAction(code);
    }
}
