/*
 * Tests task creation from a bill by running a small Creator subclass of AbstractCreateTask and
 * then reloading the stored task_task row. seed runs once and fills the static ids that every test
 * reads. It sets up one bill type with two task types. The review type's child row carries three
 * priority levels, a subject template, a quant coefficient sheet and default opinions. Each test
 * builds a test_expensebill, calls createTask and checks the level, subject, coefficient, opinion,
 * bill info rows and the ordered LOG written by Recorder's hooks and event handler. The last test
 * drives the external-bill path by overwriting Creator's fields before createTask.
 */
package kd.ssc.task.create;

import static kd.ssc.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.fi.ssc.extpoint.create.ITaskCreateService;

/** Bills of t3_expensebill; a bill type whose rule has levels (> 1000, formula < 100, default), subject, coefficient, opinion. */
public class AbstractCreateTaskTest {
    /**
     * Shared across all tests and never reset by seed, so a test clears it just before the create
     * whose events it checks; otherwise entries from earlier creates would be in the list.
     */
    static final List<String> LOG = new ArrayList<>();
    /**
     * Filled once by seed; high, low and dflt are the level rows with priorities 1, 2 and 3,
     * compared against the task's tasklevelid.
     */
    static long user, org, org2, cny, kdcc, trip, trip2, type, type2, billType, high, low, dflt;

    /** The platform's task-creation listener for a bill of this platform. */
    static class Creator extends AbstractCreateTask {
        /**
         * Loaded once in the constructor and handed back by the two overrides, so createTask works
         * on the bill type and task type the test passes in.
         */
        final DynamicObject bt, tt;

        /**
         * Sets the protected inputs createTask reads: the bill id as a string, the assign id, the
         * loaded bill and the KDCC external system. assign may be null, a real wf_task id or an id
         * with no row, and the tests use these to vary the outcome.
         */
        Creator(long bt, long tt, long bill, String assign) {
            this.bt = BusinessDataServiceHelper.loadSingle(bt, "task_taskbill", null);
            this.tt = BusinessDataServiceHelper.loadSingle(tt, "task_tasktype", null);
            billID = String.valueOf(bill);
            assignID = assign;
            billData = BusinessDataServiceHelper.loadSingle(bill, "test_expensebill", null);
            extenderp = BusinessDataServiceHelper.loadSingle(kdcc, "bas_extenderp", null);
            // false means billData is read as a bill of this platform; the external-bill test
            // flips this after construction.
            isFromExternalSystem = false;
        }

        protected DynamicObject getBillType() {
            return bt;
        }

        protected DynamicObject getTaskType() {
            return tt;
        }
    }

    /** The creation plug-in and the centre's sync and pre-distribution services: they record what they see. */
    public static class Recorder implements ITaskCreateService {
        /**
         * The expected LOG always shows 0 here, so the task has no id yet when this hook runs; the
         * bill id lets a test tell bills apart.
         */
        public void beforeSaveTask(DynamicObject task, DynamicObject b, DynamicObject t, String a, DynamicObject d) {
            LOG.add("before " + task.getLong("id") + " " + task.getString("billid"));
        }

        /**
         * By now the id is assigned, so the entry matches the id createTask returns.
         */
        public void afterCreateTask(DynamicObject task, DynamicObject b, DynamicObject t, String a, DynamicObject d) {
            LOG.add("after " + task.getLong("id"));
        }

        /**
         * One handler serves both registered cases. Calls that carry dataChangeType log it, for
         * example DATA_NEW or DATA_DELETE, and calls without it log as "pre". The expected order
         * per create is the data change first, then pre.
         */
        public Map<String, Object> event(Map<String, Object> p) {
            LOG.add(p.getOrDefault("dataChangeType", "pre") + " " + p.get("taskIds"));
            return Map.of("success", "true");
        }
    }

