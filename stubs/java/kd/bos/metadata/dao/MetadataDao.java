// Stand-in for the ERP platform's metadata store: not the platform itself.
package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Reads form metadata from the {@code bos_formmeta} rows of the store (id, number, bizappid). */
public class MetadataDao {
    private static final String FORM_META = "bos_formmeta";

    /** The id of the form with this number, or null when there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        DynamicObject row = QueryServiceHelper.queryOne(FORM_META, "id",
                new QFilter[]{new QFilter("number", "=", number)});
        return row == null ? null : row.getString("id");
    }

    /** The metadata of the form with this id. */
    public static FormMetadata readRuntimeMeta(String id, MetaCategory category) {
        return new FormMetadata(QueryServiceHelper.queryOne(FORM_META, "bizappid",
                new QFilter[]{new QFilter("id", "=", id)}).getString("bizappid"));
    }
}
