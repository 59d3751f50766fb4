// Stand-in for the platform's validation result: the messages about one data object.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateInfo;

public class ValidateResult {

    private final List<OperateInfo> errors = new ArrayList<>();

    public List<OperateInfo> getAllErrorInfo() {
        return errors;
    }
}
