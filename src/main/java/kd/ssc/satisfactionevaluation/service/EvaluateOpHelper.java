/*
 * Records a user's satisfaction evaluation of a bill. doEvaluate first validates the request map
 * through evaluateValidate. It then builds one som_evaluatedetail record per rated dimension, plus
 * one record that holds the per-user ratings, and refuses to save if details already exist for the
 * bill. Saving the details, deleting the bill's som_evaluating_data rows and, outside HR service
 * centres, updating the bill's evaluate status all run in one transaction; attachments are
 * uploaded afterwards against the detail marked as carrying them. Every input is read by casting
 * from one Map<String, Object>, and the per-dimension and per-user maps share Integer index keys.
 */
package kd.ssc.satisfactionevaluation.service;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.ssc.enums.SSCTypeEnum;
import kd.ssc.enums.satisfactionevaluation.EvaluateStarEnum;
import kd.ssc.enums.satisfactionevaluation.EvaluateStatusEnum;
import kd.ssc.eventSend.util.DutyManageDataHelper;
import kd.ssc.satisfactionevaluation.util.EvaluateParamUtil;
import kd.ssc.task.util.DateUtil;
import kd.ssc.task.util.SSCBosUtil;

public class EvaluateOpHelper {

    private static final Log log = LogFactory.getLog(EvaluateOpHelper.class);
    /**
     * Marker substring of temporary download URLs; only attachment URLs containing it are moved to
     * the file service before the upload.
     */
    private static final String CONFIG_KEY = "tempfile/download.do?configKey";
    /**
     * When this id is among the selected reason ids, the entry also stores the matching free text
     * from textMap or userTextMap as othertext.
     */
    private static final String OTHER_ID_STR = "2121868488917593088";
    /**
     * Only the detail record for this dimension carries the opinion text and may be flagged as
     * having attachments.
     */
    private static final long ENTIRETY_ID = 2119557781294981120L;
    /**
     * Format that waiteValuateTime must match to be parsed into evaluatebegintime.
     */
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Parameters in order are the new status, the bill id and the expected current status, so the
     * update only touches bills that are still in the evaluating status.
     */
    private static final String REIMBURSEMENT_UPDATE_SQL  = "update t_dhc_mybilllist set fevaluatestatus=? where fbillid =? and fevaluatestatus=?";

    /**
     * Returns a message to show when validation fails or the bill already has details, and an
     * empty Optional on success; a failure during the save throws KDBizException instead.
     */
    public static Optional<String> doEvaluate(Map<String, Object> paramMap) {
        Optional<String> validateMessage = evaluateValidate(paramMap);
        if (validateMessage.isPresent()) {
            return validateMessage;
        }

        List<DynamicObject> detailList = genEvaluateDetailList(paramMap);

        // genEvaluateDetailList always appends the user rating record, so this holds whenever
        // building returns normally.
        if (detailList.size() > 0) {
            // Casts with unboxing, so billId and sscId must be present in the map as Long values
            // or this line throws.
            long billId = (long) paramMap.get("billId");
            long sscId = (long) paramMap.get("sscId");
            String sscType = DutyManageDataHelper.getSSCType(sscId);

            // The same billid filter serves the duplicate check and the later delete of the
            // pending som_evaluating_data rows.
            QFilter qFilter = new QFilter("billid", "=", billId);
            boolean exists = QueryServiceHelper.exists("som_evaluatedetail", new QFilter[]{qFilter});
            if (exists) {
                return Optional.of(ResManager.loadKDString("单据已评价，请刷新列表。", "EvaluateOpHelper_0", "ssc-task-common"));
            }

            Object[] savedObjects;
            // Save, delete and status update commit together; on any Throwable the transaction is
            // marked for rollback so none of them persist, and the error is logged and replaced by
            // a generic system-error KDBizException.
            try (TXHandle tx = TX.required("kd.ssc.satisfactionevaluation.service.EvaluateOpHelper.doEvaluate")) {
                try {
                    savedObjects = SaveServiceHelper.save(detailList.toArray(new DynamicObject[0]));
                    DeleteServiceHelper.delete("som_evaluating_data", new QFilter[]{qFilter});
                    // 非HR共享中心时更新单据的评价状态
                    if (!SSCTypeEnum.HR.getValue().equals(sscType)) {
                        Object[] param = new Object[]{EvaluateStatusEnum.EVALUATED_STATE.getStatus(), billId, EvaluateStatusEnum.EVALUATING_STATE.getStatus()};
                        DB.execute(DBRoute.of("ssc"), REIMBURSEMENT_UPDATE_SQL, param);
                    }
                } catch (Throwable e) {
                    tx.markRollback();
                    log.error("doEvaluate save data e:", e);
                    throw new KDBizException(BosErrorCode.systemError, ResManager.loadKDString("系统异常，请联系管理员。", "AutoEvaluateScheduleTask_0", "ssc-task-formplugin"));
                }
            }
            // Attachments are handled after the transaction block has closed, so an upload failure
            // here does not roll back the saved evaluation.
            List<Map<String, Object>> attachmentList = (List<Map<String, Object>>) paramMap.get("attachmentList");
            if (savedObjects != null && savedObjects.length > 0 && CollectionUtils.isNotEmpty(attachmentList)) {
                long attachId = 0L;
                // Takes the first saved detail flagged isattachments, which only the ENTIRETY_ID
                // record can have; if none is found, attachId stays 0 and nothing is uploaded.
                for (Object savedObject : savedObjects) {
                    if (((DynamicObject) savedObject).getBoolean("isattachments")) {
                        attachId = ((DynamicObject) savedObject).getLong("id");
                        break;
                    }
                }
                if (attachId > 0) {
                    attachMentDeal(attachmentList, attachId);
                }
            }
        }
        return Optional.empty();
    }


