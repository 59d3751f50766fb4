/*
 * Queries job sequence records of entity hbjm_jobseqhr through HRBaseServiceHelper, using a lazily
 * created singleton. Current-version rows are read by organization base-data rules, by id, or by
 * the user's permitted organizations. getJobSeqHisByBoId instead reads non-current history rows
 * that are pending or in effect. Each method builds its own filters and helper, so calls share no
 * state and may run in any order.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;
import java.util.Objects;

import kd.bos.basedata.service.BaseDataServiceImpl;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * <p>JobSeq Entity's repository,do search query.</p>
 */
public class JobSeqRepository {

    /**
     * Holder class whose static INSTANCE is created once, on the first getInstance call.
     */
    private static class JobSeqInstance {
        private static JobSeqRepository INSTANCE = new JobSeqRepository();
    }

    public static JobSeqRepository getInstance() {
        return JobSeqInstance.INSTANCE;
    }


    /**
     * 根据主数据组织ID查询序列
     */
    public DynamicObject[] queryJobSeqByOrgId(Long orgId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobseqhr");
        // The base-data filter for the given org decides which sequences that org may see; the
        // enabled and current-version filters are added on top, and results are ordered by number,
        // then newest id first.
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("hbjm_jobseqhr", orgId);

        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        return serviceHelper.query("id,name,number", new QFilter[]{orgFilter,enableFilter,currentFilter}, "number asc,id desc");
    }

    /**
     * 根据ID不管启用与否均查询序列信息
     */
    public DynamicObject[] queryJobSeqByIdsIgnoreEnable(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobseqhr");
        QFilter idsFilter = new QFilter("id", QCP.in, ids);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // No enable condition is applied, so disabled sequences come back too, with createorg,
        // standardjobseq and enable loaded for the caller to inspect.
        return serviceHelper.query("id,name,number,createorg,standardjobseq,enable", new QFilter[]{currentFilter,idsFilter}, "number asc,id desc");
    }

    /**
     * 根据权限查询序列
     */
    public DynamicObject[] queryJobSeqByPerm(Long userId,Boolean isShowDisable){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobseqhr");
        QFilter enableFilter;
        //是否显示未启用数据
        if(isShowDisable){
            enableFilter = new QFilter("enable", QCP.not_equals, "10");
        }else{
            enableFilter = new QFilter("enable", QCP.equals, "1");
        }
        // A null result or all-organization permission leaves only the enable filter in place, so
        // the id of every matching sequence is returned.
        HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(userId,"hjm","hbjm_jobseqhr","47150e89000000ac");
        // 设置权限过滤器
        if (!Objects.isNull(permOrgResult) && !permOrgResult.hasAllOrgPerm()) {
            List<Long> perms = permOrgResult.getHasPermOrgs();
            if(Objects.isNull(perms) || perms.isEmpty() ){
                // Returns null rather than an empty array when the user holds no permitted
                // organizations, so callers must check for null.
                return null;
            }
            BaseDataServiceImpl baseDataService = new BaseDataServiceImpl();
            //获取授权组织树上所有层级组织作为基础资料过滤条件
            QFilter permFilter = baseDataService.getBaseDataFilter("hbjm_jobseqhr",perms,true);
            enableFilter.and(permFilter);
        }
        return serviceHelper.queryOriginalArray("id", new QFilter[]{enableFilter});
    }

    /**
     * 获取生效的序列历史记录
     */
    public DynamicObject[] getJobSeqHisByBoId(Long[] boidList){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobseqhr");
        QFilter boidQFilter = new QFilter("boid", QCP.in, boidList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", QCP.equals, "0");
        QFilter datastatusQFilter = new QFilter("datastatus", QCP.in, new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(),HisModelDataStatusEnum.EFFECTING.getStatus()});
        // The three conditions are joined into one filter: boid in the given list, not the current
        // version, and status to-be-effective or effective.
        QFilter qFilter = boidQFilter.and(datastatusQFilter).and(iscurrentversionQfilter);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }
}
