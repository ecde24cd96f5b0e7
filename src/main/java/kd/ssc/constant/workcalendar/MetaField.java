/*
 * Lists the control keys, field names and code values used by the work-calendar screens: toolbar
 * and button keys, forms for the center, group and employee levels, dateentry and timeentry field
 * paths, leave and overtime fields, flexible-calendar controls and duty codes. Everything is a
 * public final static String. Several keys are dotted paths that name a child entry and its field
 * together. Some values repeat under two field names, so changing one name does not change the
 * other.
 */
package kd.ssc.constant.workcalendar;

/**
 * 工作日历元数据字段
 */
public class MetaField{
	
	public final static String cancel = "btncancel";
	/**
	 * "btnsave" differs from save_ ("btn_save") only by the underscore, and the two are separate
	 * keys.
	 */
	public final static String save = "btnsave";
	public final static String ok = "btnok";
	//bar操作
	public final static String batchset = "bar_batchset";
	public final static String logedit = "bar_logedit";//操作日志
	public final static String close = "bar_close";
	public final static String preyear = "preyear";
	public final static String nextyear = "nextyear";
	public final static String save_ = "btn_save";
	public final static String SYNC_OTHER_GROUP = "syncothergroup";
	public final static String init = "bar_init";
	public final static String refresh = "bar_refresh";
	
	public final static String MULTIPLEX = "multiplex";//引用工作日历
	
	//common
	public final static String groupsetting = "group_workcalendarsetting";// 日历设置
	/**
	 * Settings come in center, group and user levels, matching the three calendar forms that
	 * follow.
	 */
	public final static String sscsetting = "ssc_workcalendarsetting";// 日历设置	
	public final static String usersetting = "user_workcalendarsetting";// 日历设置
	public final static String ssccalendar = "ssc_workcalendar_center";
	public final static String groupcalendar = "ssc_workcalendar_group";//工作组日历
	public final static String usercalendar = "ssc_workcalendar_employee";//工作人员日历
	/**
	 * dateentry and timeentry are the entry names that prefix the dotted paths further down; for
	 * example, date is "dateentry.date".
	 */
	public final static String dateentry = "dateentry";
	public final static String timeentry = "timeentry";
	public final static String workcalendarinit = "ssc_workcalendar_init";
	// 日历快捷设置
	public final static String SSC_WORK_CALENDAR_MULTIPLEX = "ssc_calendar_multiplex";
	// 标准工作日
	public final static String validdate = "validdate";// 启用时间
	// 工作期间开始时间
	public final static String startworkdate = "startworkdate";
	// 工作期间结束时间
	public final static String endworkdate = "endworkdate";
	// 中午休息开始时间
	public final static String halfworkdateam = "halfworkdateam";
	// 中午休息结束时间
	public final static String halfworkdatepm = "halfworkdatepm";
	public final static String datetyperadio = "datetyperadio";
	//日历批量设置
	public final static String expiringyearfrom = "expiringyearfrom";
	public final static String expiringyearto = "expiringyearto";
	public final static String expiringmonthfrom = "expiringmonthfrom";
	public final static String expiringmonthto = "expiringmonthto";
	public final static String expiringdayfrom = "expiringdayfrom";
	public final static String expiringdayto = "expiringdayto";
	public final static String date = "dateentry.date";
	public final static String datetype = "dateentry.datetype";
	public final static String level = "dateentry.level";
	/**
	 * Holds "dateentry.usergroup", which is not the plain usergroup key declared further down.
	 */
	public final static String usergroup_ = "dateentry.usergroup";
	public final static String user_ = "dateentry.user";
	public final static String ssc_ = "dateentry.ssc";
	public final static String begintimeam = "begintimeam";
	public final static String endtimeam = "endtimeam";
	public final static String begintimepm = "begintimepm";
	public final static String endtimepm = "endtimepm";
	/**
	 * The d_t_ keys go one level deeper, from dateentry into its timeentry child, so each value
	 * has three dot-separated parts.
	 */
	public final static String d_t_begintimeam = "dateentry.timeentry.begintimeam";
	public final static String d_t_endtimeam = "dateentry.timeentry.endtimeam";
	public final static String d_t_begintimepm = "dateentry.timeentry.begintimepm";
	public final static String d_t_endtimepm = "dateentry.timeentry.endtimepm";
	public final static String d_t_timetype = "dateentry.timeentry.timetype";
	//请假/加班
	public final static String offstartdate = "offstartdate";//请假开始时间
	public final static String offenddate = "offenddate";//请假结束时间
	public final static String overworkstartdate = "overworkstartdate";//加班开始日期
	public final static String overworkenddate = "overworkenddate";//加班结束日期
	public final static String overworktimestart = "overworktimestart";//加班开始
	public final static String overworktimeend = "overworktimeend";//加班结束
	/**
	 * Shares its label with offstartdate, but this key is for the time while offstartdate is for
	 * the date, and likewise for offendtime and offenddate.
	 */
	public final static String offstarttime = "offstarttime";//请假开始时间
	public final static String offendtime = "offendtime";//请假结束时间
	// 共享日历
	public final static String sharecenter = "sharecenter";
	// 日期分录ID
	public final static String dateentryid = "dateentry.id";
	// 上午习惯开始时间
	public final static String morningstarttime = "morning_starttime";
	// 上午习惯结束时间
	public final static String morningendtime = "morning_endtime";
	// 午后习惯开始时间
	public final static String afternoonstarttime = "afternoon_starttime";
	// 午后习惯结束时间
	public final static String afternoonendtime = "afternoon_endtime";
	/**
	 * "am_time" and "pm_time" each appear twice, here and again as timeam and timepm, with
	 * identical text.
	 */
	public final static String amtime = "am_time";
	public final static String pmtime = "pm_time";
	public final static String timetype = "timetype";
	public final static String restdate = "restdate";
	public final static String holiday = "holiday";
	public final static String workdate = "workdate";
	public final static String halfworkdate = "halfworkdate";
	public final static String timeam = "am_time";
	public final static String timepm = "pm_time";
	public final static String worktimepanel = "worktimepanel";
	public final static String halfworkdaypanel = "halfworkdaypanel";
	public final static String datelabel = "datelabel";
	public final static String morning = "morning";
	public final static String afternoon = "afternoon";
	/**
	 * The value is "bos_usergroup_user", unlike EntityName.BOS_USER, which is "bos_user".
	 */
	public final static String bosuser = "bos_usergroup_user";
	// 弹性日历
	public final static String flexofftime = "flexofftime";// 弹性休息
	public final static String flexovertime = "flexovertime";// 弹性加班
	public final static String offtime_show = "offtime_show";// 弹性休息下拉
	public final static String offtime_hide = "offtime_hide";// 弹性休息收起
	/**
	 * Each flexible panel has a matching show and hide key, as with overtime_show and
	 * overtime_hide.
	 */
	public final static String overtime_show = "overtime_show";// 弹性加班下拉
	public final static String overtime_hide = "overtime_hide";// 弹性加班收起
	public final static String offtimestart = "offtimestart";// 弹性休息开始时间
	public final static String offtimeend = "offtimeend";// 弹性休息结束时间
	public final static String overtimestart = "overtimestart";// 弹性加班开始时间
	public final static String overtimeend = "overtimeend";// 弹性加班结束时间
	public final static String flexofftimebtn = "flexofftimebtn";// 弹性休息按钮
	public final static String flexovertimebtn = "flexovertimebtn";// 弹性加班按钮
	