    @BeforeAll
    static void seed() {
        user = save("bos_user", "name", "张三");
        org = save("bos_org");
        org2 = save("bos_org");
        long centre = save("bos_org");
        // Only org gets an org structure row, whose longnumber CREATE!01 is copied into the task's
        // orglongnumber; org2 gets none.
        save("bos_org_structure", "org", org, "view", save("bos_org_viewschema", "treetype", "10"), "longnumber", "CREATE!01");
        // The centre's duty row uses the same business type as the two extension services below.
        save("ssc_dutymanage", "sscorg", centre, "sscbusinesstype", "33");
        long cloud = save("bos_devportal_bizcloud", "number", "CREATECLOUD");
        long app = save("bos_devportal_bizapp", "number", "createapp");
        // Cases 001 and 005 both point at the CreateEvents service's event method, which matches
        // the two event entries seen per create.
        for (String c : new String[]{"001", "005"}) {
            save("ssc_bizextservice", "bizextcase", save("ssc_bizextcase", "number", c), "sscbusinesstype", "33",
                    "enable", "1", "cloudid", cloud, "appid", app, "servicename", "CreateEvents", "methodname", "event");
        }
        cny = save("bd_currency", "number", "CNY");
        kdcc = save("bas_extenderp", "number", "KDCC");
        trip = save("er_triptype", "number", "TRIP-A");
        trip2 = save("er_triptype", "number", "TRIP-B");
        type = save("task_tasktype", "name", "审核");
        type2 = save("task_tasktype", "name", "扫描");
        high = save("task_tasklevel", "priority", 1);
        low = save("task_tasklevel", "priority", 2);
        dflt = save("task_tasklevel", "priority", 3);
        // Each subject row contributes pretext, the bill field's value and posttext in order. For
        // EXP-1 that gives "报销EXP-1:", then the applier's name, then " 明细" with the entry amount
        // 12.341 shown as 12.34.
        DynamicObject s = obj("task_tasksubject");
        row(s, "entryentity", "pretext", "报销", "billfield", "billno", "posttext", ":");
        row(s, "entryentity", "billfield", "applier.name");
        row(s, "entryentity", "pretext", " 明细", "billfield", "expenseentryentity.expenseamount");
        DynamicObject r = obj("task_taskbill_child", "tasktype", type, "tasksubjectid", save(s));
        // dflt is the fallback level with 48 hours. high matches amount > 1000 through a filter
        // JSON and low matches through a formula. Traced: 1500 gives high, 12.345 gives low and
        // 500 falls to dflt.
        row(r, "entryentitylevel", "priority", dflt, "isdefault", true, "timeliness", 48);
        row(r, "entryentitylevel", "priority", high, "timeliness", 24, "priorityrule", "金额>1000", "priorityrulejson",
                "{\"filterRow\":[{\"fieldName\":\"amount\",\"compareType\":\"69\",\"value\":[{\"value\":\"1000\"}],\"logic\":\"0\"}]}");
        row(r, "entryentitylevel", "priority", low, "timeliness", 36, "priorityrule", "金额<100", "priorityrulejson",
                "{\"expression\":\"金额<100\",\"formula\":\"amount < 100\"}");
        DynamicObject b = obj("task_taskbill", "name", "差旅报销", "bindbill", save("bos_entityobject", "number", "test_expensebill"),
                "externalerp", kdcc, "ssccenter", centre);
        // The bill type's partition holds only org, so a bill of org2 produces no task.
        row(b, "sscbillorgpar", "fbasedataid", org);
        // Field configuration rows tie the bill's org, amount and triptype fields to the bill
        // type; the "20" row names no source field.
        row(b, "entryentityfield", "fieldconfiguration", "10", "sourcefieldnumber", "org");
        row(b, "entryentityfield", "fieldconfiguration", "20");
        row(b, "entryentityfield", "fieldconfiguration", "40", "sourcefieldnumber", "amount");
        row(b, "entryentityfield", "fieldconfiguration", "80", "sourcefieldnumber", "triptype");
        // type uses the rule-rich child r. type2's child only needs an image and has no subject
        // template, which is why its task gets pool 3, state 3 and a generated subject.
        row(b, "entryentity", "tasktype", type, "childpkid", save(r));
        row(b, "entryentity", "tasktype", type2, "childpkid", save("task_taskbill_child", "tasktype", type2, "needimage", true));
        billType = save(b);
        // The head coefficient is 1.5 and the type row overrides it with 2.5 for trip only. A trip
        // bill gives 2.5 and a trip2 bill gives 1.5.
        DynamicObject c = obj("task_taskquantcoefficient", "basetype", billType, "coefficientshead", "1.5");
        row(row(c, "entryentity", "tasktype", type), "subentryentity", "ratioid", String.valueOf(trip), "coefficientssub", "2.5");
        save(c);
        // The universal opinion fills @申请人# from the applier. A trip2 bill uses the dimension row
        // instead, where @金额# becomes the amount with two decimals and the unknown @未知# becomes
        // its bare name.
        DynamicObject op = obj("task_defaultopinion", "billtype", billType, "tasktype", type, "universalopinion", "请审核@申请人#的报销");
        row(row(op, "opiniontypeentry"), "dimensionentry", "triptype", trip2, "opinion", "出差@申请人#，金额@金额#，@未知#");
        save(op);
    }

