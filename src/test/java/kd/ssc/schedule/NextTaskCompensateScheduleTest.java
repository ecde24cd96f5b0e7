/*
 * Tests NextTaskCompensateSchedule. The schedule completes SSCApprove workflow tasks whose single
 * finished review is older than a threshold, using that review's decision, person and message. The
 * tests seed workflow tasks and task histories linked by a business key and by assignid. They run
 * the schedule, read the workflow tasks back and roll back.
 */
package kd.ssc.schedule;

import static kd.ssc.TestData.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import org.junit.jupiter.api.Test;

class NextTaskCompensateScheduleTest {
    private static final long DAY = 86_400_000L;
    /**
     * A unique prefix per test instance, so business keys and user numbers don't clash with other
     * runs' data.
     */
    private final String run = "compensate-" + System.nanoTime() + "-";

    @Test
    void finishedReviewMovesItsWorkflowOnOnce() {
        try (TXHandle tx = TX.required("compensate")) {
            long p = save("bos_user", "number", run + "p");
            // Both reviews finished three days ago: "1" is expected to consent and "3" to reject.
            long wx = review("X", 3, "1", p);
            long wv = review("V", 3, "3", p);

            execute();
            DynamicObject x = wf(wx);
            assertTrue(x.getBoolean("completed"));
            assertEquals("Consent", x.getString("decision"));
            // The completer and the message are taken from the history row.
            assertEquals(p, x.getLong("completeuserid"));
            assertEquals("ok", x.getString("completemessage"));
            assertEquals("Reject", wf(wv).getString("decision"));

            execute();
            // A second run leaves the completion time unchanged, so a task is completed only once.
            assertEquals(x.get("completetime"), wf(wx).get("completetime"));
            tx.markRollback();
        }
    }

    @Test
    void recentLiveDuplicatedAndSampledBillsStayOpen() {
        try (TXHandle tx = TX.required("compensate")) {
            long p = save("bos_user", "number", run + "p");
            // Untouched for only an hour (DAY / 24), so it is too recent to complete.
            long wy = wfTask("Y", new Date(System.currentTimeMillis() - DAY / 24));
            history("Y", wy, "1", p, 0L);
            long wz = review("Z", 3, "1", p);
            // A task_task row still carrying Z's bill id keeps Z open.
            save("task_task", "billid", run + "Z");
            long wu = review("U", 3, "1", p);
            // A second history on the same workflow task keeps U open.
            history("U", wu, "1", p, 0L);
            long q = save("task_qualitysamplelibrary", "number", run + "q");
            long wq = wfTask("Q", new Date(System.currentTimeMillis() - 3 * DAY));
            // Q's history refers to a quality sample, which keeps it open even at three days.
            history("Q", wq, "1", p, q);

            execute();
            for (long w : new long[]{wy, wz, wu, wq}) {
                assertFalse(wf(w).getBoolean("completed"), "wf " + w);
            }
            tx.markRollback();
        }
    }

    private static void execute() {
        new NextTaskCompensateSchedule().execute(RequestContext.get(), null);
    }

    private static DynamicObject wf(long id) {
        return QueryServiceHelper.queryOne("wf_task", "completed, decision, completeuserid, completemessage, completetime",
                new QFilter("id", "=", id).toArray());
    }

    /** A bill whose one review is finished under a workflow task untouched for that many days. */
    private long review(String bill, int daysAgo, String decision, long person) {
        // daysAgo * DAY is computed as long, so large day counts don't overflow.
        long w = wfTask(bill, new Date(System.currentTimeMillis() - daysAgo * DAY));
        history(bill, w, decision, person, 0L);
        return w;
    }

    private long wfTask(String bill, Date modified) {
        // The business key is the same run-prefixed bill text that history stores as billid, which
        // links the two rows.
        return save("wf_task", "category", "SSCApprove", "businesskey", run + bill, "modifydate", modified);
    }

    private void history(String bill, long wfId, String decision, long person, long sample) {
        // Every history is finished now with the message "ok"; a sample of 0 means it has no
        // quality sample.
        save("task_taskhistory", "billid", run + bill, "assignid", wfId, "personid", person, "decisionitem", decision,
                "apprevalmessage", "ok", "completetime", new Date(), "qualitysamplelibrary", sample);
    }
}
