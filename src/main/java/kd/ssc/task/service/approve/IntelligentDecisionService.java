/*
 * Declares the single entry point of decision analysis: given a task id, the invoRecognize text,
 * the bill's data and a list of schema names, an implementation answers a DecisionResult.
 */
package kd.ssc.task.service.approve;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.task.dto.approve.DecisionResult;

/**
 * 智能决策分析
 */
public interface IntelligentDecisionService {

    DecisionResult decisionAnalysis(Long taskId, String invoRecognize, DynamicObject billDataEntity, List<String> schemaList);
}