    @Test
    void createsTheTaskOfABill() {
        // 1500 exceeds 1000, so the level is high; trip picks coefficient 2.5; and with no opinion
        // row for trip the universal template applies.
        long bill = bill("EXP-1", "1500", org, trip);
        LOG.clear();
        long id = create(type, bill, null);
        DynamicObject t = task(id);
        assertEquals(high, t.getLong("tasklevelid.id"));
        assertEquals("1|1|CREATE!01|EXP-1", t.getString("pooltype") + "|" + t.getString("state") + "|"
                + t.getString("orglongnumber") + "|" + t.getString("billnumber"));
        assertEquals("报销EXP-1:张三 明细12.34", t.getString("subject"));
        assertEquals(0, new BigDecimal("2.5").compareTo(t.getBigDecimal("coefficient")));
        assertEquals("请审核张三的报销", t.getString("apprevalmessage"));
        DynamicObjectCollection info = t.getDynamicObjectCollection("billinfoentry");
        // Exactly one bill info row, carrying the bill amount 1500 scaled to 1500.00 and the
        // bill's currency.
        assertEquals("1|1500.00|" + cny, info.size() + "|" + info.get(0).getBigDecimal("expenseamount").setScale(2)
                + "|" + info.get(0).getLong("currency.id"));
        // The before hook (id still 0), then after, then the DATA_NEW sync and the
        // pre-distribution call, each with the new id.
        assertEquals(List.of("before 0 " + bill, "after " + id, "DATA_NEW [" + id + "]", "pre [" + id + "]"), LOG);
        assertTrue(QueryServiceHelper.exists("idi_auditrequest",
                new QFilter[]{new QFilter("taskid", "=", id), new QFilter("billid", "=", bill)}));
    }

    @Test
    void creatingAgainReplacesTheTask() {
        long bill = bill("EXP-2", "500", org, trip);
        long first = create(type, bill, null);
        LOG.clear();
        long second = create(type, bill, null);
        List<DynamicObject> rows = QueryServiceHelper.query("task_task", "id",
                new QFilter[]{new QFilter("billid", "=", String.valueOf(bill))});
        assertEquals(List.of(second), rows.stream().map(o -> o.getLong("id")).toList());
        assertEquals(List.of("DATA_DELETE [" + first + "]", "before 0 " + bill, "after " + second,
                "DATA_NEW [" + second + "]", "pre [" + second + "]"), LOG);
    }

