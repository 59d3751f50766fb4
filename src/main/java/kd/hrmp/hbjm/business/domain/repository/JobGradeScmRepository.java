/*
 * Reads job grade scheme records from the hbjm_jobgradescmhr entity, building a new
 * HRBaseServiceHelper on every call and returning DynamicObject arrays. Lookups go by an id set,
 * by a number set, or by a caller-supplied permission filter. The id lookups return id, name and
 * number. The number lookup returns id, number, boid and createorg, and the id-plus-permission
 * lookup returns id, number and boid. The class keeps no state beyond its single shared instance.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class JobGradeScmRepository {
    
    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches this nested
     * class, and every caller then shares that repository.
     */
    private static class JobGradeScmInstance {
        private static JobGradeScmRepository INSTANCE = new JobGradeScmRepository();
    }
    
    public static JobGradeScmRepository getInstance() {
        return JobGradeScmInstance.INSTANCE;
    }
    
    /**
     * 根据id查询职等方案
     *
     * @param rowIds 行索引id
     * @return 职等方案
     */
    public DynamicObject[] queryJobGradeScmByrowIds(List<Long> rowIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_jobgradescmhr");
        QFilter jobGradeFilter = new QFilter("id", "in", rowIds);
        
        return hrBaseServiceHelper.query("id,name,number", new QFilter[]{jobGradeFilter});
    }
    
    public DynamicObject[] getGradeScms(Set<Long> gradescmids) {
        HRBaseServiceHelper scmgradeserviceHelper = new HRBaseServiceHelper("hbjm_jobgradescmhr");
        QFilter gradeidFilter = new QFilter("id", "in", gradescmids);
        return scmgradeserviceHelper.query("id,name,number", new QFilter[]{gradeidFilter});
    }
    
    public DynamicObject[] getGradeScmDynsByNumberSet(Set<String> gradeScmNumberSet) {
        HRBaseServiceHelper gradeScmServiceHelper = new HRBaseServiceHelper("hbjm_jobgradescmhr");
        QFilter gradeNumberFilter = new QFilter("number", "in", gradeScmNumberSet);
        return gradeScmServiceHelper.query("id, number, boid, createorg", new QFilter[]{gradeNumberFilter});
    }
    
    /**
     * idFilter and permFilter go in one array, so a scheme is returned only when its id is in
     * idList and permFilter also matches it.
     */
    public DynamicObject[] getJobGradeScmById(Set<Long> idList, QFilter permFilter) {
        HRBaseServiceHelper gradeScmServiceHelper = new HRBaseServiceHelper("hbjm_jobgradescmhr");
        QFilter idFilter = new QFilter("id", "in", idList);
        return gradeScmServiceHelper.query("id, number, boid", new QFilter[]{idFilter, permFilter});
    }
    
    /**
     * 根据权限过滤获取职等方案信息
     *
     * @param permFilter 权限过滤
     * @return 职等方案
     */
    public DynamicObject[] getJobGradeScmIdByPermFilter(QFilter permFilter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobgradescmhr");
        // Unlike the other lookups, this uses load with permFilter as the only condition, so every
        // scheme that filter allows is returned.
        return serviceHelper.load("id,name,number", new QFilter[]{permFilter});
    }
}
