// Stand-in for the ERP platform's message: not the platform itself.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/** A message to send through the message centre to one or more users. */
public class MessageInfo {
    private List<Long> userIds;
    private LocaleString messageTitle;
    private LocaleString messageContent;
    private LocaleString messageTag;
    private String entityNumber;
    private Long bizDataId;
    private String notifyType;
    private String type;
    private Long senderId;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public LocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(LocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public LocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(LocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public LocaleString getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(LocaleString messageTag) {
        this.messageTag = messageTag;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    /** The channel numbers, joined by ",". */
    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }
}
