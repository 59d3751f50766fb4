// Stand-in for the platform's parameter service: the state's app parameters.
package kd.bos.servicehelper.parameter;

import kd.bos.entity.param.AppParam;
import kd.bos.standin.HostState;

public class SystemParamServiceHelper {

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        return HostState.appParam(appParam.getAppId(), appParam.getOrgId(), key);
    }
}
