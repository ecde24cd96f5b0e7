/*
 * Gates form opening on product licenses from PreOpenFormEventArgs handlers. checkFeatureLicense
 * checks one feature license number and, when it is missing, cancels the event with a message
 * chosen per feature. checkGroupLicense5_0 lets versions 1.0 to 3.0 through and otherwise
 * delegates to checkLicense. checkLicense routes ssc and som apps to checkFiLicense and every
 * other app to a remote hstc service, falling back to checkHrLicense when that call throws. Denial
 * paths cancel the event, usually with a message and a notice form parameter, and the boolean
 * methods return false.
 */
package kd.ssc.task.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class SscLicenseUtil {
    /**
     * Also used as a case label in checkFeatureLicense, so it must remain a compile-time constant.
     */
    public static final String PRO_SSC_IAA = "PRO_SSC_IAA";
    private static final Log logger = LogFactory.getLog(SscLicenseUtil.class);

    /**
     * 按功能许可编码校验许可，无许可时取消打开表单
     */
    public static void checkFeatureLicense(String featureLicNum, PreOpenFormEventArgs e) {
        String version = LicenseServiceHelper.getProductVersion();
        logger.info("许可编码：" + featureLicNum + "；许可版本：" + version);
        // 略过低版本
        if ("3.0".compareTo(version) >= 0) {
            return;
        }
        LicenseCheckResult checkResult = LicenseServiceHelper.checkPerformGroup(featureLicNum);
        // 是否有权限
        boolean hasLicenseRight = checkResult.getHasLicense();
        if (!hasLicenseRight) {
            // The feature-specific cases pass this notice parameter from the check result on to
            // the cancelled form, while the default case sets only a message.
            String licParameter = checkResult.getCancelFormShowParameter();
            switch (featureLicNum) {
                case "PRO_SSC_SCS":
                    // For PRO_SSC_SCS, only a version of exactly "4.0" gets the first wording; any
                    // other version reaching here gets the second.
                    if ("4.0".equalsIgnoreCase(version)) {
                        e.setCancelMessage(ResManager.loadKDString("没有购买智能客服的许可，请联系管理员处理。", "SscLicenseUtil_1", "ssc-task-common"));
                        e.setCancel(true);
                    } else {
                        e.setCancelMessage(ResManager.loadKDString("没有购买共享客服机器人的许可，请联系管理员处理。", "SscLicenseUtil_5", "ssc-task-common"));
                        e.setCancel(true);
                    }
                    e.setCancelFormShowParameter(licParameter);
                    break;
                case PRO_SSC_IAA:
                    e.setCancelMessage(ResManager.loadKDString("没有购买共享智能审核助手的许可，请联系管理员处理。", "SscLicenseUtil_6", "ssc-task-common"));
                    e.setCancel(true);
                    e.setCancelFormShowParameter(licParameter);
                    break;
                default:
                    e.setCancelMessage(ResManager.loadKDString("没有购买许可，请联系管理员处理。", "SscLicenseUtil_3", "ssc-task-common"));
                    e.setCancel(true);
                    break;
            }
        }
    }

    /**
     * 按分组许可校验，1.0~3.0 版本直接放行
     */
    public static boolean checkGroupLicense5_0(PreOpenFormEventArgs e, String metaNumber) {
        String version = LicenseServiceHelper.getProductVersion();
        // Only the three exact strings "1.0", "2.0" and "3.0" bypass the check; "4.0", "5.0" and
        // any unlisted value all fall through to checkLicense.
        switch (version) {
            case "1.0":
            case "2.0":
            case "3.0":
                return true;
            case "4.0":
                break;
            case "5.0":
                break;
            default:
                break;
        }
        return checkLicense(e, metaNumber);
    }

    /**
     * @param e          事件监听
     * @param metaNumber 单据编码
     * @return boolean
     */
    private static boolean checkLicense(PreOpenFormEventArgs e, String metaNumber) {
        // The current user id is needed both by the remote service and by the local group checks.
        Long userId = RequestContext.get().getCurrUserId();
        String appId = e.getFormShowParameter().getCheckRightAppId();
        // ssc、som 应用校验财务分组许可，其他应用调用 hstc 许可接口
        if (!"ssc".equalsIgnoreCase(appId) && !"som".equalsIgnoreCase(appId)) {
            // The keys userId and metaNumber form the single map argument that the remote
            // checkLicense method receives.
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            paramsMap.put("metaNumber", metaNumber);
            try {
                //调用hstc 许可校验
                Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "hstc", "ITaskService", "checkLicense", new Object[]{paramsMap});
                logger.info("HR许可接口返回结果：" + resultMap);
                // A null map, a missing success flag, or a success value that Boolean.parseBoolean
                // does not read as true all fall to the cancel below.
                if (resultMap != null && resultMap.get("success") != null && Boolean.parseBoolean(resultMap.get("success").toString())) {
                    Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
                    // A missing hasLicense is read as "false", so the user is denied unless the
                    // service explicitly reports a license.
                    boolean hasLicense = Boolean.parseBoolean(data.get("hasLicense") != null ? data.get("hasLicense").toString() : "false");
                    if (!hasLicense) {
                        e.setCancelMessage(data.get("cancelMessage") == null ? "" : data.get("cancelMessage").toString());
                        //优先取返回的表单参数,无则按标题和明细构建
                        String cancelFormShowParameter = data.get("cancelFormShowParameter") == null ? "" : data.get("cancelFormShowParameter").toString();
                        if (StringUtils.isNotBlank(cancelFormShowParameter)) {
                            e.setCancelFormShowParameter(data.get("cancelFormShowParameter").toString());
                        } else {
                            String title = data.get("title") == null ? "" : data.get("title").toString();
                            String detail = data.get("detail") == null ? "" : data.get("detail").toString();
                            List<String> details = new ArrayList<>(1);
                            details.add(detail);
                            FormShowParameter licParameter = LicenseServiceHelper.buildNoticeFormShowParameter(title, details);
                            e.setCancelFormShowParameter(licParameter.toString());
                        }
                        e.setCancel(true);
                        return false;
                    }
                    return true;
                }
                // Reached when the service did not report success; the event is cancelled, but no
                // message or notice form is set here.
                e.setCancel(true);
                return false;
            } catch (Exception exception) {
                // Any exception from the remote call or from reading its result, such as a missing
                // data map, lands here. It switches to the local HR group check instead of denying
                // outright.
                logger.error("HR许可接口调用异常:" + exception.getMessage(), exception);
                //hr分组校验
                String version = LicenseServiceHelper.getProductVersion();
                // 8.0以前版本, 使用'核心人力应用分组'
                long licNum = 517L;
                // Because this is a string comparison, "8.0" and "9.0" select the newer group,
                // while "7.0" keeps 517.
                if ("8.0".compareTo(version) <= 0) {
                    // 8.0及之后版本使用'HR共享服务分组'
                    licNum = 2272045356948894720L;
                }
                return checkHrLicense(licNum, userId, appId, e, version);
            }
        } else {
            // ssc and som apps, compared case-insensitively, go straight to the local group check
            // without the remote call.
            long licNum = 401L;
            return checkFiLicense(licNum, userId, appId, e);
        }
    }

    /**
     * 校验财务分组许可及应用模块许可
     *
     * @return boolean
     */
    private static boolean checkFiLicense(Long licNum, Long userId, String appId, PreOpenFormEventArgs e) {
        //查询分组许可
        LicenseCheckResult checkResult = LicenseServiceHelper.checkUserInGroup(userId, licNum);
        // Both the group membership and the licensed module list are required: a user in the group
        // is still denied when no licensed module equals appId, ignoring case.
        Set<String> modules = LicenseServiceHelper.getLicenseModules();
        if (checkResult != null && modules != null) {
            boolean moduleContains = modules.stream().anyMatch(m -> m.equalsIgnoreCase(appId));
            if (checkResult.getHasLicense() && moduleContains) {
                return true;
            }
            String title = "";
            // Any app other than ssc, which when called from checkLicense means som, gets the
            // operations-management wording.
            if ("ssc".equalsIgnoreCase(appId)) {
                e.setCancelMessage(ResManager.loadKDString("没有财务+供应链+制造分组中共享任务中心应用许可，请联系管理员。", "SscLicenseUtil_7", "ssc-task-common"));
                title = ResManager.loadKDString("没有“财务+供应链+制造分组”中“共享任务中心”模块许可，请联系管理员。", "SscLicenseUtil_12", "ssc-task-common");
            } else {
                e.setCancelMessage(ResManager.loadKDString("没有财务+供应链+制造分组中共享运营管理应用许可，请联系管理员。", "SscLicenseUtil_4", "ssc-task-common"));
                title = ResManager.loadKDString("没有“财务+供应链+制造分组”中的“共享运营管理”模块许可，请联系管理员。", "SscLicenseUtil_13", "ssc-task-common");
            }
            String detail = ResManager.loadKDString("用户需要分配“财务+供应链+制造分组”的许可。", "SscLicenseUtil_14", "ssc-task-common");
            List<String> details = new ArrayList<>(1);
            details.add(detail);
            FormShowParameter licParameter = LicenseServiceHelper.buildNoticeFormShowParameter(title, details);
            e.setCancelFormShowParameter(licParameter.toString());
            e.setCancel(true);
            return false;
        } else {
            // A null group result or a null module list cannot be evaluated. The event is
            // cancelled with a diagnostic message listing the raw values instead of a notice form.
            e.setCancelMessage(String.format("License Exception: userId = %s, checkResult = %s, modules = %s", userId, checkResult, modules));
            e.setCancel(true);
            return false;
        }
    }

    /**
     * HR 分组许可校验
     *
     * @return boolean
     */
    private static boolean checkHrLicense(long licNum, Long userId, String appId, PreOpenFormEventArgs e, String version) {
        // Only group membership is checked here; unlike checkFiLicense, there is no module check.
        LicenseCheckResult checkResult = LicenseServiceHelper.checkUserInGroup(userId, licNum);
        if (checkResult != null) {
            // 是否有权限
            boolean hasLicenseRight = checkResult.getHasLicense();
            if (!hasLicenseRight) {
                String title;
                String detail;
                // Uses the same string comparison as checkLicense, so the wording matches the
                // group chosen there. "8.0" and later describe the HR shared service group;
                // earlier versions describe the core HR group.
                if ("8.0".compareTo(version) <= 0) {
                    e.setCancelMessage(ResManager.loadKDString("没有HR共享服务分组许可，请联系管理员。", "SscLicenseUtil_11", "ssc-task-common"));
                    title = ResManager.loadKDString("没有“HR共享服务分组”中“HR共享服务中心”模块许可，请联系管理员。", "SscLicenseUtil_15", "ssc-task-common");
                    detail = ResManager.loadKDString("租户未购买“HR共享服务分组”许可。", "SscLicenseUtil_16", "ssc-task-common");
                } else {
                    e.setCancelMessage(ResManager.loadKDString("没有HR核心人力分组许可，请联系管理员。", "SscLicenseUtil_17", "ssc-task-common"));
                    title = ResManager.loadKDString("没有“核心人力应用分组”许可，请联系管理员。", "SscLicenseUtil_18", "ssc-task-common");
                    detail = ResManager.loadKDString("租户未购买“核心人力应用分组”许可。", "SscLicenseUtil_19", "ssc-task-common");
                }
                List<String> details = new ArrayList<>(1);
                details.add(detail);
                FormShowParameter licParameter = LicenseServiceHelper.buildNoticeFormShowParameter(title, details);
                e.setCancelFormShowParameter(licParameter.toString());
                e.setCancel(true);
                return false;
            }
            return true;
        }
        // A null check result cannot be evaluated, so the event is cancelled with a diagnostic
        // message instead of a notice form.
        e.setCancelMessage(String.format("License Exception: userId = %s, checkResult = %s", userId, checkResult));
        e.setCancel(true);
        return false;
    }

}
