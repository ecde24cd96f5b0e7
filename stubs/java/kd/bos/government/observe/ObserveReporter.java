// Stand-in for the ERP platform's metrics reporter: not the platform itself.
package kd.bos.government.observe;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ObserveReporter {

    /**
     * Keeps one measurement as a {@code bos_observerecord} row: app, target (as text, may be null),
     * metric name, time, labels (as JSON), count and elapsed milliseconds.
     */
    public static void record(String app, Object target, String metricName, Date time,
                              Map<String, String> labels, long count, long elapsedMs) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_observerecord");
        row.set("app", app);
        row.set("target", target);
        row.set("metric", metricName);
        row.set("time", time);
        row.set("labels", JSON.toJSONString(labels));
        row.set("count", count);
        row.set("elapsed", elapsedMs);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
