/*
 * Scheduled job that finds documents whose approval flow appears finished without a following task
 * and passes their history task ids to FixCheckTask.fixNextCheckTask. detectRecord joins recent
 * task history with SSCApprove workflow tasks and drops documents that still have an open task. It
 * then returns the ids of all history rows of the remaining documents, and execute repairs each id
 * in turn. Any query error yields an empty list, so nothing is repaired on that run.
 */
package kd.ssc.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.partask.util.FixCheckTask;
import kd.ssc.task.util.DateUtil;

/**
 * 检测复核任务,是否复核补偿
 */
public class NextTaskCompensateSchedule extends AbstractTask {

    private static final Log log = LogFactory.getLog("NextTaskCompensateSchedule");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        List<Long> hisTaskIdList = detectRecord();

        // Each id has its own try block, so one failing repair is logged and the remaining ids are
        // still processed.
        for (Long taskid : hisTaskIdList) {
            try {
                FixCheckTask.fixNextCheckTask(taskid);
                log.info("");
            } catch (Exception e) {
                log.error("复核任务补偿异常：" + e.getMessage(), e);
            }
        }
    }

    /**
     * 查询复核的任务,流程已经完成的
     * 检查是否有流转记录
     */
    private List<Long> detectRecord() {


        try {
            //查询复核任务的流程信息
            String wf_select = "id,businesskey,modifydate";
            List<QFilter> wf_filters = new ArrayList<>(2);
            // Workflow tasks of category SSCApprove last modified at least two days ago, so
            // recently active flows are left alone.
            wf_filters.add(new QFilter("category", "=", "SSCApprove"));
            wf_filters.add(new QFilter("modifydate", "<=", getFilterDate()));
            String wf_orderBy = "modifydate";

            //查询复核任务历史表中，一张单子只有一次走复核的任务
            String task_select = "billid,assignid";
            // assignid is cast to long as wfid so it can be joined against the numeric workflow
            // task id.
            String ready_task_select = "billid,cast(assignid as long) wfid";
            String[] task_group = new String[]{"billid", "assignid"};
            List<QFilter> task_filters = new ArrayList<>(1);
            // History is limited to tasks completed within the last month that have an assignid
            // and are outside the quality sampling library.
            task_filters.add(new QFilter("completetime", ">=", DateUtil.addMonth(new Date(), -1)));
            task_filters.add(new QFilter("assignid", ">", "0"));
            task_filters.add(new QFilter("qualitysamplelibrary","=",0L));
            // Grouping by billid and assignid and keeping count = 1 keeps only pairs that appear
            // once in history; a document with two history rows under the same assignid is
            // dropped.
            try (DataSet task_dataset = QueryServiceHelper.queryDataSet(
                    "NextTaskCompensateSchedule.task", "task_taskhistory",
                    task_select, task_filters.toArray(new QFilter[0]), null)
                    .groupBy(task_group).count("count").finish().filter("count = 1").select(ready_task_select)) {
                try (DataSet wf_dataset = QueryServiceHelper.queryDataSet(
                        "NextTaskCompensateSchedule.wf", "wf_task",
                        wf_select, wf_filters.toArray(new QFilter[0]), wf_orderBy)) {
                    // The inner join on both document id and workflow id keeps only history rows
                    // whose workflow task passed the filters above; the modifydate ordering has no
                    // effect on the set built from it.
                    try (DataSet joinDataSet = task_dataset
                            .join(wf_dataset, JoinType.INNER)
                            .on("billid", "businesskey")
                            .on("wfid", "id")
                            .select(new String[]{"billid", "wfid", "modifydate"})
                            .finish()
                            .orderBy(new String[]{"modifydate"})) {
                        Set<Object> billIdList = new HashSet<>(64);
                        for (Row row : joinDataSet) {
                            billIdList.add(row.get("billid"));
                        }

                        QFilter billIdFil = new QFilter("billid","in",billIdList);
                        //排除质检抽样库的任务
                        QFilter QuaSplFil =new QFilter("qualitysamplelibrary","=",0L);

                        //判断非办结状态信息
                        try (DataSet process_task_dataset = QueryServiceHelper.queryDataSet(
                                "NextTaskCompensateSchedule.process_task", "task_task",
                                "billid", new QFilter[]{billIdFil,QuaSplFil}, null)) {

                            // Any document still present in task_task has work in progress and
                            // must not be repaired.
                            Set<Object> processBillIdList = new HashSet<>(64);
                            for (Row row : process_task_dataset) {
                                processBillIdList.add(row.get("billid"));
                            }

                            //剔除仍有处理中任务的单据
                            billIdList.removeAll(processBillIdList);
                            // 查询这些单据的历史任务
                            try (DataSet rtnDataSet = QueryServiceHelper.queryDataSet(
                                    "NextTaskCompensateSchedule.finish", "task_taskhistory",
                                    "id", new QFilter("billid", "in", billIdList).toArray(), null)) {
                                // Collects every history task id of the remaining documents, not
                                // just the reviewed one; duplicates collapse in the set and order
                                // is not kept.
                                Set<Long> taskIdList = new HashSet<>(billIdList.size());
                                for (Row row : rtnDataSet) {
                                    taskIdList.add(row.getLong("id"));
                                }
                                return new ArrayList<>(taskIdList);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure anywhere in the nested queries is logged and falls through to the empty
            // list below.
            log.error("复核补偿，数据查询报错", e);
        }
        return new ArrayList<>(0);
    }

    /**
     * Current time minus two calendar days with the time of day kept, e.g. a run at noon gives
     * noon two days earlier.
     */
    private Date getFilterDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);
        return calendar.getTime();
    }
}
