/*
 * Covers the queries against one bill type with two entry rows: one whose child lists an enabled
 * and a disabled schema, and one whose child has none. Traced results: listTaskBillChildIdiSchema
 * gives both numbers in entry order, null for the bare row and an empty list for a null bill id.
 * getIdiSchemaList keeps only the enabled schema and gives an empty list for the bare child.
 * getTaskBillChildDo finds the child by bill type and task type.
 */
package kd.ssc.task.helper;

import static kd.ssc.TestData.*;
import static kd.ssc.task.helper.TaskBillChildQueryServiceHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import org.junit.jupiter.api.Test;

class TaskBillChildQueryServiceHelperTest {

    @Test
    void idiSchemesOfTheTaskTypeRow() {
        long type = save("task_tasktype"), bareType = save("task_tasktype");
        DynamicObject child = obj("task_taskbill_child", "tasktype", type);
        set(child.getDynamicObjectCollection("datainsightschema").addNew(), "fbasedataid", save("idi_schema", "number", "SCHEMA-ON", "enable", true));
        set(child.getDynamicObjectCollection("datainsightschema").addNew(), "fbasedataid", save("idi_schema", "number", "SCHEMA-OFF"));
        long childId = save(child), bareId = save("task_taskbill_child");
        DynamicObject bill = obj("task_taskbill");
        set(bill.getDynamicObjectCollection("entryentity").addNew(), "tasktype", type, "childpkid", childId);
        set(bill.getDynamicObjectCollection("entryentity").addNew(), "tasktype", bareType, "childpkid", bareId);
        long billId = save(bill);

        assertEquals(List.of("SCHEMA-ON", "SCHEMA-OFF"), listTaskBillChildIdiSchema(billId, type));
        assertEquals(List.of("SCHEMA-ON"), getIdiSchemaList(childId));
        assertNull(listTaskBillChildIdiSchema(billId, bareType));
        assertEquals(List.of(), getIdiSchemaList(bareId));
        assertEquals(List.of(), listTaskBillChildIdiSchema(null, type));
        assertEquals(childId, getTaskBillChildDo(billId, type, "id").getLong("id"));
    }
}
