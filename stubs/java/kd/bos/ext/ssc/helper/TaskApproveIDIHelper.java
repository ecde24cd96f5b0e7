// Stand-in for the ERP platform's smart-audit helper: not the platform itself.
package kd.bos.ext.ssc.helper;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaskApproveIDIHelper {

    /**
     * Asks for the smart audit of a bill: the request is kept as an {@code idi_auditrequest} row
     * (entity, bill id, task type, task id, the schemes joined by ",", pre-process flag, time).
     */
    public static void executeSmartAudit(String entityNumber, long billId, String taskType, Long taskId,
                                         List<String> idiSchemaList, boolean preProcess) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("idi_auditrequest");
        row.set("entitynumber", entityNumber);
        row.set("billid", billId);
        row.set("tasktype", taskType);
        row.set("taskid", taskId);
        row.set("schemes", idiSchemaList == null ? null : String.join(",", idiSchemaList));
        row.set("preprocess", preProcess);
        row.set("requesttime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
