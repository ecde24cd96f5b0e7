// Stand-in for the ERP platform's operation options: not the platform itself.
package kd.bos.dataentity;

/** The options handed to an operation; the module passes them empty. */
public class OperateOption {

    private OperateOption() {
    }

    public static OperateOption create() {
        return new OperateOption();
    }
}
