/*
 * Builds and runs read-only queries over job classes in hbjm_jobclasshr, plus one over job
 * families in hbjm_jobfamilyhr, and returns DynamicObject arrays or id lists. Each method creates
 * its own HRBaseServiceHelper, ANDs QFilter conditions such as current version, enabled flag and
 * organisation scope, and returns the result as loaded. Permission scoping comes from
 * getClassFilter, which turns the user's permitted organisations into a base-data filter;
 * queryJobClass and queryJobId reuse it, and the tree query repository calls queryJobClass and
 * queryJobFamily on its user-scoped paths. The class holds no state and is reached through
 * getInstance.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.basedata.service.BaseDataServiceImpl;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 职类管理Repository
 */
public class JobClassRepository {
  private static final Log logger = LogFactory.getLog(JobClassRepository.class);

  /**
   * Holder class: the JVM initialises INSTANCE only when getInstance first touches this class, so
   * the single instance is created lazily and once, without explicit locking.
   */
  private static class JobClassInstance {
    private static JobClassRepository INSTANCE = new JobClassRepository();
  }

  public static JobClassRepository getInstance() {
    return JobClassInstance.INSTANCE;
  }

  /**
   * 根据主组织id 查询单元范围内启用状态的数据
   */
  public DynamicObject[] queryJobClassByOrgId(Long orgId) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // 查询当前用户主组织单元范围内的数据
    QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("hbjm_jobclasshr", orgId);
    // 查询启用的数据
    QFilter enableFilter = new QFilter("enable", "=", "1");
    // 查询当前版数据
    QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
    // All three conditions are ANDed; ordering by number ascending then id descending means two
    // rows with the same number come back with the larger id first.
    return serviceHelper.query("id,name,number,parent,jobclasslevel,jobfamily,jobseq",
        new QFilter[]{
            currentFilter,
            orgFilter,
            enableFilter
        },
        "number asc,id desc"
    );
  }

  /**
   * 根据 职类ids 查询当前版数据，不管是否禁用不禁用;用来校验业务规则用
   */
  public DynamicObject[] queryJobClassByIdsIgnoreEnable(List<Long> ids) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // 查询ID为ids的数据
    QFilter idsFilter = new QFilter("id", "in", ids);
    // 查询当前版数据
    QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
    // No enable condition is applied, so disabled classes come back too, with their enable and
    // createorg values among the loaded fields.
    return serviceHelper.load("id,name,number,parent,jobclasslevel,jobfamily,jobseq,createorg,enable",
        new QFilter[]{
            currentFilter,
            idsFilter
        },
        "number asc,id desc"
    );
  }

  /**
   * 根据 职族ids 查询当前版启用职类所属的职族
   */
  public DynamicObject[] queryJobFamilyByIds(Collection<Long> ids) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // 查询职族为ids的数据
    QFilter familyFilter = new QFilter("jobfamily", "in", ids);
    // 查询启用的数据
    QFilter enableFilter = new QFilter("enable", "=", "1");
    // 查询当前版数据
    QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");

    // Only jobfamily is selected; a non-empty result means at least one enabled current class
    // still points at one of the given families.
    return  serviceHelper.queryOriginalArray("jobfamily", new QFilter[] {
        currentFilter,
        familyFilter,
        enableFilter
    });
  }

  /**
   * 根据 上级职类ids 查询当前版启用的下级职类
   */
  public DynamicObject[] querySubJobClassByIds(Collection<Long> ids) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // 查询上级为ids的数据
    QFilter parentFilter = new QFilter("parent", "in", ids);
    // 查询启用的数据
    QFilter enableFilter = new QFilter("enable", "=", "1");
    // 查询当前版数据
    QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");

    // A non-empty result means at least one of the given parents still has an enabled current
    // child; parent is selected so each child can be matched back to its parent id.
    return  serviceHelper.queryOriginalArray("id, number, name, parent", new QFilter[] {
        currentFilter,
        parentFilter,
        enableFilter
    });
  }

  /**
   * 查询当前用户拥有权限的职类信息
   *
   * @param userId 用户id
   * @param isShowDisable 是否显示停用
   */
  public DynamicObject[] queryJobClass(Long userId, Boolean isShowDisable) {
    // The 1=1 condition is an always-true base that the permission filter is ANDed onto.
    QFilter qFilter = new QFilter("1", "=", 1);
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // 增加权限控制
    qFilter.and(getClassFilter(userId, isShowDisable));
    // 不展示停用时只查询启用的数据
    if (!isShowDisable) {
      qFilter.and(new QFilter("enable", "=", "1"));
    }
    return serviceHelper.queryOriginalArray("id", new QFilter[]{qFilter});
  }

  /**
   * 查询职类权限的filter，无任何权限组织时返回不匹配任何数据的filter
   */
  public QFilter getClassFilter(Long userId, Boolean isShowDisable) {
    // Three outcomes: a null permission result or all-org permission gives the bare 1=1 filter; a
    // null or empty permitted-org list gives a filter that matches no row; otherwise 1=1 is ANDed
    // with the base-data filter built from the permitted orgs, e.g. orgs [100, 200].
    QFilter qFilter = new QFilter("1", "=", 1);
    // 查询有权限的填充FILTER
    HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userId,
        "hjm",
        "hbjm_jobclasshr",
        "47150e89000000ac"
    );
    if (Objects.isNull(hasPermOrgResult) || hasPermOrgResult.hasAllOrgPerm()) {
      return qFilter;
    }
    logger.info("JobClassQueryRepository.queryJobClass():do not has all orgPermission");
    List<Long> perms = hasPermOrgResult.getHasPermOrgs();
    if (Objects.isNull(perms) || perms.isEmpty()) {
      logger.info("JobClassQueryRepository.queryJobClass():orgPermission is empty");
      return new QFilter("id", "in", new ArrayList<Long>());
    }
    // 拼组织的filter(使用组织单元范围进行过滤)
    QFilter myQf = new BaseDataServiceImpl().getBaseDataFilter("hbjm_jobclasshr", perms, true);
    qFilter.and(myQf);
    return qFilter;

  }

  /**
   * 查询职族
   *
   * @param userId 当前用户id
   * @param isShowDisable 是否显示停用
   */
  public DynamicObject[] queryJobFamily(Long userId, Boolean isShowDisable) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
    // 查询有权限的填充fitter
    QFilter qFilter;
    // isShowDisable is unboxed here, so null throws NullPointerException; true keeps every row
    // whose enable is not 10, false keeps only enable 1.
    if (isShowDisable) {
      // 展示停用
      qFilter = new QFilter("enable", "!=", "10");
    } else {
      qFilter = new QFilter("enable", "=", "1");
    }
    // 查询所有权限組織
    HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userId,
        "hjm",
        "hbjm_jobfamilyhr",
        "47150e89000000ac");
    // Organisation scoping is added only when the user lacks all-org permission; a null result or
    // all-org permission leaves just the enable filter.
    if (!Objects.isNull(hasPermOrgResult) && !hasPermOrgResult.hasAllOrgPerm()) {
      logger.info("JobClassQueryRepository.queryJobFam():do not has all orgPermission");
      List<Long> perms = hasPermOrgResult.getHasPermOrgs();
      if (Objects.isNull(perms) || perms.isEmpty()) {
        logger.info("JobClassQueryRepository.queryJobFam():orgPermission is empty");
        // Returns null rather than an empty array, so callers must handle null.
        return null;
      }
      // 拼组织的filter(使用组织单元范围进行过滤)
      QFilter myQf = new BaseDataServiceImpl().getBaseDataFilter("hbjm_jobfamilyhr", perms, true);
      qFilter.and(myQf);
    }
    return serviceHelper.queryOriginalArray("id", new QFilter[]{qFilter});
  }

  /**
   * 根据id查询对应的id
   *
   * @param seqId         当前序列id
   * @param fieldIds      当前id
   * @param field         查询字段
   * @param isShowDisable 是否展示停用
   * @return 查询到的当前id
   */
  public List<Long> queryJobId(Long seqId, List<Long> fieldIds, String field, Boolean isShowDisable) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // field names the column matched against fieldIds, e.g. field jobseq with [3, 4] selects
    // classes whose jobseq is 3 or 4.
    QFilter qFilter = new QFilter(field, "in", fieldIds);
    // The permission filter is built for the user of the current request, not for a passed-in
    // user.
    qFilter.and(getClassFilter(Long.valueOf(RequestContext.get().getUserId()), isShowDisable));
    DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id", new QFilter[]{qFilter});
    // An empty or missing result yields a new empty list rather than null.
    if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0)
      return new ArrayList<>();
    return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());

  }

  /**
   * 通过boid获取职类的最新变更数据
   */
  public DynamicObject[] getJobClassHisByBoId(Long[] boidList){
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // Matches every version row of the given business objects; with the version and status
    // conditions below, only non-current rows that are to be effective or effecting remain.
    QFilter boidQFilter = new QFilter("boid", "in",boidList);
    // 查历史版本数据
    QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
    //数据状态为未生效或生效中
    QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(),HisModelDataStatusEnum.EFFECTING.getStatus()});
    QFilter qFilter = boidQFilter.and(datastatusQFilter).and(iscurrentversionQfilter);
    return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
  }

  public DynamicObject[] getJobClassHisByFamilyBoId(List<Long> jobFamilyIdList,String selectFields){
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // Selects current-version rows (iscurrentversion 1) whose jobfamily id is in the list, loading
    // only the fields named in selectFields.
    QFilter boidQFilter = new QFilter("jobfamily.id", "in",jobFamilyIdList);
    // 查询当前版数据
    QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "1");
    QFilter qFilter = boidQFilter.and(iscurrentversionQfilter);
    return serviceHelper.load(selectFields,new QFilter[]{qFilter});
  }
}
