/*
 * Each call builds a new handler, so callers share no state between bills.
 */
package kd.ssc.task.bill;

/**
 * Gives the handler for bills of an external system. Every external system's bill is kept as the
 * same serialized JSON, so one handler serves them all.
 */
public class TaskBillHandlerFactory {

    public static TaskBillHandler getBillHandlerFactory(String erp, String metadataType) {
        return new TaskBillHandler();
    }
}
