/*
 * Tests how a centre's type and its app parameters are read: a centre with a duty row takes that
 * row's type, and a centre without one takes type "1". A centre's parameters come from the app of
 * its type.
 */
package kd.ssc.eventSend.util;

import static kd.ssc.TestData.*;
import static kd.ssc.eventSend.util.DutyManageDataHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DutyManageDataHelperTest {
    private static final String HR_APP = "40A+670S4LST";

    @Test
    void typesAndParameterSetsOfCentres() {
        // fi gets no duty row, so it falls back to the default type.
        long hr = save("bos_org"), fi = save("bos_org");
        save("ssc_dutymanage", "sscorg", hr, "sscbusinesstype", "2");
        assertEquals("2", getSSCType(hr));
        assertEquals("1", getSSCType(fi));
        // The batch answer holds only centres that have a duty row, so fi is absent.
        assertEquals(Map.of(hr, "2"), getSSCTypeByBatch(List.of(hr, fi)));
        assertEquals(HR_APP, getAppParamBySsc(hr).getAppId());

        // Each centre also gets a parameter under the other app. The batch must return only its
        // own app's value, keyed by the centre id's text.
        appParam(HR_APP, hr, "dutyparam", "hr");
        appParam(FI_APP, hr, "dutyparam", "hr-in-fi");
        appParam(FI_APP, fi, "dutyparam", "fi");
        appParam(HR_APP, fi, "dutyparam", "fi-in-hr");
        Map<String, Map<String, Object>> batch = getBatchAppParam(List.of(hr, fi));
        assertEquals(Map.of("dutyparam", "hr"), batch.get("" + hr));
        assertEquals(Map.of("dutyparam", "fi"), batch.get("" + fi));
    }
}
