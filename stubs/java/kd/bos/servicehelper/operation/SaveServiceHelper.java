// Stand-in for the ERP platform's save service: not the platform itself.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /**
     * Inserts or updates whole objects (id 0 = new: it gets a fresh id), entry rows included;
     * the ids are set on the objects passed in, which are returned.
     */
    public static Object[] save(DynamicObject[] objects) {
        return Store.save(objects);
    }
}
