/*
 * Notifies users who were dispatched new shared tasks. sendMessage hands the work to a shared
 * background pool and returns at once. The background job reads the configured channels through
 * getChannels, groups the tasks by assigned person, and sends one batch holding one message per
 * person that states how many tasks they got. Errors inside the job's try block are logged rather
 * than reported to the caller.
 */
package kd.ssc.task.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.ssc.task.util.SSCBosUtil;

public class MessageHelper {

    private static final Log log = LogFactory.getLog(MessageHelper.class);

    /**
     * Every sendMessage call submits one job to this static pool, so sending never runs on the
     * caller's thread.
     */
    public static final ExecutorService threadPool
            = ThreadPools.newCachedExecutorService("ssc-send-message", 5, 10);
    /**
     * 消息通道参数key
     */
    public static final String channelParamKey = "msgCenterChannelNumbers";

    /**
     * 发送消息
     *
     * @param disTasks 用户被分派到的新任务
     */
    public static void sendMessage(DynamicObject[] disTasks) {
        if (disTasks == null || disTasks.length <= 0) {
            return;
        }
        threadPool.execute(() -> {
            // Channels are resolved when the job runs, so the control parameter is read at send
            // time; a null or empty result means no message is sent.
            String channels = getChannels();
            if (StringUtils.isEmpty(channels)) {
                return;
            }
            try {
                // Collectors.groupingBy throws on a null key, so a task with no personid aborts
                // the whole batch; the catch below logs it.
                Map<Long, List<DynamicObject>> person2Tasks = Arrays.stream(disTasks)
                        .collect(Collectors.groupingBy(MessageHelper::getPersonId));
                List<MessageInfo> msgInfos = new ArrayList<>(person2Tasks.size());
                // 分派给每个用户一条消息
                for (Map.Entry<Long, List<DynamicObject>> entry : person2Tasks.entrySet()) {
                    int taskCount = entry.getValue().size();
                    MessageInfo messageInfo = new MessageInfo();
                    // 格式化中间的数字
                    LocaleString localeString = ResManager.getLocaleString("您有%s个共享任务待处理。",
                            "MessageHelper_0","ssc-task-common");
                    // Each non-empty translation gets the count filled in, so 3 tasks yield
                    // "您有3个共享任务待处理。".
                    for (Map.Entry<String, String> locale : localeString.entrySet()) {
                        String key = locale.getKey();
                        String value = locale.getValue();
                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                            localeString.put(key, String.format(value, taskCount));
                        }
                    }
                    messageInfo.setMessageTitle(localeString);
                    messageInfo.setMessageContent(
                            ResManager.getLocaleString("请打开PC端“共享任务中心>我的任务”菜单。",
                                    "MessageHelper_1","ssc-task-common"));
                    // 设置消息类别
                    messageInfo.setMessageTag(
                            ResManager.getLocaleString("共享任务处理",
                                    "MessageHelper_2","ssc-task-common"));
                    messageInfo.setUserIds(Collections.singletonList(entry.getKey()));
                    messageInfo.setEntityNumber("task_task");
                    messageInfo.setNotifyType(channels);
                    messageInfo.setType("message");
                    messageInfo.setSenderId(RequestContext.get().getCurrUserId());
                    // 关联该用户的第一个任务
                    messageInfo.setBizDataId(entry.getValue().get(0).getLong("id"));
                    msgInfos.add(messageInfo);
                }
                // All persons' messages go out in one call; the result map is only logged.
                Map<String, Object> sendResult = MessageCenterServiceHelper.batchSendMessages(msgInfos);
                log.info("消息发送结果：" + sendResult);
            } catch (Exception e) {
                log.error("Error on sending message by channel[{}]", channels, e);
            }
        });
    }

    /**
     * 获取消息通道
     *
     * @return 以逗号隔开的消息通道编码
     */
    private static String getChannels() {
        // Turns the comma-separated setting into channel numbers that exist in msg_channel. For
        // example, "mc, sms,xyz" with only sms in the table gives sms and mc. The join order
        // follows a HashSet and is not fixed. A blank setting gives null; no valid channel gives
        // an empty string.
        String channelStr = SSCBosUtil.getCtrlParam(channelParamKey);
        if (StringUtils.isBlank(channelStr)) {
            return null;
        }
        // Entries are trimmed, so " sms" matches the channel number "sms".
        Set<String> configChannels = Arrays.stream(channelStr.split(",")).map(String::trim)
                .collect(Collectors.toSet());
        Set<String> validChannels =  Arrays
                .stream(BusinessDataServiceHelper.load(
                        "msg_channel",
                        "number",
                        new QFilter("number", "in", configChannels).toArray()))
                .map(c -> c.getString("number"))
                .collect(Collectors.toSet());
        // 配置了消息中心通道时直接保留
        if(configChannels.contains(MessageChannels.MC.getNumber())){
            validChannels.add(MessageChannels.MC.getNumber());
        }
        return String.join(",", validChannels);
    }

    /**
     * personid can come back as a loaded reference object, whose id is taken, or as the raw key,
     * which is cast to Long.
     */
    private static Long getPersonId(DynamicObject task) {
        Object personId = task.get("personid");
        if (personId instanceof DynamicObject) {
            return ((DynamicObject) personId).getLong("id");
        } else {
            return (Long) personId;
        }
    }

}
