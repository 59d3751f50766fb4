/*
 * Declares the job operations for import clean-up and post-save messaging. getInstance returns the
 * JobApplicationImpl obtained through InstanceGenUtil.getSingletonInstance.
 */
package kd.hrmp.hbjm.business.application.job;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hrmp.hbjm.business.application.impl.job.JobApplicationImpl;

public interface IJobApplication {

    public static IJobApplication getInstance() {
        return InstanceGenUtil.getSingletonInstance(JobApplicationImpl.class);
    }


    /**
     * 职等，岗级，序列，族，类
     * 导入数据为空时，需要置空
     */
    public DynamicObject dealGradeOrLevelImportToNull(Map<String, Object> sourceData, DynamicObject targetData);


    /**
     * 变动原因、变动描述
     * 导入数据中没有时，需要置空
     */
    public DynamicObject dealChangeReasonImportToNull(Map<String, Object> sourceData, DynamicObject targetData);

    /**
     * Expects the saved jobs, each carrying sourcevid, boid and datastatus.
     */
    public void afterSaveJob(DynamicObject[] positions);
}
