// Stand-in for the ERP platform's licence service: not the platform itself.
package kd.bos.servicehelper.license;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.license.api.LicenseCheckResult;

/**
 * The licence service. The stand-in always refuses: it reads no key, setting, date or handler,
 * and every check answers "no licence" with a notice form to show instead.
 */
public class LicenseServiceHelper {
    /** The form that tells the user a licence is missing. */
    private static final String NOTICE_FORM_ID = "bos_licensenotice";

    /** The platform's one version. */
    public static String getProductVersion() {
        return "5.0";
    }

    /** The feature's licence: never held. */
    public static LicenseCheckResult checkPerformGroup(String featureLicNum) {
        return refusal("没有功能许可：" + featureLicNum + "。", "许可服务未授予该功能的许可。");
    }

    /** Whether the user holds the licence group: never. */
    public static LicenseCheckResult checkUserInGroup(Long userId, Long groupId) {
        return refusal("没有分组许可：" + groupId + "。", "用户 " + userId + " 未分配该分组的许可。");
    }

    /** The licensed modules: none. */
    public static Set<String> getLicenseModules() {
        return Collections.emptySet();
    }

    /** The parameter of the notice form, carrying the title and the detail lines. */
    public static FormShowParameter buildNoticeFormShowParameter(String title, List<String> details) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(NOTICE_FORM_ID);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("details", details);
        return parameter;
    }

    private static LicenseCheckResult refusal(String title, String detail) {
        return new LicenseCheckResult(buildNoticeFormShowParameter(title, List.of(detail)).toString());
    }
}
