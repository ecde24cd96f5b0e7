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
            return Map.of("data", Map.of("domain", "t15hr"));
        }
    }

    @Test
    void billNumberOfTaskAndDomainOfForm() {
        long bill = save("task_taskbill", "bindbill", save("bos_entityobject", "number", "t15_bill"));
        assertEquals("t15_bill", getBillEntityNumberByTask(save("task_task", "billtype", bill)));
        assertNull(getBillEntityNumberByTask(0L));
        assertNull(getBillEntityNumberByTask(-15L));

        save("bos_formmeta", "number", "t15_fi", "bizappid", "" + save("bos_devportal_bizapp", "number", "t15fi"));
        save("bos_formmeta", "number", "t15_hr", "bizappid", "" + save("bos_devportal_bizapp", "masterid", "40A+670S4LST"));
        assertEquals("fi", getDomainForTaskQuerylistpool("t15_fi"));
        assertEquals("fi", getDomainForTaskQuerylistpool("t15_none"));
        assertEquals("t15hr", domain("t15-services.properties", "t15_hr"));
        assertEquals("hr", domain("t15-none.properties", "t15_hr"));
    }

    /** The form's domain while the services are named in this resource instead of kd-services.properties. */
    private static String domain(String services, String form) {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        thread.setContextClassLoader(new ClassLoader(loader) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                return super.getResources(name.equals("kd-services.properties") ? services : name);
            }
        });
        try {
            return getDomainForTaskQuerylistpool(form);
        } finally {
            thread.setContextClassLoader(loader);
        }
    }
}
