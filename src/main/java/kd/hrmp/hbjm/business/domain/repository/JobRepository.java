/*
 * Gives read access to job records in hbjm_jobhr, plus one query against hbjm_jobfamilyhr. It
 * covers current versions, effecting history versions and permission-scoped lists. Most methods
 * build a fresh HRBaseServiceHelper, assemble QFilters on enable, iscurrentversion, datastatus,
 * boid and the bsed/bsled range, and return DynamicObject arrays. History lookups key on boid,
 * which all versions of a job share, while single-record lookups key on id. The class holds no
 * state besides its shared instance.
 */
package kd.hrmp.hbjm.business.domain.repository;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.common.util.PermOrgQFilterUtil;

/**
 * @Description 职位实体仓库
 */
public class JobRepository {
    
    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call and reuses it
     * afterwards.
     */
    private static class JobRepositoryInstance {
        private static JobRepository INSTANCE = new JobRepository();
    }
    
    public static JobRepository getInstance() {
        return JobRepositoryInstance.INSTANCE;
    }

    public DynamicObject findById(Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.loadOne(id);
    }
    
    /**
     * Returns only the jobclass column, one row per enabled current-version job whose class is in
     * ids, so a class used by several jobs appears several times.
     */
    public DynamicObject[] queryByJobClassIds(Collection<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        
        QFilter idsFilter = new QFilter("jobclass", "in", ids);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.queryOriginalArray("jobclass", new QFilter[]{currentFilter, idsFilter, enableFilter});
    }
    
    /**
     * Reads hbjm_jobfamilyhr rather than hbjm_jobhr and returns jobseq and jobseq.number for each
     * enabled current-version row whose jobseq is in ids.
     */
    public DynamicObject[] queryByJobSeqIds(Collection<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
        
        QFilter idsFilter = new QFilter("jobseq", "in", ids);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.queryOriginalArray("jobseq,jobseq.number", new QFilter[]{currentFilter, idsFilter, enableFilter});
    }
    
    public DynamicObject[] queryByJobScmIds(Collection<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        
        QFilter idsFilter = new QFilter("jobscm", "in", ids);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.load("id,name,number,jobscm", new QFilter[]{currentFilter, idsFilter, enableFilter});
    }

    /**
     * 获取指定日期之后首条待生效或生效中记录的生效日期的前一天
     * @param bsed 日期
     * @param boid 职位boid
     * @return 下条记录生效日期的前一天，没有则返回null
     */
    public Date getBlsedByBsed(Date bsed, long boid) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");

