/*
 * Runs the user-group isolation check for a user across a list of shared-service centers by
 * calling a configured extension microservice. event pulls the user, center ids and scenario from
 * the context. checkGroupIsolation rejects a missing user or an empty list with a failure result.
 * doCheckGroupIsolation looks up the enabled extension service configured for the event's case
 * number and shared-service type. When no configuration or an incomplete one is found, the check
 * passes with a success result; otherwise the parameters are stored on the event as JSON and the
 * remote call's result map is returned as is.
 */
package kd.ssc.eventSend.event;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.eventSend.core.SscEventContext;
import kd.ssc.eventSend.entity.ControlScenarioEnum;
import kd.ssc.eventSend.entity.SscEventDo;
import kd.ssc.eventSend.util.SscEventResultHelper;

public class CheckGroupIsolationEvent implements SscSendEvent {

	private static final Log logger = LogFactory.getLog(CheckGroupIsolationEvent.class);



	@Override
	public Map<String, Object> event(SscEventContext context) {
		SscEventDo sscEventDo = context.getSscEventDo();
		Long userId = context.getUserId();
		List<Long> sscIdList = context.getSscIdList();
		ControlScenarioEnum controlScenario = context.getControlScenario();
		// The list is serialized only for logging; a null list logs as null and is rejected in the
		// next step.
		String sscIdListStr = sscIdList == null ? null : JSONObject.toJSONString(sscIdList);
		logger.info("CheckGroupIsolationEvent.event() start, sscIdList = {}, controlScenario = {}", sscIdListStr,controlScenario.getValue());
		return checkGroupIsolation(sscEventDo,userId,sscIdList,controlScenario);
	}

	/**
	 * 校验用户组隔离
	 * @param userId
	 * @param sscIdList
	 * @param controlScenario
	 * @return
	 */
	private Map<String,Object> checkGroupIsolation(SscEventDo sscEventDo,Long userId, List<Long> sscIdList, ControlScenarioEnum controlScenario){
		// A zero id is treated the same as no user.
		if (null == userId || userId == 0L){
			logger.error("CheckGroupIsolationEvent.event() end：用户为空");
			return SscEventResultHelper.getFailureResult(null);
		}

		if(CollectionUtils.isEmpty(sscIdList)){
			logger.error("CheckGroupIsolationEvent.event() end：共享中心为空");
			return SscEventResultHelper.getFailureResult(null);
		}

		return doCheckGroupIsolation(sscEventDo,userId,sscIdList,controlScenario);
	}

	/**
	 * 校验用户组隔离
	 * @param userId
	 * @param sscIdList
	 * @param controlScenario
	 * @return
	 */
	private Map<String,Object> doCheckGroupIsolation(SscEventDo sscEventDo,Long userId, List<Long> sscIdList, ControlScenarioEnum controlScenario){
		String sscType = sscEventDo.getSscType();
		String caseNumber = sscEventDo.getEventType().getCaseNumber();

		//调用微服务
		QFilter filter1 = new QFilter("bizextcase.number", QCP.equals, caseNumber);
		QFilter filter2 = new QFilter("sscbusinesstype", QCP.equals, sscType);
		// Only enabled configurations are considered, and queryOne yields at most one matching
		// row.
		QFilter filter3 = new QFilter("enable", QCP.equals, '1');
		DynamicObject bizExtServiceDo = QueryServiceHelper.queryOne("ssc_bizextservice",
			"id,servicename,methodname,cloudid.number,appid.number", new QFilter[] { filter1,filter2,filter3});
		if (bizExtServiceDo == null){
			logger.info("CheckGroupIsolationEvent.event() end，sscType = {}，caseNumber = {}：未找到相关业务扩展微服务无需执行",sscType,caseNumber);
			return SscEventResultHelper.getSuccessResult(null);
		}
		String serviceName = bizExtServiceDo.getString("servicename");
		String methodName = bizExtServiceDo.getString("methodname");
		String cloudId = bizExtServiceDo.getString("cloudid.number");
		String appId = bizExtServiceDo.getString("appid.number");
		// Any blank field means the service cannot be addressed, so the check is skipped as
		// successful rather than failed.
		if (StringUtils.isEmpty(serviceName)
			|| StringUtils.isEmpty(methodName)
			|| StringUtils.isEmpty(cloudId)
			|| StringUtils.isEmpty(appId)) {
			logger.info("CheckGroupIsolationEvent.event() end，业务扩展微服务相关配置为空");
			return SscEventResultHelper.getSuccessResult(null);
		}
		// The cloud number is lowercased before dispatch; the app id is passed unchanged.
		cloudId = cloudId.toLowerCase();

		Map<String, Object> paramMap = new HashMap(8);
		paramMap.put("userId", userId);
		paramMap.put("sscIds", sscIdList);
		paramMap.put("controlScenario", controlScenario.getValue());

		// WriteMapNullValue keeps any null entries in the JSON, so the stored detail shows every
		// key.
		String paramMapJson = JSONObject.toJSONString(paramMap,
				new SerializerFeature[] { SerializerFeature.WriteMapNullValue });
		// The detail JSON is written to the shared event object before the call, so it is recorded
		// even if the call throws.
		sscEventDo.setEventDetailJson(paramMapJson);
		try {
			logger.info("CheckGroupIsolationEvent.event(), paramMap=" + paramMapJson);
			Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(cloudId, appId,
					serviceName, methodName, new Object[] { paramMap});
			logger.info("CheckGroupIsolationEvent.event(), resultMap=" + JSONObject.toJSONString(resultMap,
					new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
			return resultMap;
		} catch (Exception e) {
			logger.error("CheckGroupIsolationEvent.event() failed ", e);
			throw e;
		}

	}

}
