// Stand-in for the ERP platform's form show parameter: not the platform itself.
package kd.bos.form;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/** What to open: a form id, its custom parameters, a close callback and the app id it checks rights for. */
public class FormShowParameter {
    private String formId;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private CloseCallBack closeCallBack;
    private String checkRightAppId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return Collections.unmodifiableMap(customParams);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    /** The parameter serialized as JSON: formId, customParams, closeCallBack, checkRightAppId. */
    @Override
    public String toString() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("formId", formId);
        json.put("customParams", customParams);
        if (closeCallBack != null) {
            Map<String, Object> callBack = new LinkedHashMap<>();
            callBack.put("pluginName", closeCallBack.getPluginName());
            callBack.put("actionId", closeCallBack.getActionId());
            json.put("closeCallBack", callBack);
        }
        json.put("checkRightAppId", checkRightAppId);
        return JSON.toJSONString(json);
    }
}
