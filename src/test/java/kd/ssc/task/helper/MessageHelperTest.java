/*
 * Tests MessageHelper.sendMessage, which hands work to MessageHelper.threadPool. Tasks are grouped
 * by personid into one msg_message per person, whose title counts that person's tasks and which is
 * sent through the configured channels. seed creates an sms channel and sets kd.user.id to SENDER,
 * keeping the previous value. restore deletes the seeded rows and puts the property back.
 */
package kd.ssc.task.helper;

import static kd.ssc.TestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

class MessageHelperTest {
    static final long P1 = 1_200_001L, P2 = 1_200_002L, P3 = 1_200_003L, SENDER = 1_200_009L;
    long channelId, paramId;
    String user;

    @BeforeEach
    void seed() {
        channelId = save("msg_channel", "number", "sms");
        // System.setProperty returns the previous value, saved here so restore can reinstate or
        // clear it.
        user = System.setProperty("kd.user.id", String.valueOf(SENDER));
    }

    @AfterEach
    void restore() {
        DeleteServiceHelper.delete("msg_channel", new QFilter("id", "=", channelId).toArray());
        DeleteServiceHelper.delete("task_paramcontrol", new QFilter("id", "=", paramId).toArray());
        if (user == null) {
            System.clearProperty("kd.user.id");
        } else {
            System.setProperty("kd.user.id", user);
        }
    }

    @Test
    void sendsEachPersonOneMessageCountingTheirTasks() throws InterruptedException {
        setChannels("msgcenter,sms,fax");
        // P1 has two tasks and P2 one, so the titles count 2 and 1. JUnit makes a new instance per
        // test, so ids start at 1_200_101: P1's bizdataid is its first task 1_200_101 and P2's is
        // 1_200_103.
        send(task(P1), task(P1), task(P2));
        DynamicObjectCollection rows = messages(P1, P2);
        assertEquals(2, rows.size());
        assertEquals("您有2个共享任务待处理。", rows.get(0).getString("title"));
        assertEquals(1_200_101L, rows.get(0).getLong("bizdataid"));
        assertEquals("您有1个共享任务待处理。", rows.get(1).getString("title"));
        assertEquals(1_200_103L, rows.get(1).getLong("bizdataid"));
        for (DynamicObject row : rows) {
            // fax is dropped because no such channel row exists, while msgcenter is kept although
            // only sms was seeded.
            assertEquals(Set.of("sms", "msgcenter"), Set.of(row.getString("channels").split(",")));
            assertEquals(SENDER, row.getLong("senderid"));
            assertEquals("task_task", row.getString("entitynumber"));
        }
    }

    @Test
    void sendsOnlyThroughConfiguredChannelsThatExist() throws InterruptedException {
        // Covers three cases: no channel parameter, an empty call and a fax-only setting; none of
        // them yields a message.
        send(task(P3));
        send();
        setChannels("fax");
        send(task(P3));
        assertEquals(0, messages(P3).size());
    }

    /**
     * Instance field, so each test starts from the same id.
     */
    private int taskId = 1_200_100;

    private DynamicObject task(long person) {
        return obj("task_task", "id", ++taskId, "personid", person);
    }

    /** Sends and waits until the pool has done the one job it is given for tasks. */
    private static void send(DynamicObject... tasks) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MessageHelper.threadPool;
        // The target count adds one job only when tasks are given; polling stops once it is
        // reached or after 500 waits of 10 ms.
        long done = pool.getTaskCount() + (tasks.length > 0 ? 1 : 0);
        MessageHelper.sendMessage(tasks);
        for (int i = 0; i < 500 && pool.getCompletedTaskCount() < done; i++) {
            Thread.sleep(10);
        }
    }

    private void setChannels(String channels) {
        // Removes the previous parameter row first so only one channel setting exists.
        DeleteServiceHelper.delete("task_paramcontrol", new QFilter("id", "=", paramId).toArray());
        paramId = save("task_paramcontrol", "paramname", MessageHelper.channelParamKey, "paramvalue", channels);
    }

    /**
     * Ordered by userid, so P1's row precedes P2's.
     */
    private static DynamicObjectCollection messages(Long... users) {
        return QueryServiceHelper.query("msg_message", "userid, title, channels, bizdataid, senderid, entitynumber",
                new QFilter("userid", "in", Arrays.stream(users).collect(Collectors.toList())).toArray(), "userid", -1);
    }
}
