/*
 * Checks that BizExceptionUtils copies a KDException's code and formatted message into a
 * ServiceResult, and falls back to the generic failure otherwise. Also checks that the enums'
 * value lookups return null for unknown values, and the edge cases of FunctionParamCheckUtil and
 * ObjectUtils.
 */
package kd.ssc.utils;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.ssc.enums.DisplayOperationEnum;
import kd.ssc.enums.achieve.AssessTypeEnum;
import kd.ssc.enums.achieve.CalFactorFieldConfigEnum;
import kd.ssc.enums.approveRebuild.AppTypeEnum;
import kd.ssc.enums.quality.QualityOperationEnum;
import kd.ssc.enums.satisfactionevaluation.EvaluateStarEnum;
import kd.ssc.mircoservice.exception.BizExceptionUtils;
import kd.ssc.mircoservice.result.BaseErrorCode;
import kd.ssc.mircoservice.result.ServiceResult;
import org.junit.jupiter.api.Test;

/** The small shared helpers: BizExceptionUtils, the enums' lookups, FunctionParamCheckUtil, ObjectUtils. */
class LookupUtilsTest {

    @Test
    void handleKeepsAKDExceptionsCodeElseFailure() {
        ServiceResult<Object> result = new ServiceResult<>();
        // The error code's %s is filled with the exception's argument, giving "Lookup bill broke".
        BizExceptionUtils.handle(new KDException(new ErrorCode("lookup.broken", "Lookup %s broke"), "bill"), result);
        assertEquals("lookup.broken", result.getCode());
        assertEquals("Lookup bill broke", result.getMessage());
        // The same result is reused; any other exception overwrites it with the FAILURE code and a
        // generic message.
        BizExceptionUtils.handle(new IllegalStateException("lookup"), result);
        assertEquals(BaseErrorCode.FAILURE.getCode(), result.getCode());
        assertEquals("系统异常，请联系管理员。", result.getMessage());
    }

    @Test
    void lookupsAndChecks() {
        assertEquals("：审批通过", DisplayOperationEnum.getDescByValue("1"));
        // Unknown values give null rather than throwing.
        assertNull(DisplayOperationEnum.getDescByValue("9"));
        assertEquals("复核完成", QualityOperationEnum.getQualityOperation("12").getName());
        assertEquals("满意", EvaluateStarEnum.getDescByValue("4"));
        assertEquals(CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP, AssessTypeEnum.getAssessTypeByValue("5").getFactorFieldConfigEnum());
        // "SSC" is not one of AppTypeEnum's values.
        assertNull(AppTypeEnum.getAppTypeByValue("SSC"));

        // No arguments counts as failing the check.
        assertFalse(FunctionParamCheckUtil.checkParam());
        assertFalse(FunctionParamCheckUtil.checkParam("a", ""));
        // An empty string fails the check while 0L passes, so only emptiness is tested, not the
        // value.
        assertTrue(FunctionParamCheckUtil.checkParam("a", 0L));
        assertEquals(0L, ObjectUtils.parseLong(null));
        // A non-String value gives null rather than its text.
        assertNull(ObjectUtils.getString(5));
    }
}
