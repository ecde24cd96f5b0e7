// Stand-in for the ERP platform's operation service: not the platform itself.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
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
        if ("deletevoucher".equals(EntityMetadataCache.getDataEntityOperate(entityNumber, operationKey).get("type"))) {
            for (Object pk : pks) {
                deleteVouchers(pk, result);
            }
        } else {
            result.addErrorInfo(new OperateErrorInfo(
                    String.format("实体%s没有可执行的操作%s。", entityNumber, operationKey)));
        }
        return result;
    }

    /**
     * Deletes each voucher ({@code gl_voucher}) that {@code ai_daptracker} links to the bill, with
     * its link. The voucher application keeps a posted voucher ({@code ispost}): each kept one
     * gives an error naming it.
     */
    private static void deleteVouchers(Object billId, OperationResult result) {
        for (DynamicObject link : QueryServiceHelper.query("ai_daptracker", "id,voucherid",
                new QFilter[]{new QFilter("sourcebillid", "=", billId)})) {
            QFilter voucher = new QFilter("id", "=", link.getLong("voucherid"));
            DynamicObject posted = QueryServiceHelper.queryOne("gl_voucher", "billno",
                    new QFilter[]{voucher, new QFilter("ispost", "=", true)});
            if (posted != null) {
                result.addErrorInfo(new OperateErrorInfo(
                        String.format("凭证%s已过账，不能删除。", posted.getString("billno"))));
                continue;
            }
            DeleteServiceHelper.delete("gl_voucher", new QFilter[]{voucher});
            DeleteServiceHelper.delete("ai_daptracker", new QFilter[]{new QFilter("id", "=", link.getLong("id"))});
        }
    }
}
