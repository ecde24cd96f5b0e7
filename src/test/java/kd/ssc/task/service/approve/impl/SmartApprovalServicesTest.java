/*
 * Checks the intelligent decision service, the confirm-reason collector and the scheme-result
 * executor against the nested Schemes, Results and Files classes. Schemes and Results compute
 * their answers from a bill saved in the database, and record every call's arguments in CALLS.
 * Files records its arguments in FILES. Each test seeds records through save(), drives the real
 * service, and then asserts on both its result and the last recorded call. After each test,
 * clean() resets Results.wire and deletes the seeded rows and any exception records the service
 * logged.
 */
package kd.ssc.task.service.approve.impl;

import static kd.ssc.TestData.saved;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ssc.task.dto.approve.DecisionResult;

public class SmartApprovalServicesTest {
    /**
     * Shared by every test and never cleared here, so last() is only meaningful right after the
     * test's own call. A copy-on-write list keeps appends from any thread visible to the reading
     * test.
     */
    static final List<List<Object>> CALLS = new CopyOnWriteArrayList<>();
    /**
     * A blocking queue, so keepsTheSchemeResultAsAFile can wait up to ten seconds for the executor
     * to reach Files.
     */
    static final BlockingQueue<List<Object>> FILES = new LinkedBlockingQueue<>();
    /**
     * Every row saved through save() lands here, so clean() can delete it after the test.
     */
    final List<DynamicObject> seeded = new ArrayList<>();
    final IntelligentDecisionServiceImpl ids = new IntelligentDecisionServiceImpl();
    final IDIConfirmReasonCollectServiceImpl reasons = new IDIConfirmReasonCollectServiceImpl();

    /** The data-intelligence schemes: a bill passes when its amount is within 1000. */
    public static class Schemes {
        /** The old interface takes the bill itself and answers without a status. */
        public String executeSchemaNativeByList(DynamicObject bill, List<String> schemes) {
            // Records the bill object itself, giving a two-element entry; the id-based overload
            // records four elements, which is how the tests tell the two apart.
            CALLS.add(Arrays.asList(bill, schemes));
            return verdict(bill, schemes, null);
        }

        /**
         * Reloads the amount from the database and always answers with status "done".
         * decidesOnTheBillById expects exactly that status and a four-element call.
         */
        public String executeSchemaNativeByList(Object billId, String entity, List<String> schemes, Map<String, Object> param) {
            CALLS.add(Arrays.asList(billId, entity, schemes, param));
            return verdict(BusinessDataServiceHelper.loadSingle(billId, entity, "amount"), schemes, "done");
        }

        /**
         * Empty schemes throw. A null or zero amount gives an empty reply, and a negative amount
         * gives an error status with no other fields. Otherwise the bill passes when the amount is
         * at most 1000.
         */
        static String verdict(DynamicObject bill, List<String> schemes, String status) {
            if (schemes.isEmpty()) {
                throw new IllegalArgumentException("no scheme to run");
            }
            BigDecimal amount = bill.getBigDecimal("amount"), limit = new BigDecimal(1000);
            if (amount == null || amount.signum() == 0) {
                return "";
            }
            if (amount.signum() < 0) {
                return "{\"status\":\"error\"}";
            }
            boolean pass = amount.compareTo(limit) <= 0;
            JSONObject reply = new JSONObject();
            if (status != null) {
                reply.put("status", status);
            }
            // A passing bill scores 100, and a failing one scores limit×100/amount. For example,
            // 5000 gives 100000/5000 = 20, the score parsesEveryVerdict expects.
            reply.put("score", pass ? 100 : limit.multiply(new BigDecimal(100)).divide(amount).longValue());
            reply.put("isPass", pass);
            // One amount-over-1000 message per scheme, and only on failure. With 250 schemes the
            // joined text is long enough for the service to cut it to 2000 characters ending in
            // "...".
            reply.put("notDetectedItem", pass ? List.of() : schemes.stream().map(s -> s + "：金额超过1000").collect(Collectors.toList()));
            return reply.toJSONString();
        }
    }

    /** The schemes' adjusted results: the bill's reasons, in the wire shape the server speaks. */
    public static class Results {
        /**
         * Selects the reply shape: "list" sends the list, "array" a String array, "text" the list
         * as a JSON string, and "json" the whole adjust map as a JSON string. The field is static,
         * so clean() resets it to "list".
         */
        static String wire = "list";

