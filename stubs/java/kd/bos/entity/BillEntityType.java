// Stand-in for the ERP platform's bill type: not the platform itself.
package kd.bos.entity;

/** A main entity type whose schema names a bill-number property ("billNo"). */
public class BillEntityType extends MainEntityType {

    private final String billNo;

    public BillEntityType(String name, String tableName, String billNo) {
        super(name, tableName);
        this.billNo = billNo;
    }

    /** The name of the bill-number property. */
    public String getBillNo() {
        return billNo;
    }
}
