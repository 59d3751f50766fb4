/*
 * Fetches a single job from hbjm_jobhr by id, with its scheme, family, class and low and high
 * level and grade bounds, through a lazily created shared instance.
 */
package kd.hrmp.hbjm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 职位单对象查询
 */
public class JobQueryRepository {
    
    public static JobQueryRepository getInstance() {
        return JobQueryInstance.INSTANCE;
    }
    
    /**
     * All three filters must match, so an id whose record is not enabled or is not the current
     * version is not matched.
     */
    public DynamicObject queryJobInfoByID(Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("id", "=", id);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.queryOne("id,jobscm,jobfamily,jobclass,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade", new QFilter[]{idFilter, enableFilter, currentFilter});
    }
    
    /**
     * 单例持有类
     */
    private static class JobQueryInstance {
        private static JobQueryRepository INSTANCE = new JobQueryRepository();
    }
    
}
