// Stand-in for the platform's operation result: success, summary message and validation errors.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private String message;

    /**
     * Success here only means no validation errors were recorded; the platform sets success
     * itself.
     */
    public boolean isSuccess() {
        return validateResult.getValidateErrors().isEmpty();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
