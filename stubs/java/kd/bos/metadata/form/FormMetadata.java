// Stand-in for the ERP platform's form metadata: not the platform itself.
package kd.bos.metadata.form;

/** A form's runtime metadata, read from its {@code bos_formmeta} row. */
public class FormMetadata {
    private final String id;
    private final String number;
    private final String bizappId;

    public FormMetadata(String id, String number, String bizappId) {
        this.id = id;
        this.number = number;
        this.bizappId = bizappId;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /** The id of the app the form belongs to. */
    public String getBizappId() {
        return bizappId;
    }
}
