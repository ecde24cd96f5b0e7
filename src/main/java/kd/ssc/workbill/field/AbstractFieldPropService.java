/*
 * A base for field-property services. A subclass names its chooser form and callback key, then
 * implements the two JSON conversions. showFieldPropChooseView opens the chooser with a close
 * callback. When the chooser's answer comes back, getFieldPropertyJSON turns it into stored JSON,
 * and convertJSONToFieldProperty turns that JSON into display text. getFieldProperty chains the
 * two conversions.
 */
package kd.ssc.workbill.field;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * A field-property service of the bill management form: it opens the chooser form of its field
 * type and converts the chooser's answer to stored JSON and back to display text.
 */
public abstract class AbstractFieldPropService {

    /**
     * The chooser form, and the action id its answer comes back under.
     */
    protected String formId;
    protected String closeCallBackKey;

    /**
     * Leaves formId and closeCallBackKey null, so a subclass using this constructor must set them
     * before a chooser is opened.
     */
    public AbstractFieldPropService() {
    }

    public AbstractFieldPropService(String formId, String closeCallBackKey) {
        this.formId = formId;
        this.closeCallBackKey = closeCallBackKey;
    }

    /**
     * The chooser's answer as the JSON stored on the field; null input gives null.
     */
    public abstract String getFieldPropertyJSON(Object returnData);

    /**
     * Stored JSON as display and export text; empty input gives null.
     */
    public abstract String convertJSONToFieldProperty(String fieldPropJSON);

    /**
     * The display value of the chooser's answer: by default the text of the JSON it is stored as.
     */
    public String getFieldProperty(Object returnData) {
        // Null input gives null JSON, and the text conversion treats that as empty and answers
        // null, so the whole chain yields null.
        return convertJSONToFieldProperty(getFieldPropertyJSON(returnData));
    }

    /**
     * Opens the chooser form, whose answer goes back to the plug-in pluginName.
     */
    public void showFieldPropChooseView(IFormView billView, IDataModel dataModel, String pluginName) {
        billView.showForm(createFormShowParameter(pluginName));
    }

    protected FormShowParameter createFormShowParameter(String pluginName) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // The plug-in named pluginName receives the chooser's close event under closeCallBackKey,
        // which lets it tell this chooser's answer apart from other callbacks.
        showParameter.setCloseCallBack(new CloseCallBack(pluginName, closeCallBackKey));
        return showParameter;
    }
}