	public final static String isduty = "isduty";
	/**
	 * The three duty codes grouped under isduty are "0", "1" and "2", where "0" covers both
	 * regular and duty periods.
	 */
	public final static String allduty = "0";// 常规和值班均有
	public final static String onduty = "1";// 值班期间
	public final static String offduty = "2";// 非值班期间
	public final static String offtimeentryentity = "offtimeentryentity";//弹性日历休息实体
	public final static String overtimeentryentity = "overtimeentryentity";//弹性日历加班实体
	// 申请端
	public final static String cardentry = "cardentry";
	// 单据详情
	public final static String flexofftimeset = "flexofftimeset";
	public final static String flexovertimeset = "flexovertimeset";
	// 中心日历
	public final static String ssccenter = "ssccenter";
	// 个人日历
	public final static String year = "year";
	public final static String usergroup = "usergroup";
	/**
	 * A different key from usergroup: "usergroupnew" versus "usergroup".
	 */
	public final static String USERGROUP_NEW = "usergroupnew";
	public final static String yearshow = "yearshow";
	// 公共
	public final static String ssc = "ssc";
	public final static String user = "user";
	
	public final static String workcalendarap = "workcalendarap";
	public final static String toolbarap = "toolbarap";
	// bos_org
	public final static String bosorg = "bos_org";
	//操作参数
	public final static String appid = "ssc";
	//组表单
	public final static String taskusergroup = "task_usergroup";
	public final static String singledayset = "singledayset";
}
