/*
 * Runs a small end-to-end check of task deletion against the platform's data services. main seeds
 * the records, newTask builds each unsaved task_task row pointing at the centre and bill type, and
 * countTasks reads the row count around the two deletions. The ids passed to the service are read
 * from the task objects after their save, so the deletions must come after it.
 */
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.delete.service.impl.DeleteTaskServiceImpl;

/**
 * The README's example: does the host's part for one job. It seeds a shared-service centre, a bill
 * type and two tasks through the platform's calls, deletes both tasks as the platform does when
 * their bills are deleted, and prints the task count before and after.
 */
public class DeleteTaskExample {

    public static void main(String[] args) {
        DynamicObject ssc = BusinessDataServiceHelper.newDynamicObject("bos_org");
        ssc.set("number", "SSC01");
        ssc.set("name", "共享中心");
        DynamicObject billType = BusinessDataServiceHelper.newDynamicObject("task_taskbill");
        billType.set("number", "BT01");
        billType.set("ssccenter", ssc);
        // The centre and bill type go in one save, before the tasks that reference them.
        SaveServiceHelper.save(new DynamicObject[]{ssc, billType});

        DynamicObject systemBillTask = newTask(ssc, billType, "100001");
        DynamicObject foreignBillTask = newTask(ssc, billType, "AB-1");
        SaveServiceHelper.save(new DynamicObject[]{systemBillTask, foreignBillTask});
        System.out.println("task_task rows before: " + countTasks());

        DeleteTaskServiceImpl service = new DeleteTaskServiceImpl();
        service.deleteTaskWithoutUpdateWf(systemBillTask.getLong("id"));
        service.deleteTaskWithoutUpdateWf(foreignBillTask.getLong("id"));
        System.out.println("task_task rows after: " + countTasks());
    }

    private static DynamicObject newTask(DynamicObject ssc, DynamicObject billType, String billId) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("task_task");
        task.set("sscid", ssc);
        task.set("billtype", billType);
        task.set("billid", billId);
        // The bill number is built from the bill id, e.g. "AB-1" gives "BILL-AB-1".
        task.set("billnumber", "BILL-" + billId);
        return task;
    }

    private static int countTasks() {
        // With no filter, every task_task row is counted, including rows that existed before this
        // run, so only the change between the two prints reflects the deletions.
        return QueryServiceHelper.query("task_task", "id", null).size();
    }
}