    @Test
    void levelSubjectOpinionCoefficientAndLabelFollowTheRules() {
        // 500 with trip2: default level, head coefficient 1.5 and the trip2 opinion with 500.00.
        DynamicObject t = task(create(type, bill("EXP-3", "500", org, trip2), null));
        assertEquals(dflt, t.getLong("tasklevelid.id"));
        assertEquals(0, new BigDecimal("1.5").compareTo(t.getBigDecimal("coefficient")));
        assertEquals("出差张三，金额500.00，未知", t.getString("apprevalmessage"));
        // 12.345 is below 100, so low applies, and the opinion rounds the amount to 12.35.
        t = task(create(type, bill("EXP-4", "12.345", org, trip2), null));
        assertEquals(low, t.getLong("tasklevelid.id"));
        assertEquals("出差张三，金额12.35，未知", t.getString("apprevalmessage"));
        long bill = bill("EXP-5", "500", org, trip);
        // A history row for the same bill and task type, with pooltype 2, state 4 and a person,
        // gives the new task statelabel ",2," and that person as rejperson.
        save("task_taskhistory", "billid", String.valueOf(bill), "pooltype", "2", "state", "4", "tasktypeid", type, "personid", user);
        t = task(create(type, bill, null));
        assertEquals(",2," + user, t.getString("statelabel") + t.getLong("rejperson.id"));
        // An assign id pointing at a dismissed wf_task gives statelabel ",1,".
        t = task(create(type, bill("EXP-6", "500", org, trip), String.valueOf(save("wf_task", "handlestate", "dismissed"))));
        assertEquals(",1,", t.getString("statelabel"));
        t = task(create(type2, bill("EXP-7", "500", org, trip), null));
        // The subject here is the bill type name, the task type name and the bill number run
        // together.
        assertEquals("3|3|差旅报销扫描EXP-7", t.getString("pooltype") + "|" + t.getString("state") + "|" + t.getString("subject"));
    }

    @Test
    void createsNothingOutsideThePartitionOrWorkflowAndRefusesAMissingBillType() {
        long outside = bill("EXP-8", "500", org2, trip);
        long noFlow = bill("EXP-9", "500", org, trip);
        assertEquals(0, create(type, outside, null));
        assertEquals(0, create(type, noFlow, "987654321"));
        assertFalse(QueryServiceHelper.exists("task_task", new QFilter[]{new QFilter("billid", "in",
                List.of(String.valueOf(outside), String.valueOf(noFlow)))}));
        KDException e = assertThrows(KDException.class, () -> new Creator(-1, type, noFlow, null).createTask());
        assertEquals("SSC_2008 请在共享平台配置业务单据基础资料。", e.getErrorCode().getCode() + " " + e.getMessage());
    }

    @Test
    void createsTheTaskOfAnExternalBillWithItsBillInfo() {
        DynamicObject b = obj("task_taskbill", "name", "外部单据", "bindbill", save("bos_entityobject", "number", "test_easbill"),
                "externalerp", save("bas_extenderp", "number", "eas"), "ssccenter", save("bos_org"));
        row(b, "sscbillorgpar", "fbasedataid", org);
        row(b, "entryentityfield", "fieldconfiguration", "40", "sourcefieldnumber", "amount");
        row(b, "entryentity", "tasktype", type, "childpkid", save("task_taskbill_child", "tasktype", type));
        // Bill id 0 is passed only to satisfy the constructor; billID and billData are replaced on
        // the next lines.
        Creator c = new Creator(save(b), type, 0, null);
        c.billID = "EAS-0001";
        c.billData = saved("test_easbill", "id", "EAS-0001", "amount", "88.89");
        c.extenderp = b.getDynamicObject("externalerp");
        c.mainOrg = BusinessDataServiceHelper.loadSingle(org, "bos_org", null);
        c.isFromExternalSystem = true;
        DynamicObjectCollection info = task(c.createTask()).getDynamicObjectCollection("billinfoentry");
        // The external amount 88.89 becomes the single bill info row.
        assertEquals("1|88.89", info.size() + "|" + info.get(0).getBigDecimal("expenseamount").setScale(2));
    }

    /**
     * Returns createTask's result, which is 0 when no task is made.
     */
    static long create(long taskType, long bill, String assign) {
        return new Creator(billType, taskType, bill, assign).createTask();
    }

    static DynamicObject task(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "task_task", null);
    }

    /**
     * Every bill gets one expense entry of 12.341; the subject shows it as 12.34.
     */
    static long bill(String no, String amount, long org, long trip) {
        DynamicObject b = obj("test_expensebill", "billno", no, "applier", user, "org", org, "currency", cny,
                "amount", amount, "triptype", trip);
        row(b, "expenseentryentity", "expenseamount", "12.341");
        return save(b);
    }

    /**
     * Adds a row to the named entry, sets the key/value pairs and returns the row, so calls can
     * nest to reach sub-entries.
     */
    static DynamicObject row(DynamicObject o, String entry, Object... kv) {
        return set(o.getDynamicObjectCollection(entry).addNew(), kv);
    }
}
