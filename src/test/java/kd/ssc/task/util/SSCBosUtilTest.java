package kd.ssc.task.util;

import static kd.ssc.task.util.SSCBosUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.Test;

public class SSCBosUtilTest {

    @Test
    void settingsFormsAndEntities() {
        try (TXHandle tx = TX.required("t15")) {
            tx.markRollback();
            long root = save("bos_org", "number", "T15ROOT");
            save("bos_org_structure", "org", root, "view", save("bos_org_viewschema", "number", "12"));
            for (String p : new String[]{"app", ""}) {
                save("bos_appparam", "appid", "83bfebc8000020ac", "viewtype", "12", "org", root, "paramname", "t15" + p, "paramvalue", p);
                save("task_paramcontrol", "paramname", "t15" + p, "paramvalue", "ctrl");
            }
            assertEquals("app", getSscSettingInfo("t15app"));
            assertEquals("ctrl", getSscSettingInfo("t15"));
            assertEquals("app", getSscSettingInfo("t15app", false));
            assertNull(getSscSettingInfo("t15none", false));

            String f1 = "" + save("bos_formmeta", "number", "t15_f1", "basedatafield", "t15_e1");
            String f2 = "" + save("bos_formmeta", "number", "t15_f2", "basedatafield", "t15_e2");
            assertEquals(Set.of(f1, f2), queryFormDesignByNumber(List.of("t15_f1", "t15_f2", "t15_f3")));
            assertEquals(Set.of(f2), queryFormDesignByEntity(List.of("t15_e2")));
            assertEquals(Set.of("task_task"), queryEntityByTable("t_tk_task"));
        }
    }

    /** Saves a new row of the entity with these values; answers its id. */
    public static long save(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o.getLong("id");
    }
}
