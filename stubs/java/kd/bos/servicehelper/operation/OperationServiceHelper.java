// Stand-in for the ERP platform's operation service: not the platform itself.
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OperationServiceHelper {

    /**
     * Runs the entity's operation with this key on the rows {@code pks}. What it does comes from
     * the operation's type in the schema; only "deletevoucher" is known here, any other type gives
     * a failed result.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        Map<String, Object> operate = EntityMetadataCache.getDataEntityOperate(entityNumber, operationKey);
        Object type = operate == null ? null : operate.get("type");
        if ("deletevoucher".equals(type)) {
            for (Object pk : pks) {
                deleteVouchers(pk, result);
            }
        } else {
            result.addErrorInfo(new OperateErrorInfo("operate_unknown",
                    String.format("实体%s没有可执行的操作%s。", entityNumber, operationKey), null));
        }
        return result;
    }

    /**
     * Deletes each voucher ({@code gl_voucher}) that {@code ai_daptracker} links to the bill, with
     * its link. The voucher application keeps a posted voucher ({@code ispost}) and an audited one
     * ({@code billstatus} "C"): each kept one gives an error naming it. A link to a voucher that
     * no longer exists is removed.
     */
    private static void deleteVouchers(Object billId, OperationResult result) {
        DynamicObjectCollection links = QueryServiceHelper.query("ai_daptracker", "id,voucherid",
                new QFilter[]{new QFilter("sourcebillid", "=", billId)});
        for (DynamicObject link : links) {
            long voucherId = link.getLong("voucherid");
            DynamicObject voucher = QueryServiceHelper.queryOne("gl_voucher", "id,billno,billstatus,ispost",
                    new QFilter[]{new QFilter("id", "=", voucherId)});
            if (voucher != null) {
                String name = voucher.getString("billno");
                if (name == null || name.isEmpty()) {
                    name = String.valueOf(voucherId);
                }
                if (voucher.getBoolean("ispost")) {
                    result.addErrorInfo(new OperateErrorInfo("voucher_posted",
                            String.format("凭证%s已过账，不能删除。", name), billId));
                    continue;
                }
                if ("C".equals(voucher.getString("billstatus"))) {
                    result.addErrorInfo(new OperateErrorInfo("voucher_audited",
                            String.format("凭证%s已审核，不能删除。", name), billId));
                    continue;
                }
            }
            try (TXHandle tx = TX.required("OperationServiceHelper.deletevoucher")) {
                try {
                    DeleteServiceHelper.delete("gl_voucher", new QFilter[]{new QFilter("id", "=", voucherId)});
                    DeleteServiceHelper.delete("ai_daptracker",
                            new QFilter[]{new QFilter("id", "=", link.getLong("id"))});
                } catch (RuntimeException e) {
                    tx.markRollback();
                    throw e;
                }
            }
        }
    }
}
