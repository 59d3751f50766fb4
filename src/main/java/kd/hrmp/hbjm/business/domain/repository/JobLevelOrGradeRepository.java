/*
 * Loads full job level (hbjm_joblevelhr) and job grade (hbjm_jobgradehr) records, either by their
 * own ids or by the scheme they belong to. Each method builds a fresh HRBaseServiceHelper and
 * returns whole records through loadDynamicObjectArray. The by-scheme variants keep only current
 * versions, while the by-id variants return whatever version each id points to.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 查询职级或职等
 */
public class JobLevelOrGradeRepository {
    
    private static class JobLevelOrGradeInstance {
        private static JobLevelOrGradeRepository INSTANCE = new JobLevelOrGradeRepository();
    }
    
    public static JobLevelOrGradeRepository getInstance() {
        return JobLevelOrGradeInstance.INSTANCE;
    }
    
    public DynamicObject[] getLevelByIds(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelhr");
        QFilter filter = new QFilter("id", "in", ids);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {filter});
    }
    
    public DynamicObject[] getLevelByScmIds(List<Long> scmids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelhr");
        // The joblevelscm.fbasedataid path matches a level when any scheme in its joblevelscm
        // field is in scmids; the iscurrentversion condition is added onto the same filter, so
        // both must hold.
        QFilter filter = new QFilter("joblevelscm.fbasedataid", "in", scmids);
        filter.and("iscurrentversion", "=", true);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {filter});
    }
    
    public DynamicObject[] getGradeByIds(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobgradehr");
        QFilter filter = new QFilter("id", "in", ids);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {filter});
    }
    
    public DynamicObject[] getGradeByScmIds(List<Long> scmids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobgradehr");
        QFilter filter = new QFilter("jobgradescm.fbasedataid", "in", scmids);
        filter.and("iscurrentversion", "=", true);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {filter});
    }
    
}
