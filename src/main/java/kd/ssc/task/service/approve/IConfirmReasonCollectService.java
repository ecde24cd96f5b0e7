package kd.ssc.task.service.approve;

import java.util.List;

/**
 * 【引入确认原因】采集接口
 * 用于从不同的智能拆分引擎中采集调整原因
 */
public interface IConfirmReasonCollectService {

    /**
     * 根据单据ID、单据类型和任务ID采集【引入确认原因】
     *
     * @param billId      业务单据ID
     * @param billType    业务单据类型
     * @param sscTaskId   任务ID
     * @return 【引入确认原因】列表，如果没有则返回空列表
     */
    List<String> collectConfirmReasons(Long billId, String billType, Long sscTaskId);
}
