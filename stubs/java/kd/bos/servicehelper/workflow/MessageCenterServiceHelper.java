// Stand-in for the ERP platform's message centre: not the platform itself.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    /**
     * Keeps each message as one {@code msg_message} row per recipient user and answers
     * {@code success} (true) and {@code ids} (the rows' ids, in order).
     */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        List<DynamicObject> rows = new ArrayList<>();
        Date now = new Date();
        for (MessageInfo message : messages) {
            for (Long userId : message.getUserIds()) {
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject("msg_message");
                row.set("userid", userId);
                row.set("title", message.getMessageTitle());
                row.set("content", message.getMessageContent());
                row.set("tag", message.getMessageTag());
                row.set("channels", message.getNotifyType());
                row.set("type", message.getType());
                row.set("entitynumber", message.getEntityNumber());
                row.set("bizdataid", message.getBizDataId());
                row.set("senderid", message.getSenderId());
                row.set("sendtime", now);
                rows.add(row);
            }
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        List<Long> ids = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            ids.add(row.getLong("id"));
        }
        return Map.of("success", true, "ids", ids);
    }
}
