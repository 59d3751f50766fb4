/*
 * Builds org-scope filters for base data: the filters of given orgs joined by OR, or the filter of
 * the orgs a user may use.
 */
package kd.hrmp.hbjm.common.util;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.basedata.service.BaseDataServiceImpl;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 组织权限过滤工具类
 */
public class PermOrgQFilterUtil {

    /**
     * 给定组织的基础资料过滤条件以OR拼接，没有组织时返回null
     */
    public static QFilter assembleFilterByOr(String entityNumber, List<Long> orgIds) {
        // result starts as null, so the first org's filter is taken as it is and each later one is
        // joined with or. For orgs [100, 200] the result is f100.or(f200). A null or empty list
        // skips the loop, and the caller then gets null.
        QFilter result = null;
        for (Long orgId : orgIds == null ? Collections.<Long>emptyList() : orgIds) {
            QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(entityNumber, orgId);
            result = result == null ? orgFilter : result.or(orgFilter);
        }
        return result;
    }

    /**
     * 用户有权限组织的基础资料过滤条件；全部组织权限返回null，无权限组织时返回不匹配任何数据的条件
     */
    public static QFilter getPermOrgs(long userId, String appId, String entityNumber) {
        HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNumber, "47150e89000000ac");
        // A missing result is handled the same way as permission on all orgs: both return null, so
        // no org filter is built.
        if (Objects.isNull(permOrgResult) || permOrgResult.hasAllOrgPerm()) {
            return null;
        }
        List<Long> perms = permOrgResult.getHasPermOrgs();
        if (Objects.isNull(perms) || perms.isEmpty()) {
            // An in-filter over an empty id list matches no rows, so a user with no permitted org
            // sees nothing rather than everything.
            return new QFilter("id", "in", Collections.emptyList());
        }
        // The whole permitted list goes into one filter call, where assembleFilterByOr builds one
        // filter per org and joins them.
        return new BaseDataServiceImpl().getBaseDataFilter(entityNumber, perms, true);
    }
}
