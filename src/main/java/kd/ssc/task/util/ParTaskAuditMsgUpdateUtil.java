/*
 * Decides whether a centre's approval records hide the approver, by reading the centre's
 * hideapprover setting through SSCBosUtil and reading it as a boolean.
 */
package kd.ssc.task.util;

/**
 * 工作流审批记录的审批人显示
 */
public class ParTaskAuditMsgUpdateUtil {

    /**
     * The app parameter of a centre that hides who approved its tasks.
     */
    private static final String HIDE_USER_PARAM = "hideapprover";

    /**
     * True when the centre's app parameter hides the approver. An unset parameter, or no centre,
     * gives false.
     */
    public static boolean isHideUser(Long sscId) {
        // An id of 0 is treated like no centre.
        if (sscId == null || sscId == 0L) {
            return false;
        }
        Object hideUser = SSCBosUtil.getSscSettingInfo(HIDE_USER_PARAM, sscId, false);
        // Only text that Boolean.parseBoolean reads as true hides, in any letter case; "1" or
        // "yes" give false.
        return hideUser != null && Boolean.parseBoolean(hideUser.toString());
    }
}
