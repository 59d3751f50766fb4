// Stand-in for the platform's operation service: "save" checks the must-input fields of every
// object and saves them all, or saves nothing and reports one message per empty field.
package kd.bos.service.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.standin.HostState;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        // Only "save" is supported, and its only check is the must-input flag. The platform runs
        // many operations, each with its configured validators. Here nothing is saved when any
        // object fails.
        if (!"save".equals(operationKey)) {
            throw new IllegalArgumentException("unsupported operation " + operationKey);
        }
        OperationResult result = new OperationResult();
        int errors = 0;
        for (DynamicObject data : dataEntities) {
            ValidateResult validate = new ValidateResult();
            for (IDataEntityProperty prop : data.getDataEntityType().getProperties()) {
                Object value = data.get(prop.getName());
                if (((FieldProp) prop).isMustInput() && (ObjectUtils.isEmpty(value)
                        || value instanceof Map && ((Map<?, ?>) value).values().stream().allMatch(ObjectUtils::isEmpty))) {
                    validate.getAllErrorInfo().add(new OperateInfo(String.format("%s %s: \"%s\" is required.",
                            data.getDataEntityType().getName(), data.getPkValue(), prop.getName())));
                }
            }
            if (!validate.getAllErrorInfo().isEmpty()) {
                result.getValidateResult().getValidateErrors().add(validate);
                errors += validate.getAllErrorInfo().size();
            }
        }
        if (!result.isSuccess()) {
            result.setMessage(String.format("Save failed: %d required field(s) empty.", errors));
            return result;
        }
        for (DynamicObject data : dataEntities) {
            HostState.save(data);
        }
        result.setMessage("Save succeeded.");
        return result;
    }
}
