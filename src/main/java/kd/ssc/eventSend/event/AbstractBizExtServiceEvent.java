/*
 * Template for events that call an extension service configured per case number and SSC type.
 * event resolves the centre, writes its SSC type onto the context's SscEventDo, finds the service
 * row, and only then asks the subclass for its parameter map. Subclasses supply nothing else.
 * getSscId is the one place the centre is chosen, so every subclass receives the same resolved id.
 */
package kd.ssc.eventSend.event;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.eventSend.core.SscEventContext;
import kd.ssc.eventSend.entity.SscEventDo;
import kd.ssc.eventSend.util.DutyManageDataHelper;
import kd.ssc.eventSend.util.SscEventResultHelper;

/**
 * The lookup and the call that the task events share: the enabled ssc_bizextservice row for the
 * event's case number and the centre's SSC type is found, and its service is invoked with the
 * event's parameter map. No row, or a row with an empty field, is a success with no data.
 */
public abstract class AbstractBizExtServiceEvent implements SscSendEvent {

    private static final Log logger = LogFactory.getLog(AbstractBizExtServiceEvent.class);

    /**
     * The context's data for this event, sent to the service as its one argument.
     */
    protected abstract Map<String, Object> buildParamMap(SscEventContext context, Long sscId);

    @Override
    public Map<String, Object> event(SscEventContext context) {
        SscEventDo sscEventDo = context.getSscEventDo();
        Long sscId = getSscId(context);
        String sscType = DutyManageDataHelper.getSSCType(sscId);
        sscEventDo.setSscType(sscType);
        String caseNumber = sscEventDo.getEventType().getCaseNumber();

        QFilter[] filters = new QFilter[]{
                new QFilter("bizextcase.number", QCP.equals, caseNumber),
                new QFilter("sscbusinesstype", QCP.equals, sscType),
                new QFilter("enable", QCP.equals, '1')};
        DynamicObject bizExtServiceDo = QueryServiceHelper.queryOne("ssc_bizextservice",
                "id,servicename,methodname,cloudid.number,appid.number", filters);
        if (bizExtServiceDo == null) {
            logger.info("{}: no extension service, sscType = {}, caseNumber = {}", getClass().getSimpleName(), sscType, caseNumber);
            return SscEventResultHelper.getSuccessResult(null);
        }
        String serviceName = bizExtServiceDo.getString("servicename");
        String methodName = bizExtServiceDo.getString("methodname");
        String cloudId = bizExtServiceDo.getString("cloudid.number");
        String appId = bizExtServiceDo.getString("appid.number");
        if (StringUtils.isEmpty(serviceName) || StringUtils.isEmpty(methodName)
                || StringUtils.isEmpty(cloudId) || StringUtils.isEmpty(appId)) {
            logger.info("{}: extension service configuration is incomplete", getClass().getSimpleName());
            return SscEventResultHelper.getSuccessResult(null);
        }

        // buildParamMap runs only once a usable service is found, so no parameters are built when
        // the event is skipped.
        Map<String, Object> paramMap = buildParamMap(context, sscId);
        // Stored on the event before the call, so it is still there if the call throws.
        String paramMapJson = JSONObject.toJSONString(paramMap, SerializerFeature.WriteMapNullValue);
        sscEventDo.setEventDetailJson(paramMapJson);
        logger.info("{}.event(), paramMap = {}", getClass().getSimpleName(), paramMapJson);
        // The cloud number is lower-cased before dispatch ("SSC" becomes "ssc") while the app
        // number is passed as stored. The service receives the map itself as its single argument,
        // and its return value is cast to the result map, so it must return a Map or null.
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService(cloudId.toLowerCase(), appId,
                serviceName, methodName, new Object[]{paramMap});
    }

    /**
     * The context's centre, or, when the caller gave none (null or 0), the centre of the
     * context's first task.
     */
    private Long getSscId(SscEventContext context) {
        Long sscId = context.getSscId();
        // null is tested first because comparing the Long with 0L unboxes it; both null and 0 mean
        // the caller set no centre.
        if (sscId != null && sscId != 0L) {
            return sscId;
        }
        List<Long> taskIds = context.getTaskIdList();
        // The list takes precedence over the single task id: a list [101, 102] looks up task 101
        // only, and that task's centre is used for the whole list.
        Long taskId = taskIds == null || taskIds.isEmpty() ? context.getTaskId() : taskIds.get(0);
        DynamicObject task = QueryServiceHelper.queryOne("task_task", "sscid",
                new QFilter("id", QCP.equals, taskId).toArray());
        // A task that is not found gives 0L, so this method never returns null.
        return task == null ? 0L : task.getLong("sscid");
    }
}
