package kd.ssc.constant.teamleader;

/**
 * 组长管理相关常量
 */
public class TeamleaderConstant {
    /**
     * ssc 管理员角色
     */
    public static final String SSCADMINROLEID="HXLFBW8ZGNH";

    /**
     * som 管理员角色
     */
    public static final String SOMADMINROLEID="/JFEAD2U2A1R";

    /**
     * 错误页面
     */
    public static final String ERRORPAGE="task_errorpage";
    /**
     * 无权限错误提示页面
     */
    public static final String NO_SSC_ERROR_PAGE="task_nossc_errorpage";


    /**
     * 课组实体标识
     */
    public static final String TASK_USERGROUP="task_usergroup";
    /**
     * 小组成员实体标识
     */
    public static final String ENTRYENTITY="entryentity";

    /**
     * 组长管理是否开启参数字段
     */
    public static final String IS_TEAMLEADEROPEN="usegrouptl";


    /**
     * 课组成员选择是否可由组长管控 组长
     */
    public static final String GROUP_LEADER_CTL="groupleaderctl";


    /**
     * 课组成员选择是否可由组长管控 成员
     */
    public static final String GROUP_OWN_CTL="groupownctl";
}
