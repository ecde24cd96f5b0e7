/*
 * Tests EvaluateOpHelper.doEvaluate. Each case seeds a bill waiting for evaluation: a pending
 * som_evaluating_data row, plus a t_dhc_mybilllist row with status "1". It then passes a parameter
 * map like the evaluation form's. An empty answer means the evaluation was saved, with detail rows
 * per dimension, attachments kept and the pending row removed. A message means nothing was
 * written.
 */
package kd.ssc.satisfactionevaluation.service;

import static kd.ssc.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

class EvaluateOpHelperTest {
    /**
     * The dimension the whole evaluation is saved under; the test expects its name to be 整体评价.
     */
    private static final long WHOLE = 2119557781294981120L;
    /**
     * A reason id that asks for other text, and whose name the test expects to be 其他.
     */
    private static final String OTHER = "2121868488917593088";
    /**
     * Bill ids come from this counter, so every case works on a fresh bill.
     */
    private static long ssc, dim, userDim, u1, u2, nextBill = 8_100_000L;

    @BeforeAll
    static void seed() {
        ssc = save("bos_org", "number", "EVALSSC");
        save("ssc_dutymanage", "sscorg", ssc, "sscbusinesstype", "1");
        dim = save("som_evaluative_dimension", "name", "时效");
        userDim = save("som_evaluative_dimension", "name", "人员");
        u1 = save("bos_user", "name", "张三");
        u2 = save("bos_user", "name", "李四");
        // Created if missing, so bill() can insert its list row.
        DB.execute(DBRoute.of("ssc"), "create table if not exists t_dhc_mybilllist(fbillid bigint, fevaluatestatus varchar(1))", null);
    }

    @Test
    void evaluatesBill() {
        long bill = bill();
        // Saved to the temp cache for 600 seconds; its url is passed as the attachment, which the
        // evaluation must keep permanently.
        String tmp = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl("a.txt", new ByteArrayInputStream("hi".getBytes()), 600);
        // 时效 is given 2 stars, reasons 11 and OTHER, and the other text. User 1 is given 1 star
        // with reason 11.
        Map<String, Object> p = form(bill, ssc, 2, "11," + OTHER, "太慢", 1, "11");
        p.put("attachmentList", new ArrayList<>(List.of(new HashMap<>(Map.of("name", "a.txt", "url", tmp)))));
        assertEquals(Optional.empty(), EvaluateOpHelper.doEvaluate(p));

        DynamicObject whole = detail(bill, WHOLE), low = detail(bill, dim), users = detail(bill, userDim);
        // One detail per dimension: the whole evaluation, 时效 and the user dimension.
        assertEquals(3, details(bill).length);
        DynamicObject row = low.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("2", row.getString("stars"));
        // Reasons keep the order given and are parsed to Long ids.
        assertEquals(List.of(11L, Long.valueOf(OTHER)), reasons(row));
        assertEquals("太慢", row.getString("othertext"));
        assertEquals("整体评价|其他", whole.getString("evaluativedimension.name") + "|"
                + ((DynamicObject) row.getDynamicObjectCollection("unsatisfiedreason").get(1)).getString("fbasedataid.name"));
        DynamicObject r1 = users.getDynamicObjectCollection("entryentity").get(0);
        DynamicObject r2 = users.getDynamicObjectCollection("entryentity").get(1);
        assertEquals(u1, r1.getLong("sscuser_id"));
        assertEquals("1", r1.getString("stars"));
        assertEquals(List.of(11L), reasons(r1));
        // User 2 was passed 0 stars and is stored with 4 under the default settings; autostar "5"
        // changes this to 5 in settingsAndHrCentre.
        assertEquals("4", r2.getString("stars"));
        // A successful evaluation removes the pending row and moves the list status from "1" to
        // "2".
        assertFalse(QueryServiceHelper.exists("som_evaluating_data", new QFilter("billid", "=", bill).toArray()));
        assertEquals("2", status(bill));
        assertEquals("很好", whole.getString("opinion"));
        assertTrue(whole.getBoolean("isattachments"));
        DynamicObject att = QueryServiceHelper.queryOne("bos_attachment", "url, name", new QFilter[]{
                new QFilter("formid", "=", "som_evaluatedetail"), new QFilter("pkid", "=", whole.getString("id")),
                new QFilter("panel", "=", "attachmentpanel")});
        assertEquals("a.txt", att.getString("name"));
        // The stored url no longer points at the temp file, and a bos_file row exists for it.
        assertFalse(att.getString("url").contains("tempfile"));
        assertTrue(QueryServiceHelper.exists("bos_file", new QFilter("path", "=", att.getString("url")).toArray()));

        // A second evaluation of the same bill is refused with this message and adds no details.
        assertEquals("单据已评价，请刷新列表。", EvaluateOpHelper.doEvaluate(p).orElse(null));
        assertEquals(3, details(bill).length);
    }

    @Test
    void validationMessages() {
        long bill = bill();
        // 0 stars leaves 时效 unscored.
        assertEquals("请评价“时效”。", msg(form(bill, ssc, 0, null, null, 0, null)));
        // 2 stars needs a reason; an empty reason text counts as none.
        assertEquals("未选择评价维度“时效”的评价原因。", msg(form(bill, ssc, 2, "", null, 0, null)));
        assertEquals("未填写评价维度“时效”的其他原因。", msg(form(bill, ssc, 2, OTHER, "", 0, null)));
        // 3 stars on 时效 needs no reason under the defaults, but user 1's single star does.
        assertEquals("未选择SSC人员“张三”的评价原因。", msg(form(bill, ssc, 3, null, null, 1, null)));
        Map<String, Object> noWhole = form(bill, ssc, 3, null, null, 3, null);
        ((Map<?, ?>) noWhole.get("rateScoreMap")).remove(0);
        assertEquals("请评价“整体评价”。", msg(noWhole));
        // Failed checks write no detail and leave the list status at "1".
        assertEquals(0, details(bill).length);
        assertEquals("1", status(bill));
    }

