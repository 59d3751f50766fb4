/*
 * Reads job family rows from hbjm_jobfamilyhr: enabled current families within one organisation's
 * base-data scope, current families by id regardless of enable, and to-be-effective or effecting
 * history versions by business object id. Each method builds its own helper and AND-combined
 * filters and returns the loaded DynamicObject array unchanged; the class holds no state and is
 * reached through getInstance.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * 职族管理Repository
 */
public class JobFamilyRepository {
  private static class JobFamilyInstance {
    private static JobFamilyRepository INSTANCE = new JobFamilyRepository();
  }

  public static JobFamilyRepository getInstance() {
    return JobFamilyInstance.INSTANCE;
  }

  /**
   * 根据 主组织id 查询单元范围内启用状态的数据
   */
  public DynamicObject[] queryJobFamilyByOrgId(Long orgId) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
    // 查询当前用户主组织单元范围内的数据
    QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("hbjm_jobfamilyhr", orgId);
    // 查询启用的数据
    QFilter enableFilter = new QFilter("enable", "=", "1");
    // 查询当前版数据
    QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
    // Rows sharing a number come back with the larger id first.
    return serviceHelper.load("id,name,number,jobseq",
        new QFilter[]{
            currentFilter,
            orgFilter,
            enableFilter
        },
        "number asc,id desc"
    );
  }

  /**
   * 根据 ids 查询当前版数据，不管是否禁用
   */
  public DynamicObject[] queryJobFamilyByIdsIgnoreEnable(List<Long> ids) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
    // 查询ID为ids的数据
    QFilter idsFilter = new QFilter("id", "in", ids);
    // 查询当前版数据
    QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
    // Disabled families are included, with enable and createorg loaded alongside.
    return serviceHelper.load("id,name,number,jobseq,createorg,enable",
        new QFilter[]{
            currentFilter,
            idsFilter
        },
        "number asc,id desc"
    );
  }

  /**
   * 通过boid获取职族的最新变更数据
   */
  public DynamicObject[] getJobFamilyHisByBoId(Long[] boidList){
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
    QFilter boidQFilter = new QFilter("boid", "in",boidList);
    // 查历史版本数据
    QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
    //数据状态为未生效或生效中
    QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.EFFECTING.getStatus(),HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()});
    // Matches non-current versions of the given business objects whose status is effecting or to
    // be effective, the same selection JobClassRepository makes for classes.
    QFilter qFilter = boidQFilter.and(datastatusQFilter).and(iscurrentversionQfilter);
    return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
  }
}
