/*
 * Checks a submitted satisfaction evaluation and returns the first localized error message, or an
 * empty Optional when every check passes. All the maps share one integer row index: one map gives
 * a row's dimension or user id, and others give its star score, its comma-separated reason ids and
 * its free text. The id-to-record map turns a row's id into the record whose "name" fills the
 * message. Two entry points run fixed, ordered lists of checks. Dimension rows are checked for a
 * score, then for a reason on low scores, then for text on the special reason; user rows skip the
 * score check.
 */
package kd.ssc.satisfactionevaluation.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ssc.satisfactionevaluation.util.EvaluateParamUtil;

public class ValidationPipeline {

    /**
     * Reason id that makes free text mandatory for any row whose selected reasons include it; it
     * is matched against whole elements after splitting on commas.
     */
    private static final String OTHER_ID_STR = "2121868488917593088";

    /**
     * Checks run lazily in list order and stop at the first failure, so only one message is
     * returned and later checks are not run; for example, an unscored dimension reports a missing
     * rating even if its reason is also missing.
     */
    public static Optional<String> validate(
            Map<Object, DynamicObject> idNameMap,
            Map<Integer, Long> dimensionIdMap,
            Map<Integer, Integer> rateScoreMap,
            Map<Integer, String> reasonIdMap,
            Map<Integer, String> textMap) {

        List<Supplier<Optional<String>>> validators = Arrays.asList(
                () -> validateRateScore(idNameMap, dimensionIdMap, rateScoreMap),
                () -> validateReasonsForLowScores(idNameMap, dimensionIdMap, rateScoreMap, reasonIdMap),
                () -> validateTextForOther(idNameMap, dimensionIdMap, reasonIdMap, textMap)
        );

        for (Supplier<Optional<String>> validator : validators) {
            Optional<String> result = validator.get();
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /**
     * Same first-failure flow for SSC user rows but without the score check, so a user row with no
     * score is not rejected here.
     */
    public static Optional<String> validateSscUser(
            Map<Object, DynamicObject> userIdNameMap,
            Map<Integer, Long> userIdMap,
            Map<Integer, Integer> rateScoreMap,
            Map<Integer, String> reasonIdMap,
            Map<Integer, String> textMap) {

        List<Supplier<Optional<String>>> validators = Arrays.asList(
                () -> validateUserReasonsForLowScores(userIdNameMap, userIdMap, rateScoreMap, reasonIdMap),
                () -> validateUserTextForOther(userIdNameMap, userIdMap, reasonIdMap, textMap)
        );

        for (Supplier<Optional<String>> validator : validators) {
            Optional<String> result = validator.get();
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /**
     * Walks the expected rows from dimensionIdMap, so every dimension must have a score; a missing
     * entry, a null score and a score of zero or less all yield the same "please rate" message
     * naming the dimension.
     */
    private static Optional<String> validateRateScore(
            Map<Object, DynamicObject> idNameMap,
            Map<Integer, Long> dimensionIdMap,
            Map<Integer, Integer> rateScoreMap) {

        for (Map.Entry<Integer, Long> entry : dimensionIdMap.entrySet()) {
            Integer index = entry.getKey();
            if (!rateScoreMap.containsKey(index)) {
                String name = idNameMap.get(entry.getValue()).getString("name");
                // The message is loaded by key from the ssc-task-common resources, with %s
                // replaced by the dimension name.
                return Optional.of(ResManager.loadKDString("请评价“%s”。", "ValidationPipeline_0", "ssc-task-common", new Object[]{name}));
            }
            Integer score = rateScoreMap.get(index);
            if (score == null || score <= 0) {
                String name = idNameMap.get(entry.getValue()).getString("name");
                return Optional.of(ResManager.loadKDString("请评价“%s”。", "ValidationPipeline_0", "ssc-task-common", new Object[]{name}));
            }
        }
        return Optional.empty();
    }

    private static Optional<String> validateReasonsForLowScores(
            Map<Object, DynamicObject> idNameMap,
            Map<Integer, Long> dimensionIdMap,
            Map<Integer, Integer> rateScoreMap,
            Map<Integer, String> reasonIdMap) {

        // The threshold is read from settings on each call; scores at or below it need a reason,
        // e.g. with 2, scores 1 and 2 need one and 3 does not.
        int reasonStar = EvaluateParamUtil.getReasonStar();

        // Iterates rateScoreMap, not dimensionIdMap; because validateRateScore runs first in
        // validate, every expected dimension already has a positive score here.
        for (Map.Entry<Integer, Integer> entry : rateScoreMap.entrySet()) {
            Integer index = entry.getKey();
            Integer score = entry.getValue();
            if (score <= reasonStar) {
                String reason = reasonIdMap.get(index);
                // A row whose reason entry is absent or empty fails, and the message names the
                // dimension mapped from the same index.
                if (StringUtils.isEmpty(reason)) {
                    String name = idNameMap.get(dimensionIdMap.get(index)).getString("name");
                    return Optional.of(ResManager.loadKDString("未选择评价维度“%s”的评价原因。", "ValidationPipeline_1", "ssc-task-common", new Object[]{name}));
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<String> validateUserReasonsForLowScores(
            Map<Object, DynamicObject> userIdNameMap,
            Map<Integer, Long> userIdMap,
            Map<Integer, Integer> rateScoreMap,
            Map<Integer, String> reasonIdMap) {

        // The score > 0 guard matters because user rows are not pre-checked for a score; with
        // threshold 2, a score of 0 passes without a reason while 1 fails.
        int reasonStar = EvaluateParamUtil.getReasonStar();

        for (Map.Entry<Integer, Integer> entry : rateScoreMap.entrySet()) {
            Integer index = entry.getKey();
            Integer score = entry.getValue();
            if (score > 0 && score <= reasonStar) {
                String reason = reasonIdMap.get(index);
                if (StringUtils.isEmpty(reason)) {
                    String name = userIdNameMap.get(userIdMap.get(index)).getString("name");
                    return Optional.of(ResManager.loadKDString("未选择SSC人员“%s”的评价原因。", "ValidationPipeline_2", "ssc-task-common", new Object[]{name}));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Iterates reasonIdMap, so only rows that have a reason string are checked; text is required
     * only when one of the row's ids equals OTHER_ID_STR exactly, and a longer id merely
     * containing it does not match.
     */
    private static Optional<String> validateTextForOther(
            Map<Object, DynamicObject> idNameMap,
            Map<Integer, Long> dimensionIdMap,
            Map<Integer, String> reasonIdMap,
            Map<Integer, String> textMap) {

        for (Map.Entry<Integer, String> entry : reasonIdMap.entrySet()) {
            Integer index = entry.getKey();
            String reason = entry.getValue();
            String[] reasonIds = reason.split(",");
            if (reasonIds.length > 0) {
                if (Arrays.stream(reasonIds).anyMatch(element -> OTHER_ID_STR.equals(element))) {
                    // The name is looked up before the text check, so any row holding the special
                    // reason must map through dimensionIdMap to an entry in idNameMap even when
                    // its text is filled.
                    String name = idNameMap.get(dimensionIdMap.get(index)).getString("name");
                    String text = textMap.get(index);
                    if (StringUtils.isEmpty(text)) {
                        return Optional.of(ResManager.loadKDString("未填写评价维度“%s”的其他原因。", "ValidationPipeline_3", "ssc-task-common", new Object[]{name}));
                    }
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<String> validateUserTextForOther(
            Map<Object, DynamicObject> userIdNameMap,
            Map<Integer, Long> userIdMap,
            Map<Integer, String> reasonIdMap,
            Map<Integer, String> textMap) {

        for (Map.Entry<Integer, String> entry : reasonIdMap.entrySet()) {
            Integer index = entry.getKey();
            String reason = entry.getValue();
            String[] reasonIds = reason.split(",");
            if (reasonIds.length > 0) {
                if (Arrays.stream(reasonIds).anyMatch(element -> OTHER_ID_STR.equals(element))) {
                    String text = textMap.get(index);
                    if (StringUtils.isEmpty(text)) {
                        // Unlike the dimension version, the user name is looked up only when the
                        // message is actually needed.
                        String name = userIdNameMap.get(userIdMap.get(index)).getString("name");
                        return Optional.of(ResManager.loadKDString("未填写SSC人员“%s”的其他原因。", "ValidationPipeline_4", "ssc-task-common", new Object[]{name}));
                    }
                }
            }
        }
        return Optional.empty();
    }
}
