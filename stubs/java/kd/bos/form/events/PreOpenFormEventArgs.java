// Stand-in for the ERP platform's before-open form event: not the platform itself.
package kd.bos.form.events;

import kd.bos.form.FormShowParameter;

/**
 * Raised before a form opens. A listener may cancel the opening, with a message and the
 * serialized parameter of a form to show instead.
 */
public class PreOpenFormEventArgs {
    private final FormShowParameter formShowParameter;
    private boolean cancel;
    private String cancelMessage;
    private String cancelFormShowParameter;

    public PreOpenFormEventArgs(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    /** The parameter of the form that is opening. */
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public String getCancelFormShowParameter() {
        return cancelFormShowParameter;
    }

    public void setCancelFormShowParameter(String cancelFormShowParameter) {
        this.cancelFormShowParameter = cancelFormShowParameter;
    }
}
