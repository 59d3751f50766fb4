// Stand-in for the platform's base-data service: the base data of some orgs is the rows they created.
package kd.bos.basedata.service;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceImpl {

    public QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean includeChildren) {
        return new QFilter("createorg", "in", orgIds);
    }
}
