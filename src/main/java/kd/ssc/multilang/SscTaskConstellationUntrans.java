/*
 * Holds fixed Chinese display strings as public static final constants, with no behaviour, for
 * other code to reference directly. They cover field-type names such as single-line text, integer,
 * date and base data, a few business object names, panel kinds, yes/no answers and short labels,
 * plus the name of an import template spreadsheet.
 */
package kd.ssc.multilang;

/**
 * 收集 不翻译的 词汇列表
 */
public class SscTaskConstellationUntrans {
    public final static String TEXT = "单行文本";
    public final static String INTEGER = "整数";
    public final static String DECIMAL = "小数";
    public final static String TEXTAREA = "多行文本";
    public final static String LARGETEXT = "大文本(blob)";
    public final static String DATE = "日期";
    public final static String DATETIME = "日期+时间";
    public final static String BASEDATA = "基础资料";
    public final static String CHECKBOX = "布尔";
    public final static String ASSISTANT = "辅助资料";
    public final static String COMBO = "下拉列表";
    public final static String ORG = "组织";
    public final static String CUSTOMER = "客户";
    public final static String SUPPLIER = "供应商";
    public final static String MATERIEL = "物料";
    public final static String CURRENCY = "币别";
    public final static String USER = "用户";
    public final static String AMOUNT = "金额";
    public final static String PANEL_ENTRY = "分录面板";
    public final static String PANEL_GENERAL = "普通面板";
    public final static String YES = "是";
    public final static String NO = "否";
    public final static String LENGTH = "长度";
    public final static String NO_DATA = "无数据";
    public final static String FLOW_NUMBER = "服务流程编码";
    /**
     * Used as a file name, so the .xlsx extension is part of the value.
     */
    public final static String IMPORT_TEMPLATE_XLSX = "工单导入字段模板.xlsx";

}
