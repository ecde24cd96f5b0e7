/*
 * Builds the localized text block that lists import-confirmation reasons and attaches it to an
 * approval opinion. format produces the titled, numbered block, and appendToOpinion places that
 * block after any existing opinion text, so callers pass format's output into appendToOpinion.
 */
package kd.ssc.task.service.approve.impl;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * 引入确认原因格式化工具类
 */
public class ConfirmReasonFormatter {

    /**
     * 获取导入标题（可国际化）
     */
    public static String getImportTitle() {
        return ResManager.loadKDString("【引入确认原因】：", "ConfirmReasonFormatter_0", "ssc-task-common", new Object[0]);
    }

    // 私有构造函数，防止实例化
    private ConfirmReasonFormatter() {
        // 工具类不需要实例化
    }

    /**
     * 将原因列表格式化为带序号的标准格式
     *
     * @param reasons 原因列表
     * @return 返回 【引入确认原因】：\n1.dhdhf\n2.ddhdfh\n3.dhdhdf
     */
    public static String format(List<String> reasons) {
        String title = getImportTitle();
        if (reasons == null || reasons.isEmpty()) {
            // A null or empty list still yields the title plus a localized placeholder line on its
            // own line, never the bare title.
            return title + "\n" + ResManager.loadKDString("无", "ConfirmReasonFormatter_1", "ssc-task-common", new Object[0]);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(title);
        for (int i = 0; i < reasons.size(); i++) {
            // Numbering starts at one, so the list ["a","b"] gives the title followed by
            // "\n1.a\n2.b".
            sb.append("\n").append(i + 1).append(".").append(reasons.get(i));
        }
        return sb.toString();
    }

    /**
     * 追加到审批意见文本
     *
     * @param currentOpinion 当前审批意见
     * @param formattedReason 格式化后的原因
     * @return 拼接后的审批意见
     */
    public static String appendToOpinion(String currentOpinion, String formattedReason) {
        if (currentOpinion == null || currentOpinion.isEmpty()) {
            return formattedReason;
        }
        return currentOpinion + "\n" + formattedReason;
    }

}
