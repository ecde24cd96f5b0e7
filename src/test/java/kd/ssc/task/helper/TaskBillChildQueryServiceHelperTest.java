package kd.ssc.task.helper;

import static kd.ssc.task.helper.TaskBillChildQueryServiceHelper.*;
import static kd.ssc.task.util.SSCBosUtilTest.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.Test;

class TaskBillChildQueryServiceHelperTest {

    @Test
    void idiSchemesOfTheTaskTypeRow() {
        long type = save("task_tasktype"), bareType = save("task_tasktype");
        DynamicObject child = BusinessDataServiceHelper.newDynamicObject("task_taskbill_child");
        child.set("tasktype", type);
        child.getDynamicObjectCollection("datainsightschema").addNew().set("fbasedataid", save("idi_schema", "number", "T15ON", "enable", true));
        child.getDynamicObjectCollection("datainsightschema").addNew().set("fbasedataid", save("idi_schema", "number", "T15OFF"));
        SaveServiceHelper.save(new DynamicObject[]{child});
        long childId = child.getLong("id"), bareId = save("task_taskbill_child");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("task_taskbill");
        for (long[] r : new long[][]{{type, childId}, {bareType, bareId}}) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            row.set("tasktype", r[0]);
            row.set("childpkid", r[1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        long billId = bill.getLong("id");

        assertEquals(List.of("T15ON", "T15OFF"), listTaskBillChildIdiSchema(billId, type));
        assertEquals(List.of("T15ON"), getIdiSchemaList(childId));
        assertNull(listTaskBillChildIdiSchema(billId, bareType));
        assertEquals(List.of(), getIdiSchemaList(bareId));
        assertEquals(List.of(), listTaskBillChildIdiSchema(null, type));
        assertEquals(childId, getTaskBillChildDo(billId, type, "id").getLong("id"));
    }
}
