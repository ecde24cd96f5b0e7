/*
 * Builds and saves one shared-service task record (task_task) for a business bill, then announces
 * it to the rest of the system. A subclass supplies the bill type and task type and fills the
 * protected fields such as billID, billData, assignID and extenderp. createTask then runs
 * prepareTaskData (type checks, creation rule, priority matching), an organisation check against
 * the bill type's allowed orgs, and packTask (fill, de-duplicate, validate, save). Only when a
 * non-zero id comes back does it run afterCreateTask (plugins, sync events, pre-distribution,
 * smart audit). The helpers read and write the shared fields and the task object, so the call
 * order inside packTask matters; approval opinions are built from templates whose @name#
 * placeholders are replaced by bill values.
 */
package kd.ssc.task.create;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.ext.ssc.enums.IDITaskTypeEnum;
import kd.bos.ext.ssc.helper.TaskApproveIDIHelper;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.sdk.fi.ssc.extpoint.create.ITaskCreateService;
import kd.ssc.enums.MultiState;
import kd.ssc.enums.SSCTypeEnum;
import kd.ssc.enums.TaskFieldConfigEnum;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskSourceTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.eventSend.core.SscEventDistributor;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.eventSend.util.DutyManageDataHelper;
import kd.ssc.exception.TaskErrorCodeEnum;
import kd.ssc.exception.TaskKDExcetptionUtil;
import kd.ssc.formula.context.TaskConditionContext;
import kd.ssc.formula.service.IDataSource;
import kd.ssc.formula.service.impl.TaskBillDataSource;
import kd.ssc.task.bill.TaskBillHandler;
import kd.ssc.task.bill.TaskBillHandlerFactory;
import kd.ssc.task.helper.TaskBillChildQueryServiceHelper;
import kd.ssc.task.util.TaskOwningSysUtil;
import kd.ssc.task.util.TaskRuleUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Template for task creators: subclasses implement getBillType and getTaskType and may override
 * verify, afterPrepareTaskData, beforeSaveTask, isTaskExist, validateWorkflow and afterCreateTask.
 * Per-creation state lives in instance fields, and the sentinels (pooltype -1, state "-1",
 * restTime null) are overwritten during packTask, so a second createTask on the same instance
 * starts from the first run's values.
 */
public abstract class AbstractCreateTask {
    private static final Log log = LogFactory.getLog(AbstractCreateTask.class);
    /**
     * 任务类型
     */
    protected DynamicObject taskType;
    /**
     * 单据类型
     */
    protected DynamicObject billType;

    /**
     * 单据内码ID
     */
    protected String billID;
    protected long sysBillID;
    /**
     * 所属服务中心
     */
    protected DynamicObject ssc;
    /**
     * 执行动作
     */
    protected String executeOprt;
    /**
     * 撤回动作
     */
    protected String reverseOprt;
    /**
     * 业务主组织
     */
    protected DynamicObject mainOrg;
    /**
     * 申请人
     */
    protected DynamicObject applier;
    /**
     * 申请时间
     */
    protected Date applytime;
    /**
     * 单据数据
     */
    protected DynamicObject billData = null;
    /**
     * 影像流水号
     */
    protected String imageNumber;
    /**
     * 任务数据
     */
    protected DynamicObject task;

    /**
     * 任务等级
     **/
    protected DynamicObject taskLevel;
    /**
     * 工作流任务ID
     */
    protected String assignID;
    /**
     * 流程实例ID
     */
    protected String procinstID;

    /**
     * 任务主题
     */
    protected String subject;
    /**
     * 影像是否完成
     */
    protected boolean imageok;

    /**
     * 是否最后审批节点
     **/
    protected boolean islastaudit;

    /**
     * 任务来源
     **/
    protected int source;
    /**
     * 来源外部系统
     */
    protected DynamicObject extenderp;

    /**
     * Sentinels meaning "not decided yet": packTask sets them to the upload-image pool and state
     * when the bill still needs images, and otherwise to the to-be-distributed values.
     */
    protected int pooltype = -1;
    protected String state = "-1";

    /**
     * One ORM handle per instance, used to build reference objects (org, user) and for single-row
     * queries.
     */
    protected ORM orm = ORM.create();

    /**
     * Child row of task_taskbill found by getCreateRule for this bill type and task type; null
     * when the bill type has no entry for the task type, in which case no priority matching runs
     * and needimage stays false.
     */
    protected DynamicObject createRule;

    /**
     * Timeliness of the chosen priority; left null when no level matched or no rule exists, which
     * makes packTask fall back to the level numbered "002" and the value 48.
     */
    protected BigDecimal restTime = null;

    /**
     * Defaults to true; while true, packTask serialises billData into bizdata_tag (which also
     * sends opinion lookup through the bill handler) and saveCoefficient uses the head coefficient
     * without checking sub-entries.
     */
    protected boolean isFromExternalSystem = true;

    /**
     * Copied from the creation rule; when true a task whose bill has no finished image starts in
     * the upload-image pool.
     */
    protected boolean needimage = false;
    protected String sourceType = TaskSourceTypeEnum.ELSE.getValue();

    /**
     * Returns the saved task id, or 0 when the org check fails or packTask did not save.
     * prepareTaskData throws when the bill type or task type is missing, and afterCreateTask runs
     * only after a save because it needs the saved id.
     */
    protected long createTask() {
        prepareTaskData();
        if (!conditionValidate()) {
            return 0L;
        }
        long taskId = packTask();
        if (taskId != 0L) {
            afterCreateTask();
        }
        return taskId;
    }

    /**
     * The service-center org partition is the only creation condition checked here.
     */
    private boolean conditionValidate() {
        return sscBillOrgPartition();
    }

    /**
     * Resolves the bill and task types, fails fast if either is missing, then loads the creation
     * rule and picks the task level and timeliness by testing each level row's rule against this
     * one bill.
     */
    protected void prepareTaskData() {
        billType = getBillType();
        if (billType == null) {
            throw TaskKDExcetptionUtil.createKDException(TaskErrorCodeEnum.C_BILLTYPE_NOTEXISTS.getCode(),
                    ResManager.loadKDString("请在共享平台配置业务单据基础资料。", "AbstractCreateTask_0", "ssc-task-common"));
        }
        taskType = getTaskType();
        if (taskType == null) {
            throw TaskKDExcetptionUtil.createKDException(TaskErrorCodeEnum.C_TASKTYPE_NOTEXISTS.getCode(),
                    ResManager.loadKDString("请在共享平台配置任务类型基础资料。", "AbstractCreateTask_1", "ssc-task-common"));
        }
        // createRule is also read later by getSubjectFromRule, so it must be set before packTask
        // runs.
        createRule = getCreateRule(taskType, billType);
        if (createRule != null) {
            // Unboxes the rule's needimage flag; packTask uses it to decide whether the task
            // starts in the upload-image pool.
            needimage = (Boolean) createRule.get("needimage");
            DynamicObjectCollection levels = createRule.getDynamicObjectCollection("entryentitylevel");
            // Orders level rows so those with an empty priorityrule come before those with a rule;
            // rows that both have, or both lack, a rule compare as equal.
            levels.sort((o1, o2) -> {
                String rule1 = (String) o1.get("priorityrule");
                String rule2 = (String) o2.get("priorityrule");
                if (StringUtils.isEmpty(rule1) && !StringUtils.isEmpty(rule2)) {
                    return -1;
                }
                if (!(StringUtils.isEmpty(rule1) || !StringUtils.isEmpty(rule2))) {
                    return 1;
                }
                return 0;
            });
            // defaultPriority and defaultTimeliness come from rows flagged isdefault; they are
            // used only when no rule row matches.
            DynamicObject defaultPriority = null;
            BigDecimal defaultTimeliness = null;
            boolean matched = false;
            DynamicObject bindbill = (DynamicObject) billType.get("bindbill");
            // The bound bill's entity number names both the metadata used to build filters and the
            // entity queried for each rule.
            String entityNumber = (String) bindbill.get("number");
            MainEntityType dataType = null;
            // Entity metadata is needed by FilterBuilder; a lookup failure is logged and rethrown
            // as a task-creation exception, so creation stops here.
            try {
                dataType = EntityMetadataCache.getDataEntityType(entityNumber);
            } catch (Exception e) {
                log.error("创建任务时，获取业务单据对应单据报错", e);
                throw TaskKDExcetptionUtil.createKDException(e, TaskErrorCodeEnum.C_GETDATAENTITYTYPE_EXCEPTION.getCode(),
                        ResManager.loadKDString("创建任务时，获取业务单据对应单据报错。", "AbstractCreateTask_2", "ssc-task-common"), new Object());
            }
            // Rows are tested in sorted order and the first rule row that matches this bill and
            // has a priority wins; the loop breaks there.
            for (DynamicObject level : levels) {
                String priorityrule = (String) level.get("priorityrule");
                DynamicObject priority = (DynamicObject) level.get("priority");
                boolean isdefault = level.getBoolean("isdefault");
                BigDecimal timeliness = (BigDecimal) level.get("timeliness");
                // A default row is recorded whether or not it has a rule; if several rows are
                // flagged default, the last one seen replaces the earlier ones.
                if (priority != null && isdefault) {
                    defaultPriority = priority;
                    defaultTimeliness = timeliness;
                }
                // Rows without a rule can only supply the default and are never tested against the
                // bill.
                if (StringUtils.isEmpty(priorityrule)) {
                    continue;
                }
                String priorityrulejson = (String) level.get("priorityrulejson");
                // 处理自定义等级规则的json
                FilterCondition filterCondition = (FilterCondition) SerializationUtils.fromJsonString(priorityrulejson,
                        FilterCondition.class);
                String erpNumber = billType.getString("externalerp.number");
                // The bill id filter is built from the external ERP number on the bill type, so
                // every rule query is limited to this one bill.
                QFilter qfilter = TaskOwningSysUtil.getBillIdQFilter(erpNumber, billID);
                // 过滤出单据
                DynamicObjectCollection collection = new DynamicObjectCollection();
                // A rule is stored either as a filter condition with rows or, failing that, as a
                // formula condition; both are deserialised from the same priorityrulejson text.
                if (filterCondition != null && !CollectionUtils.isEmpty(filterCondition.getFilterRow())) {
                    // 按过滤条件查询
                    FilterBuilder filterBuilder = new FilterBuilder(dataType, filterCondition, true);
                    filterBuilder.buildFilter(false);
                    collection = QueryServiceHelper.query(entityNumber, "id",
                            new QFilter[]{filterBuilder.getQFilter(), qfilter});
                } else {
                    // 按公式配置的条件查询
                    CRCondition conditionObj = (CRCondition) SerializationUtils.fromJsonString(priorityrulejson,
                            CRCondition.class);
                    // The formula path passes the bill id filter through the context so that the
                    // data source's filters also stay limited to this bill.
                    TaskConditionContext context = new TaskConditionContext();
                    List<QFilter> qfilters = new ArrayList<QFilter>(4);
                    qfilters.add(qfilter);
                    context.setQfilters(qfilters);
                    context.setCondition(conditionObj);
                    IDataSource iDataSource = new TaskBillDataSource();
                    List<QFilter> qFilters = iDataSource.buildFilter(entityNumber, context);
                    // A formula read failure is logged and swallowed, leaving the collection
                    // empty, so that rule simply counts as not matched.
                    try {
                        collection = iDataSource.getData(entityNumber, qFilters, context);
                    } catch (Exception e) {
                        log.error("Formula getData error:", e);
                    }
                }
                // A matching row without a priority does not stop the search; the loop moves on to
                // the next row.
                if (collection.size() != 0) {
                    if (priority != null) {
                        taskLevel = priority;
                        restTime = timeliness;
                        matched = true;
                        break;
                    } else {
                        continue;
                    }
                }
            }
            // With no match the defaults are used, and both may be null when no row is flagged
            // default.
            if (!matched) {
                taskLevel = defaultPriority;
                restTime = defaultTimeliness;
            }
        }
        // Hook for subclasses, called after the level is chosen and before the organisation check.
        afterPrepareTaskData();
    }

