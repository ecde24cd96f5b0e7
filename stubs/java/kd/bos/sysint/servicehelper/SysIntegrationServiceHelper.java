// Stand-in for the ERP platform's system integration service: not the platform itself.
package kd.bos.sysint.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Maps platform records to records of external systems, from the {@code bas_datamapping} rows of
 * the store: external system ({@code extsysid}, a {@code bas_extenderp} id), platform entity
 * ({@code entitynumber}), platform record id ({@code dataid}), and the record's id and name in the
 * external system ({@code extdataid}, {@code extdataname}).
 */
public class SysIntegrationServiceHelper {

    /**
     * The external system's id and name for a platform record: a map with "id" and "name";
     * empty when the record is not mapped.
     *
     * @param sysId      the external system
     * @param entity     the platform entity, e.g. bos_person
     * @param internalId the platform record's id
     * @param extra1     not read by the stand-in
     * @param extra2     not read by the stand-in
     */
    public static Map<String, String> getExternalData(long sysId, String entity, String internalId,
                                                      Object extra1, Object extra2) {
        Map<String, String> data = new HashMap<>();
        DynamicObject row = QueryServiceHelper.queryOne("bas_datamapping", "extdataid, extdataname", new QFilter[]{
                new QFilter("extsysid", "=", sysId),
                new QFilter("entitynumber", "=", entity),
                new QFilter("dataid", "=", internalId)});
        if (row != null) {
            data.put("id", row.getString("extdataid"));
            data.put("name", row.getString("extdataname"));
        }
        return data;
    }
}
