/*
 * Checks TaskCommonUtil's lookups: a task's bill entity number is resolved through its bill type's
 * bound entity, and a form's domain through its business app. HR forms take their domain from the
 * HR service, and the service registry is redirected so that both the found and the missing case
 * are covered.
 */
package kd.ssc.task.util;

import static kd.ssc.TestData.save;
import static kd.ssc.task.util.TaskCommonUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TaskCommonUtilTest {

    /** The HR shared service: answers the domain it serves. */
    public static class Hr {
        public Map<String, Object> queryCurrentDomain() {
            // The domain sits under data.domain in the answer.
            return Map.of("data", Map.of("domain", "hrdomain"));
        }
    }

    @Test
    void billNumberOfTaskAndDomainOfForm() {
        // A task points to a task_taskbill, which binds a bos_entityobject; the entity's number is
        // the expected result.
        long bill = save("task_taskbill", "bindbill", save("bos_entityobject", "number", "test_bill"));
        assertEquals("test_bill", getBillEntityNumberByTask(save("task_task", "billtype", bill)));
        // Ids of zero and below resolve to null rather than failing.
        assertNull(getBillEntityNumberByTask(0L));
        assertNull(getBillEntityNumberByTask(-15L));

        save("bos_formmeta", "number", "fi_form", "bizappid", "" + save("bos_devportal_bizapp", "number", "fiapp"));
        // This app is saved with a masterid instead of a number; its form is the one routed to the
        // HR path.
        save("bos_formmeta", "number", "hr_form", "bizappid", "" + save("bos_devportal_bizapp", "masterid", "40A+670S4LST"));
        assertEquals("fi", getDomainForTaskQuerylistpool("fi_form"));
        // A form that does not exist still resolves to "fi".
        assertEquals("fi", getDomainForTaskQuerylistpool("no_form"));
        assertEquals("hrdomain", domain("hr-services.properties", "hr_form"));
        // When the named resource is missing, no HR service answers and the domain falls back to
        // "hr".
        assertEquals("hr", domain("missing-services.properties", "hr_form"));
    }

    /** The form's domain while the services are named in this resource instead of kd-services.properties. */
    private static String domain(String services, String form) {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // Lookups of kd-services.properties are redirected to the given resource, and all other
        // names pass through unchanged.
        thread.setContextClassLoader(new ClassLoader(loader) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                return super.getResources(name.equals("kd-services.properties") ? services : name);
            }
        });
        try {
            return getDomainForTaskQuerylistpool(form);
        } finally {
            // Restored in finally so a failing lookup cannot leave the thread on the redirecting
            // loader.
            thread.setContextClassLoader(loader);
        }
    }
}