        public Map<String, Object> querySchemaResultAdjust(Long billId, String entity, String type, String taskId, Map<String, Object> ext) {
            CALLS.add(Arrays.asList(billId, entity, type, taskId, ext));
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, entity, "reasons");
            // A missing bill answers with an Integer 404, while success uses the String "200". The
            // collector turns this into an empty list.
            if (bill == null) {
                return Map.of("errorCode", 404);
            }
            // Reasons are stored joined by ';', so a stored "a;b" becomes [a, b].
            List<String> reasons = Arrays.asList(bill.getString("reasons").split(";"));
            Object value = "array".equals(wire) ? reasons.toArray(new String[0]) : "text".equals(wire) ? JSON.toJSONString(reasons) : reasons;
            Map<String, Object> adjust = Map.of("reasons", value);
            return Map.of("errorCode", "200", "adjustResult", "json".equals(wire) ? JSON.toJSONString(adjust) : adjust);
        }
    }

    public static class Files {
        public String tempDataToFile(String billId, String billType, String pageId, Map<String, Object> ext) {
            FILES.add(Arrays.asList(billId, billType, pageId, ext));
            // The file name is the bill type, an underscore, the id and ".json", for example
            // test_approvebill_1300020.json.
            return billType + "_" + billId + ".json";
        }
    }

    @AfterEach
    void clean() {
        Results.wire = "list";
        // In LIKE, each '_' matches one character, so the pattern covers task ids 1300000 to
        // 1300099. Every task id these tests pass lies in that range.
        DeleteServiceHelper.delete("task_recordexcept", new QFilter("errormsg", "like", "taskId = 13000__,%").toArray());
        for (DynamicObject o : seeded) {
            DeleteServiceHelper.delete(o.getDataEntityType().getName(), new QFilter("id", "=", o.getPkValue()).toArray());
        }
    }

    @Test
    void decidesOnTheBillById() {
        // With this parameter saved, the expected call carries both attachment flags set to true.
        save("task_paramcontrol", "paramname", "smartApprovalNeedAIAttachmentResult", "paramvalue", "true");
        DynamicObject bill = bill(800, null);
        // Amount 800 is within the 1000 limit, so the verdict passes with score 100.
        DecisionResult result = ids.decisionAnalysis(1_300_001L, "0", bill, List.of("s1"));
        assertTrue(result.isSucess());
        assertEquals(100L, result.getScore());
        assertEquals("done", result.getStatus());
        Map<String, Object> param = Map.of("needAiAttachmentResult", true, "needAiAttachment", true);
        assertEquals(Arrays.asList(bill.getPkValue(), "test_approvebill", List.of("s1"), param), last());
        // A passing verdict leaves no exception record.
        assertEquals(0, records(1_300_001L).size());
    }

    @Test
    void parsesEveryVerdict() {
        List<String> schemes = IntStream.range(0, 250).mapToObj(i -> "s" + i).collect(Collectors.toList());
        // No attachment parameter is saved before this call. The amount of 5000 fails all 250
        // schemes, scoring 20.
        DecisionResult failed = ids.decisionAnalysis(1_300_002L, "0", bill(5000, null), schemes);
        assertFalse(failed.isSucess());
        assertEquals("oldVersion", failed.getStatus());
        assertEquals(20L, failed.getScore());
        assertEquals(2000, failed.getErrorInfo().length());
        assertTrue(failed.getErrorInfo().startsWith("s0：金额超过1000,s1：金额超过1000,"));
        assertTrue(failed.getErrorInfo().endsWith("..."));
        // The logged record's errorstack keeps the raw reply, including its isPass flag.
        assertTrue(records(1_300_002L).get(0).getString("errorstack").contains("\"isPass\":false"));

        // An empty scheme list makes verdict throw; the service reports callError and logs one
        // record.
        assertEquals("callError", ids.decisionAnalysis(1_300_003L, "0", bill(500, null), List.of()).getStatus());
        assertEquals(1, records(1_300_003L).size());
        // Amount 0 yields an empty reply, which the service reports as noResult and logs.
        assertEquals("noResult", ids.decisionAnalysis(1_300_004L, "0", bill(0, null), List.of("s1")).getStatus());
        assertEquals(1, records(1_300_004L).size());
        assertNull(ids.decisionAnalysis(1_300_005L, "0", null, List.of("s1")));
        // A negative amount yields a reply whose only field is the error status; the result is
        // unsuccessful and logged.
        DecisionResult noVerdict = ids.decisionAnalysis(1_300_007L, "0", bill(-1, null), List.of("s1"));
        assertEquals("error|false", noVerdict.getStatus() + "|" + noVerdict.isSucess());
        assertEquals(1, records(1_300_007L).size());

        // The upper-case value still switches the flags on, since the next call goes through the
        // id-based overload that carries a parameter map.
        save("task_paramcontrol", "paramname", "smartApprovalNeedAIAttachmentResult", "paramvalue", "TRUE");
        long user = save("bos_user", "number", "approver");
        save("fgptas_audit_init", "fgptasuser", user);
        ids.decisionAnalysis(1_300_006L, "0", bill(900, null), List.of("s1"));
        // Index 3 of an id-based call is its parameter map, where the user registered in
        // fgptas_audit_init appears.
        assertEquals(user, ((Map<?, ?>) last().get(3)).get("aiAttachmentCheckUser"));
    }

    @Test
    void collectsAndFormatsReasons() {
        // The amount is irrelevant here; only the ';'-joined reasons matter.
        long billId = (Long) bill(0, "超标准;无发票").getPkValue();
        List<String> got = reasons.collectConfirmReasons(billId, "test_approvebill", 1_300_010L);
        assertEquals(List.of("超标准", "无发票"), got);
        // The collector asks with type "1", the task id as a String and an empty extension map.
        assertEquals(Arrays.asList(billId, "test_approvebill", "1", "1300010", Map.of()), last());
        // Reasons are numbered from 1 under the header, and appendToOpinion puts the block on a
        // new line after the opinion.
        assertEquals("同意\n【引入确认原因】：\n1.超标准\n2.无发票", ConfirmReasonFormatter.appendToOpinion("同意", ConfirmReasonFormatter.format(got)));
        // An empty list still yields the header, followed by a single placeholder line.
        assertEquals("【引入确认原因】：\n无", ConfirmReasonFormatter.format(List.of()));
    }

    @Test
    void parsesEveryReasonShape() {
        long billId = (Long) bill(0, "a;b").getPkValue();
        // Every wire shape must parse back to the same list.
        for (String wire : List.of("array", "text", "json")) {
            Results.wire = wire;
            assertEquals(List.of("a", "b"), reasons.collectConfirmReasons(billId, "test_approvebill", 1L));
        }
        // Adding a million to the id reaches no saved bill, so Results answers 404 and the
        // collector returns an empty list.
        assertEquals(List.of(), reasons.collectConfirmReasons(billId + 1_000_000, "test_approvebill", 1L));
        assertEquals(List.of(), reasons.collectConfirmReasons(billId, "test_nobill", 1L));
    }

    @Test
    void keepsTheSchemeResultAsAFile() throws InterruptedException {
        new IDISchemaExeResultToHisExecutor("1300020", "test_approvebill", "approvepage", 1_300_020L).execute();
        Map<String, Object> flags = Map.of("isApproval", true, "isSSCTask", true, "sscSpecialTaskId", "1300020", "needAiAttachmentResult", true);
        // The poll returns null after ten seconds if the executor never calls Files, which makes
        // the comparison fail.
        assertEquals(Arrays.asList("1300020", "test_approvebill", "approvepage", flags), FILES.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Throws IndexOutOfBoundsException when no call has been recorded yet.
     */
    private List<Object> last() {
        return CALLS.get(CALLS.size() - 1);
    }

    /**
     * The trailing comma in the pattern keeps taskId 1300002 from also matching 13000021.
     */
    private static DynamicObjectCollection records(long taskId) {
        return QueryServiceHelper.query("task_recordexcept", "errorstack", new QFilter("appid", "=", "ssc_intelligentDecision")
                .and("errormsg", "like", "taskId = " + taskId + ",%").toArray());
    }

    private DynamicObject bill(int amount, String reasons) {
        // The bill is reloaded with only its id selected, so any amount or reasons must be read
        // again by whoever receives it.
        long id = save("test_approvebill", "amount", amount, "reasons", reasons);
        return BusinessDataServiceHelper.loadSingle(id, "test_approvebill", "id");
    }

    private long save(String entity, Object... values) {
        DynamicObject o = saved(entity, values);
        seeded.add(o);
        // Assumes the entity's primary key is a Long; the cast fails otherwise.
        return (Long) o.getPkValue();
    }
}
