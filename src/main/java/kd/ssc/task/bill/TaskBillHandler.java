/*
 * Reads the value that picks a default opinion out of a bill serialized as JSON. The JSON is
 * rebuilt into a DynamicObject using the entity type named by metadataType, and then one of two
 * fields is read depending on that type.
 */
package kd.ssc.task.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.orm.ORM;

/**
 * Reads a bill that the task keeps as JSON (bizdata_tag) instead of loading it from the store.
 */
public class TaskBillHandler {

    /**
     * The field the default opinion is chosen by, under "fieldKey": the first expense line's item
     * for the two expense bills, the trip type id for any other bill. The map is empty when the
     * bill has no such value.
     */
    public Map<String, Object> getOpinionField(String metadataType, String bizdataJson) {
        // The binder maps JSON keys to this entity type's properties, so metadataType must be the
        // bill's own type.
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(
                (DynamicObjectType) ORM.create().getDataEntityType(metadataType));
        DynamicObject bill = (DynamicObject) new DcJsonSerializer(binder).deserializeFromString(bizdataJson, null);
        Map<String, Object> opinionField = new HashMap<>(1);
        // The type is compared case-insensitively, so "ER_DAILYLOANBILL" also takes this branch.
        if ("er_dailyloanbill".equalsIgnoreCase(metadataType)
                || "er_dailyreimbursebill".equalsIgnoreCase(metadataType)) {
            DynamicObjectCollection expenseEntries = bill.getDynamicObjectCollection("expenseentryentity");
            if (expenseEntries != null && !expenseEntries.isEmpty()) {
                // Only the first row counts: rows with items 11 and 12 give {fieldKey=11}.
                opinionField.put("fieldKey", expenseEntries.get(0).getLong("expenseitem.id"));
            }
        } else {
            DynamicObject tripType = bill.getDynamicObject("triptype");
            // A bill with no trip type leaves the map empty rather than holding a null.
            if (tripType != null) {
                opinionField.put("fieldKey", tripType.getLong("id"));
            }
        }
        return opinionField;
    }
}
