/*
 * Reads job level scheme records from hbjm_joblevelscmhr in the same shape as the grade scheme
 * lookups. It looks them up by an id set, by a number set, or by an id set combined with a
 * permission filter, each time on a new HRBaseServiceHelper. The id lookups return id, name and
 * number, and the number lookup also returns boid and createorg. The permission lookups return
 * fewer fields. Callers reach one shared instance through getInstance.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class JobLevelScmRepository {
    
    /**
     * Lazy holder: INSTANCE is built when getInstance first loads this nested class, then reused
     * for every later call.
     */
    private static class JobLevelScmInstance {
        private static JobLevelScmRepository INSTANCE = new JobLevelScmRepository();
    }
    
    public static JobLevelScmRepository getInstance() {
        return JobLevelScmInstance.INSTANCE;
    }
    
    /**
     * 根据id查询职级方案
     *
     * @param rowIds 行索引id
     * @return 职级方案
     */
    public DynamicObject[] queryJobLevelScmByrowIds(List<Long> rowIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_joblevelscmhr");
        QFilter joblevelFilter = new QFilter("id", "in", rowIds);
        
        return hrBaseServiceHelper.query("id,name,number", new QFilter[]{joblevelFilter});
    }
    
    public DynamicObject[] getLevelScms(Set<Long> levelscmids) {
        HRBaseServiceHelper scmlevelserviceHelper = new HRBaseServiceHelper("hbjm_joblevelscmhr");
        QFilter levelidFilter = new QFilter("id", "in", levelscmids);
        return scmlevelserviceHelper.query("id,name,number", new QFilter[]{levelidFilter});
    }
    
    public DynamicObject[] getLevelScmDynsByNumberSet(Set<String> levelScmNumberSet) {
        HRBaseServiceHelper levelScmServiceHelper = new HRBaseServiceHelper("hbjm_joblevelscmhr");
        QFilter levelNumberFilter = new QFilter("number", "in", levelScmNumberSet);
        return levelScmServiceHelper.query("id, number, boid, createorg", new QFilter[]{levelNumberFilter});
    }
    
    /**
     * idFilter and permFilter are passed as separate array entries, so a scheme is returned only
     * when both conditions hold.
     */
    public DynamicObject[] getJobLevelScmById(Set<Long> idList, QFilter permFilter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelscmhr");
        QFilter idFilter = new QFilter("id", "in", idList);
        return serviceHelper.query("id, number, boid", new QFilter[]{idFilter, permFilter});
    }
    
    /**
     * 根据权限过滤获取职级方案信息
     *
     * @param permFilter 权限过滤
     * @return 职级方案
     */
    public DynamicObject[] getJobLevelScmIdByPermFilter(QFilter permFilter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelscmhr");
        // Only the id column is requested, so callers get the ids of the schemes permFilter allows
        // and no names or numbers.
        return serviceHelper.load("id", new QFilter[]{permFilter});
    }
    
}