    @Test
    void settingsAndHrCentre() {
        // Rolled back at the end, so the root's parameters reach no other test.
        try (TXHandle tx = TX.required("evaluate")) {
            tx.markRollback();
            long root = settingsRoot("EVALROOT");
            // reasonstar "3" makes 3 stars need a reason, and autostar "5" is given to users left
            // unscored.
            appParam(FI_APP, root, "reasonstar", "3");
            appParam(FI_APP, root, "autostar", "5");
            long hr = save("bos_org", "number", "EVALHR");
            save("ssc_dutymanage", "sscorg", hr, "sscbusinesstype", "2");
            long bill = bill();
            // Under these settings, 3 stars without a reason fails for the HR centre, though it
            // passed under the defaults.
            assertEquals("未选择评价维度“时效”的评价原因。", msg(form(bill, hr, 3, null, null, 0, null)));
            assertEquals(Optional.empty(), EvaluateOpHelper.doEvaluate(form(bill, hr, 3, "11", null, 0, null)));
            // User 2, passed 0 stars, gets the autostar value 5.
            assertEquals("5", detail(bill, userDim).getDynamicObjectCollection("entryentity").get(1).getString("stars"));
            // Here the list status stays "1" after a successful evaluation.
            assertEquals("1", status(bill));
        }
    }

    /** The evaluation form's parameters: dimension 0 is the whole evaluation (5 stars), user 1 unscored. */
    private static Map<String, Object> form(long bill, long sscId, int score, String reason, String text, int u1Score, String u1Reason) {
        // Maps are keyed by position: 0 is the whole evaluation and 1 is 时效 in the dimension maps,
        // while users 0 and 1 are u1 and u2.
        Map<String, Object> p = new HashMap<>();
        p.put("billId", bill);
        p.put("billNo", "EVAL-" + bill);
        p.put("sscId", sscId);
        p.put("orgId", sscId);
        // Bill type 0 and a fixed waiting time.
        p.put("billTypeId", 0L);
        p.put("waiteValuateTime", "2024-05-01 10:00:00");
        p.put("options", "很好");
        p.put("dimensionIdMap", new HashMap<>(Map.of(0, WHOLE, 1, dim)));
        Map<Integer, Integer> scores = new HashMap<>(Map.of(0, 5));
        if (score > 0) {
            scores.put(1, score);
        }
        p.put("rateScoreMap", scores);
        p.put("reasonIdMap", opt(reason));
        p.put("textMap", opt(text));
        p.put("userDimensionId", userDim);
        p.put("userIdMap", new HashMap<>(Map.of(0, u1, 1, u2)));
        p.put("userRateScoreMap", new HashMap<>(Map.of(0, u1Score, 1, 0)));
        p.put("userReasonIdMap", u1Reason == null ? new HashMap<>() : new HashMap<>(Map.of(0, u1Reason)));
        p.put("userTextMap", new HashMap<>());
        return p;
    }

    private static Map<Integer, String> opt(String value) {
        // A given value goes under position 1, the 时效 dimension; null gives an empty map.
        return value == null ? new HashMap<>() : new HashMap<>(Map.of(1, value));
    }

    /** A bill waiting for evaluation: its pending row and its bill-list row in evaluating status. */
    private static long bill() {
        long bill = ++nextBill;
        save("som_evaluating_data", "billid", bill, "sscid", ssc);
        // The list row starts with status "1", the status the success path moves to "2".
        DB.execute(DBRoute.of("ssc"), "insert into t_dhc_mybilllist values(?, ?)", new Object[]{bill, "1"});
        return bill;
    }

    private static String msg(Map<String, Object> p) {
        return EvaluateOpHelper.doEvaluate(p).orElse(null);
    }

    private static String status(long bill) {
        // Answers the first row's status, or null when the bill has no list row.
        for (Row r : DB.queryDataSet("evaluate", DBRoute.of("ssc"), "select fevaluatestatus from t_dhc_mybilllist where fbillid=?", new Object[]{bill})) {
            return r.getString("fevaluatestatus");
        }
        return null;
    }

    private static DynamicObject[] details(long bill) {
        // Loads only ids, enough for counting the details.
        return BusinessDataServiceHelper.load("som_evaluatedetail", "id", new QFilter("billid", "=", bill).toArray());
    }

    private static DynamicObject detail(long bill, long dimension) {
        return BusinessDataServiceHelper.loadSingle("som_evaluatedetail", "id", new QFilter[]{
                new QFilter("billid", "=", bill), new QFilter("evaluativedimension", "=", dimension)});
    }

    private static List<Long> reasons(DynamicObject row) {
        List<Long> ids = new ArrayList<>();
        for (Object r : row.getDynamicObjectCollection("unsatisfiedreason")) {
            // Each row of the multi-basedata field holds the reason id in fbasedataid_id.
            ids.add(((DynamicObject) r).getLong("fbasedataid_id"));
        }
        return ids;
    }
}
