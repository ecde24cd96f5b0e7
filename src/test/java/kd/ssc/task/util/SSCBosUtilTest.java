/*
 * Checks SSCBosUtil's lookups inside a transaction that is rolled back: setting values resolved
 * from application parameters with a fallback to the parameter-control table, form ids found by
 * form number or by base-data entity, and entity numbers found by table name.
 */
package kd.ssc.task.util;

import static kd.ssc.TestData.*;
import static kd.ssc.task.util.SSCBosUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import org.junit.jupiter.api.Test;

public class SSCBosUtilTest {

    @Test
    void settingsFormsAndEntities() {
        try (TXHandle tx = TX.required("setting")) {
            // Marked for rollback before anything is saved, so every seeded row disappears when
            // the handle closes and no cleanup is needed.
            tx.markRollback();
            long root = settingsRoot("SETTINGROOT");
            // Saves "settingapp" with the app value "app", and "setting" with an empty app value,
            // each alongside a control row valued "ctrl".
            for (String p : new String[]{"app", ""}) {
                appParam(FI_APP, root, "setting" + p, p);
                save("task_paramcontrol", "paramname", "setting" + p, "paramvalue", "ctrl");
            }
            assertEquals("app", getSscSettingInfo("settingapp"));
            // An empty app value falls back to the control row.
            assertEquals("ctrl", getSscSettingInfo("setting"));
            // With false, the empty app value is returned without that fallback.
            assertEquals("", getSscSettingInfo("setting", false));

            String f1 = "" + save("bos_formmeta", "number", "form_f1", "basedatafield", "entity_e1");
            String f2 = "" + save("bos_formmeta", "number", "form_f2", "basedatafield", "entity_e2");
            // form_f3 was never saved, so only two ids come back.
            assertEquals(Set.of(f1, f2), queryFormDesignByNumber(List.of("form_f1", "form_f2", "form_f3")));
            assertEquals(Set.of(f2), queryFormDesignByEntity(List.of("entity_e2")));
            assertEquals(Set.of("task_task"), queryEntityByTable("t_tk_task"));
        }
    }
}
