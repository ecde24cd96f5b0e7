/*
 * Helper queries and updates for bill image mapping rows, task bill types and image system
 * settings. Readers of task_billimagemap share one single-row query and differ only in the filter
 * field. Two methods load a mapping row by image number, change one field and save it. The rest
 * check image display for a shared service center or bill type, require exactly one selected task,
 * read the enabled image system, map the current user to external data and read the root
 * organization's scanner display parameter.
 */
package kd.ssc.task.image;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.ssc.enums.ImageScannerShowTypeEnum;
import kd.bos.form.IFormView;
import kd.bos.fs.util.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.sysint.servicehelper.SysIntegrationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.ObjectUtils;

public class SscImageServiceUtil {
    /**
     * Application id under which getScannerShowControlParam reads the scanner display parameter.
     */
    private static final String SYS_APP_ID = "18XSXYEL8//U";

    /**
     * Shared single-row query with the fields every reader needs; callers such as updateTaskInfo
     * treat a null result as a bill without a mapping row.
     */
    private static DynamicObject getImageMap(QFilter[] filters) {
        return QueryServiceHelper
                .queryOne("task_billimagemap",
                        "id,billid,imagenumber,imagestate,needimagescan,billtype",
                        filters);
    }

    /**
     * Returns the bound business bill id and number of a task bill type, or fails with a business
     * error naming the requested id.
     */
    public static DynamicObject getBindBillById(long billTypeId) {
        QFilter filter = new QFilter("id", "=", billTypeId);
        QFilter[] filters = {filter};
        DynamicObject bindBill = QueryServiceHelper.queryOne("task_taskbill", "bindbill.id, bindbill.number", filters);
        if (bindBill == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("找不到此业务单据类型：%s。", "SscImageServiceUtil_1", "ssc-task-common", new Object[0]), billTypeId));
        }
        return bindBill;
    }

    @SdkDeprecated
    public static DynamicObject getImageMapByImageNumber(String imageNumber)
            throws KDException {
        QFilter filter = new QFilter("imagenumber", "=", imageNumber);
        QFilter[] filters = {filter};
        return getImageMap(filters);
    }

    public static DynamicObject getImageMapByBillId(String billID)
            throws KDException {
        QFilter filter = new QFilter("billid", "=", billID);
        QFilter[] filters = {filter};
        return getImageMap(filters);
    }

    /**
     * Marks the mapping row with this image number as needing a new scan by setting needimagescan
     * to '1'; imagestate is loaded but not changed.
     */
    @SdkDeprecated
    public static void updateImageScanIntoRescan(String imageNumber) {
        QFilter filter = new QFilter("imagenumber", "=", imageNumber);
        QFilter[] filters = {filter};
        DynamicObject image = BusinessDataServiceHelper.loadSingle("task_billimagemap", "id,imagestate,needimagescan", filters);
        image.set("needimagescan", Character.valueOf('1'));
        SaveServiceHelper.save(new DynamicObject[]{image});
    }

    /**
     * Returns the current user's external id and name under the keys EASuserID and EASuserName,
     * read from integration data for bos_person with system id 1.
     */
    public static Map NextToEAS() {
        new SysIntegrationServiceHelper();
        Map<String, String> map = new HashMap<String, String>();
        String userID = String.valueOf(RequestContext.get().getUserId());
        Map<String, String> internalData = (Map) SysIntegrationServiceHelper.getExternalData(1L, "bos_person", userID, null, null);

        String EASuserID = internalData.get("id");
        // An empty external id is replaced by a fixed fallback id; the name has no fallback and
        // can be null.
        if (StringUtils.isEmpty(EASuserID)) {
            EASuserID = "qXxoe6X7T9iQePymnEYevYDvfe0=";
        }
        String EASuserName = internalData.get("name");
        map.put("EASuserID", EASuserID);
        map.put("EASuserName", EASuserName);

        return map;
    }

    /**
     * Returns the first image system configuration whose enable flag is A, or fails with a
     * business error when none is enabled.
     */
    public static DynamicObject getImageSys() {
        QFilter filter = new QFilter("enable", "=", "A");
        QFilter[] filters = {filter};
        DynamicObject imageConfig = QueryServiceHelper.queryOne("bas_imageconfig", "id,imagesystermip,number,externalerp.number", filters);
        if (imageConfig == null) {
            throw new KDBizException(ResManager.loadKDString("无启用的影像系统。", "SscImageServiceUtil_2", "ssc-task-common", new Object[0]));
        }
        return imageConfig;
    }

    @SdkDeprecated
    public static void updateAccountByImageNumber(String imageNumber, String imageState) {
        QFilter filter = new QFilter("imagenumber", "=", imageNumber);
        QFilter[] filters = {filter};
        DynamicObject image = BusinessDataServiceHelper.loadSingle("task_billimagemap", "id,imagestate", filters);
        image.set("imageState", imageState);
        SaveServiceHelper.save(new DynamicObject[]{image});
    }

    /**
     * Returns true after showing a tip when the selection is not exactly one task. Rows are
     * reduced to distinct primary keys first, so two rows with key 7 give false, while keys 7 and
     * 8 give true.
     */
    public static boolean showTips(ListSelectedRowCollection selectedRows, IFormView view) {
        if (selectedRows.size() == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择一个任务。", "SscImageServiceUtil_3", "ssc-task-common", new Object[0]));
            return true;
        }

        Set<Long> taskIds = new HashSet(8);
        for (ListSelectedRow selectedRow : selectedRows) {
            taskIds.add((Long) selectedRow.getPrimaryKeyValue());
        }
        if (taskIds.size() > 1) {
            view.showTipNotification(ResManager.loadKDString("请选择一个任务。", "SscImageServiceUtil_3", "ssc-task-common", new Object[0]));
            return true;
        }

        return false;
    }

    /**
     * A null or zero center means images are shown. Otherwise the result is whether any bill type
     * of the center has isuseimage 1, limited to the listed ids when the list is non-empty.
     */
    public static boolean imageDisplayCtrl(Long sscId, List<Long> billTypeIdList) {
        boolean displayImage = true;
        if ((sscId == null) || (sscId.longValue() == 0L)) {
            return displayImage;
        }
        QFilter qFilter = new QFilter("ssccenter", "=", sscId);
        QFilter imageFilter = new QFilter("isuseimage", "=", "1");
        if (CollectionUtils.isNotEmpty(billTypeIdList)) {
            QFilter idFilter = new QFilter("id", "in", billTypeIdList);
            qFilter.and(idFilter);
        }
        displayImage = QueryServiceHelper.exists("task_taskbill", new QFilter[] {qFilter, imageFilter});
        return displayImage;
    }

    /**
     * A null id means images are shown; otherwise that bill type must exist with isuseimage 1.
     */
    public static boolean imageDisplayCtrlById(Long billTypeId) {
        boolean displayImage = true;
        if (billTypeId == null) {
            return displayImage;
        }
        QFilter qFilter = new QFilter("id", "=", billTypeId);
        QFilter imageFilter = new QFilter("isuseimage", "=", "1");
        displayImage = QueryServiceHelper.exists("task_taskbill", new QFilter[] {qFilter, imageFilter});
        return displayImage;
    }

    /**
     * Reads the parameter from the cache for the root organization; an empty value falls back to
     * the scanner show type.
     */
    public static String getScannerShowControlParam() {
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        AppParam param = new AppParam(SYS_APP_ID, Long.valueOf(rootOrgId));
        Object paramValue = SystemParamServiceHelper.loadAppParameterFromCache(param, "scannershowcontrol");
        return ObjectUtils.isEmpty(paramValue) ? ImageScannerShowTypeEnum.SCANNER.getShowType() : paramValue.toString();
    }
}
