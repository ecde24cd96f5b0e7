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
        try (TXHandle tx = TX.required("t15")) {
            tx.markRollback();
            long root = settingsRoot("T15ROOT");
            for (String p : new String[]{"app", ""}) {
                appParam(FI_APP, root, "t15" + p, p);
                save("task_paramcontrol", "paramname", "t15" + p, "paramvalue", "ctrl");
            }
            assertEquals("app", getSscSettingInfo("t15app"));
            assertEquals("ctrl", getSscSettingInfo("t15"));
            assertEquals("", getSscSettingInfo("t15", false));

            String f1 = "" + save("bos_formmeta", "number", "t15_f1", "basedatafield", "t15_e1");
            String f2 = "" + save("bos_formmeta", "number", "t15_f2", "basedatafield", "t15_e2");
            assertEquals(Set.of(f1, f2), queryFormDesignByNumber(List.of("t15_f1", "t15_f2", "t15_f3")));
            assertEquals(Set.of(f2), queryFormDesignByEntity(List.of("t15_e2")));
            assertEquals(Set.of("task_task"), queryEntityByTable("t_tk_task"));
        }
    }
}
