/*
 * Asks a configured extension microservice for the domain of a shared-service center. event reads
 * the center id from the context, and queryDomain confirms the center exists in bos_org.
 * doQueryDomain resolves the center's shared-service type and finds the enabled extension service
 * for that type and the event's case number. A missing center, a missing configuration or an
 * incomplete one each end with a success result carrying null. Otherwise the remote method is
 * called with no arguments and its result map is returned.
 */
package kd.ssc.eventSend.event;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.eventSend.core.SscEventContext;
import kd.ssc.eventSend.entity.SscEventDo;
import kd.ssc.eventSend.util.DutyManageDataHelper;
import kd.ssc.eventSend.util.SscEventResultHelper;

/**
 * 查询域事件实现类
 */
public class QueryDomainEvent implements SscSendEvent {
	
	private static final Log logger = LogFactory.getLog(QueryDomainEvent.class);

	@Override
	public Map<String, Object> event(SscEventContext context) {

		SscEventDo sscEventDo = context.getSscEventDo();
		Long sscId = context.getSscId();

		logger.info("QueryDomainEvent.event() start, sscId = {}", sscId);

		return queryDomain(sscEventDo,sscId);
	}

	private Map<String,Object> queryDomain(SscEventDo sscEventDo,Long sscId){

		// An unknown center is logged as an error but still yields a success result, not a
		// failure.
		DynamicObject sscDo = QueryServiceHelper.queryOne("bos_org", "id, number", new QFilter("id", QCP.equals, sscId).toArray());
		if (sscDo == null) {
			logger.error("QueryDomainEvent.event() end：sscId = {} , 共享中心不存在", sscId);
			return SscEventResultHelper.getSuccessResult(null);
		}
		return doQueryDomain(sscEventDo,sscId);
	}

	/**
	 * 执行查询域操作
	 * @param sscEventDo
	 * @param sscId
	 * @return
	 */
	private Map<String,Object> doQueryDomain(SscEventDo sscEventDo,Long sscId){
		// Unlike the group isolation check, the type comes from the center id here, not from the
		// event object.
		String sscType = DutyManageDataHelper.getSSCType(sscId);
		String caseNumber = sscEventDo.getEventType().getCaseNumber();

		// Stays empty, so the log line below prints an empty parameter string, and no detail JSON
		// is stored on the event.
		String paramMapJson = "";

		//调用微服务
		QFilter filter1 = new QFilter("bizextcase.number", QCP.equals, caseNumber);
		QFilter filter2 = new QFilter("sscbusinesstype", QCP.equals, sscType);
		QFilter filter3 = new QFilter("enable", QCP.equals, '1');
		DynamicObject bizExtServiceDo = QueryServiceHelper.queryOne("ssc_bizextservice",
			"id,servicename,methodname,cloudid.number,appid.number", new QFilter[] { filter1,filter2,filter3});
		if (bizExtServiceDo == null){
			logger.info("QueryDomainEvent.event() end，sscType = {}，caseNumber = {}：未找到相关业务扩展微服务无需执行",sscType,caseNumber);
			return SscEventResultHelper.getSuccessResult(null);
		}
		String serviceName = bizExtServiceDo.getString("servicename");
		String methodName = bizExtServiceDo.getString("methodname");
		String cloudId = bizExtServiceDo.getString("cloudid.number");
		String appId = bizExtServiceDo.getString("appid.number");
		if (StringUtils.isEmpty(serviceName)
			|| StringUtils.isEmpty(methodName)
			|| StringUtils.isEmpty(cloudId)
			|| StringUtils.isEmpty(appId)) {
			logger.info("QueryDomainEvent.event() end，业务扩展微服务相关配置为空");
			return SscEventResultHelper.getSuccessResult(null);
		}
		cloudId = cloudId.toLowerCase();

		try {
			logger.info("TaskSyncDataEvent.event(), paramMap=" + paramMapJson);
			// The remote method receives an empty argument array; the center id is not passed.
			Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(cloudId, appId,
					serviceName, methodName, new Object[] { });
			logger.info("TaskSyncDataEvent.event(), resultMap=" + JSONObject.toJSONString(resultMap,
					new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
			return resultMap;
		} catch (Exception e) {
			logger.error("TaskSyncDataEvent.event() failed ", e);
			throw e;
		}
	}




}
