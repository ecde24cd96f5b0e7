/*
 * Collects the string identifiers that other code uses to name forms and entities, such as
 * "task_task" or "er_dailyloanbill", as public static final fields with no methods and no state.
 * Every value starts with a prefix before its first underscore (task_, ssc_, sla_, som_, fircm_,
 * er_, bos_, bas_, wf_), and several values differ from a neighbour by only a few letters. Java
 * inlines each of these compile-time constants into the classes that reference them, so those
 * classes must be rebuilt after a value changes. Some values repeat in other constant classes
 * under other field names, and those copies do not follow an edit made here.
 */
package kd.ssc.constant;

/**
 * Only static String constants are declared, so the fields are read through the class name and no
 * instance carries any data.
 */
public class EntityName {
    /**
     * Shares the task_taskbill stem with ENTITY_TASKBILL but is a separate identifier, so code
     * that matches on a prefix would catch both.
     */
    public static final String TaskCreateRule = "task_taskbill_child";
	public static final String BillAttrConfig = "task_billattributeconfig";
	public static final String TASKSUBJECT="task_tasksubject";

	/**
	 * Not the same text as MetaField.bosuser, whose value is "bos_usergroup_user".
	 */
	public static final String BOS_USER = "bos_user";
	/**
	 * Same text as MetaField.bosorg; the two are separate constants, so editing one leaves the
	 * other unchanged.
	 */
	public static final String TABLE_BOS_ORG = "bos_org";

	/**
	 * 任务实体
	 */
	public static final String ENTITY_TASK = "task_task";

	/**
	 * 任务历史信息
	 */
	public static final String ENTITY_TASKHISTORY = "task_taskhistory";

	/**
	 * 任务附件
	 */
	public static final String ENTITY_ATTACHEMENT = "task_qcattachment";

	/**
	 * 发票信息
	 */
	public static final String ENTITY_INVOICE = "task_invoice";

	/**
	 * 任务单据分类
	 */
	public static final String ENTITY_TASKBILLCLASSIFY = "task_billclassify";

	/**
	 * 质检单据
	 */
	public static final String ENTITY_TASKBILL = "task_taskbill";
	
	/**
	 * 导入文件的任务单据
	 */
	public static final String ENTITY_TASKBILL4IMPT = "task_taskbill4impt";

	/**
	 * 任务暂停记录
	 */
	@Deprecated
	public static final String ENTITY_PAUSERECORD = "task_qcpauserecord";

	/**
	 * 质检消息记录表
	 */
	public static final String ENTITY_QUALITYMESSAGERECORD = "task_qualitymessagerecord";
	/**
	 * 元数据中存储的单据表单信息
	 */
	public static final String ENTITY_BOSFORMMETA = "bos_formmeta";
	/**
	 * 动态实体
	 */
	public static final String ENTITY_BOSENTITYOBJECT = "bos_entityobject";
	
	/**
	 * 质检抽样库定义
	 */
	public static final String ENTITY_SAMPLELIBRARY = "task_qualitysamplelibrary";
	
	/**
	 * 检查方案
	 */
	public static final String ENTITY_QUALITYCHECKSCHEME = "task_qualitycheckscheme";
	
	/**
	 * 智能化检查方案
	 */
	public static final String ENTITY_SMARTCHECKSCHEME = "task_smartcheckscheme";

	/**
	 * 核算信息实体
	 */
	public static final String ENTITY_BASEXTENDERP = "bas_extenderp";
	/**
	 * 检查点管理实体
	 */
	public static final String ENTITY_CHECKINGPOINT = "task_checkingpoint";
	/**
	 * 记账失败记录表
	 */
	public static final String ENTITY_RECORDEXCEPT = "task_recordexcept";
	/**
	 * 暂付款自动流抽单快照
	 */
	public static final String ENTITY_TEMPORARYAMOUNT = "task_temporaryamount";
	/**
	 * 共享单据实体<br>
	 * 日常费用借款单
	 */
	public static final String ENTITY_DAILYLOANBILL = "er_dailyloanbill";
	/**
	 * 共享单据实体<br>
	 * 日常报销单
	 */
	public static final String ENTITY_DAILYREIMBURSEBILL = "er_dailyreimbursebill";

