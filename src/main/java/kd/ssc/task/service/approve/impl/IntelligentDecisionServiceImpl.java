/*
 * Runs an intelligent-decision analysis for a task by calling the remote IDISchemaService with the
 * bill and scheme list, then turns the JSON response into a DecisionResult. decisionAnalysis
 * chooses the call arguments from a control parameter, makes the call and passes any non-empty
 * response to parseResult. A call exception or an empty response produces a failure result with a
 * status and a localized message, and every unsuccessful result is also saved as an exception
 * record holding the task, bill and schemes.
 */
package kd.ssc.task.service.approve.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.smartApproval.enums.IDISchemaStatusEnum;
import kd.ssc.task.domain.RecordExceptionDO;
import kd.ssc.task.dto.approve.DecisionResult;
import kd.ssc.task.service.approve.IntelligentDecisionService;
import kd.ssc.task.util.RecordExceptionUtil;
import kd.ssc.task.util.SSCBosUtil;

public class IntelligentDecisionServiceImpl implements IntelligentDecisionService {
    /**
     * This limit includes the three-character ellipsis added when the joined undetected items are
     * cut.
     */
    private static final int MAX_ERROR_INFO = 2000;
    private static final Log log = LogFactory.getLog(IntelligentDecisionServiceImpl.class);

    @Override
    public DecisionResult decisionAnalysis(Long taskId, String invoRecognize, DynamicObject billDataEntity, List<String> schemaList) {
        // A null bill returns null rather than a DecisionResult, so callers must check for it.
        if (billDataEntity == null) {
            return null;
        }
        // By default the remote method receives two arguments, the bill object and the scheme
        // list.
        List<Object> params = new ArrayList<>(2);
        params.add(billDataEntity);
        params.add(schemaList);
        DecisionResult deciResult = null;

        Object resultStr = null;
        try {
            log.info(String.format("对任务%s进行智能洞察。",taskId));
            //获取控制参数
            String needAIAttachmentResult = SSCBosUtil.getCtrlParam("smartApprovalNeedAIAttachmentResult");
            boolean isNeedAIAttachmentResult = Boolean.parseBoolean(needAIAttachmentResult);
            // Boolean.parseBoolean accepts only "true" in any case, and null counts as false; when
            // it is true, the call instead gets the bill id, entity name, scheme list and a flag
            // map, four arguments in all.
            if (isNeedAIAttachmentResult) {
                params.clear();
                params.add(billDataEntity.get("id"));
                params.add(billDataEntity.getDataEntityType().getName());
                params.add(schemaList);
                Map<String,Object> customParamMap = new HashMap<>(2);
                customParamMap.put("needAiAttachmentResult", isNeedAIAttachmentResult);
                customParamMap.put("needAiAttachment", isNeedAIAttachmentResult);
                DynamicObject initInfo = QueryServiceHelper.queryOne("fgptas_audit_init", "fgptasuser.id", null);
                // The check user is added only when an audit-init record exists and its user id is
                // nonzero.
                if (initInfo != null && initInfo.getLong("fgptasuser.id") != 0) {
                    customParamMap.put("aiAttachmentCheckUser", initInfo.getLong("fgptasuser.id"));
                }
                params.add(customParamMap);
            }
            resultStr = DispatchServiceHelper.invokeBizService("data", "idi", "IDISchemaService", "executeSchemaNativeByList", params.toArray());
        } catch (Exception e) {
            log.error("调用智能洞察异常", e);
            // resultStr stays null after a failed call, so the parsing below is skipped and this
            // CALL_ERROR result is kept.
            deciResult = new DecisionResult();
            deciResult.setStatus(IDISchemaStatusEnum.CALL_ERROR.getValue());
            deciResult.setSucess(false);
            deciResult.setErrorInfo(ResManager.loadKDString(
                    "调用智能洞察异常。", "IntelligentDecisionServiceImpl_3",
                    "ssc-task-formplugin", new Object[0]));
        }
        log.info("executeSchemaNativeByList return:" + resultStr);
        // Any non-null response whose string form is not empty is parsed, and parsing replaces any
        // result set earlier.
        if (resultStr != null && StringUtils.isNotEmpty(resultStr + "")) {
            //{"score":100,"isPass":true,"notDetectedItem":[]}
            JSONObject resultJson = JSON.parseObject((resultStr + ""));
            deciResult = parseResult(resultJson);
        }

        // This branch is reached when the call succeeded but returned null or empty text, giving a
        // NO_RESULT status.
        if (deciResult == null) {
            log.error("智能洞察解析回应失败");
            deciResult = new DecisionResult();
            deciResult.setStatus(IDISchemaStatusEnum.NO_RESULT.getValue());
            deciResult.setSucess(false);
            deciResult.setErrorInfo(ResManager.loadKDString(
                    "智能决策分析异常"
                    , "IntelligentDecisionServiceImpl_0", "ssc-task-formplugin", new Object[0]));
        }
        String info = String.format("taskId = %s, billId = %s, schemaList = %s", taskId, billDataEntity.getPkValue(), schemaList);
        // The error stack records the current time and the raw response, which reads "null" after
        // a failed call.
        if (!deciResult.isSucess()) {
            RecordExceptionDO recordExc = RecordExceptionDO.builder().appId("ssc_intelligentDecision").errorMsg(info).errorStack(new Date().toString() + ": " + resultStr).build();
            RecordExceptionUtil.saveRecordExcept(recordExc);
        }
        return deciResult;
    }

    private DecisionResult parseResult(JSONObject resultJson) {
        DecisionResult deciResult;
        deciResult = new DecisionResult();
        String status = resultJson.getString("status");
        // A response without a status gets the OLD_VERSION value.
        deciResult.setStatus(status == null ? IDISchemaStatusEnum.OLD_VERSION.getValue() : status);
        deciResult.setScore(resultJson.getLong("score"));
        // getBooleanValue reads a missing isPass as false, so such a response counts as not
        // passed.
        boolean passed = resultJson.getBooleanValue("isPass");
        String errorMsg = StringUtils.getEmpty();
        if (passed) {
            deciResult.setSucess(true);
            deciResult.setErrorInfo(errorMsg);
        } else {
            JSONArray notDetectedItemArray = resultJson.getJSONArray("notDetectedItem");
            if (notDetectedItemArray != null) {
                errorMsg = String.join(",", notDetectedItemArray.toJavaList(String.class));
                // For example, a 2500-character message keeps its first 1997 characters plus
                // "...", exactly 2000.
                if (errorMsg.length() > MAX_ERROR_INFO) {
                    errorMsg = errorMsg.substring(0, MAX_ERROR_INFO - 3) + "...";
                }
            }
            deciResult.setSucess(false);
            deciResult.setErrorInfo(errorMsg);
        }
        return deciResult;
    }
}
