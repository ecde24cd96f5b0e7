// Stand-in for the ERP platform's form view: not the platform itself.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/** A shown form, as its plug-ins see it. The host (or a test) implements it. */
public interface IFormView {

    IDataModel getModel();

    /** Opens another form. */
    void showForm(FormShowParameter parameter);

    /** Shows a short tip to the user. */
    void showTipNotification(String message);
}
