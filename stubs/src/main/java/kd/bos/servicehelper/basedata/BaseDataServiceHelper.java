// Stand-in for the platform's base-data helper: org filters and the use ranges of preset data.
package kd.bos.servicehelper.basedata;

import java.util.Collections;
import java.util.Map;

import kd.bos.basedata.service.BaseDataServiceImpl;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostState;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new BaseDataServiceImpl().getBaseDataFilter(entityName, Collections.singletonList(orgId), true);
    }

    /** Records a use range for each data id with the org that created it. */
    public static void presetCtrlOrgUseRangData(String routeKey, String entityName, String tableName,
                                                Map<Long, Long> dataOrgMap, boolean includeChildren) {
        dataOrgMap.forEach((dataId, orgId) -> HostState.addUseRange(entityName, tableName, dataId, orgId));
    }
}
