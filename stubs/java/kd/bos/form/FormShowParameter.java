// Stand-in for the ERP platform's form show parameter: not the platform itself.
package kd.bos.form;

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
        return customParams;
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

    /** The form to open serialized as JSON: formId and customParams. */
    @Override
    public String toString() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("formId", formId);
        json.put("customParams", customParams);
        return JSON.toJSONString(json);
    }
}
