/*
 * Builds an ExceptionDTO with only its three identity fields set; the failure details stay null.
 */
package kd.ssc.exception.factory;

import kd.ssc.exception.dto.ExceptionDTO;

/**
 * 异常补偿记录工厂
 */
public class DtoCreateFactory {

    public static ExceptionDTO getDtoInstance(String billId, String billTypeNumber, String exceptionType) {
        return new ExceptionDTO(billId, billTypeNumber, exceptionType);
    }
}
