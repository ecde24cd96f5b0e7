/*
 * Turns an exception raised by a service call into an error code and message on a ServiceResult,
 * and logs it at error level. A KDException passes its own error code and message through to the
 * result. Any other exception, or any exception thrown while handling the first one, is logged
 * with its full stack trace, and the result gets the generic failure code. A null result is
 * accepted, and then the exception is only logged.
 */
package kd.ssc.mircoservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.ssc.mircoservice.result.BaseErrorCode;
import kd.ssc.mircoservice.result.ServiceResult;

public class BizExceptionUtils {

    private static Log logger = LogFactory.getLog(BizExceptionUtils.class);

    /**
     * 根据 异常类型来做不同的处理
     *
     * @param e   异常对象
     * @param result 返回对象
     */
    public static <T> void handle(Exception e, ServiceResult<T> result) {
        // Any exception thrown inside this block goes to handleUnexpectedException, so handle
        // itself does not throw what it meets while handling e.
        try {
            if (e instanceof KDException) {
                KDException kdException = (KDException) e;

                ErrorCode errorCode = kdException.getErrorCode();

                if (result != null){
                    result.setCodeAndMessage(errorCode.getCode(), kdException.getMessage());
                }

                if (logger.isErrorEnabled()){
                    logger.error("Service occur customized exception:" + errorCode.getCode()
                            + "," + kdException.getMessage());
                }

            }else{
                //其他异常
                handleUnexpectedException(e, result);
            }
        }catch (Exception ex){
            //保护措施
            handleUnexpectedException(ex, result);
        }
    }

    private static <T> void handleUnexpectedException(Exception e, ServiceResult<T> result) {
        if (logger.isErrorEnabled()){
            logger.error("Service occur exception:" + ExceptionUtils.getExceptionStackTraceMessage(e));
        }

        if (result != null){
            result.setCodeAndMessage(BaseErrorCode.FAILURE);
        }

    }
}
