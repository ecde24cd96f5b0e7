/*
 * Stores a default text, resource ID, system type and argument array, and resolves them through
 * ResManager.loadKDString on demand. Enums hold one instance per constant.
 */
package kd.ssc.enums;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangParamEnumBridge {
    /**
     * 要转换的原始字符串
     */
    private String description;
    /**
     * ResId
     */
    private String resourceID;
    /**
     * 业务SystemType
     */
    private String systemType;
    /**
     * 参数
     */
    private Object[] param;

    public MultiLangParamEnumBridge(String description, String resourceID, String systemType, Object[] param) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
        this.param = param;
    }

    /**
     * A null argument array is replaced by an empty one before the call, so ResManager never
     * receives a null array from this method.
     */
    public String loadKDString() {
        if (this.getParam() != null) {
            return ResManager.loadKDString(this.getDescription(), this.getResourceID(), this.getSystemType(), this.getParam());
        }
        return ResManager.loadKDString(this.getDescription(), this.getResourceID(), this.getSystemType(), new Object[0]);
    }

    public String getDescription() {
        return description;
    }

    public String getResourceID() {
        return resourceID;
    }

    public String getSystemType() {
        return systemType;
    }

    public Object[] getParam() {
        return param;
    }
}
