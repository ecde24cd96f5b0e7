// Stand-in for the ERP platform's filter field: not the platform itself.
package kd.bos.entity.filter;

/**
 * A filter row's field resolved against the entity's metadata. For the bill field
 * "expenseentryentity.expenseitem.number": fieldName is that key as written, fullFieldName the same
 * path with the metadata's property names, entityKey "expenseentryentity" (the entity or entry the
 * first property of the path is on), refEntityId the entity the first reference on the path points
 * at, and srcFieldKey the path of that reference ("expenseentryentity.expenseitem"). A field
 * reached without a reference has no refEntityId and is its own srcFieldKey.
 */
public class FilterField {

    private final String fieldName;
    private final String fullFieldName;
    private final String entityKey;
    private final String refEntityId;
    private final String srcFieldKey;
    private final String kind;

    FilterField(String fieldName, String fullFieldName, String entityKey, String refEntityId,
            String srcFieldKey, String kind) {
        this.fieldName = fieldName;
        this.fullFieldName = fullFieldName;
        this.entityKey = entityKey;
        this.refEntityId = refEntityId;
        this.srcFieldKey = srcFieldKey;
        this.kind = kind;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public String getSrcFieldKey() {
        return srcFieldKey;
    }

    /** The schema kind of the field's value (text, amount, date, ref, ...); a ref's value is its id. */
    String getKind() {
        return kind;
    }
}
