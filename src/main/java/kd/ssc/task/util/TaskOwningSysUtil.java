/*
 * Builds the id filter for one bill, choosing a numeric or a text id by the bill's owning system.
 */
package kd.ssc.task.util;

import kd.bos.orm.query.QFilter;

/**
 * 单据所属系统
 */
public class TaskOwningSysUtil {

    /**
     * The filter for this one bill. A bill of the platform itself (no external system, or KDCC)
     * has a numeric id; a bill of an external system is found by its id as text.
     */
    public static QFilter getBillIdQFilter(String erpNumber, String billId) {
        if (erpNumber == null || erpNumber.isEmpty() || "KDCC".equalsIgnoreCase(erpNumber)) {
            // Matching "KDCC" ignores case; a non-numeric id here, such as "EAS-1", throws
            // NumberFormatException.
            return new QFilter("id", "=", Long.valueOf(billId));
        }
        return new QFilter("id", "=", billId);
    }
}
