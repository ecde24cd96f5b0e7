// Stand-in for the ERP platform's operation result: not the platform itself.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** What an operation did: successful while it has no error. */
public class OperationResult {
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }

    public void addErrorInfo(OperateErrorInfo error) {
        errors.add(error);
    }
}
