/*
 * Tests TaskUploadImage.updateTaskInfo, which takes bill ids mapped to ImageInfo, and the static
 * helpers of SscImageServiceUtil. The first test seeds tasks in different pools and states and
 * calls updateTaskInfo, then reads them back through state and audits. The tasks are either moved
 * on or left alone, and audit requests appear for the moved tasks and for image-mapped bills that
 * have no live task. The second test runs inside a transaction marked for rollback. It checks bill
 * type lookup, display control, image system config, selection tips, the user mapping, the scanner
 * parameter and the image-map updates. Both tests read stored rows through QueryServiceHelper
 * rather than returned objects.
 */
package kd.ssc.task.image;

import static kd.ssc.TestData.*;
import static kd.ssc.task.image.SscImageServiceUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

class TaskUploadImageTest {
    private static final String BILL = "test_imagebill";

    /** The image system reports images for A (upload pool), B (rescan) and C (quality sample). */
    @Test
    void uploadMovesTasksOnAndStartsAudits() throws Exception {
        // The workflow task that task a is assigned to.
        long wf = save("wf_task", "processinstanceid", 9009L);
        long bt = save("task_taskbill", "bindbill", save("bos_entityobject", "number", BILL),
                "externalerp", save("bas_extenderp", "number", "KDCC"));
        long type = save("task_tasktype", "number", "imagetype", "name", "一审");
        // a sits in pool 3, state 3 with a workflow assignment. It ends with imageok 1, state 1,
        // pool 1, oldtaskstate 3 and an upload time, and its comment row (id a) points at the wf
        // task with "待分配".
        long a = task("909001", bt, type, "3", "3", "assignid", wf);
        // b is in state 5, pool 1, so it moves to state 6 and a state change row records operation
        // 16 from 5 to 6.
        long b = task("909002", bt, type, "5", "1");
        // c belongs to a quality sample library and is left untouched, with no audit.
        long c = task("909003", bt, type, "3", "3", "qualitysamplelibrary", save("task_qualitysamplelibrary"));
        // a bill type without an external system
        long d = task("909006", save("task_taskbill", "bindbill", save("bos_entityobject", "number", BILL)), type, "3", "3");
        // Only 909003 and 909004 have image-map rows, which decides the bill-level audits in the
        // second call.
        imageMap("909003");
        imageMap("909004");

        ImageInfo info = new ImageInfo("scan9", null);
        new TaskUploadImage().updateTaskInfo(Map.of("909001", info, "909002", info, "909003", info, "909006", info));

        assertEquals("1|1|1|3|true", state(a));
        DynamicObject rec = QueryServiceHelper.queryOne("wf_trdhicomment", "taskid, resultname", idIs(a));
        assertEquals(wf + "待分配", rec.getLong("taskid") + rec.getString("resultname"));

        assertEquals("1|6|1|5|true", state(b));
        DynamicObject change = QueryServiceHelper.queryOne("task_statechange", "operation, oldjobstate, newjobstate",
                new QFilter("jobid", "=", b).toArray());
        assertEquals("16|5|6", change.getString("operation") + "|" + change.getString("oldjobstate") + "|"
                + change.getString("newjobstate"));
        assertEquals("|3|3||false", state(c));
        assertEquals("1|1|1|3|true", state(d));
        // Ordered by taskid: a, b and d get audits, c does not.
        assertEquals(List.of(a, b, d), audits(a, b, c, d));

        // An empty map changes nothing; a bill with an image-map row and no live task gets an audit
        // of the bill itself, and a bill without that row gets none.
        new TaskUploadImage().updateTaskInfo(new HashMap<>());
        // 909003 still has c as a live task and stays unchanged. 909004 has a map row but no task,
        // so it gets an audit of the bill itself with taskid 0, tasktype ssc and preprocess true.
        // 909005 has neither and gets nothing.
        new TaskUploadImage().updateTaskInfo(Map.of("909003", new ImageInfo(), "909004", new ImageInfo(),
                "909005", new ImageInfo()));
        assertEquals(List.of(a, b), audits(a, b, c));
        DynamicObject req = QueryServiceHelper.queryOne("idi_auditrequest", "entitynumber, tasktype, taskid, schemes, preprocess",
                new QFilter("billid", "=", 909004L).toArray());
        assertEquals(BILL + "|ssc|0|null|true", req.getString("entitynumber") + "|" + req.getString("tasktype") + "|"
                + req.getLong("taskid") + "|" + req.getString("schemes") + "|" + req.getBoolean("preprocess"));
        assertFalse(QueryServiceHelper.exists("idi_auditrequest", new QFilter("billid", "=", 909005L).toArray()));
        assertEquals("|3|3||false", state(c));
    }

