// Stand-in for the platform's HR org service: the HR root org of the state.
package kd.hr.hbp.business.util;

import kd.bos.standin.HostState;

public class OrgServiceUtil {

    public static Long getHRRootOrgId() {
        return HostState.getHrRootOrgId();
    }
}
