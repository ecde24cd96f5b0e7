/*
 * Reads evaluation settings from the SSC parameters and falls back to a fixed default when a
 * setting is absent.
 */
package kd.ssc.satisfactionevaluation.util;

import kd.ssc.enums.satisfactionevaluation.EvaluateStarEnum;
import kd.ssc.task.util.SSCBosUtil;

/**
* @description 从 bos 获取评价的基础参数设置
 */
public class EvaluateParamUtil {
    public static  int getReasonStar() {
        // A missing setting yields 2; a present one is parsed from its string form, so a
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        Object reasonStar =SSCBosUtil.getSscSettingInfo("reasonstar", false);
        return reasonStar == null ? 2 : Integer.parseInt(reasonStar.toString());
    }

    public static  String getAutoStar() {
        //自动评价星级
        Object autoStarSetting = SSCBosUtil.getSscSettingInfo("autostar", false);
        String autoStar = EvaluateStarEnum.FOUR.getValue();
        if (autoStarSetting != null) {
            autoStar = autoStarSetting.toString();
        }
        return autoStar;
    }
}
