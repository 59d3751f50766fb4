// Stand-in for the platform's HR API response.
package kd.hr.hbp.common.api;

public class HrApiResponse {

    private String code;
    private String errorMessage;
    private boolean success;
    private Object data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