        // Only to-be-effective and effecting versions of this boid are read; versions with any
        // other status never bound the result.
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("bsed", new QFilter[]{
                new QFilter("datastatus", "in", new String[] {HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()}),
                new QFilter("boid", "=", boid)
        }, "bsed asc");
        // Rows come sorted by bsed ascending, so the first one later than the input is the answer.
        // Example: versions starting on days 5, 10 and 20 with an input bsed of day 10 skip 5 and
        // 10, because before is strict and an equal date does not count, and the method returns
        // day 19.
        for (DynamicObject version : dynamicObjects) {
            Date date = version.getDate("bsed");
            if (bsed.before(date)) {
                return HRDateTimeUtils.addDay(date, -1L);
            }
        }
        // 没有查到返回null
        return null;
    }
    public DynamicObject[] loadJobData(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {
                new QFilter("id", "in", ids)
        });
    }
    
    /**
     * Loads every version of the given jobs, since boid is shared by all versions and no version
     * or enable condition is applied.
     */
    public DynamicObject[] loadJobDataByBoid(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("boid", "in", ids);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {idFilter});
    }
    
    
    /**
     * Returns the current version of each job whose enable is 1 or 0, with the listed columns; the
     * extra conditions are and-ed onto idFilter, which is the only filter handed to load.
     */
    public DynamicObject[] loadCurrentJobFieldDataByBoid(List<Long> ids){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("boid", "in", ids);
        idFilter.and(new QFilter("iscurrentversion", "=", "1"));
        QFilter enableFilter = new QFilter("enable", "in", Arrays.asList("1", "0"));
        idFilter.and(enableFilter);
        String cols = "id,number,name,status,enable,createorg,useorg,ctrlstrategy,boid,iscurrentversion,"
                + "datastatus,bsed,jobscm,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade,jobseq,"
                + "jobfamily,jobclass,jobgradescm,joblevelscm";
        return  serviceHelper.load(cols, new QFilter[] {idFilter});
    }

    /**
     * Finds, for each boid, the history version in force on searchDate: not current, effecting,
     * status C, enable 1 or 0, and bsed <= searchDate <= bsled. Example: a version with bsed day 1
     * and bsled day 30 matches a searchDate of day 15 but not day 31.
     */
    public DynamicObject[] loadHisJobFieldDataByBoId(List<Long> ids, Date searchDate) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("boid", "in", ids);
        idFilter.and(new QFilter("iscurrentversion", "=", "0"));
        idFilter.and(new QFilter("datastatus", "in", new String[] {HisModelDataStatusEnum.EFFECTING.getStatus()}));
        idFilter.and(new QFilter("bsed", "<=", searchDate));
        idFilter.and(new QFilter("bsled", ">=", searchDate));
        idFilter.and(new QFilter("status", "=", "C"));
        QFilter enableFilter = new QFilter("enable", "in", Arrays.asList("1", "0"));
        idFilter.and(enableFilter);
        String cols = "id,number,name,status,enable,createorg,useorg,ctrlstrategy,boid,iscurrentversion,"
                + "datastatus,bsed,jobscm,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade,jobseq,"
                + "jobfamily,jobclass,jobgradescm,joblevelscm";
        return queryJobs(new QFilter[] {idFilter}, cols);
    }
    /**
     * Always selects id, number, name, enable, boid, bsed and bsled, and appends the caller's
     * selectors after a comma when they are not empty. For example, selectors "jobscm" give
     * "id,number,name,enable,boid,bsed,bsled,jobscm".
     */
    public DynamicObject[] queryJobs(QFilter[] filters, String selectors) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("hbjm_jobhr");
        String fields = "id,number,name,enable,boid,bsed,bsled";
        if (HRStringUtils.isNotEmpty(selectors)) {
            fields = fields + "," + selectors;

        }
        return serviceHelper.load(fields, filters);
    }

    /**
     * Uses the same column set as the boid variants, but matches on id with no version, status or
     * enable condition.
     */
    public DynamicObject[] loadFieldDataById(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("id", "in", ids);
        String cols = "id,number,name,status,enable,createorg,useorg,ctrlstrategy,boid,iscurrentversion,"
                + "datastatus,bsed,jobscm,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade,jobseq,"
                + "jobfamily,jobclass,jobgradescm,joblevelscm";
        return  serviceHelper.load(cols, new QFilter[] {idFilter});
    }
    /**
     * Loads all versions of the given jobs except those whose enable value is "10".
     */
    public DynamicObject[] loadUnEnablingJobDataByBoid(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("boid", "in", ids);
        QFilter enableFilter = new QFilter("enable", "!=", "10");
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {idFilter, enableFilter});
    }

    /**
     * entityName picks both the helper and the entity passed to loadDynamicObjectArray, and ids
     * are matched on that entity's id field.
     */
    public DynamicObject[] loadBaseData(List<Object> ids, String entityName) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        return serviceHelper.loadDynamicObjectArray(entityName, new QFilter[] {
                new QFilter("id", "in", ids)
        });
    }

    // 获取职位的职级职等相关信息
    public DynamicObject[] queryJobLevelGradeInfo(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        return  serviceHelper.load("id,jobscm,jobclass,lowjoblevel,highjoblevel,lowjobgrade," +
                "highjobgrade,jobgradescm,joblevelscm", new QFilter[] {
                new QFilter("id", "in", ids)
        });
    }

    /**
     * The list is matched against id, not boid. Besides the level and grade bounds, the query
     * reads their joblevelseq and jobgradeseq and the schemes of the high bounds.
     */
    public DynamicObject[] queryJobLevelGrade(List<Long> jobboidlist) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("id", "in", jobboidlist);
        return serviceHelper.load("id,lowjoblevel,lowjobgrade,highjoblevel,highjobgrade," +
                "lowjoblevel.joblevelseq,lowjobgrade.jobgradeseq,highjoblevel.joblevelseq,highjobgrade.jobgradeseq," +
                "highjoblevel.joblevelscm,highjobgrade.jobgradescm,jobgradescm,joblevelscm",new QFilter[] {idFilter});
    }

    /**
     * Returns the id of every version of each boid, so one boid may yield several rows.
     */
    public DynamicObject[] queryDataByBoids(List<Long> boids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.load("id,boid", new QFilter[]{
                new QFilter("boid", "in", boids)
        });
    }

    public DynamicObject[] queryOriginalArray(QFilter qFilter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.queryOriginalArray("id, boid, enable, name, number",
                new QFilter[] {qFilter});
    }

    /**
     * Returns effecting, non-current versions of the given jobs, optionally limited to those that
     * overlap a date window built by jobHisVersionQFilter.
     */
    public DynamicObject[] queryJobHisInfos(Collection<Long> jobIdList, Date earliestDate, Date latestDate) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter[] hisVersionQFilter = jobHisVersionQFilter(jobIdList, earliestDate, latestDate);
        String field = "id, boid, enable, createorg, name, number, bsed, bsled";

        return serviceHelper.load(field, hisVersionQFilter);
    }

    /**
     * A version overlaps the window when bsled >= earliestDate and bsed <= latestDate, both
     * truncated with HRDateTimeUtils.truncateDate. Example: a window of days 10 to 20 keeps a
     * version spanning days 15 to 40 and drops one that ends on day 9. If either date is null, no
     * window is applied.
     */
    private QFilter[] jobHisVersionQFilter(Collection<Long> jobIdList, Date earliestDate, Date latestDate) {
        QFilter boIdFilter = new QFilter("boid", "in", jobIdList);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[] {HisModelDataStatusEnum.EFFECTING.getStatus()});
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter qFilter = boIdFilter.and(dataStatusFilter).and(isCurrentVersionFilter);
        if (earliestDate != null && latestDate != null) {
            QFilter earliestDateFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(earliestDate));
            QFilter latestDateFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(latestDate));
            earliestDateFilter.and(latestDateFilter);
            qFilter.and(earliestDateFilter);
        }
        return new QFilter[] {qFilter};
    }

    // 获取有权限职位的生效历史版本
    public DynamicObject[] getJobIdByPermFilter(QFilter permFilter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        // 获取当前版本（生效数据+有效）
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "1");
        QFilter datastatusQFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        QFilter qFilter = datastatusQFilter.and(iscurrentversionQfilter).and(permFilter);
        DynamicObject[] jobs = serviceHelper.load("id", new QFilter[]{qFilter});
        // 根据主键boid获取历史版本
        List<Long> boids = Arrays.stream(jobs).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        // The ids of the current versions found above are used as boid values here, and the second
        // query returns the ids of all effecting versions with those boids; permFilter only
        // narrows the first query.
        QFilter hisDatastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.EFFECTING.getStatus()});
        QFilter boIdQFilter = new QFilter("boid", "in", boids);
        return serviceHelper.load("id", new QFilter[]{boIdQFilter.and(hisDatastatusQFilter)});
    }

    /**
     * Returns current versions of jobs, narrowed to permitted organisations when userId is not 0.
     * orgId is passed through its string form and JSONArray.parseArray, so every element becomes a
     * Long; for example, [100, 200] yields Long values 100 and 200. The filter from
     * assembleFilterByOr is used first. If it is null, the user's permitted orgs for hjm are used
     * instead, and if that is also null no org condition is added.
     */
    public DynamicObject[] getJobIdByPermFilter(long userId, List<Long> orgId) {
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        if (userId != 0L) {
            List<Long> newOrgId = JSONArray.parseArray(orgId.toString(), Long.class);
            QFilter permOrgFilter = PermOrgQFilterUtil.assembleFilterByOr("hbjm_jobhr",newOrgId);
            if (permOrgFilter == null) {
                permOrgFilter = PermOrgQFilterUtil.getPermOrgs(userId, "hjm", "hbjm_jobhr");
            }
            if (permOrgFilter != null){
                currentFilter.and(permOrgFilter);
            }
        }
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("hbjm_jobhr");
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {currentFilter});
    }
    // 获取业务id到历史版本id的映射
    public Map<Long, Long> getBoToLatestHisIdMap(List<Long> boidList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbjm_jobhr");

        QFilter filter = new QFilter("id", "in", boidList);
        DynamicObject[] positionbos = helper.load("id,sourcevid", new QFilter[]{filter});

        return Arrays.stream(positionbos).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("sourcevid")));
    }

    public DynamicObject[] queryJobsById(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("id", "in",ids);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

}
