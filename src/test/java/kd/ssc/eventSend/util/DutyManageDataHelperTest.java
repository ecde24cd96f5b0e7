package kd.ssc.eventSend.util;

import static kd.ssc.eventSend.util.DutyManageDataHelper.*;
import static kd.ssc.task.util.SSCBosUtilTest.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DutyManageDataHelperTest {
    private static final String HR_APP = "40A+670S4LST", FI_APP = "83bfebc8000020ac";

    @Test
    void typesAndParameterSetsOfCentres() {
        long hr = save("bos_org"), fi = save("bos_org");
        save("ssc_dutymanage", "sscorg", hr, "sscbusinesstype", "2");
        assertEquals("2", getSSCType(hr));
        assertEquals("1", getSSCType(fi));
        assertEquals(Map.of(hr, "2"), getSSCTypeByBatch(List.of(hr, fi)));
        assertEquals(HR_APP, getAppParamBySsc(hr).getAppId());

        param(HR_APP, hr, "hr");
        param(FI_APP, hr, "hr-in-fi");
        param(FI_APP, fi, "fi");
        param(HR_APP, fi, "fi-in-hr");
        Map<String, Map<String, Object>> batch = getBatchAppParam(List.of(hr, fi));
        assertEquals(Map.of("t15p", "hr"), batch.get("" + hr));
        assertEquals(Map.of("t15p", "fi"), batch.get("" + fi));
    }

    private static void param(String app, long org, String value) {
        save("bos_appparam", "appid", app, "viewtype", "12", "org", org, "paramname", "t15p", "paramvalue", value);
    }
}