    /**
     * Rewrites each temporary-download URL in place with the file id returned by the file service,
     * then uploads the whole list to the attachmentpanel of detail record attachId. Entries whose
     * URL lacks the marker are uploaded unchanged, and the caller's maps are modified.
     */
    private static void attachMentDeal(List<Map<String, Object>> attachmentList, Object attachId) {
        if (CollectionUtils.isNotEmpty(attachmentList)) {
            for (Map<String, Object> attachment : attachmentList) {
                String tempUrl = (String) attachment.get("url");
                String fileName = (String) attachment.get("name");
                if (StringUtils.isNotEmpty(tempUrl) && tempUrl.contains(CONFIG_KEY)) {
                    String fileId = AttachmentServiceHelper.saveTempToFileService(tempUrl, "som", "som_evaluatedetail", attachId, fileName, true);
                    attachment.put("url", fileId);
                }
            }
            AttachmentServiceHelper.upload("som_evaluatedetail", attachId, "attachmentpanel", attachmentList);
        }
    }

    /**
     * Builds unsaved som_evaluatedetail objects: one per dimensionIdMap entry, each with a single
     * entry row holding that dimension's stars, followed by one record for userDimensionId whose
     * entry has one row per userIdMap entry.
     */
    private static List<DynamicObject> genEvaluateDetailList(Map<String, Object> paramMap) {
        long sscId = (long) paramMap.get("sscId");
        long orgId = (long) paramMap.get("orgId");
        long billTypeId = (long) paramMap.get("billTypeId");
        String waiteValuateTime = (String) paramMap.get("waiteValuateTime");
        long billId = (long) paramMap.get("billId");
        String billNo = (String) paramMap.get("billNo");

        Map<Integer, Long> dimensionIdMap = (Map<Integer, Long>) paramMap.get("dimensionIdMap");
        Map<Integer, Integer> rateScoreMap = (Map<Integer, Integer>) paramMap.get("rateScoreMap");
        Map<Integer, String> reasonIdMap = (Map<Integer, String>) paramMap.get("reasonIdMap");
        Map<Integer, String> textMap = (Map<Integer, String>) paramMap.get("textMap");
        long userDimensionId = (long) paramMap.get("userDimensionId");
        Map<Integer, Integer> userRateScoreMap = (Map<Integer, Integer>) paramMap.get("userRateScoreMap");
        Map<Integer, String> userReasonIdMap = (Map<Integer, String>) paramMap.get("userReasonIdMap");
        Map<Integer, String> userTextMap = (Map<Integer, String>) paramMap.get("userTextMap");
        String options = (String) paramMap.get("options");
        List<Map<String, Object>> attachmentList = (List<Map<String, Object>>) paramMap.get("attachmentList");

        // One timestamp is shared by every record, so all details of one evaluation get the same
        // createtime.
        Date date = new Date();
        List<DynamicObject> detailList = new ArrayList<>(1024);
        // Ratings at or below this star count keep their unsatisfied reasons; higher ratings store
        // none.
        int reasonStar = EvaluateParamUtil.getReasonStar();
        for (Map.Entry<Integer, Long> entry : dimensionIdMap.entrySet()) {
            Integer index = entry.getKey();
            Long dimensionId = entry.getValue();
            DynamicObject evaluateDetail = BusinessDataServiceHelper.newDynamicObject("som_evaluatedetail");
            evaluateDetail.set("billid", billId);
            evaluateDetail.set("billno", billNo);
            evaluateDetail.set("creator", RequestContext.get().getCurrUserId());
            evaluateDetail.set("org", orgId);
            evaluateDetail.set("sscid", sscId);
            evaluateDetail.set("evaluativedimension", dimensionId);
            evaluateDetail.set("autoevaluate", false);
            //整体评价维度记录意见与附件
            if (ENTIRETY_ID == dimensionId) {
                evaluateDetail.set("opinion", options);
                if (CollectionUtils.isNotEmpty(attachmentList)) {
                    evaluateDetail.set("isattachments", true);
                }
            } else {
                evaluateDetail.set("isattachments", false);
            }
            evaluateDetail.set("createtime", date);
            // A parse failure is only logged; evaluatebegintime is left unset and the record is
            // still built and saved.
            try {
                evaluateDetail.set("evaluatebegintime", DateUtil.parse(waiteValuateTime, PATTERN));
            } catch (ParseException e) {
                log.error("date parse exception, e:", e);
            }
            evaluateDetail.set("billtype", billTypeId);
            DynamicObjectCollection detailEntryList = evaluateDetail.getDynamicObjectCollection("entryentity");
            DynamicObject detailEntry = new DynamicObject(detailEntryList.getDynamicObjectType());
            // Unboxed to int, so every dimension index needs a rateScoreMap entry.
            int rateScore = rateScoreMap.get(index);
            detailEntry.set("stars", rateScore);
            String reasonIdStr = reasonIdMap.get(index);
            if (StringUtils.isNotEmpty(reasonIdStr)) {
                // For example "1,,2," splits into ["1","","2"] because split drops trailing
                // empties; removeEmptyStrings leaves ["1","2"], and each element is then parsed
                // with Long.valueOf.
                String[] reasonIds = reasonIdStr.split(",");
                reasonIds = removeEmptyStrings(reasonIds);
                Long[] longReasonIdArray = Arrays.stream(reasonIds).map(Long::valueOf).toArray(Long[]::new);
                // Example: with reasonStar 2, a rating of 2 stores its reasons as
                // unsatisfiedreason rows, while a rating of 3 stores none.
                if (rateScore <= reasonStar) {
                    DynamicObjectCollection unsatisfiedReasons = detailEntry.getDynamicObjectCollection("unsatisfiedreason");
                    for (Long reasonId : longReasonIdArray) {
                        DynamicObject newRow = unsatisfiedReasons.addNew();
                        newRow.set("fbasedataid_id", reasonId);
                    }
                }

                // othertext is kept whenever the OTHER_ID_STR reason is selected, whatever the
                // star threshold above decided.
                if (reasonIds.length > 0 && Arrays.stream(reasonIds).anyMatch(element -> OTHER_ID_STR.equals(element))) {
                    detailEntry.set("othertext", textMap.get(index));
                }
            }

            detailEntryList.add(detailEntry);
            detailList.add(evaluateDetail);
        }

        //用户评分数据
        DynamicObject userEvaluateDetail = BusinessDataServiceHelper.newDynamicObject("som_evaluatedetail");
        userEvaluateDetail.set("billid", billId);
        userEvaluateDetail.set("billno", billNo);
        userEvaluateDetail.set("creator", RequestContext.get().getCurrUserId());
        userEvaluateDetail.set("org", orgId);
        userEvaluateDetail.set("sscid", sscId);
        userEvaluateDetail.set("evaluativedimension", userDimensionId);
        userEvaluateDetail.set("autoevaluate", false);
        userEvaluateDetail.set("isattachments", false);
        userEvaluateDetail.set("createtime", date);
        try {
            userEvaluateDetail.set("evaluatebegintime", DateUtil.parse(waiteValuateTime, PATTERN));
        } catch (ParseException e) {
            log.error("date parse exception, e:", e);
        }
        userEvaluateDetail.set("billtype", billTypeId);
        DynamicObjectCollection detailEntryList = userEvaluateDetail.getDynamicObjectCollection("entryentity");
        Map<Integer, Long> userIdMap = (Map<Integer, Long>) paramMap.get("userIdMap");
        // The service centre's autostar setting supplies stars for users without a positive score;
        // when the setting is absent, the value of EvaluateStarEnum.FOUR is used.
        Object autoStarSetting = SSCBosUtil.getSscSettingInfo("autostar", false);
        String autoStar = EvaluateStarEnum.FOUR.getValue();
        if (autoStarSetting != null) {
            autoStar = autoStarSetting.toString();
        }
        for (Map.Entry<Integer, Long> userIdEntry : userIdMap.entrySet()) {
            Integer index = userIdEntry.getKey();
            Long userId = userIdEntry.getValue();

            DynamicObject detailEntry = new DynamicObject(detailEntryList.getDynamicObjectType());
            detailEntry.set("sscuser", userId);
            Integer rateScore = userRateScoreMap.get(index);
            // A missing or zero-or-negative score falls back to autoStar; stars is stored as a
            // string here, unlike the int set on dimension entries.
            if (rateScore != null && rateScore > 0) {
                detailEntry.set("stars", rateScore.toString());
            } else {
                detailEntry.set("stars", autoStar);
            }
            String reasonIdStr = userReasonIdMap.get(index);
            if (StringUtils.isNotEmpty(reasonIdStr)) {
                String[] reasonIds = reasonIdStr.split(",");
                reasonIds = removeEmptyStrings(reasonIds);
                Long[] longReasonIdArray = Arrays.stream(reasonIds).map(Long::valueOf).toArray(Long[]::new);
                // With a null score no unsatisfied reasons are stored, even when reason ids were
                // given.
                if (rateScore != null && rateScore <= reasonStar) {
                    DynamicObjectCollection unsatisfiedReasons = detailEntry.getDynamicObjectCollection("unsatisfiedreason");
                    for (Long reasonId : longReasonIdArray) {
                        DynamicObject newRow = unsatisfiedReasons.addNew();
                        newRow.set("fbasedataid_id", reasonId);
                    }
                }

                if (reasonIds.length > 0 && Arrays.stream(reasonIds).anyMatch(element -> OTHER_ID_STR.equals(element))) {
                    detailEntry.set("othertext", userTextMap.get(index));
                }
            }
            detailEntryList.add(detailEntry);
        }
        // Added last, so the user rating record is always the final element of the returned list.
        detailList.add(userEvaluateDetail);
        return detailList;
    }