	/**
	 * 共享单据实体<br>
	 * 差旅报销单
	 */
	public static final String ENTITY_TRIPREIMBURSEBILL = "er_tripreimbursebill";

	/**
	 * 共享单据实体<br>
	 * 对公报销单据
	 */
	public static final String ENTITY_PUBLICREIMBURSEBILL = "er_publicreimbursebill";


	/**
	 * 决策结果表
	 */
	public static final String ENTITY_DECISIONITEM = "task_decisionitem";
	
	/**
	 * 决策结果附表
	 */
	public static final String ENTITY_DECISIONITEMRELATION = "task_decisionitem_re";
	
	/**
	 * 决策撤回赋值表
	 */
	public static final String ENTITY_WITHDRAWAL = "task_withdrawal";
	
	/**
	 * 发票维护表
	 */
	public static final String ENTITY_INVOICEMAINTAIN = "task_invoicemaintain";

	/**
	 * 单据图片关联表
	 */
	public static final String ENTITY_BILLIMAGEMAP = "task_billimagemap";
	/**
	 * 影像队列表
	 */
	public static final String ENTITY_IMAGEQUEUE = "task_imagequeue";


	public static final String ENTITY_PARAMCONTROL = "task_paramcontrol";

	public static final String ENTITY_CREDITFILES = "task_creditfiles";

	public static final String ENTITY_CREDITMODIFYLOG = "task_creditmodifylog";

	/**
	 * The value adds a "view" suffix to the ENTITY_CREDITMODIFYLOG value, so the two name
	 * different identifiers.
	 */
	public static final String ENTITY_CREDITMODIFYLOGVIEW ="task_creditmodifylogview";

	public static final String ENTITY_CREDITAPPWAIT ="task_creditappwaittime";

	public static final String ENTITY_INVOICEVARIETYMAP = "task_invoicevarietymap";

	/**
	 * Distinct from ENTITY_CHECKINGPOINT, whose value is "task_checkingpoint"; the two differ only
	 * by the letters "ing".
	 */
	public static final String ENTITY_CHECKPOINT = "task_checkpoint";

	public static final String ENTITY_TASKTYPE = "task_tasktype";

	public static final String ENTITY_DISRULE = "task_disrule";

	/**
	 * Same text as TeamleaderConstant.TASK_USERGROUP and MetaField.taskusergroup, so a rename has
	 * to be made in all three places.
	 */
	public static final String ENTITY_USERGROUP = "task_usergroup";

	/**
	 * Differs from ENTITY_USERGROUP: "task_workgroup" versus "task_usergroup".
	 */
	public static final String ENTITY_TASK_WORKGROUP = "task_workgroup";

	public static final String ENTITY_DEALOPIONSOPEN = "task_dealopinionsopen";

	public static final String ENTITY_QUANTCOEFFICIENT = "task_taskquantcoefficient";
	/**
	 * 工单分解的流程配置
	 */
	public static final String ENTITY_PARTASKFLOWDEF = "task_partaskflowdef";

	/**
	 * 工单分解的任务实例
	 */
	public static final String ENTITY_PARTASKINST = "task_partaskinst";
	/**
	 * 创建任务节点实例
	 */
	public static final String ENTITY_PARTASKINSTNODE = "task_partaskinstnode";

	/**
	 * 拆分节点流程实例中保存当前节点信息
	 */
	public static final String ENTITY_PARTASKCURNODE = "task_partaskcurnode";

	/**
	 * 异常处理记录表
	 */
	public static final String ENTITY_EXCEPTION_RECORD = "task_exceptionrecord";

	/**
	 * 异常处理记录-历史库
	 */
	public static final String ENTITY_EXCEPTION_RECORD_HIS = "task_exceptionhistory";
	/**
	 * 异常平台
	 */
	public static final String ENTITY_EXCEPTION_PLATFORM = "task_exceptionplatform";

	/**
	 * 备注表
	 */
	public static final String ENTITY_PENDING = "task_pendingreason";
    /**
     *  重扫原因表
     */
	public static final  String ENTITY_RESCAN = "task_rescanreason";
	/**
	 * som领域维度表
	 */
	public static final String SOM_KNOWLEDGE_AREA = "som_knowledge_area";
	/**
	 * som知识库表
	 */
	public static final String SOM_KNOWLEDGE_INFO = "som_knowledge_info";
	/**
	 * som知识问答历史
	 */
	public static final String SOM_KNOWLEDGE_QA_LOG = "som_knowledge_qa_log";
	/**
	 * 服务项目
	 */
	public static final String ENTITY_SERVICEPROJECT = "sla_serviceproject"; 
	
