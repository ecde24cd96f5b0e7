/*
 * Handles an assistant-data-type field property. The chooser's returned rows become stored JSON
 * that holds the type number and, when a match is found, its id. The first row's alias is shown as
 * the display value, and stored JSON is mapped back to the type's name. The number-to-id lookup
 * queries bos_assistantdatagroup, and the reverse lookup loads the same entity by id, so both
 * directions depend on the asstTypeId key.
 */
package kd.ssc.workbill.field;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.workbill.constant.BillManageConstant;

/**
 * 辅助资料字段属性业务实现类。
 *
 */
public class AssistantPropService extends AbstractFieldPropService {

	private static final String ENTITY_ASSISTANT_GROUP = "bos_assistantdatagroup";
	
	public AssistantPropService() {
		super();
	}

	public AssistantPropService(String formId, String closeCallBackKey) {
		super(formId, closeCallBackKey);
	}

	/**
	 * 获取辅助资料类型 ID、Number 对应的 JSON String。
	 * 
	 * @param returnData
	 *            首项 value 为辅助资料类型 number 的列表
	 */
	@Override
	public String getFieldPropertyJSON(Object returnData) {
		if (returnData == null) {
			return null;
		}
		// The list must hold at least one row; an empty list makes get(0) throw.
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) returnData;
		Object valueObj = mapList.get(0).get("value");
		if (valueObj == null) {
			return null;
		}

		// 存储格式：{"asstTypeId":"xxx","asstTypeNumber":"xxx"}
		Map<String, String> reMap = new HashMap<>(1);
		String asstTypeNumber = valueObj.toString();
		DynamicObject asstBaseData = QueryServiceHelper.queryOne(ENTITY_ASSISTANT_GROUP, "id",
				new QFilter[] { new QFilter(BillManageConstant.F_NUMBER, QCP.equals, asstTypeNumber) });
		// When no group has this number, the JSON keeps only asstTypeNumber, and
		// convertJSONToFieldProperty then has no id to look up.
		if(asstBaseData != null) {
			reMap.put("asstTypeId", String.valueOf(asstBaseData.getLong("id")));
		}
		reMap.put("asstTypeNumber", valueObj.toString());
		return JSONObject.toJSONString(reMap);
	}

	/**
	 * 将字段属性JSON输出格式类型变为辅助资料名称String(name).
	 * 
	 * @param fieldPropJSON
	 */
	@Override
	public String convertJSONToFieldProperty(String fieldPropJSON) {
		if (fieldPropJSON == null || fieldPropJSON.isEmpty()){
			return null;
		}
		JSONObject jsonObject = JSONObject.parseObject(fieldPropJSON);
		if (jsonObject == null) {
			return null;
		}
		// Example: {"asstTypeId":"123","asstTypeNumber":"T01"} makes getLong return 123, and that
		// group's name is returned.
		return getAssistantName(jsonObject.getLong("asstTypeId"));
	}

	/**
	 * 取返回列表首项的 alias 作为字段属性显示值。
	 * 
	 * @param returnData
	 *            返回数据列表。
	 */
	@Override
	public String getFieldProperty(Object returnData) {
		if (returnData == null) {
			return null;
		}
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) returnData;
		// Same single-row precondition as getFieldPropertyJSON; a row without alias yields null.
		Object aliasObj = mapList.get(0).get("alias");
		if (aliasObj == null) {
			return null;
		}
		return aliasObj.toString();
	}
	
	private String getAssistantName(Long id) {
		QFilter idFilter = new QFilter("id", QCP.equals, id);
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_ASSISTANT_GROUP,
				"id,number,name", new QFilter[]{idFilter});
		// No group with this id gives null rather than a name.
		if (dynamicObject == null) {
			return null;
		}
		return dynamicObject.getString("name");
	}

}