    /**
     * Loads dimension names and user names from cache for the requested ids and hands them, with
     * the score, reason and text maps, to ValidationPipeline. Dimension checks run first, and
     * their message is returned without checking users; an empty Optional means both checks
     * passed.
     */
    public static Optional<String> evaluateValidate(Map<String, Object> paramMap) {
        Map<Integer, Long> dimensionIdMap = (Map<Integer, Long>) paramMap.get("dimensionIdMap");
        QFilter filter = new QFilter("id", "in", dimensionIdMap.values());
        Map<Object, DynamicObject> idNameMap = BusinessDataServiceHelper.loadFromCache("som_evaluative_dimension", "name", new QFilter[]{filter});
        Map<Integer, Integer> rateScoreMap = (Map<Integer, Integer>) paramMap.get("rateScoreMap");
        Map<Integer, String> reasonIdMap = (Map<Integer, String>) paramMap.get("reasonIdMap");
        Map<Integer, String> textMap = (Map<Integer, String>) paramMap.get("textMap");

        Optional<String> validateRes = ValidationPipeline.validate(idNameMap, dimensionIdMap, rateScoreMap, reasonIdMap, textMap);
        if (validateRes.isPresent()) {
            return validateRes;
        }
        //校验用户评分数据
        Map<Integer, Long> userIdMap = (Map<Integer, Long>) paramMap.get("userIdMap");
        QFilter userFilter = new QFilter("id", "in", userIdMap.values());
        Map<Object, DynamicObject> userIdNameMap = BusinessDataServiceHelper.loadFromCache("bos_user", "name", new QFilter[]{userFilter});
        Map<Integer, Integer> userRateScoreMap = (Map<Integer, Integer>) paramMap.get("userRateScoreMap");
        Map<Integer, String> userReasonIdMap = (Map<Integer, String>) paramMap.get("userReasonIdMap");
        Map<Integer, String> userTextMap = (Map<Integer, String>) paramMap.get("userTextMap");
        return ValidationPipeline.validateSscUser(userIdNameMap, userIdMap, userRateScoreMap, userReasonIdMap, userTextMap);
    }

    /**
     * Keeps the non-empty elements in their original order; an array with no non-empty elements
     * gives an empty array.
     */
    private static String[] removeEmptyStrings(String[] arr) {

        List<String> list = new ArrayList<>();
        for (String s : arr) {
            if (StringUtils.isNotEmpty(s)) {
                list.add(s);
            }
        }
        return list.toArray(new String[0]);
    }

}
