/*
 * Test helpers that create and save platform objects from name/value pairs. The settings helpers
 * build an org root under org view "12" and attach app parameters to it, the way centre settings
 * are stored.
 */
package kd.ssc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Seeds the store as a host does, through the platform's calls: values are given as name, value, ... */
public final class TestData {
    /** The finance shared-service app, whose parameters hold a centre's settings. */
    public static final String FI_APP = "83bfebc8000020ac";

    /** Sets these values on the object; answers it. */
    public static DynamicObject set(DynamicObject o, Object... kv) {
        // Pairs are read two at a time. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key, and a non-String name throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A new, unsaved object of the entity. */
    public static DynamicObject obj(String entity, Object... kv) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), kv);
    }

    /** Saves the object; answers its new id. */
    public static long save(DynamicObject o) {
        // The id is read back from the same object after saving, so this relies on the save
        // filling the id in.
        return saved(o).getLong("id");
    }

    /** Saves a new row of the entity; answers its id. */
    public static long save(String entity, Object... kv) {
        return save(obj(entity, kv));
    }

    /** Saves a new row of the entity; answers the row. */
    public static DynamicObject saved(String entity, Object... kv) {
        return saved(obj(entity, kv));
    }

    /** The root org of org view "12", where the shared-service settings are kept; answers its id. */
    public static long settingsRoot(String number) {
        long root = save("bos_org", "number", number);
        // Links the new org to a view schema numbered "12" through an org structure row. A new
        // schema is saved on every call.
        save("bos_org_structure", "org", root, "view", save("bos_org_viewschema", "number", "12"));
        return root;
    }

    /** An app parameter of the org (org view "12"). */
    public static void appParam(String app, long org, String name, Object value) {
        // viewtype "12" matches the view that settingsRoot builds, so parameters set on such a
        // root are found for the centres under it.
        save("bos_appparam", "appid", app, "viewtype", "12", "org", org, "paramname", name, "paramvalue", value);
    }

    /**
     * Shared by both save paths; it saves a one-element array and answers the same object.
     */
    private static DynamicObject saved(DynamicObject o) {
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }
}
