/*
 * Holds the string keys for the business bill manager form, its two entry grids and their panel
 * and field columns. It also holds FIELD_PROPERTIES, the table of text-field property settings.
 * Each FIELD_PROPERTIES row pairs a key in the stored property JSON with its multilingual label.
 * TextFieldPropService reads index 0 as the key and casts index 1 to MultiLangEnumBridge, so new
 * rows must keep that shape. Each row adds one "label:value" pair to the exported text.
 */
package kd.ssc.workbill.constant;

import kd.ssc.enums.MultiLangEnumBridge;

public class BillManageConstant {

	//业务单据管理FORM ID
	public static final String SSC_BILLMANGER = "ssc_billmanger";
	//业务单据 entryentity
	public static final String E_ENTRYENTITY = "entryentity";
	//业务单据 subentryentity
	public static final String E_SUBENTRYENTITY = "subentryentity";
    //字段property
    public static final String F_NUMBER = "number";
    public static final String F_name = "name";
    //字段获取数据来源
    public static final String F_TARGETDATAS = "target_datas";
    public static final String F_SOURCEDATAS = "source_datas";
    //底表
    public static final String F_SOURCENUMBER = "source_number";
    public static final String F_SOURCENAME = "source_name";
    //业务单据id
    public static final String F_TARGETID = "targetid";
	public static final String F_SOURCEID = "sourceid";

	// ------------------entryentity开始------------------
	// 面板
	public static final String EF_PNUMBER = "pnumber";
	public static final String EF_PNAME = "pname";
	public static final String EF_PTYPE = "ptype";
	public static final String EF_PISPRESET = "pispreset";
	public static final String EF_PISVISIBLE = "pisvisible";
	public static final String EF_PANELID = "panelid";
	public static final String EF_PCHECKMETA = "pcheckmeta";
	// 字段
	public static final String EF_FIELDNUMBER = "fieldnumber";
	public static final String EF_FIELDNAME = "fieldname";
	public static final String EF_FIELDTYPE = "fieldtype";
	public static final String EF_ISVISIBLE = "isvisible";
	public static final String EF_ISMUST = "ismust";
	public static final String EF_ISPRESET = "ispreset";
	public static final String EF_FIELDPROP = "fieldproperty";
	public static final String EF_FIELDPROPJSON = "fieldpropertyjson";
	/**
	 * Same key as the literal that TextFieldPropService.showFieldPropChooseView reads from the
	 * model and passes to the chooser form.
	 */
	public static final String EF_FIELDPROPJSON_TAG = "fieldpropertyjson_tag";
	public static final String EF_FIELDAPID = "fieldapid";
	public static final String EF_FCHECKMETA = "fcheckmeta";
	// ------------------entryentity结束------------------

	// 文本类型 字段属性定义
	public static final Object[][] FIELD_PROPERTIES = {
			{ "maxLength", new MultiLangEnumBridge("长度", "BillManageConstant_0", "ssc-task-common") },
	};
}