    protected void afterPrepareTaskData() {

    }

    /**
     * 获得任务单据类型
     */
    protected abstract DynamicObject getBillType();

    /**
     * 获得任务类型
     */
    protected abstract DynamicObject getTaskType();

    /**
     * 封装并保存任务数据
     *
     * @return 任务id，未保存时为0
     */
    protected long packTask() {
        // Builds the task in a fixed order: identity fields, image state, center and creator, pool
        // and state, level, times, then the helpers that read those fields, the serialised bill,
        // subject, coefficient, opinion and bill info rows, and finally the duplicate and workflow
        // checks before saving.
        task = orm.newDynamicObject("task_task");
        // Hook for subclasses, called after the empty task object exists and before any field is
        // set.
        verify();
        task.set("tasktypeid", taskType);
        task.set("billtype", billType);
        task.set("billid", billID);
        // A purely numeric billID also fills billlongid, e.g. "123" stores 123; a value such as
        // "A1" leaves it unset.
        if (StringUtils.isNumeric(billID)) {
            task.set("billlongid", Long.parseLong(billID));
        }
        // Image mapping row for this bill; its absence is itself a case below.
        DynamicObject billImageMap = QueryServiceHelper.queryOne(
                "task_billimagemap",
                "imagestate,imagenumber,needimagescan",
                new QFilter[]{new QFilter("billid", "=", billID)});
        // Only when the rule needs images: no mapping row puts the task in the upload pool, and a
        // mapping row with needimagescan "2" leaves pool and state unchanged but still copies the
        // image number.
        if (needimage) {
            if (billImageMap == null) {
                pooltype = Integer.parseInt(TaskPoolTypeEnum.TO_UPLOAD_IMAGE
                        .getValue());
                state = TaskStateEnum.TO_UPLOAD_IMAGE.getValue();
            } else {
                if (!"2".equals(billImageMap.getString("needimagescan"))) {
                    log.info("创建任务时查询到的billImageMap：" + billImageMap);
                    // imgstate 为2已上传 or 4 上传中时，创建任务即设置为已上传，无需上传影像中
                    if ("2".equals(billImageMap.get("imagestate")) || "4".equals(billImageMap.get("imagestate"))) {
                        imageok = true;
                    } else {
                        pooltype = Integer.parseInt(TaskPoolTypeEnum.TO_UPLOAD_IMAGE
                                .getValue());
                        state = TaskStateEnum.TO_UPLOAD_IMAGE.getValue();
                    }
                }
                task.set("imageNumber",
                        billImageMap.getString("imagenumber"));
            }
        }
        // The same image-state test runs even when the rule needs no images, so imageok can be 1
        // on tasks that never enter the upload pool.
        if (billImageMap != null
                && ("2".equals(billImageMap.get("imagestate")) || "4".equals(billImageMap.get("imagestate")))) {
            imageok = true;
        }
        // Without a preset center, a bos_org reference holding only the id of the bill type's
        // ssccenter is used.
        if (ssc == null) {
            // 取单据类型上配置的服务中心
            ssc = orm.newDynamicObject("bos_org");
            ssc.set("id", billType.get("ssccenter.id"));

        }
        task.set("sscid", ssc);
        // Without a preset applier, a bos_user reference with the current request user's id
        // becomes the creator.
        if (applier == null) {
            // 创建人
            RequestContext requestContext = RequestContext.get();
            long userid = requestContext.getCurrUserId();
            applier = orm.newDynamicObject("bos_user");
            applier.set("id", userid);
        }
        task.set("creator", applier);

        task.set("oprt", executeOprt);
        task.set("extenderp", extenderp);
        task.set("source", source);
        // Nothing above chose the upload pool, so the task goes to the to-be-distributed pool; the
        // state follows the same rule below.
        if (pooltype == -1) {
            pooltype = Integer.parseInt(TaskPoolTypeEnum.TO_BE_DIS
                    .getValue());
        }
        task.set("pooltype", pooltype);

        if ("-1".equals(state)) {
            state = TaskStateEnum.TO_BE_DIS.getValue();
        }

        task.set("state", state);
        task.set("multistate", MultiState.Normal.getValue());
        // Falls back to the level numbered "002" and timeliness 48 whenever restTime is null,
        // replacing taskLevel even if a matched row had a priority but no timeliness.
        if (restTime == null) {
            taskLevel = orm.queryOne("task_tasklevel",
                    new QFilter[]{new QFilter("number", "=", "002")});
            restTime = new BigDecimal("48");
        }

        // The level's priority value is copied into the task's own level field; with no level
        // found both stay unset.
        if (taskLevel != null) {
            task.set("tasklevelid", taskLevel);
            task.set("level", taskLevel.get("priority"));
        }
        task.set("resttime", restTime);
        // createtime and taskcreatetime share one instant, and predictdistime is two minutes
        // later, e.g. 10:00:00 gives 10:02:00.
        Date now = new Date();
        task.set("createtime", now);
        task.set("taskcreatetime", now);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.MINUTE, 2);
        task.set("predictdistime", calendar.getTime());
        task.set("expirestate", 1);
        task.set("autoprocess", 0);
        // The helper calls that follow read fields set above: setStatelabel uses source, billtype
        // and tasktypeid, and image copies createtime, so they must stay after these sets.
        task.set("sourcetype", sourceType);
        // 状态标签
        setStatelabel();
        // 业务主组织导入
        orgImport();
        // 流程
        workflow();
        // 影像上传状态
        image();
        String json = null;
        // Serialises every property of billData, not only stored ones, with full locale values;
        // the resulting JSON is stored on the task and later tells opinionField and
        // getBindBillValue which path to use.
        if (null != billData && isFromExternalSystem) {
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(
                    billData.getDynamicObjectType());
            binder.setIgnoreCase(true);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            jser.setIsLocaleValueFull(true);
            binder.setOnlyDbProperty(false);
            json = jser.serializeToString(billData, null);
            task.set("bizdata_tag", json);
        }
        // A failure reading uselang is logged, and an empty result falls back to zh_CN, which is
        // used to pick locale values in the subject.
        String uselang = null;
        try {
            // 单据类型上配置的语言，未配置时取zh_CN
            uselang = billType.getString("uselang");
        } catch (Exception e) {
            log.error("获取语言环境失败:" + e.getMessage(), e);
        }
        if (StringUtils.isEmpty(uselang)) {
            uselang = "zh_CN";
        }
        task.set("subject", getSubjectFromRule(billData, uselang));
        task.set("billnumber", getBillNumber(billData));
        task.set("islastaudit", islastaudit);
        task.set("info", "operation=11");
        // A coefficient failure is logged and does not stop creation; the coefficient field is
        // then left unset.
        try {
            saveCoefficient();
        } catch (Exception e) {
            log.error("默认任务量系数报错", e);
        }
        // The hook's result is only applied at the save decision below, so the remaining fields
        // are still filled when it returns false.
        boolean pass = beforeSaveTask(task);
        String opinion = "";
        // Opinion failures are logged as warnings and leave the opinion empty, so a missing
        // opinion configuration never blocks creation.
        try {
            HashMap opinionField = (HashMap) opinionField(billID,
                    billType.getString("bindbill.number"), json);
            opinion = setOpinionDefaultValue(
                    Long.valueOf(billType.getString("id")),
                    taskType.getLong("id"),
                    billType.getString("bindbill.number"), billID,
                    opinionField, json);
            log.info("kd.ssc.task.create.AbstractCreateTask  opinion:"
                    + opinion);
        } catch (Exception e) {
            log.warn("kd.ssc.task.create.AbstractCreateTask: 默认审批意见报错！", e);
        }
        // Long opinions are cut to their first 2000 characters, e.g. a 2500-character text keeps
        // characters 0 to 1999.
        task.set("apprevalmessage",
                opinion.length() > 2000 ? opinion.substring(0, 2000) : opinion);
        // 单据信息分录
        setBillInfoEntry();
        log.info("判断是否重复创建任务，工作流id:" + assignID);
        // isTaskExist returns false in both of its branches, so its effect here is to remove an
        // earlier matching task rather than to block this one.
        boolean exist = isTaskExist();

