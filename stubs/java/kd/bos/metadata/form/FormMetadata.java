// Stand-in for the ERP platform's form metadata: not the platform itself.
package kd.bos.metadata.form;

/** A form's runtime metadata, read from its {@code bos_formmeta} row. */
public class FormMetadata {
    private final String bizappId;

    public FormMetadata(String bizappId) {
        this.bizappId = bizappId;
    }

    /** The id of the app the form belongs to. */
    public String getBizappId() {
        return bizappId;
    }
}
