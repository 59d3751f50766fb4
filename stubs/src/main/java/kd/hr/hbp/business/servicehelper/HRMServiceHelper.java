// Stand-in for the platform's HR micro-service call: answers the haos config parameter service from
// the state's haos parameters.
package kd.hr.hbp.business.servicehelper;

import kd.bos.standin.HostState;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if ("haos".equals(appId) && "IHAOSOdcConfigParamService".equals(serviceName)
                && "queryParamValueOfOdcConfigParam".equals(methodName)) {
            Object value = HostState.haosParam(String.valueOf(params[0]));
            return value == null ? null : value.toString();
        }
        throw new IllegalArgumentException("no service " + appId + "." + serviceName + "." + methodName);
    }
}
