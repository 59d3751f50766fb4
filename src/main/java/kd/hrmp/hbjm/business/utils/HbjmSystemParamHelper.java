/*
 * Reads hjm application parameters for the HR root organization from the parameter cache. The
 * job-name check flag is read as a Boolean and counts as false when no value is set.
 */
package kd.hrmp.hbjm.business.utils;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;

public class HbjmSystemParamHelper {
    //参数-职务职位名称是否校验
    private static final String JOBNAMEVALIDE="jobnamevalide";
    //参数所属应用编码
    private static final String APPID_HJM = "hjm";

    public static boolean getJobNameValideParameterByRootId(){
        Object parameter= getParameterByRootOrg(JOBNAMEVALIDE);
        // A non-null value must be a Boolean, otherwise the cast throws ClassCastException.
        return parameter==null ? false : (Boolean) parameter;
    }

    public static Object getParameterByRootOrg(String param) {

        AppInfo appInfo = AppMetadataCache.getAppInfo(APPID_HJM);
        // When the hjm app metadata is missing, the parameter key is built with a null app id.
        String appId = appInfo != null ? appInfo.getId() : null;
        Long orgPk = OrgServiceUtil.getHRRootOrgId();
        AppParam appParam = new AppParam(appId, orgPk);
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam, param);
    }
}
