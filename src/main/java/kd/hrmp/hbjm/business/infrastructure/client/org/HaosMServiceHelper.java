/*
 * Reads the per-batch event message count from the haos configuration parameter service and falls
 * back to 1000 when the value is not set.
 */
package kd.hrmp.hbjm.business.infrastructure.client.org;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 组织发展模块ServiceHelper
 */
public class HaosMServiceHelper {
    //队列消息发送条数
    private static final String HAOSCONFIG_PARAM_EVENTMSGSIZE = "eventMsgSize";

    /***
     * 通过配置参数表字段的key获取value
     */
    public static int queryEventMsgSizeConfig() {
        String size = (String) HRMServiceHelper.invokeHRMPService("haos", "IHAOSOdcConfigParamService", "queryParamValueOfOdcConfigParam",
                new Object[]{HAOSCONFIG_PARAM_EVENTMSGSIZE});
        // An empty or "0" value counts as unset and becomes 1000. Any other text goes straight to
        // Integer.parseInt, which throws NumberFormatException if the text is not numeric.
        if(HRStringUtils.isEmpty(size) || HRStringUtils.equals(size,"0")){
            size="1000";
        }
        return Integer.parseInt(size);
    }
}
