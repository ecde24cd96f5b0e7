// Stand-in for the ERP platform's delete service: not the platform itself.
package kd.bos.servicehelper.operation;

import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    /** Deletes the objects matching every filter; returns how many were deleted. */
    public static int delete(String entity, QFilter[] filters) {
        return Store.delete(entity, QueryEngine.load(entity, filters));
    }

    /** As delete(entity, filters); the third argument (a batch size) changes nothing here. */
    public static int delete(String entity, QFilter[] filters, int batchSize) {
        return delete(entity, filters);
    }
}
