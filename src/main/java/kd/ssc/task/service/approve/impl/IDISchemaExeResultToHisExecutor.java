/*
 * Converts a scheme execution's temporary result data into a file through a remote IDI call made
 * on a background thread. Callers construct the executor with the bill id, bill type, page id and
 * task id, then call execute, which hands run to the shared pool and returns without waiting. run
 * sends the isApproval and isSSCTask flags, the task id as text and the AI attachment flag, and it
 * logs any exception instead of rethrowing it, so the caller never learns the outcome.
 */
package kd.ssc.task.service.approve.impl;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * @Description: 异步调用数据智能，将方案执行结果临时数据转存为文件
 */
public class IDISchemaExeResultToHisExecutor implements Runnable {

    /**
     * The pool is static, so every instance submits its work to the same four threads.
     */
    private static final ThreadPool pool = ThreadPools.newFixedThreadPool("SSC_IDI_SchemaExeResultToHis", 4);
    private static final Log log = LogFactory.getLog(IDISchemaExeResultToHisExecutor.class);

    private final String billId;
    private final String billType;
    private final String pageId;
    private final Long taskId;

    public IDISchemaExeResultToHisExecutor(String billId, String billType, String pageId, Long taskId) {
        this.billId = billId;
        this.billType = billType;
        this.pageId = pageId;
        this.taskId = taskId;
    }

    public void execute() {
        pool.execute(this);
    }

    @Override
    public void run() {
        try {
            Map<String, Object> extParamMap = new HashMap<>(4);
            extParamMap.put("isApproval", true);
            extParamMap.put("isSSCTask", true);
            extParamMap.put("sscSpecialTaskId", String.valueOf(taskId));
            extParamMap.put("needAiAttachmentResult", Boolean.TRUE);  //参数标识生成审批附件
            log.info("IDIschemaExeResultToHis start, billId={}, billType={}, pageId={}, taskId={}",billId,billType,pageId,taskId);
            Object result = DispatchServiceHelper.invokeBizService("data", "idi",
                    "IDISchemaResultFileService", "tempDataToFile", new Object[]{billId, billType, pageId, extParamMap});
            log.info("IDIschemaExeResultToHis end, taskId={}, result={}",taskId, JSON.toJSONString(result));
        } catch (Exception e) {
            log.error("IDIschemaExeResultToHis error, billId={}, billType={}, taskId={}",billId,billType, taskId, e);
        }
    }
}
