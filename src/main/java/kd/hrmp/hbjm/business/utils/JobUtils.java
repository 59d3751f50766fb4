/*
 * Two job helpers: one checks a record's enable and status fields, the other wraps a code, message
 * and data into an HrApiResponse.
 */
package kd.hrmp.hbjm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 职位相关util
 */
public class JobUtils {
    /**
     * 验证数据是否正在启用或未审核
     */
    public static boolean isEnablingOrNoAuditData(DynamicObject dataEntity){
        // Returns true when enable is "10" or status is anything other than "C". For example,
        // enable "1" with status "C" gives false.
        return HRStringUtils.equals(dataEntity.getString("enable"), "10")
                || !HRStringUtils.equals(dataEntity.getString("status"), "C");
    }
    /**
     * 构建接口返回对象,错误信息为空时视为成功
     */
    public static HrApiResponse buildHrApiResponse(String code,String errMsg,Object data){
        HrApiResponse result =new HrApiResponse();
        result.setCode(code);
        result.setErrorMessage(errMsg);
        // Success depends only on the error message: an empty message means success, whatever the
        // code is.
        result.setSuccess(HRStringUtils.isEmpty(errMsg));
        result.setData(data);
        return result;
    }
}