        boolean valResult = this.validateWorkflow();

        long id = 0L;
        // Saves only when no duplicate blocks it, beforeSaveTask allowed it and the workflow check
        // passed; extension plugins see and may change the task just before the save.
        if (!exist && pass && valResult) {
            PluginProxy<ITaskCreateService> pluginProxy = PluginProxy.create(null,
                    ITaskCreateService.class,
                    "kd.ssc.task.create.AbstractCreateTask.packTask");
            log.info("创建任务保存之前调用接口ITaskCreateService扩展实现的beforeSaveTask()方法， plugins.size = " + pluginProxy.getPlugins().size());
            pluginProxy.callReplace(
                    (ITaskCreateService iCreateService) -> {
                        iCreateService.beforeSaveTask(task, billType, taskType, assignID, billData);
                        return null;
                    });
            // The id comes from the first saved object; NumberUtils.toLong gives 0 for an
            // unreadable id, and a 0 return makes createTask skip afterCreateTask.
            Object[] ids = SaveServiceHelper.save(new DynamicObject[]{task});
            if (ids != null && ids.length >= 1) {
                id = NumberUtils.toLong(((DynamicObject) ids[0]).getString("id"));
            }

            log.info("共享任务创建成功，[任务id,工作流id]为:[" + id + "," + assignID + "]");
        }
        return id;
    }

    /**
     * Looks for a task with the same task type, bill type, bill id and external ERP; if one exists
     * it is deleted and a delete event is sent so that the new task replaces it.
     */
    protected boolean isTaskExist() {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("tasktypeid", "=", taskType.getPkValue()),
                new QFilter("billtype", "=", billType.getPkValue()),
                new QFilter("billid", "=", billID),
                new QFilter("extenderp", "=", extenderp.getPkValue())};

        DynamicObject existingTask = QueryServiceHelper.queryOne(
                "task_task", "id, sscid.id, assignid",
                qFilters);
        if (existingTask != null) {
            long taskid = existingTask.getLong("id");
            String assignid = existingTask.getString("assignid");
            log.info(
                    "已存在相同的共享任务，[任务id,工作流id]为:[" + taskid + "," + assignid + "]");

            // Deletes by the same four filters, so every matching task is removed, not only the
            // one that was read.
            DeleteServiceHelper.delete("task_task",
                    qFilters);
            log.info("相同任务已删除，准备创建新任务");

            Long sscId = existingTask.getLong("sscid.id");
            // The delete event uses the removed task's own center id and task id.
            SscEventDistributor.taskSyncData("task_task",
                    DataChangeTypeEnum.DELETE, sscId, taskid);

            // Both branches return false, so subclasses that want duplicates to block creation
            // must override this method.
            return false;
        }
        return false;
    }

    /**
     * 校验工作流任务是否存在，不存在时不推送任务
     */
    protected boolean validateWorkflow() {
        // Reads the center id already placed on the task, so this must run after sscid is set in
        // packTask.
        boolean isHR = SSCTypeEnum.HR.getValue().equals(DutyManageDataHelper.getSSCType(task.getLong("sscid.id")));
        // 仅校验来源为KDCC且非HR共享中心的任务
        if (extenderp != null && "KDCC".equals(extenderp.getString("number"))
                && StringUtils.isNotEmpty(assignID) && !isHR) {
            // assignID must be numeric here, since Long.valueOf throws otherwise; the task passes
            // only if a wf_task row with that id exists.
            QFilter idFil = new QFilter("id", "=", Long.valueOf(assignID));
            boolean valResult = QueryServiceHelper.exists("wf_task",
                    new QFilter[]{idFil});
            if (!valResult) {
                log.warn(
                        "kd.ssc.task.create.AbstractCreateTask: validate workflow failed! billid = {}, wf_task[id = {}] not exist.",
                        billID, assignID);
            }
            return valResult;
        }

        return true;
    }

    /**
     * 服务中心分配校验
     */
    private boolean sscBillOrgPartition() {
        // Creation is allowed only when the bill's main org is listed in the bill type's
        // sscbillorgpar collection.
        DynamicObjectCollection sscBillOrgParColl = billType.getDynamicObjectCollection("sscbillorgpar");
        // getMainOrg falls back to a reference with id 1 when no org is found, so such bills pass
        // only if org 1 is listed.
        DynamicObject org = this.getMainOrg(billType);
        long billOrgID = org.getLong("id");

        for (DynamicObject sscBillOrgPar : sscBillOrgParColl) {
            if (sscBillOrgPar.getLong("fbasedataid_id") == billOrgID) {
                return true;
            }
        }
        log.info("不满足创建任务条件，创建任务失败！单据编号：" + getBillNumber(billData));
        return false;
    }

    /**
     * Sets the task's coefficient: 1 when the bill type and task type have no configuration, the
     * head value for external bills, otherwise a sub-entry value chosen by the bill's ratio field.
     */
    private void saveCoefficient() {
        /**
         * 任务量系数默认值
         */
        BigDecimal defaultCoefficient = BigDecimal.ONE;
        DynamicObjectCollection coefficientInfo = queryTaskCoefficients(
                billType.getPkValue(), taskType.getPkValue());
        /**
         * 未配置任务量系数时，默认系数为1
         */
        if (coefficientInfo == null || coefficientInfo.size() == 0) {
            task.set("coefficient", defaultCoefficient);
            return;
        }

        String bindBillNumber = billType.getString("bindbill.number");
        // The head coefficient is read from the first returned row and serves as the fallback in
        // every later branch.
        BigDecimal coefficient = coefficientInfo.get(0).getBigDecimal("coefficientshead");
        /**
         * 如果数据来源是外接单据，那么直接取表头的系数
         */
        if (isFromExternalSystem) {
            task.set("coefficient", coefficient);
            return;
        }
        task.set("coefficient", getNextCoefficient(bindBillNumber, billID,
                coefficient, coefficientInfo, billType.getPkValue()));

    }

    /**
     * Looks up which bill field holds the ratio id, reads it from the stored bill, and returns the
     * sub-entry coefficient with that ratio id, else the head coefficient.
     */
    private BigDecimal getNextCoefficient(String bindBillNumber, String billID,
                                          BigDecimal coefficient, DynamicObjectCollection coefficientInfo,
                                          Object billtypeId) {
        DynamicObject bindBill = BusinessDataServiceHelper
                .loadSingle(
                        billtypeId,
                        "task_taskbill",
                        "id, bindbill.number,bindbill.name,entryentityfield.fieldconfiguration,entryentityfield.sourcefieldname,entryentityfield.sourcefieldnumber");
        DynamicObjectCollection entryentityfield = bindBill
                .getDynamicObjectCollection("entryentityfield");
        String sourcefieldnumber = null;
        if (entryentityfield != null) {
            for (Iterator iterator = entryentityfield.iterator(); iterator
                    .hasNext(); ) {
                DynamicObject entry = (DynamicObject) iterator.next();
                // The first field entry whose fieldconfiguration is "80" names the bill field to
                // read; without one the head coefficient is returned.
                if (!"80".equals(entry.getString("fieldconfiguration"))) {
                    continue;
                }
                sourcefieldnumber = entry.getString("sourcefieldnumber");
                break;
            }

        }
        if (sourcefieldnumber == null) {
            log.info("没有配置任务量系数因子：" + billtypeId);
            return coefficient;
        }

        // billID must be numeric for this query, since Long.valueOf throws otherwise; the
        // exception is caught by packTask.
        QFilter[] filters = {new QFilter("id", "=", Long.valueOf(billID))};
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(bindBillNumber,
                sourcefieldnumber, filters);
        String ratioId = dynamicObject.getString(sourcefieldnumber);
        log.info("ratioId：" + ratioId);
        // Returns the first row whose ratioid equals the bill's value, e.g. bill value "5" and a
        // row with ratioid 5 and coefficientssub 1.5 give 1.5.
        for (Iterator iterator = coefficientInfo.iterator(); iterator.hasNext(); ) {
            DynamicObject subentry = (DynamicObject) iterator.next();
            if (ratioId.equals(subentry.getString("ratioid"))) {
                return subentry.getBigDecimal("coefficientssub");
            }
        }

        log.info("没有找到：" + ratioId + "对应的配置：" + billtypeId);
        return coefficient;
    }

    /**
     * Returns one row per sub-entry of the matching configuration, each carrying the head
     * coefficient alongside the sub-entry's ratio id and coefficient.
     */
    public DynamicObjectCollection queryTaskCoefficients(Object billtypeId,
                                                         Object tasktypeId) {
        QFilter billTypeFilter = new QFilter("basetype", "=", billtypeId);
        QFilter taskTypeFilter = new QFilter("entryentity.tasktype", "=",
                tasktypeId);
        return QueryServiceHelper
                .query("task_taskquantcoefficient",
                        "coefficientshead,entryentity.id,entryentity.subentryentity.taskratio as taskratio,entryentity.subentryentity.coefficientssub as coefficientssub,entryentity.subentryentity.ratioid as ratioid",
                        new QFilter[]{billTypeFilter, taskTypeFilter});
    }

    /**
     * Hook: returning false keeps the task from being saved, though packTask still fills it
     * completely first.
     */
    protected boolean beforeSaveTask(DynamicObject task) {
        return true;
    }

    /**
     * 流程
     */
    private void workflow() {
        // Copies the workflow task and process instance ids; setStatelabel reads assignID
        // separately to check the workflow task's handle state.
        task.set("assignid", assignID);
        task.set("procinstid", procinstID);
    }

    /**
     * 业务主组织数据导入共享任务模型
     */
    private void orgImport() {
        // Stores the resolved org in mainOrg, so later getMainOrg calls return it directly; a null
        // org leaves orgid and orglongnumber unset.
        mainOrg = getMainOrg(billType);
        if (mainOrg == null) {
            return;
        }
        task.set("orgid", mainOrg);

        // Reads the org's long number from its structure row in the view whose tree type is "10";
        // when no row exists the fixed string below is stored instead.
        DynamicObject orgView = BusinessDataServiceHelper.loadSingle(
                "bos_org_structure", "id,longnumber", new QFilter[]{
                        new QFilter("org.id", "=",
                                mainOrg.getPkValue()),
                        new QFilter("view.treetype", "=", "10")});
        String orgLongNumber = "08!011!014!015!016!01";
        if (orgView != null) {
            orgLongNumber = orgView.getString("longnumber");
        }
        task.set("orglongnumber", orgLongNumber);
    }

    /**
     * 获取业务主组织
     */
    protected DynamicObject getMainOrg(DynamicObject billType) {
        // Resolution order: an already set mainOrg, then the bill field configured as the ORG
        // field, then a reference with id 1.
        if (billType != null) {
            if (mainOrg != null) {
                log.info("kd.ssc.task.create.AbstractCreateTask.getMainOrg(): org:" + mainOrg);
                return mainOrg;
            } else {
                DynamicObjectCollection fields = billType
                        .getDynamicObjectCollection("entryentityfield");
                Object orgObj = null;
                for (DynamicObject field : fields) {
                    String fieldName = (String) field.get("fieldconfiguration");

                    // Only the first ORG entry with a non-empty source field is used; its value is
                    // read from billData by that field name.
                    if (!TaskFieldConfigEnum.ORG.getFieldKey().equals(fieldName)) {
                        continue;
                    }
                    String fieldNumber = (String) field.get("sourcefieldnumber");
                    if (StringUtils.isEmpty(fieldNumber)) {
                        continue;
                    }
                    orgObj = billData.get(fieldNumber);
                    break;
                }

                if (orgObj != null) {
                    // A DynamicObject value is returned as is; a String value is looked up as a
                    // bos_org name, and a name with no match falls through to the id 1 fallback.
                    if (orgObj instanceof DynamicObject) {
                        log.info("kd.ssc.task.create.AbstractCreateTask.getMainOrg(): org:" + orgObj);
                        return (DynamicObject) orgObj;
                    }
                    if (orgObj instanceof String) {
                        DynamicObject orgRel = orm.queryOne("bos_org",
                                new QFilter[]{new QFilter("name", "=",
                                        orgObj.toString())});
                        if (orgRel != null) {
                            log.info("kd.ssc.task.create.AbstractCreateTask.getMainOrg(): org:" + orgRel);
                            return orgRel;
                        }
                    }
                }
            }
        }
        // The fallback is a new unsaved reference that carries only id 1.
        DynamicObject org = orm.newDynamicObject("bos_org");
        org.set("id", 1L);
        return org;
    }

    /**
     * 影像上传状态
     */
    private void image() {
        // Stores imageok as 1 or 0; with images ready, the upload time equals the task's creation
        // time.
        task.set("imageok", imageok ? 1 : 0);
        if (imageok) {
            task.set("imageuploadtime", task.get("createtime"));
        }
    }

    /**
     * 设置共享任务状态标签信息
     */
    private void setStatelabel() {
        // Marks the task as rejected (",1,"), as under review (",2,") or leaves statelabel unset,
        // testing the rejection sources in order and stopping at the first that applies.
        Boolean isReject = false;
        TaskInfo taskInfo = null;
        // First source: the workflow task for assignID exists and its handle state is "dismissed".
        if (StringUtils.isNotEmpty(assignID)) {
            taskInfo = WorkflowServiceHelper
                    .findTaskById(Long.parseLong(assignID));
        }
        if (taskInfo != null) {
            String handleState = taskInfo.getHandleState();
            if ("dismissed".equals(handleState)) {
                isReject = true;
            }
        }
        if (!isReject) {
            // 最近一次任务历史的决策项为驳回
            QFilter qFilter = new QFilter("billid", "=", billID);
            DynamicObjectCollection dyns = QueryServiceHelper.query(
                    "task_taskhistory", "decisionitem",
                    new QFilter[]{qFilter}, "taskcreatetime desc", 1);
            if (!dyns.isEmpty()) {
                String decisionitem = dyns.get(0)
                        .getString("decisionitem");
                if ("3".equals(decisionitem)) {
                    isReject = true;
                }
            }
        }
        if (!isReject) {
            // Third source applies only when the task's source is "1" and the bill type's
            // createtaskmodel is "0"; it inherits the newest task's label.
            String source = task.getString("source");
            String createtaskmodel = task.getString("billtype.createtaskmodel");
            // 同一单据最近一次任务已带驳回标签时，沿用驳回标签
            if ("1".equals(source) && "0".equals(createtaskmodel)) {
                QFilter qFilter = new QFilter("billid", "=", billID);
                DynamicObjectCollection dyns = QueryServiceHelper.query(
                        "task_task", "statelabel", new QFilter[]{qFilter},
                        "taskcreatetime desc", 1);
                if (!dyns.isEmpty()) {
                    String statelabel = dyns.get(0)
                            .getString("statelabel");
                    // A label such as ",1," counts as rejected, while ",2," does not.
                    if (statelabel != null && statelabel.contains("1")) {
                        isReject = true;
                    }
                }
            }
        }
        if (isReject) {
            // 标记打驳回标签
            task.set("statelabel", ",1,");
        } else {
            // 查询任务监控是否有审核不通过记录
            QFilter qFilter = new QFilter("billid", "=", billID);
            // Any earlier history row for the same bill and task type in pool "2" marks the task
            // with the review label.
            qFilter.and("pooltype", "=", "2");
            qFilter.and("tasktypeid", "=",
                    task.get("tasktypeid.id"));
            boolean isReview = QueryServiceHelper.exists("task_taskhistory",
                    new QFilter[]{qFilter});
            if (isReview) {
                // 标记打审核标签
                task.set("statelabel", ",2,");
                // 查询审核失败人员 取审核池id
                qFilter = new QFilter("billid", "=", billID);
                qFilter.and("pooltype", "=", "2");
                qFilter.and("state", "=", "4");
                DynamicObjectCollection dyns = QueryServiceHelper.query(
                        "task_taskhistory", "personid", new QFilter[]{qFilter},
                        "taskcreatetime desc", 1);
                if (!dyns.isEmpty()) {
                    task.set("rejperson",
                            dyns.get(0).get("personid"));
                }
            }

        }
    }

    /**
     * Hook for subclasses to check or prepare data; called right after the task object is created.
     */
    protected void verify() {
    }

    protected DynamicObject getCreateRule(DynamicObject taskType,
                                          DynamicObject billType) {
        // Uses the first bill-type entry whose task type id matches and loads the child rule by
        // its childpkid; no match or a childpkid of 0 returns null.
        long taskTypeId = (Long) taskType.getPkValue();
        DynamicObjectCollection billEntry = billType
                .getDynamicObjectCollection("entryentity");
        long createRuleId = 0;
        for (DynamicObject billEntryInfo : billEntry) {
            long etasktypeid = billEntryInfo.getLong("tasktype.id");
            if (taskTypeId == etasktypeid) {
                createRuleId = (Long) billEntryInfo.get("childpkid");
                break;
            }
        }
        if (createRuleId > 0) {
            ORM orm = ORM.create();
            return orm.getById("task_taskbill_child",
                    Long.valueOf(createRuleId));
        }
        return null;
    }

    /**
     * Builds the subject from the rule's subject template, each entry contributing its pretext, a
     * bill value and its posttext in seq order; with no template or empty output it falls back to
     * bill type name, task type name and bill number.
     */
    protected String getSubjectFromRule(DynamicObject billData, String uselang) {
        StringBuilder subject = new StringBuilder();
        if (createRule != null) {
            Object subjectId = createRule.get("tasksubjectid");
            // Skips the template when the rule has no subject id or it equals "0".
            if (subjectId != null && !"0".equals(subjectId)) {
                DynamicObject taskSubject = orm
                        .queryOne("task_tasksubject",
                                "id,entryentity.id,entryentity.pretext,entryentity.posttext,entryentity.billfield,entryentity.seq",
                                new QFilter[]{new QFilter("id", "=",
                                        subjectId)});

                if (taskSubject != null) {
                    DynamicObjectCollection entryentity = taskSubject
                            .getDynamicObjectCollection("entryentity");
                    // seq排序
                    entryentity
                            .sort(Comparator.comparingInt(o -> o.getInt("seq")));

                    // A null pretext or posttext is skipped rather than appended as "null".
                    for (DynamicObject entry : entryentity) {
                        String preText = entry.getString("pretext");
                        if (preText != null) {
                            subject.append(preText);
                        }
                        String element = (String) entry.get("billfield");
                        if (StringUtils.isNotEmpty(element)) {
                            DynamicObject dyo = billData;
                            // A dotted path walks from the bill, taking the first row of any
                            // collection, e.g. "entry.amount" reads amount from the first entry
                            // row; an empty collection or a non-object step drops this value.
                            if (element.indexOf('.') != -1) {
                                String[] pathKeys = element.split("\\.");
                                String[] parentKeys = new String[pathKeys.length - 1];
                                element = pathKeys[pathKeys.length - 1];
                                System.arraycopy(pathKeys, 0, parentKeys, 0,
                                        parentKeys.length);
                                for (String ele : parentKeys) {
                                    Object o = dyo.get(ele);
                                    if (o instanceof DynamicObjectCollection) {
                                        if (((DynamicObjectCollection) o).size() > 0) {
                                            dyo = (DynamicObject) ((DynamicObjectCollection) o)
                                                    .get(0);
                                        } else {
                                            dyo = null;
                                            break;
                                        }
                                    } else if (o instanceof DynamicObject) {
                                        dyo = (DynamicObject) o;
                                    } else {
                                        dyo = null;
                                        break;
                                    }
                                }
                            }
                            if (dyo != null) {
                                Object elementObject = dyo.get(element);
                                Object elementData;
                                if (elementObject instanceof BigDecimal) {
                                    BigDecimal elementValue = (BigDecimal) dyo
                                            .get(element);
                                    // As in the opinion, 12.341 shows as 12.34 in the subject.
                                    elementData = elementValue.setScale(2, RoundingMode.HALF_UP);
                                } else if (elementObject instanceof OrmLocaleValue) {
                                    OrmLocaleValue elementValue = (OrmLocaleValue) elementObject;
                                    elementData = elementValue
                                            .getItem(uselang);
                                } else {
                                    elementData = dyo.get(element);
                                }
                                // Combo, multi-combo, date, datetime and time values are then
                                // turned into display text using the property on the object that
                                // holds the field.
                                elementData = getPropertyValue(elementData, element, dyo);
                                if (elementData != null) {
                                    subject.append(elementData);
                                }
                            }
                        }

                        String postText = entry.getString("posttext");
                        if (postText != null) {
                            subject.append(postText);
                        }
                    }
                    // A non-empty template result is returned, cut to 255 characters; an empty one
                    // falls through to the fallback subject.
                    if (subject.length() > 0) {
                        return subject.length() > 255
                                ? subject.substring(0, 255)
                                : subject.toString();
                    }
                }
            }
        }
        // Fallback subject: bill type name, task type name and bill number joined without
        // separators, e.g. names "Claim" and "Audit" with number "B001" give "ClaimAuditB001".
        Object billTypeName = billType.get("name");
        if (billTypeName instanceof OrmLocaleValue) {
            OrmLocaleValue billName = (OrmLocaleValue) billTypeName;
            subject.append(billName.getItem(uselang));

        } else {
            subject.append(billTypeName);
        }
        Object taskTypeName = this.taskType.get("name");
        if (taskTypeName instanceof OrmLocaleValue) {
            OrmLocaleValue taskTypeLocaleName = (OrmLocaleValue) taskTypeName;
            subject.append(taskTypeLocaleName.getItem(uselang));
        } else {
            subject.append(taskTypeName);
        }
        subject.append(getBillNumber(this.billData));
        return subject.length() > 255 ? subject.substring(0, 255)
                : subject.toString();
    }

    protected String getBillNumber(DynamicObject billData) {
        // A single space is returned when billData is null.
        String billNumber = " ";
        if (billData == null) {
            log.info("getBillNumber() end. billData is null");
            return billNumber;
        }
        DynamicObjectType entityType = billData
                .getDynamicObjectType();
        // For bill entities the declared bill-number property wins and its value is returned even
        // when null; an entity without one falls back to "number", then "billno".
        if (entityType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) entityType;
            String numberProp = billEntityType.getBillNo();
            if (StringUtils.isNotEmpty(numberProp)) {
                billNumber = billData.getString(numberProp);
                return billNumber;
            } else {
                log.warn("实体{}不存在编码属性", entityType.getName());
            }
        }
        // Each fallback read may throw for entities without that property; the exception is logged
        // and the next source is tried.
        try {
            billNumber = billData.getString("number");
        } catch (Exception e) {
            log.info("an exception occured while getBillNumber(\"number\").");
        }
        if (StringUtils.isEmpty(billNumber)) {
            try {
                billNumber = billData.getString("billno");
            } catch (Exception e) {
                log.info("an exception occured while getBillNumber(\"billno\").");
            }
        }
        return billNumber;
    }

    private Map<String, Object> opinionField(String billId,
                                             String entityNumber, String bizdata) {
        // Returns a map whose "fieldKey" entry is the id that setOpinionDefaultValue compares
        // against the opinion dimensions.
        log.info("opinionField方法参数：billId: " + billId + " ,entityNumber :"
                + entityNumber + ",bizdata :" + bizdata);
        Map<String, Object> opinionFieldMap = new HashMap<String, Object>();
        // With serialised bill data the handler registered for "eas" extracts the field from the
        // JSON; otherwise the bill is loaded by id, which needs a numeric billId.
        if (null != bizdata) {
            TaskBillHandler handler = TaskBillHandlerFactory
                    .getBillHandlerFactory("eas", entityNumber);
            log.info("TaskBillHandler的取值：" + handler.getClass().getName());
            opinionFieldMap = handler.getOpinionField(entityNumber, bizdata);
        } else {
            DynamicObject bill = orm.getById(entityNumber,
                    Long.valueOf(billId));
            if (null != bill) {
                DynamicObjectCollection billCollection = null;
                DynamicObject billObject = null;
                Object field = null;
                // The two daily bill types use the expense item of their first expense entry row;
                // every other bill type uses its triptype id.
                if ("er_dailyloanbill".equalsIgnoreCase(entityNumber)
                        || "er_dailyreimbursebill".equalsIgnoreCase(entityNumber)) {
                    // 查询出费用明细
                    billCollection = bill
                            .getDynamicObjectCollection("expenseentryentity");
                    // 取第一个费用明细的费用项目
                    billObject = billCollection.get(0);
                    field = billObject.getLong("expenseitem.id");

                } else {
                    // 取差旅业务类型
                    billObject = bill.getDynamicObject("triptype");
                    field = billObject.getLong("id");

                }
                opinionFieldMap.put("fieldKey", field);

            }
        }
        log.info("opinionFieldMap:" + opinionFieldMap);
        return opinionFieldMap;
    }

    /**
     * 进行默认的审批意见的设置
     *
     * @return 默认审批意见
     */
    public String setOpinionDefaultValue(Long billTypeId, Long taskTypeId,
                                         String bindBillNo, String pkId, HashMap opinionField, String bizdata) {
        // Builds the default approval opinion: picks the opinion text matching the bill's
        // dimension value, falls back to the universal opinion, then replaces each @name#
        // placeholder with the bill value of the property whose display name equals name.
        log.info("setOpinionDefaultValue方法 参数:billTypeId:" + billTypeId
                + ",taskTypeId:" + taskTypeId + ",bindBillNo:" + bindBillNo
                + " ,pkId:" + pkId + " ,opinionField:" + opinionField
                + ",bizdata:" + bizdata);
        // 查询默认的审批意见
        DynamicObject opinionConfig = TaskRuleUtil.queryOpinion(billTypeId, taskTypeId);

        // Needs both an opinion configuration and a non-empty field map; only the first opinion
        // type entry's dimension rows are searched.
        if (opinionConfig != null && !opinionField.isEmpty()) {

            DynamicObjectCollection dimensionentry = opinionConfig
                    .getDynamicObjectCollection("opiniontypeentry").get(0)
                    .getDynamicObjectCollection("dimensionentry");
            String opinions = "";

            // 统一审批意见，分录匹配不上时兜底使用
            String universalopinion = opinionConfig.getString("universalopinion");
            log.info("universalopinion:" + universalopinion);
            log.info("dimensionentry:" + dimensionentry);
            Long field = (Long) opinionField.get("fieldKey");

            // Each dimension row is compared by one value: triptype if set, else expenseitem if
            // set, else expensetype, e.g. triptype 0, expenseitem 0 and expensetype 7 compare 7.
            for (DynamicObject dimensionentryinfo : dimensionentry) {
                // 费用类型
                long expensetype = dimensionentryinfo.getLong("expensetype_Id");
                // 费用项目
                long expenseitem = dimensionentryinfo.getLong("expenseitem_Id");
                // 业务类型
                long triptype = dimensionentryinfo.getLong("triptype_Id");
                // 对应的值
                long expense = 0L;

                if (triptype != 0L) {
                    expense = triptype;
                } else if (expenseitem == 0L) {
                    expense = expensetype;
                } else {
                    expense = expenseitem;
                }

                // 根据单据获取的业务类型和费用项目,判断是否等于分录配置的费用项目和业务类型
                if (field.equals(expense)) {
                    // The first row whose value equals the bill's fieldKey supplies the opinion
                    // text.
                    opinions = dimensionentryinfo.getString("opinion");
                    break;
                }

            }
            log.info("opinions:" + opinions);
            // 费用项目分录匹配不上 取统一审批意见兜底
            if ("".equals(opinions)) {
                // Without a matching row or a universal opinion, the result is an empty string.
                if (StringUtils.isNotEmpty(universalopinion)) {
                    opinions = universalopinion;
                } else {
                    return "";
                }
            }
            // Placeholders are the names between @ and #, each one CJK-ideograph name or two
            // joined by a dot.
            List<String> opinionsList = match(opinions);
            log.info("正则表达式以后的opinions:" + opinionsList);
            HashMap<String, Object> returnMap = new HashMap<String, Object>();
            if (opinionsList.size() > 0) {
                MainEntityType entityType = EntityMetadataCache
                        .getDataEntityType(bindBillNo);
                DataEntityPropertyCollection properties = entityType.getProperties();
                // Maps each placeholder to a property key path by comparing display names; a
                // property without a display name is compared by its key name.
                for (IDataEntityProperty procol : properties) {
                    DynamicProperty dp = (DynamicProperty) procol;
                    LocaleString procolNameLc = dp.getDisplayName();
                    String procolName = "";
                    if (procolNameLc == null) {
                        procolName = dp.getName();
                    } else {
                        procolName = procolNameLc.toString();
                    }

                    // Entry properties are matched as "entry display name.field display name" and
                    // mapped to "entry key.field key".
                    if (procol instanceof EntryProp) {
                        EntryProp entryProp = (EntryProp) procol;
                        String entryPropkey = entryProp.getName();
                        LocaleString entryPropName = entryProp.getDisplayName();
                        EntryType entrytype = (EntryType) entryProp._collectionItemPropertyType;
                        DataEntityPropertyCollection entrypro = entrytype
                                .getProperties();
                        for (IDataEntityProperty entryprocol : entrypro) {
                            DynamicProperty dps = (DynamicProperty) entryprocol;
                            LocaleString procolNameLcs = dps.getDisplayName();
                            String procolNames = "";
                            if (procolNameLcs == null) {
                                procolNames = dps.getName();
                            } else {
                                procolNames = procolNameLcs.toString();
                            }
                            String entryprocolNameU = entryPropName + "."
                                    + procolNames;

                            if (opinionsList.contains(entryprocolNameU)) {
                                for (String placeholder : opinionsList) {
                                    if (placeholder.equals(entryprocolNameU)) {
                                        String procolKey = entryPropkey + "."
                                                + entryprocol.getName();
                                        returnMap.put(entryprocolNameU,
                                                procolKey);
                                    }
                                }
                            }
                        }

                    } else {
                        // Head properties are matched by their display name and mapped to their
                        // key.
                        if (opinionsList.contains(procolName)) {
                            for (String placeholder : opinionsList) {
                                if (placeholder.equals(procolName)) {
                                    String procolKey = procol.getName();
                                    returnMap.put(procolName, procolKey);
                                }
                            }
                        }
                    }

                }
            }
            log.info("returnMap:" + returnMap);
            StringBuilder strBuild = new StringBuilder();
            // Interleaves the literal text pieces with the placeholder names, so walking the list
            // in order rebuilds the opinion with each placeholder replaced.
            List<String> allSplitList = sub(opinions, opinionsList);
            for (int i = 0; i < allSplitList.size(); i++) {
                String nameValue = allSplitList.get(i);
                // Only list items that are known placeholders are replaced; literal text and
                // unmapped placeholders are appended as they are.
                if (returnMap.keySet().contains(nameValue)) {
                    String nameKey = (String) returnMap.get(nameValue);
                    Object nameValueOb = getBindBillValue(pkId, bindBillNo,
                            nameKey, bizdata);
                    // A missing value becomes a single space.
                    if (null == nameValueOb) {
                        nameValue = " ";

                    } else {
                        // Referenced objects show their name, except pur_project objects, which
                        // show their number or a space when the number is empty.
                        if (nameValueOb instanceof DynamicObject) {
                            DynamicObject nameValueDy = (DynamicObject) nameValueOb;
                            nameValue = nameValueDy.getString("name");
                            if ("pur_project".equals(nameValueDy.getDataEntityType().getName())) {
                                String proNumber = nameValueDy.getString("number");
                                if (proNumber == null || "".equals(proNumber)) {
                                    nameValue = " ";
                                } else {
                                    nameValue = nameValueDy.getString("number");
                                }
                            }

                        } else if (nameValueOb instanceof BigDecimal) {
                            // 12.345 becomes "12.35" and 12.344 becomes "12.34".
                            nameValue = String.valueOf(((BigDecimal) nameValueOb).setScale(
                                    2, RoundingMode.HALF_UP));

                        } else {
                            nameValue = String.valueOf(nameValueOb);
                        }
                    }
                }
                strBuild.append(nameValue);

            }
            return strBuild.toString();
        }
        return "";

    }

    public List<String> match(String s) {

        String regex = "@([\u4e00-\u9fa5]+(\\.[\u4e00-\u9fa5]+)?)#";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(s);
        List<String> matchRegexList = new ArrayList<String>();
        while (m.find()) {
            matchRegexList.add(m.group().substring(1, m.group().length() - 1));
        }
        return matchRegexList;
    }

    public Object getBindBillValue(String pkId, String bindBillNo,
                                   String nameKey, String bizdata) {
        // Reads one placeholder's value: from the serialised bill data when the bill type's
        // external ERP is eas, otherwise by loading that field of the stored bill.
        ORM orm = ORM.create();
        String erpNumber = billType.getDynamicObject("externalerp").getString(
                "number");
        if ("eas".equalsIgnoreCase(erpNumber)) {
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(
                    (DynamicObjectType) orm.getDataEntityType(bindBillNo));
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            DynamicObject dataEntity = (DynamicObject) jser
                    .deserializeFromString(bizdata, null);
            // A two-part key reads the field from the first row of the named entry; dates are
            // rendered as yyyy-MM-dd.
            String[] nameKeyArray = nameKey.split("\\.");
            if (nameKeyArray.length == 2) {
                String entryKey = nameKeyArray[0];
                String fieldKey = nameKeyArray[1];
                DynamicObjectCollection entryRows = dataEntity
                        .getDynamicObjectCollection(entryKey);
                DynamicObject firstEntryRow = entryRows.get(0);
                Object field = firstEntryRow.get(fieldKey);
                if (field instanceof Date) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    field = formatter.format(field);
                }
                return field;
            } else {
                Object field = dataEntity.get(nameKey);
                if (field instanceof Date) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    field = formatter.format(field);
                }
                return field;
            }
        } else {
            // A non-numeric pkId becomes -1 instead of throwing.
            QFilter idFilter = new QFilter("id", "=",
                    NumberUtils.toLong(pkId, -1));
            // For the expense item and applier keys the load and the read both use the name
            // subfield, so the value is the name rather than the object.
            switch (nameKey) {
                case "expenseentryentity.expenseitem":
                case "applier":
                    nameKey += ".name";
                    break;
                default:
                    break;
            }
            DynamicObject bindBill = BusinessDataServiceHelper.loadSingle(
                    bindBillNo, nameKey, new QFilter[]{idFilter});
            log.info(String.format(
                    "AbstractCreateTask ----  bindBillNo = %s, nameKey = %s, id = %s",
                    bindBillNo, nameKey, pkId));
            if (bindBill != null) {
                return bindBill.get(nameKey);
            } else {
                return null;
            }
        }
    }

    private List<String> sub(String str, List<String> matchRegexList) {
        // Splits the opinion around placeholders; a leading placeholder gives an empty first
        // piece, e.g. "@X#B" splits into ["", "B"] and with matches [X] yields ["", X, "B"].
        String regex = "@([\u4e00-\u9fa5]+(\\.[\u4e00-\u9fa5]+)?)#";
        Pattern pattern = Pattern.compile(regex);
        String[] result = pattern.split(str);
        List<String> allSplitList = new ArrayList<String>();
        // Loops over the longer of the two lists so trailing placeholders, which leave no trailing
        // text piece, are still added.
        int len = matchRegexList.size() > result.length ? matchRegexList.size()
                : result.length;
        for (int i = 0; i < len; i++) {
            if (i < result.length) {
                allSplitList.add(result[i]);
            }
            if (i < matchRegexList.size()) {
                allSplitList.add(matchRegexList.get(i));
            }
        }
        return allSplitList;
    }

    public void setTestData(Map<String, Object> map) {
        // Replaces billType only when the map holds a non-null "billType" value.
        Object billType = map.get("billType");
        if (billType != null) {
            this.billType = (DynamicObject) billType;
        }
    }

    public void setBillInfoEntry() {
        // Fills the task's billinfoentry rows with amount, currency, cost department, expense item
        // and supplier from the bound bill, and sets applytime along the way.
        DynamicObjectCollection taskFieldEntrys = billType.getDynamicObjectCollection("entryentityfield");
        StringBuilder selectFields = new StringBuilder();
        String entityNumber = billType.getString("bindbill.number");
        Map<String, String> amountToCurrencyField = new HashMap<>(2);

        // Collects the distinct columns to query, separated by commas. Entries with an empty
        // source field are skipped, as in the loop that reads the rows.
        for (DynamicObject dynObj : taskFieldEntrys) {
            String fieldKey = dynObj.getString("fieldconfiguration");
            String fieldNum = dynObj.getString("sourcefieldnumber");
            if (StringUtils.isEmpty(fieldNum)) {
                continue;
            }
            try {
                // Apply time is read straight from billData rather than through the query below.
                if (fieldKey.equals(TaskFieldConfigEnum.APPLYTIME.getFieldKey())) {
                    applytime = billData.getDate(fieldNum);
                    task.set("applytime", this.applytime);
                } else if (fieldKey.equals(TaskFieldConfigEnum.EXPENSEAMOUNT.getFieldKey())) {
                    if (selectFields.indexOf(fieldNum + ",") == -1) {
                        selectFields.append(fieldNum).append(',');
                    }
                    if (!amountToCurrencyField.containsKey(fieldNum)) {
                        String currField = getCurrencyFieldByAmountProp(entityNumber, fieldNum);
                        amountToCurrencyField.put(fieldNum, currField);
                        if (!StringUtils.isEmpty(currField) && selectFields.indexOf(currField + ",") == -1) {
                            selectFields.append(currField).append(',');
                        }
                    }
                } else if (fieldKey.equals(TaskFieldConfigEnum.COSTDEPT.getFieldKey())
                        || fieldKey.equals(TaskFieldConfigEnum.EXPENSEITEM.getFieldKey())
                        || fieldKey.equals(TaskFieldConfigEnum.SUPPLIER.getFieldKey())) {
                    if (selectFields.indexOf(fieldNum + ",") == -1) {
                        selectFields.append(fieldNum).append(',');
                    }
                }
            } catch (Exception e) {
                StringBuilder errorStr = new StringBuilder();
                errorStr.append("setBillInfoEntry().e1: ").append(e).append(' ')
                        .append(e.getStackTrace()[0]).append(' ')
                        .append(e.getMessage()).append(' ').append(e.getCause())
                        .append(' ').append(fieldKey).append(' ').append(fieldNum);
                // A failure on one field entry is logged with the field's key and number, and
                // collection continues with the next entry.
                log.error(errorStr.toString());
            }
        }
        // 按字段配置查询单据，填充任务的单据信息分录
        if (selectFields.length() == 0) {
            return;
        }
        // The dataset key combines the runtime class with this method's name.
        String algoKey = this.getClass() + "setBillInfoEntry()";
        QFilter idFil = TaskOwningSysUtil.getBillIdQFilter(billType.getString("externalerp.number"), billID);
        // The trailing comma is dropped before the query; the dataset is closed by
        // try-with-resources.
        try (DataSet dSet = QueryServiceHelper.queryDataSet(algoKey,
                billType.getString("bindbill.number"),
                selectFields.substring(0, selectFields.length() - 1), new QFilter[]{idFil}, null);) {
            DynamicObjectCollection billInfoEntry = task.getDynamicObjectCollection("billinfoentry");
            Map<String, String> fieldType = new HashMap<>(1);
            // Adds one billinfoentry row per result row, so entry-level fields give one row per
            // entry row of the bill.
            for (Row row : dSet) {
                DynamicObject billInfo = billInfoEntry.addNew();
                for (DynamicObject dynObj : taskFieldEntrys) {
                    String fieldKey = dynObj.getString("fieldconfiguration");
                    String fieldNum = dynObj.getString("sourcefieldnumber");
                    if (StringUtils.isEmpty(fieldNum)) {
                        continue;
                    }
                    if (fieldKey.equals(TaskFieldConfigEnum.EXPENSEAMOUNT.getFieldKey())) {
                        Object val = row.get(fieldNum);
                        if (val instanceof BigDecimal) {
                            billInfo.set("expenseamount", val);
                        }
                        String currField = amountToCurrencyField.get(fieldNum);
                        if (!StringUtils.isEmpty(currField)) {
                            Object currVal = row.get(currField);
                            // A currency id of 0 is treated as no currency.
                            if (currVal instanceof Long && (Long) currVal != 0L) {
                                DynamicObject currency = (DynamicObject) BusinessDataServiceHelper.newDynamicObject("bd_currency");
                                currency.set("id", currVal);
                                billInfo.set("currency", currency);
                            }
                        }
                    } else if (fieldKey.equals(TaskFieldConfigEnum.COSTDEPT.getFieldKey())) {
                        Object val = row.get(fieldNum);
                        if (val instanceof Long) {
                            DynamicObject org = (DynamicObject) BusinessDataServiceHelper.newDynamicObject("bos_org");
                            org.set("id", val);
                            billInfo.set("costdept", org);
                        }
                    } else if (fieldKey.equals(TaskFieldConfigEnum.EXPENSEITEM.getFieldKey())) {
                        Object val = row.get(fieldNum);
                        if (val instanceof Long) {
                            // A numeric expense item is resolved to its name through the cached
                            // er_expenseitemedit object; a text value is stored directly.
                            DynamicObject expenseItem = BusinessDataServiceHelper.loadSingleFromCache(val, "er_expenseitemedit");
                            if (expenseItem != null) {
                                billInfo.set("expenseitem", expenseItem.get("name"));
                            }
                        } else if (val instanceof String) {
                            billInfo.set("expenseitem", val);
                        }
                    } else if (fieldKey.equals(TaskFieldConfigEnum.SUPPLIER.getFieldKey())) {
                        Object val = row.get(fieldNum);
                        if (val instanceof Long && (Long) val != 0L) {
                            // The supplier field's base entity is resolved once per field path and
                            // kept in fieldType for later rows.
                            if (fieldType.get(fieldNum) == null) {
                                MainEntityType entityType = EntityMetadataCache.getDataEntityType(billType.getString("bindbill.number"));
                                DataEntityPropertyCollection properties = entityType.getProperties();
                                String[] simpleFieldNums = fieldNum.split("\\.");
                                fieldType = getFieldType(properties, simpleFieldNums, 0, fieldType);
                            }
                            // "null" marks a path that did not end in a basedata field, so the
                            // supplier is skipped for that row.
                            if ("null".equals(fieldType.get(fieldNum))) {
                                continue;
                            }
                            DynamicObject supplier = BusinessDataServiceHelper.loadSingleFromCache(val, fieldType.get(fieldNum), "name");
                            if (supplier != null) {
                                billInfo.set("supplier", supplier.get("name"));
                            }
                        } else if (val instanceof String) {
                            billInfo.set("supplier", val);
                        }
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder errorStr = new StringBuilder();
            errorStr.append("setBillInfoEntry().e2: ").append(e).append(' ').append(e.getStackTrace()[0]).append(' ')
                    .append(e.getMessage()).append(' ').append(e.getCause());
            log.error(errorStr.toString());
        }
    }

    /**
     * 根据金额字段获取同一分录下币别字段（通过EntityType）
     *
     * @param entityNumber   业务单据实体编码
     * @param amountFieldName 金额字段名称
     * @return 币别字段名称，如果未找到则返回null
     */
    private String getCurrencyFieldByAmountProp(String entityNumber, String amountFieldName) {
        // Returns the path of the currency field controlling the given amount field, or null when
        // the entity, path or control property is missing or lookup fails.
        try {
            MainEntityType entityType = EntityMetadataCache
                    .getDataEntityType(entityNumber);
            if (entityType == null) {
                return null;
            }

            // 支持单据头字段和分录字段
            String[] parts = amountFieldName.split("\\.");
            return getCurrencyFieldRecursive(entityType.getProperties(), parts, 0, "");
        } catch (Exception e) {
            log.error("getCurrencyFieldByAmountProp error, entityNumber=" + entityNumber
                    + ", amountFieldName=" + amountFieldName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * 递归获取币别字段
     *
     * @param properties 属性集合
     * @param parts      字段路径部分数组
     * @param index      当前处理的索引
     * @param prefix     当前前缀
     * @return 币别字段名称
     */
    private String getCurrencyFieldRecursive(DataEntityPropertyCollection properties,
                                             String[] parts, int index, String prefix) {
        // Walks the dotted path one part per call, carrying the already walked parts as prefix.
        if (properties == null || index >= parts.length) {
            return null;
        }

        String part = parts[index];
        IDataEntityProperty prop = properties.get(part);
        if (prop == null) {
            return null;
        }

        // At the last part only an amount property counts; its control property is returned with
        // the prefix, e.g. "entry.amount" controlled by "curr" gives "entry.curr".
        if (index == parts.length - 1) {
            // 最后一部分，检查是否是 AmountProp
            if (prop instanceof AmountProp) {
                String currKey = ((AmountProp) prop).getControlPropName();
                if (!StringUtils.isEmpty(currKey)) {
                    return StringUtils.isEmpty(prefix) ? currKey : prefix + "." + currKey;
                }
            }
            return null;
        }

        // 继续递归
        String newPrefix = StringUtils.isEmpty(prefix) ? part : prefix + "." + part;
        // Entry properties continue into their row type, and complex properties into the metadata
        // of their type; any other intermediate property ends the search with null.
        if (prop instanceof EntryProp) {
            DataEntityPropertyCollection entryProps =
                    ((EntryProp) prop)._collectionItemPropertyType.getProperties();
            return getCurrencyFieldRecursive(entryProps, parts, index + 1, newPrefix);
        } else if (prop instanceof DynamicComplexProperty) {
            IDataEntityType dEntityType = ((DynamicComplexProperty) prop).getComplexType();
            MainEntityType mEntityType = EntityMetadataCache.getDataEntityType(dEntityType.getName());
            if (mEntityType != null) {
                return getCurrencyFieldRecursive(mEntityType.getProperties(), parts, index + 1, newPrefix);
            }
        }

        return null;
    }

    private Map<String, String> getFieldType(DataEntityPropertyCollection properties, String[] simpleFieldNums, int index, Map<String, String> fieldType) {
        // Records, under the full dotted path, the base entity id of the basedata property the
        // path ends at, or "null" when none is found.
        int length = simpleFieldNums.length;

        if (index < 0 || index > length || length == 0) {
            return fieldType;
        }

        String simpleFieldNum = simpleFieldNums[index];

        // Intermediate parts step into an entry's row type or a complex property's entity metadata
        // and recurse with the next index.
        if (index < length - 1) {
            for (IDataEntityProperty property : properties) {
                if (simpleFieldNum.equals(property.getName())) {
                    DataEntityPropertyCollection childProperties = null;
                    if (property instanceof EntryProp) {
                        DynamicObjectType propertyType = ((EntryProp) property)._collectionItemPropertyType;
                        childProperties = propertyType.getProperties();
                    } else if (property instanceof DynamicComplexProperty) {
                        DynamicComplexProperty complexProp = (DynamicComplexProperty) property;
                        IDataEntityType dEntityType = complexProp.getComplexType();
                        MainEntityType mEntityType = EntityMetadataCache.getDataEntityType(dEntityType.getName());
                        childProperties = mEntityType.getProperties();
                    }
                    index++;
                    fieldType = getFieldType(childProperties, simpleFieldNums, index, fieldType);
                    return fieldType;
                }
            }
        } else {
            // The last part must be a basedata property with the same name; its base entity id is
            // stored and returned.
            for (IDataEntityProperty property : properties) {
                if (simpleFieldNum.equals(property.getName())) {
                    if (property instanceof BasedataProp) {
                        String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                        fieldType.put(String.join(".", simpleFieldNums), baseEntityId);
                        return fieldType;
                    }
                }
            }
        }
        // 未找到对应基础资料字段，记为"null"
        log.error("simpleFieldNums: " + Arrays.toString(simpleFieldNums)
                + ", index = " + index);
        // Reached when no matching property was found at this level, so the path is marked "null".
        fieldType.put(String.join(".", simpleFieldNums), "null");
        return fieldType;
    }

    /**
     * 设置申请人：申请人字段为空时，读取创建人
     */
    protected void doSetApplier() {
        // Prefers the configured applier field and, when that leaves applier null, falls back to
        // the bill's creator or the current user.
        this.setApplier();
        if (this.applier == null) {
            this.setOldApplier();
        }
    }

    /**
     * 设置申请人：若单据中没有申请人字段，则不进行设置
     */
    private void setApplier() {
        // A billType of null only logs an error and leaves applier unchanged.
        if (this.billType != null) {
            try {
                DynamicObjectCollection fieldEntries = this.billType.getDynamicObjectCollection("entryentityfield");
                String applierName = null;
                for (DynamicObject dyn : fieldEntries) {
                    if (dyn.getString("fieldconfiguration").equals(TaskFieldConfigEnum.APPLIER.getFieldKey())) {
                        applierName = dyn.getString("sourcefieldnumber");
                        break;
                    }
                }
                // 字段为空/没有申请人，则不进行设置
                if (kd.bos.util.StringUtils.isEmpty(applierName)) {
                    return;
                }
                DynamicObject applierDyn = this.billData.getDynamicObject(applierName);
                //选择“申请人”字段是否正确
                if (applierDyn != null && "bos_user".equals(applierDyn.getDataEntityType().getName())) {
                    this.applier = this.billData.getDynamicObject(applierName);
                }
            } catch (Exception e) {
                log.error(this.getClass() + "setApplier()_1: " + e.getMessage(), e);
            }
        } else {
            log.error(this.getClass() + "setApplier()_2, billType = null");
        }
    }

    /**
     * 设置申请人：单据有创建人时取创建人，否则取当前用户
     */
    private void setOldApplier() {
        boolean hasApplier = true;
        // The creator is used only when billData has a creator property holding a non-zero id;
        // otherwise a bos_user reference for the current request user is set.
        if (this.billData == null || !this.billData.getDataEntityType().getProperties().containsKey("creator")) {
            hasApplier = false;
        } else {
            DynamicObject creator = this.billData.getDynamicObject("creator");
            if (creator == null || creator.getLong("id") == 0L) {
                hasApplier = false;
            }
        }
        if (hasApplier) {
            this.applier = (DynamicObject) this.billData.get("creator");
        } else {
            RequestContext requestContext = RequestContext.get();
            long userid = requestContext.getCurrUserId();
            this.applier = this.orm.newDynamicObject("bos_user");
            this.applier.set("id", userid);
        }
    }

    /**
     * Runs extension plugins with the saved task, sends an insert event, asks for pre-distribution
     * of this task and starts the smart audit, in that order.
     */
    protected void afterCreateTask() {
        PluginProxy<ITaskCreateService> pluginProxy = PluginProxy.create(null,
                ITaskCreateService.class,
                "kd.ssc.task.create.AbstractCreateTask.packTask");
        log.info("创建任务成功后调用接口ITaskCreateService扩展实现的afterCreateTask()方法， plugins.size = " + pluginProxy.getPlugins().size());
        pluginProxy.callReplace(
                (ITaskCreateService iCreateService) -> {
                    iCreateService.afterCreateTask(task, billType, taskType, assignID, billData);
                    return null;
                });

        // Reads the id filled in by the save, so this needs the task object that was saved.
        Long taskId = task.getLong("id");
        Long sscId = task.getLong("sscid.id");
        SscEventDistributor.taskSyncData("task_task",
                DataChangeTypeEnum.INSERT, sscId, taskId);
        // 预分配共享任务
        SscEventDistributor.preDistribute(sscId, Collections.singletonList(taskId));
        // 调用智能审核
        callAttachmentReview();
    }

    /**
     * 调用智能审核
     */
    private void callAttachmentReview() {
        // Starts the smart audit with the schemas configured for this bill and task type; billID
        // must be numeric, and any failure is only logged so task creation is not undone.
        try {
            boolean openPreProcess = this.billType.getBoolean("preprocess");
            String entityNumber = this.billType.getString("bindbill.number");
            Long taskId = task.getLong("id");
            Long billTypeId = this.billType.getLong("id");
            Long taskTypeId = this.taskType.getLong("id");
            List<String> idiSchemaList = TaskBillChildQueryServiceHelper.listTaskBillChildIdiSchema(billTypeId, taskTypeId);
            TaskApproveIDIHelper.executeSmartAudit(
                    entityNumber,
                    Long.parseLong(this.billID),
                    IDITaskTypeEnum.SSC.getValue(),
                    taskId,
                    idiSchemaList,
                    openPreProcess
            );
        } catch (Exception e) {
            log.error("callAttachmentReview error, billID = " + this.billID, e);
        }
    }

    private Object getPropertyValue(Object value, String propertyName, DynamicObject dyo) {
        // Turns a raw value into display text based on the property type in the holder's entity;
        // null values and non-entity types are returned unchanged.
        IDataEntityType dataEntityType = dyo.getDataEntityType();
        if (value != null && dataEntityType instanceof EntityType) {
            EntityType entityType = (EntityType) dataEntityType;
            DynamicProperty prop = (DynamicProperty) entityType.getProperty(propertyName);
            if (prop != null) {
                if (prop instanceof MulComboProp) {
                    MulComboProp comboProp = (MulComboProp) prop;
                    value = getMulComboProp(value, comboProp);
                } else if (prop instanceof ComboProp) {
                    ComboProp comboProp = (ComboProp) prop;
                    value = getComboProp(value, comboProp);
                } else if (prop instanceof DateProp) {
                    // Dates become yyyy-MM-dd and datetimes yyyy-MM-dd HH:mm:ss.
                    value = new SimpleDateFormat("yyyy-MM-dd").format(value);
                } else if (prop instanceof DateTimeProp) {
                    value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
                } else if (prop instanceof TimeProp) {
                    // The stored value is seconds since midnight, and the lenient Calendar carries
                    // the overflow: 3725 formats as "01:02:05".
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, Integer.parseInt(String.valueOf(value)));
                    value = new SimpleDateFormat("HH:mm:ss").format(c.getTime());
                }
            }
        }
        return value;
    }

    private Object getMulComboProp(Object value, MulComboProp comboProp) {
        // Joins the names of every combo item whose value occurs in the stored text with commas,
        // e.g. stored ",A,B," gives "nameA,nameB"; with no match the raw text is returned.
        String str = (String) value;
        List<String> strList = new ArrayList<>();
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        for (ValueMapItem comboItem : comboItems) {
            if (str.contains(comboItem.getValue())) {
                strList.add(comboItem.getName().getLocaleValue());
            }
        }
        if (CollectionUtils.isNotEmpty(strList)) {
            value = Joiner.on(",").join(strList);
        }
        return value;
    }

    private Object getComboProp(Object value, ComboProp comboProp) {
        // Replaces the value with the display name of the combo item whose value equals it;
        // without a match the raw value is returned.
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        for (ValueMapItem comboItem : comboItems) {
            if (comboItem.getValue().equals(value)) {
                value = comboItem.getName().getLocaleValue();
            }
        }
        return value;
    }
}
