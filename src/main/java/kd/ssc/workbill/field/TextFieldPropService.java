/*
 * Handles a text field's properties. The returned property object is stored as its fastjson
 * serialization. The stored JSON is rendered as comma-joined "label:value" pairs driven by
 * BillManageConstant.FIELD_PROPERTIES. The chooser form is opened with the currently stored tag
 * value as its input.
 */
package kd.ssc.workbill.field;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.util.StringUtils;
import kd.ssc.enums.MultiLangEnumBridge;
import kd.ssc.workbill.constant.BillManageConstant;

/**
 * 文本字段属性业务实现类。
 * 
 *
 */
public class TextFieldPropService extends AbstractFieldPropService {

	public TextFieldPropService() {
		super();
	}

	public TextFieldPropService(String formId, String closeCallBackKey) {
		super(formId, closeCallBackKey);
	}

	/**
	 * 文本类型直接存储即可，因此将返回对象转化成JSON String。
	 * 
	 * @param returnData
	 *            字段属性值对象。
	 */
	@Override
	public String getFieldPropertyJSON(Object returnData) {
		if (Objects.isNull(returnData))
			return null;
		return JSON.toJSONString(returnData);
	}

	/**
	 * 将字段属性JSON输出格式类型变为更容易导出的String(xx,xx)
	 * 
	 * @param fieldPropJSON
	 */
	@Override
	public String convertJSONToFieldProperty(String fieldPropJSON) {
		if (StringUtils.isEmpty(fieldPropJSON))
			return null;
		JSONObject jsonObject = JSON.parseObject(fieldPropJSON);
		List<String> propList = Lists.newArrayListWithExpectedSize(BillManageConstant.FIELD_PROPERTIES.length);
		for (Object[] properties : BillManageConstant.FIELD_PROPERTIES) {
			// Example: {"maxLength":50} with the single configured row gives the loaded 长度 label
			// followed by ":50"; a key missing from the JSON is written as ":null".
			propList.add(((MultiLangEnumBridge)properties[1]).loadKDString() + ":" + jsonObject.get(properties[0]));
		}
		return propList.stream().collect(Collectors.joining(","));
	}

	@Override
	public void showFieldPropChooseView(IFormView billView, IDataModel dataModel, String pluginName) {
		FormShowParameter showParameter = createFormShowParameter(pluginName);
		// Reads from the view's own model, not the dataModel argument, and passes the stored tag
		// value as fieldValue.
		showParameter.setCustomParam("fieldValue", billView.getModel().getValue("fieldpropertyjson_tag"));
		billView.showForm(showParameter);
	}
}
