/*
 * Checks how SscLicenseUtil cancels a form-opening event when licences are missing. Feature
 * licences and group licences are covered, including the HR case that is answered through a shared
 * service. The nested HrTaskService records each request in HR_CALLS and builds its refusal from
 * the user and form. One test hides the service registry from the context class loader to exercise
 * the path where no HR service is found.
 */
package kd.ssc.task.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class SscLicenseUtilTest {
    /**
     * Copy-on-write, so requests made from any thread are visible to the test that reads the last
     * one.
     */
    static final List<Map<String, Object>> HR_CALLS = new CopyOnWriteArrayList<>();

    /** The HR shared service of the tests: asks the licence service for the user and answers with its refusal. */
    public static class HrTaskService {
        /**
         * Answers with success true. The data map holds the licence service's verdict for the
         * user, plus a cancel message, title and detail built from the user id and form number.
         */
        public Map<String, Object> checkLicense(Map<String, Object> param) {
            HR_CALLS.add(param);
            Object user = param.get("userId"), form = param.get("metaNumber");
            Map<String, Object> data = new HashMap<>();
            // The userId in the request must be a Long, or the cast throws.
            data.put("hasLicense", LicenseServiceHelper.checkUserInGroup((Long) user, 2272045356948894720L).getHasLicense());
            data.put("cancelMessage", "用户" + user + "无权打开" + form + "。");
            data.put("title", "HR许可：" + form);
            data.put("detail", "用户" + user);
            return Map.of("success", true, "data", data);
        }
    }

    @Test
    void refusesTheSmartAuditAssistant() {
        PreOpenFormEventArgs e = open("ssc");
        SscLicenseUtil.checkFeatureLicense("PRO_SSC_IAA", e);
        assertTrue(e.isCancel());
        assertEquals("没有购买共享智能审核助手的许可，请联系管理员处理。", e.getCancelMessage());
        // The cancel form parameter is exactly the one the licence service supplies for that
        // feature.
        assertEquals(LicenseServiceHelper.checkPerformGroup("PRO_SSC_IAA").getCancelFormShowParameter(), e.getCancelFormShowParameter());

        e = open("ssc");
        SscLicenseUtil.checkFeatureLicense("PRO_SSC_SCS", e);
        assertEquals("没有购买共享客服机器人的许可，请联系管理员处理。", e.getCancelMessage());
        assertEquals(LicenseServiceHelper.checkPerformGroup("PRO_SSC_SCS").getCancelFormShowParameter(), e.getCancelFormShowParameter());
        e = open("ssc");
        SscLicenseUtil.checkFeatureLicense("PRO_SSC_OTHER", e);
        assertTrue(e.isCancel());
        // An unknown feature gets a generic message and no cancel form.
        assertEquals("没有购买许可，请联系管理员处理。", e.getCancelMessage());
        assertNull(e.getCancelFormShowParameter());
    }

    @Test
    void refusesEachGroup() {
        PreOpenFormEventArgs e = open("ssc");
        // A missing group licence returns false and cancels the event.
        assertFalse(SscLicenseUtil.checkGroupLicense5_0(e, "task_t10"));
        assertRefused(e, "没有财务+供应链+制造分组中共享任务中心应用许可，请联系管理员。",
                "没有“财务+供应链+制造分组”中“共享任务中心”模块许可，请联系管理员。", "用户需要分配“财务+供应链+制造分组”的许可。");
        // The SOM app is refused with a different module name in the message and title.
        e = open("SOM");
        assertFalse(SscLicenseUtil.checkGroupLicense5_0(e, "task_t10"));
        assertRefused(e, "没有财务+供应链+制造分组中共享运营管理应用许可，请联系管理员。",
                "没有“财务+供应链+制造分组”中的“共享运营管理”模块许可，请联系管理员。", "用户需要分配“财务+供应链+制造分组”的许可。");

        // No HR service named: the classpath's service files are hidden from the dispatcher.
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // Only kd-services.properties is hidden; every other resource still resolves through the
        // original loader.
        thread.setContextClassLoader(new ClassLoader(loader) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                return "kd-services.properties".equals(name) ? Collections.emptyEnumeration() : super.getResources(name);
            }
        });
        try {
            e = open("hspm");
            assertFalse(SscLicenseUtil.checkGroupLicense5_0(e, "hspm_t10"));
        } finally {
            // Restored in finally so that later calls, and other tests on this thread, see the
            // service files again.
            thread.setContextClassLoader(loader);
        }
        // With no HR service found, the refusal says the tenant has not bought the core HR group.
        assertRefused(e, "没有HR核心人力分组许可，请联系管理员。", "没有“核心人力应用分组”许可，请联系管理员。", "租户未购买“核心人力应用分组”许可。");

        e = open("hspm");
        // With the registry visible again, the answer comes from HrTaskService, whose message,
        // title and detail are asserted below.
        assertFalse(SscLicenseUtil.checkGroupLicense5_0(e, "hspm_t10"));
        Map<String, Object> asked = HR_CALLS.get(HR_CALLS.size() - 1);
        assertEquals("hspm_t10", asked.get("metaNumber"));
        assertRefused(e, "用户" + asked.get("userId") + "无权打开hspm_t10。", "HR许可：hspm_t10", "用户" + asked.get("userId"));
    }

    private static PreOpenFormEventArgs open(String appId) {
        FormShowParameter form = new FormShowParameter();
        form.setCheckRightAppId(appId);
        return new PreOpenFormEventArgs(form);
    }

    private static void assertRefused(PreOpenFormEventArgs e, String message, String title, String detail) {
        assertTrue(e.isCancel());
        assertEquals(message, e.getCancelMessage());
        // The cancel parameter is JSON whose customParams hold a title and a details array.
        JSONObject notice = JSON.parseObject(e.getCancelFormShowParameter()).getJSONObject("customParams");
        assertEquals(title, notice.getString("title"));
        assertEquals(List.of(detail), notice.getJSONArray("details"));
    }
}
