/*
 * Builds the request-parameter JSON strings stored with compensation records.
 */
package kd.ssc.exception.util;

import com.alibaba.fastjson.JSONObject;

/**
 * 补偿请求参数
 */
public class QueryParamUtil {

    /**
     * The request of a workflow status sync, as JSON: the task, the message and whether the
     * person is checked.
     */
    public static String getSynWfStasQryParam(String taskId, String msg, boolean isCheckperson) {
        JSONObject param = new JSONObject();
        param.put("taskId", taskId);
        param.put("msg", msg);
        param.put("isCheckperson", isCheckperson);
        // fastjson leaves out null values by default, so a null msg produces no "msg" key at all.
        return param.toJSONString();
    }
}
