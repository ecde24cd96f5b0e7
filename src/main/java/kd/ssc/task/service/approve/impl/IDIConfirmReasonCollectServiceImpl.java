/*
 * Collects import-confirmation reasons for a bill by calling the remote
 * IDISchemaResultQueryService through DispatchServiceHelper and pulling the reasons out of its
 * response map. collectConfirmReasons makes the call, checks the returned code and hands the map
 * to parseReasons, which accepts several shapes for adjustResult and reasons. Both methods catch
 * any Exception and return an empty list, so a failed call or an unparseable payload reaches the
 * caller as "no reasons" rather than as an error.
 */
package kd.ssc.task.service.approve.impl;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.task.service.approve.IConfirmReasonCollectService;

/**
 * 数据智能拆分资源【引入确认原因】采集实现
 */
public class IDIConfirmReasonCollectServiceImpl implements IConfirmReasonCollectService {

    private static final Log log = LogFactory.getLog(IDIConfirmReasonCollectServiceImpl.class);

    /** 调用成功返回码 */
    private static final String SUCCESS_CODE = "200";

    @Override
    public List<String> collectConfirmReasons(Long billId, String entityNumber, Long taskId) {
        try {
            log.info("IDIConfirmReasonCollectServiceImpl: collectConfirmReasons, billId = {}, entityNumber = {}, taskId = {}",
                    billId, entityNumber, taskId);

            // 构建扩展参数
            Map<String, Object> extParamMap = new HashMap<>(8);

            // The remote call receives the bill id, the entity number, the fixed string "1", the
            // task id as text and this map, which is still empty when it is logged and sent.
            log.info("IDIConfirmReasonCollectServiceImpl: querySchemaResultAdjust extParamMap = {}", JSON.toJSONString(extParamMap));
            // 调用IDI服务查询调整结果
            @SuppressWarnings("unchecked")
            Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                    "data",
                    "idi",
                    "IDISchemaResultQueryService",
                    "querySchemaResultAdjust",
                    new Object[]{billId, entityNumber,"1",String.valueOf(taskId), extParamMap}
            );

            log.info("IDIConfirmReasonCollectServiceImpl: querySchemaResultAdjust result = {}", JSON.toJSONString(resultMap));

            // A null or empty response is treated the same as having no reasons.
            if (resultMap == null || resultMap.isEmpty()) {
                return Collections.emptyList();
            }

            // 检查返回状态
            String errorCode = String.valueOf(resultMap.get("errorCode"));
            // The code is compared as text through String.valueOf, so a numeric 200 and the string
            // "200" both pass, while a missing key becomes "null" and fails.
            if (!SUCCESS_CODE.equals(errorCode)) {
                return Collections.emptyList();
            }

            // 解析adjustResult中的reasons数组
            return parseReasons(resultMap);
        } catch (Exception e) {
            log.error("IDIConfirmReasonCollectServiceImpl: collectConfirmReasons error, billId = {}, taskId = {}", billId, taskId, e);
            return Collections.emptyList();
        }
    }

    /**
     * 稳健地解析reasons字段
     */
    private List<String> parseReasons(Map<String, Object> result) {
        try {
            Object adjustResultObj = result.get("adjustResult");
            if (adjustResultObj == null) {
                return Collections.emptyList();
            }

            // adjustResult 可能是 Map 类型或 JSON 字符串
            Map<String, Object> adjustMap;
            // adjustResult may arrive already as a Map or as JSON text that fastjson parses into
            // one; any other type yields no reasons.
            if (adjustResultObj instanceof Map) {
                adjustMap = (Map<String, Object>) adjustResultObj;
            } else if (adjustResultObj instanceof String) {
                adjustMap = JSON.parseObject((String) adjustResultObj);
            } else {
                return Collections.emptyList();
            }

            Object reasonsObj = adjustMap.get("reasons");
            if (reasonsObj == null) {
                return Collections.emptyList();
            }

            // reasons 是 String[] 类型
            if (reasonsObj instanceof String[]) {
                // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add
                // to or remove from it.
                return Arrays.asList((String[]) reasonsObj);
            }

            // reasons 是 List 类型
            if (reasonsObj instanceof List) {
                // The list is returned as it is, through an unchecked cast, so its element types
                // are not checked here.
                return (List<String>) reasonsObj;
            }

            // reasons 是 String 类型
            if (reasonsObj instanceof String) {
                // Text such as ["a","b"] is parsed as a JSON array of strings; malformed text
                // throws and is caught below, which returns an empty list.
                return JSON.parseArray((String) reasonsObj, String.class);
            }

            return Collections.emptyList();

        } catch (Exception e) {
            log.error("IDIConfirmReasonCollectServiceImpl: parseReasons异常", e);
            return Collections.emptyList();
        }
    }
}