    @Test
    void helpersFollowTheStore() {
        // Kept so the finally block can restore the property or remove it when it was unset.
        String oldUser = System.getProperty("kd.user.id");
        try (TXHandle tx = TX.required("image")) {
            tx.markRollback();
            // An unknown bill type id fails with a message that quotes the id.
            KDBizException e = assertThrows(KDBizException.class, () -> getBindBillById(-909L));
            assertEquals("找不到此业务单据类型：-909。", e.getMessage());
            long ssc = save("bos_org", "number", "imagessc");
            long on = save("task_taskbill", "bindbill", save("bos_entityobject", "number", BILL),
                    "ssccenter", ssc, "isuseimage", "1");
            long off = save("task_taskbill", "ssccenter", ssc, "isuseimage", "0");
            assertEquals(BILL, getBindBillById(on).getString("bindbill.number"));
            // Traced: with no centre, or a centre and no bill type list, the result is true; the
            // list holding off (isuseimage 0) gives false. By id, null and on give true and off
            // gives false.
            assertEquals(List.of(true, true, false, true, true, false), List.of(imageDisplayCtrl(null, null),
                    imageDisplayCtrl(ssc, null), imageDisplayCtrl(ssc, List.of(off)),
                    imageDisplayCtrlById(null), imageDisplayCtrlById(on), imageDisplayCtrlById(off)));

            // Without an enabled bas_imageconfig the lookup throws; after one with enable "A" is
            // saved, that row is returned.
            e = assertThrows(KDBizException.class, () -> getImageSys());
            assertEquals("无启用的影像系统。", e.getMessage());
            save("bas_imageconfig", "number", "imageconf", "enable", "A", "imagesystermip", "10.9.9.9");
            assertEquals("10.9.9.9", getImageSys().getString("imagesystermip"));

            List<String> tips = new ArrayList<>();
            // Bare view that records tip texts so the test can count them.
            IFormView view = new IFormView() {
                public IDataModel getModel() { return null; }
                public void showForm(FormShowParameter p) { }
                public void showTipNotification(String m) { tips.add(m); }
            };
            // An empty selection and two different rows each raise the tip and return true; two
            // rows with the same id return false with no tip.
            assertTrue(showTips(rows(), view));
            assertTrue(showTips(rows(1L, 2L), view));
            assertFalse(showTips(rows(3L, 3L), view));
            assertEquals(List.of("请选择一个任务。", "请选择一个任务。"), tips);

            System.setProperty("kd.user.id", "909200");
            // Without a bas_datamapping row for the user the id is a fixed string; once a
            // bos_person mapping exists, both the mapped id and name come back.
            assertEquals("qXxoe6X7T9iQePymnEYevYDvfe0=", NextToEAS().get("EASuserID"));
            save("bas_datamapping", "extsysid", 1L, "entitynumber", "bos_person", "dataid", 909200L,
                    "extdataid", "E909", "extdataname", "九");
            assertEquals(Map.of("EASuserID", "E909", "EASuserName", "九"), NextToEAS());

            // Reads "1" until an app parameter row for the root org stores "2".
            assertEquals("1", getScannerShowControlParam());
            save("bos_org_structure", "org", save("bos_org", "number", "imageroot"),
                    "view", save("bos_org_viewschema", "number", "imageview", "treetype", "10"));
            save("bos_appparam", "appid", "18XSXYEL8//U", "org", OrgUnitServiceHelper.getRootOrgId(),
                    "paramname", "scannershowcontrol", "paramvalue", "2");
            assertEquals("2", getScannerShowControlParam());

            // The new map row starts with imagestate 0 and needimagescan 0. The rescan call sets
            // needimagescan to 1, the account call sets imagestate to "2", and the bill-id lookup
            // finds the same row.
            long mapId = imageMap("909300");
            updateImageScanIntoRescan("IMG909300");
            updateAccountByImageNumber("IMG909300", "2");
            DynamicObject row = getImageMapByImageNumber("IMG909300");
            assertEquals("1", row.getString("needimagescan"));
            assertEquals("2", row.getString("imagestate"));
            assertEquals(mapId, getImageMapByBillId("909300").getLong("id"));
        } finally {
            // Map.compute removes the key when oldUser is null, so an unset property stays unset.
            System.getProperties().compute("kd.user.id", (k, v) -> oldUser);
        }
    }

    private static long task(String billId, long bt, long type, String state, String pool, Object... more) {
        // Each task has source 1; extra key/value pairs such as assignid are applied through set
        // before saving.
        return save(set(obj("task_task", "billid", billId, "billtype", bt, "tasktypeid", type, "source", 1,
                "state", state, "pooltype", pool), more));
    }

    private static long imageMap(String billId) {
        // The image number is "IMG" plus the bill id and both flags start at "0", which is what
        // the rescan and account helpers are checked against.
        return save("task_billimagemap", "billid", billId, "billtype", BILL, "imagenumber", "IMG" + billId,
                "imagestate", "0", "needimagescan", "0");
    }

    /** imageok|state|pooltype|oldtaskstate|has upload time */
    private static String state(long id) {
        // Empty imageok and oldtaskstate are rendered as "" by defaultString, and the last part
        // says whether an upload time was stored, so an untouched task reads "|3|3||false".
        DynamicObject t = QueryServiceHelper.queryOne("task_task", "imageok, state, pooltype, oldtaskstate, imageuploadtime", idIs(id));
        return String.join("|", StringUtils.defaultString(t.getString("imageok")), t.getString("state"),
                t.getString("pooltype"), StringUtils.defaultString(t.getString("oldtaskstate")),
                String.valueOf(t.get("imageuploadtime") != null));
    }

    private static List<Long> audits(Long... taskIds) {
        List<Long> ids = new ArrayList<>();
        // Ordered by taskid, so the expected lists are in ascending id order.
        for (DynamicObject r : QueryServiceHelper.query("idi_auditrequest", "taskid",
                new QFilter("taskid", "in", List.of(taskIds)).toArray(), "taskid", -1)) {
            ids.add(r.getLong("taskid"));
        }
        return ids;
    }

    private static ListSelectedRowCollection rows(Long... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Long id : ids) {
            rows.add(new ListSelectedRow(id));
        }
        return rows;
    }

    private static QFilter[] idIs(long id) {
        return new QFilter("id", "=", id).toArray();
    }
}
