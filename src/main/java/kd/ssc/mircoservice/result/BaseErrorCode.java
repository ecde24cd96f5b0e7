/*
 * Pairs error codes with localized messages for service results; FAILURE's code comes from
 * ErrCodeConstant.
 */
package kd.ssc.mircoservice.result;

import kd.ssc.enums.MultiLangEnumBridge;
import kd.ssc.enums.approveRebuild.ErrCodeConstant;

/**
 * 服务通用错误码
 */
public enum BaseErrorCode {
    FAILURE(ErrCodeConstant.SYSTEM_EXCEPTION, new MultiLangEnumBridge("系统异常，请联系管理员。", "BaseErrorCode_0", "ssc-task-common")),
    ;

    private String code;
    private MultiLangEnumBridge message;

    BaseErrorCode(String code, MultiLangEnumBridge message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        // Loaded on each call, not once when the enum is initialized.
        return message.loadKDString();
    }
}
