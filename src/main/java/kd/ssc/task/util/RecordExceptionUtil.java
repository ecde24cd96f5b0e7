/*
 * Persists one exception record: the app id, message and stack of a RecordExceptionDO are copied
 * onto a new task_recordexcept object, which is then saved.
 */
package kd.ssc.task.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.domain.RecordExceptionDO;

/**
 * 异常记录
 */
public class RecordExceptionUtil {

    /**
     * Keeps the record as a task_recordexcept row, stamped with the time it was saved.
     */
    public static void saveRecordExcept(RecordExceptionDO rec) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("task_recordexcept");
        record.set("appid", rec.getAppId());
        record.set("errormsg", rec.getErrorMsg());
        record.set("errorstack", rec.getErrorStack());
        // The time is taken when saving, not from the record, so it marks when the row was
        // written.
        record.set("createtime", new Date());
        // Each call writes a new row, so saving the same failure twice gives two rows.
        SaveServiceHelper.save(new DynamicObject[]{record});
    }
}
