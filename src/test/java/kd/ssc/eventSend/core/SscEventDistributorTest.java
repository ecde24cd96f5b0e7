/*
 * Tests SscEventDistributor against RecordingExtService. seed registers one extension service per
 * case number and centre type, all pointing at the same service but at different methods. Each
 * test then calls the distributor and checks the inputs RecordingExtService logged, or the answers
 * and defaults it returned.
 */
package kd.ssc.eventSend.core;

import static kd.ssc.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.eventSend.entity.ControlScenarioEnum;
import kd.ssc.eventSend.entity.DataChangeTypeEnum;
import kd.ssc.eventSend.entity.PersonChangeTypeEnum;

/** Centres of the types "77" (all services), "78" (a failing and an incomplete one) and HR (none). */
class SscEventDistributorTest {
    /**
     * a and a2 are two centres of type "77", b is of type "78", and hr is of type "2". t1 and t2
     * belong to a, and t3 belongs to b.
     */
    static long a, a2, b, hr, t1, t2, t3;

    @BeforeAll
    static void seed() {
        a = centre("77");
        a2 = centre("77");
        b = centre("78");
        hr = centre("2");
        t1 = save("task_task", "sscid", a);
        t2 = save("task_task", "sscid", a);
        t3 = save("task_task", "sscid", b);
        long cloud = save("bos_devportal_bizcloud", "number", "EXTCLOUD");
        long app = save("bos_devportal_bizapp", "number", "extapp");
        // Each row gives a case number, a centre type and the RecordingExtService method to call.
        // Type "78" gets a throwing "002" and a "001" with an empty method name.
        String[][] services = {{"001", "77", "record"}, {"002", "77", "record"}, {"003", "77", "record"},
                {"005", "77", "record"}, {"006", "77", "domain"}, {"007", "77", "isolation"},
                {"002", "78", "fail"}, {"001", "78", ""}};
        for (String[] s : services) {
            // Every row saves its own case object, and all of them share the one cloud and app.
            save("ssc_bizextservice", "bizextcase", save("ssc_bizextcase", "number", s[0]), "sscbusinesstype", s[1],
                    "enable", "1", "cloudid", cloud, "appid", app, "servicename", "RecordingExt", "methodname", s[2]);
        }
    }

    @BeforeEach
    void clear() {
        // CALLS is static, so it is emptied before each test.
        RecordingExtService.CALLS.clear();
    }

    @Test
    void taskSyncDataSendsTheChangedTasksToTheCentresService() {
        // An INSERT is expected to arrive as "DATA_NEW", with full sync off and the ids in the
        // given order.
        SscEventDistributor.taskSyncData("task_task", DataChangeTypeEnum.INSERT, a, List.of(t1, t2));
        assertEquals(List.of(Map.of("taskEntityNumber", "task_task", "dataChangeType", "DATA_NEW",
                "taskIds", List.of(t1, t2), "sscId", a, "isFullSync", false)), RecordingExtService.CALLS);
    }

    @Test
    void requestEventsReachTheServiceOfTheirCentreOrNothing() {
        SscEventDistributor.preDistribute(a, List.of(t1));
        // A null centre and an empty id list are expected to reach no service, and so log no call.
        SscEventDistributor.preDistribute(null, List.of(t1));
        SscEventDistributor.preDistribute(a, List.of());
        // b's services log nothing, so this sync adds no entry to CALLS.
        SscEventDistributor.taskSyncData("task_task", DataChangeTypeEnum.DELETE, b, List.of(t3));
        // The centre is found from the task's own sscid. A task id and a loaded task object are
        // both accepted; ASSIGN is expected as "6" and UNASSIGN as "13".
        SscEventDistributor.personChangeNotify(t1, PersonChangeTypeEnum.ASSIGN);
        SscEventDistributor.personChangeNotify(BusinessDataServiceHelper.loadSingle(t2, "task_task", "id"),
                PersonChangeTypeEnum.UNASSIGN);
        assertEquals(List.of(Map.of("sscId", a, "taskIds", List.of(t1)),
                Map.of("taskIds", List.of(t1), "taskEntityNumber", "task_task", "personChangeType", "6"),
                Map.of("taskIds", List.of(t2), "taskEntityNumber", "task_task", "personChangeType", "13")),
                RecordingExtService.CALLS);

        // The record method echoes its input, so the data holds the task id and the params
        // unchanged.
        Map<String, Object> answer = SscEventDistributor.cancelPendVerify(t1, Map.of("reason", "r1"));
        assertEquals("true", answer.get("success"));
        assertEquals(Map.of("taskId", t1, "params", Map.of("reason", "r1")), answer.get("data"));
        // t3 belongs to b, whose service throws. The exception is expected as success "false",
        // errorCode "SSC_1004" and the exception's message.
        Map<String, Object> failure = SscEventDistributor.cancelPendVerify(t3, Map.of());
        assertEquals("false", failure.get("success"));
        assertEquals("SSC_1004", failure.get("errorCode"));
        assertEquals("refused task " + t3, failure.get("message"));
    }

    @Test
    void queriesAnswerWhatTheServiceSaysOrTheirDefault() {
        // a's service answers "hrpro". b has no domain service and falls back to "fi", and the
        // type "2" centre falls back to "hr".
        assertEquals("hrpro", SscEventDistributor.queryDomain(a));
        assertEquals("fi", SscEventDistributor.queryDomain(b));
        assertEquals("hr", SscEventDistributor.queryDomain(hr));

        // a was saved before a2 and is expected to have the lower id, so only a skips isolation.
        assertEquals(Map.of(a, true, a2, false),
                SscEventDistributor.checkGroupIsolation(9L, List.of(a, a2), ControlScenarioEnum.TASK_ADMINISTRATE));
        // Both centres go to the service in one batched call carrying the user id.
        assertEquals(1, RecordingExtService.CALLS.size());
        assertEquals(Set.of(a, a2), Set.copyOf((List<?>) RecordingExtService.CALLS.get(0).get("sscIds")));
        assertEquals(9L, RecordingExtService.CALLS.get(0).get("userId"));
        // An empty list, or a centre with no isolation service, gives an empty map.
        assertTrue(SscEventDistributor.checkGroupIsolation(9L, List.of(), ControlScenarioEnum.TASK_ADMINISTRATE).isEmpty());
        assertTrue(SscEventDistributor.checkGroupIsolation(9L, List.of(b), ControlScenarioEnum.TASK_ADMINISTRATE).isEmpty());
    }

    /**
     * Centres of the same type share the number "centre-" plus the type, so a and a2 differ only
     * by id.
     */
    private static long centre(String sscType) {
        long centre = save("bos_org", "number", "centre-" + sscType);
        save("ssc_dutymanage", "sscorg", centre, "sscbusinesstype", sscType);
        return centre;
    }
}
