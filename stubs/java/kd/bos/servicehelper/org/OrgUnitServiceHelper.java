// Stand-in for the ERP platform's org service: not the platform itself.
package kd.bos.servicehelper.org;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the org structure of the store: {@code bos_org_structure} rows place an org ({@code org})
 * under its parent org ({@code parent}, empty for the root) in one org view ({@code view}, a
 * {@code bos_org_viewschema} row with {@code number} and {@code treetype}).
 */
public class OrgUnitServiceHelper {
    private static final String STRUCTURE = "bos_org_structure";
    /** Tree type of the main (administrative) org view. */
    private static final String MAIN_TREE_TYPE = "10";

    /** The root org of the main org view (tree type "10"), or 0 when it has none. */
    public static long getRootOrgId() {
        DynamicObject root = findRoot(new QFilter("view.treetype", "=", MAIN_TREE_TYPE));
        return root == null ? 0L : root.getLong("org");
    }

    /** The root node of the org view numbered in the parameter: a map with the org's "id" (Long); null when the view has no root. */
    public static Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param) {
        DynamicObject root = findRoot(new QFilter("view.number", "=", param.getOrgViewNumber()));
        return root == null ? null : Map.of("id", root.getLong("org"));
    }

    /** The first structure row of the views chosen by the filter whose org has no parent. */
    private static DynamicObject findRoot(QFilter viewFilter) {
        for (DynamicObject row : QueryServiceHelper.query(STRUCTURE, "org, parent",
                new QFilter[]{viewFilter})) {
            if (row.getLong("parent") == 0L) {
                return row;
            }
        }
        return null;
    }
}