	/**
	 * 服务分类
	 */
	public static final String ENTITY_SERVICECLASSIFY = "sla_serviceclassify"; 
	/**
	 * 服务合同明细
	 */
	public static final String ENTITY_SLA_CONTRACTDETAILS = "sla_contractdetails"; 
	
	/**
	 * 服务合同
	 */
	public static final String ENTITY_SLA_SERVICECONTRACT = "sla_servicecontract"; 
	
	/**
	 * 服务账单
	 */
	public static final String ENTITY_SLA_SERVICEBILL = "sla_servicebill"; 
	
	/**
	 * 绩效考核规则
	 */
	public static final String ENTITY_SUBSOCRE_RULE = "fircm_subscorerule";
	
	/**
	 * 绩效分分布一览表
	 */
	public static final String ENTITY_SUBSCOREDISQUERY = "fircm_subscoredisquery";
	/**
	 * 规则智能突破记录
	 */
	public static final String ENTITY_CREBREAKRULERECORD = "task_crebreakrulerecord"; 
	
	/**
	 * 快捷操作配置
	 */
	public static final String ENTITY_BILLOPERATIONCONFIG = "task_billoperationconfig";
	/**
	 * 决策驳回表
	 */
	public static final String ENTITY_DECISONREJECTION = "task_decisionrejection";
	/**
	 * 业务场景
	 */
	public static final String ENTITY_SCENARIO_DEF = "ssc_scenario_def";
	/**
	 * 业务场景分类
	 */
	public static final String ENTITY_SCENARIO_TYPE = "ssc_scenario_type";
	/**
	 * 监控管理
	 */
	public static final String ENTITY_MON_AUTHORIZE = "ssc_mon_authorize";
	/**
	 * 监控设置
	 */
	public static final String ENTITY_AUTHORIZE_FILTER = "ssc_authorize_filter";
	/**
	 * 共享异常
	 */
	public static final String ENTITY_EXCEPTION = "ssc_exception";
	/**
	 * 单据创建结果
	 */
	public static final String ENTITY_IDI_SCHEMA_RESULT = "task_idischema_result";

	/**
	 * Carries the qc marker, so it is a different identifier from ENTITY_PENDING
	 * ("task_pendingreason").
	 */
	public static final String TASK_QCPENDING_REASON = "task_qcpendingreason";
	public static final String TASK_QCPENDING_RECORD = "task_qcpendingrecord";
	public static final String TASK_QCOPERATION_RECORD = "task_qcoperationrecord";
	/**
	 * CONDITION, CONDITION_DIS, CON_FIELD and CON_FIELD_MAPPING use the ssc_ prefix rather than
	 * task_, unlike the pending and record constants just above them.
	 */
	public static final String CONDITION = "ssc_apply_condition";
	public static final String CONDITION_DIS = "ssc_con_distribution";
	public static final String CON_FIELD = "ssc_condition_field";
	public static final String CON_FIELD_MAPPING = "ssc_confield_mapping";
	public static final String TASK_ARTICHECKPOINT_RECORD = "task_articheckpointrecord";
	public static final String SSC_BIZEXTSERVICE = "ssc_bizextservice";

	/**
	 * These two use the task_ prefix and sit outside the commented groups, so their text is the
	 * only description they have.
	 */
	public static final String TASK_QUERYLISTPOOL = "task_querylistpool";
	public static final String TASK_PREDIS_RESULT = "task_predis_result";

	/*
	 * 值班管理
	 */
	public static final String SSC_DUTY_MANAGE = "ssc_dutymanage";
	/**
	 * 业务流程
	 */
	public static final String WF_TASK = "wf_task";

	/**
	 *业务流程--状态变更
	 */
	public static final String TASK_STATECHANGE = "task_statechange";

	/**
	 *业务流程--状态变更历史
	 */
	public static final String TASK_STATECHANGEHIS = "task_statechangehis";
}
