/*
 * Fetches the rows that make up the job class tree: job sequences, job families and job classes,
 * each with id, name and enable plus the links between levels. Every query starts from an enable
 * condition chosen by isShowDisable, then, unless userId is 0, narrows to either the base-data
 * scope of the given orgIds or the ids the user may see according to JobClassRepository or
 * JobSeqRepository, and restricts to current versions. The overloads taking extra QFilter
 * parameters AND those caller-built filters on last. Any step that finds nothing returns null
 * instead of an empty array, and ordering comes from the orderCondition string.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.basedata.service.BaseDataServiceImpl;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 查询职能分类树数据的Repository
 */
public class JobClassTreeQueryRepository {
  /**
   * Lazy holder for the single instance, created on the first getInstance call.
   */
  private static class JobClassTreeQueryInstance {
    private static JobClassTreeQueryRepository INSTANCE = new JobClassTreeQueryRepository();
  }
  public static JobClassTreeQueryRepository getInstance() {
    return JobClassTreeQueryInstance.INSTANCE;
  }

  /**
   * 查询职类分类树结构数据
   * @param  isShowDisable 是否展示停用
   * @return 根据职能分类树排序规则，进行排序后的结果
   */
  public DynamicObject[] queryJobClass(Long userId, List<Long> orgIds, Boolean isShowDisable,String orderCondition) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // 查询有权限的填充fitter

    QFilter qFilter;
    // isShowDisable is unboxed, so null throws; when false the class, its job sequence and its job
    // family must all be enabled, so an enabled class under a disabled family is left out.
    if (isShowDisable) {
      // 启用加禁用
      qFilter = new QFilter("enable", "!=", "10");
    } else {
      // 查询启用的职类
      qFilter = new QFilter("enable", "=", "1");
      // 查询启用的序列
      qFilter.and("jobseq.enable", "=", "1");
      // 查询启用的职族
      qFilter.and("jobfamily.enable", "=", "1");

    }
    //userId==0 表示不需要进行权限查询
    if(userId!=0L){
      // Reached only for a non-zero userId, and a null userId fails on the unboxing comparison
      // above; explicit orgIds take precedence, and the user's own permission scope is used only
      // when orgIds is null or empty.
      QFilter myQf = null;
      if(CollectionUtils.isNotEmpty(orgIds)){
        BaseDataServiceImpl baseDataService = new BaseDataServiceImpl();
        myQf = baseDataService.getBaseDataFilter("hbjm_jobclasshr", orgIds, true);
      }else{
        // 查询当前用户权限范围内的数据
        DynamicObject[] dynamicObjects = JobClassRepository.getInstance().queryJobClass(userId, isShowDisable);
        // If the permission query finds no class for the user, the whole query returns null
        // instead of an empty array.
        if(HRObjectUtils.isEmpty(dynamicObjects)){
          return null;
        }
        List<Long> ids = Arrays.stream(dynamicObjects)
            .map(dy -> dy.getLong("id"))
            .collect(Collectors.toList());
        // The visible ids become an in-list, e.g. ids [11, 12] give id in (11, 12), which is then
        // combined with the enable conditions above.
        myQf = new QFilter("id", "in",ids);
      }

      // Guards the orgIds branch, where the base-data service's filter is used as is.
      if (myQf == null){
        return null;
      }
      // The current-version condition is added together with the scope, so it applies only when
      // userId is non-zero.
      qFilter.and(myQf);
      // 查询当前版数据
      qFilter.and(new QFilter("iscurrentversion", "=", "1"));

    }

    // Sort order comes entirely from orderCondition; parent, jobfamily and jobseq are the links
    // between tree levels.
    return serviceHelper.query("id,name,enable,jobclasslevel,jobfamily,jobseq,parent",
        new QFilter[]{qFilter},
        orderCondition);
  }
  /**
   * 查询职类分类树结构数据
   * @param  isShowDisable 是否展示停用
   * @return 根据职能分类树排序规则，进行排序后的结果
   */
  public DynamicObject[] queryJobClass(Long userId, List<Long> orgIds, Boolean isShowDisable, QFilter familyIdQFilter,QFilter scmIdQFilter,String orderCondition) {
    // Same selection as the four-argument overload, with optional caller filters ANDed on
    // afterwards.
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
    // 查询有权限的填充fitter
    QFilter qFilter;
    if (isShowDisable) {
      // 启用加禁用
      qFilter = new QFilter("enable", "!=", "10");
    } else {
      // 查询启用的职类
      qFilter = new QFilter("enable", "=", "1");
      // 查询启用的序列
      qFilter.and("jobseq.enable", "=", "1");
      // 查询启用的职族
      qFilter.and("jobfamily.enable", "=", "1");
    }
    //userId==0 表示不需要进行权限查询
    if(userId != 0L){
      QFilter myQf = null;
      if(CollectionUtils.isNotEmpty(orgIds)){
        BaseDataServiceImpl baseDataService = new BaseDataServiceImpl();
        myQf = baseDataService.getBaseDataFilter("hbjm_jobclasshr", orgIds, true);
      }else{
        // 查询当前用户权限范围内的数据
        DynamicObject[] dynamicObjects = JobClassRepository.getInstance().queryJobClass(userId, isShowDisable);
        if(HRObjectUtils.isEmpty(dynamicObjects)){
          return null;
        }
        List<Long> ids = Arrays.stream(dynamicObjects)
            .map(dy -> dy.getLong("id"))
            .collect(Collectors.toList());
        myQf = new QFilter("id", "in",ids);
      }
      if (myQf == null){
        return null;
      }
      qFilter.and(myQf);
      // 查询当前版数据
      qFilter.and(new QFilter("iscurrentversion", "=", "1"));
    }
    // 拼接fmaily的filter
    if(familyIdQFilter != null){
      // familyIdQFilter and scmIdQFilter are applied even when userId is 0, unlike the
      // current-version condition; a null value skips either one.
      qFilter.and(familyIdQFilter);
    }
    // 拼接scm的filter
    if(scmIdQFilter != null){
      qFilter.and(scmIdQFilter);
    }

    return serviceHelper.query("id,name,enable,jobclasslevel,jobfamily,jobseq,parent",
        new QFilter[]{qFilter},
        orderCondition);
  }

  /**
   * 取出所有职族
   * @param isShowDisable 是否展示停用
   * @return DynamicObject[]
   */
  public DynamicObject[] queryJobFamily(Long userId, List<Long> orgIds, Boolean isShowDisable,String orderCondition) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
    // 查询有权限的填充fitter
    QFilter qFilter;
    if (isShowDisable) {
      // 展示停用
      qFilter = new QFilter("enable", "!=", "10");
    } else {
      // For families, hiding disabled rows means both the family and its job sequence must be
      // enabled.
      qFilter = new QFilter("enable", "=", "1");
      // 查询启用的序列
      qFilter.and("jobseq.enable", "=", "1");
    }
    //userId==0 表示不需要进行权限查询
    if(userId!=0L){
      QFilter myQf = null;
      if(CollectionUtils.isNotEmpty(orgIds)){
        BaseDataServiceImpl baseDataService = new BaseDataServiceImpl();
        myQf = baseDataService.getBaseDataFilter("hbjm_jobfamilyhr", orgIds, true);
      }else{
        // 查询当前用户权限范围内的数据
        DynamicObject[] dynamicObjects = JobClassRepository.getInstance().queryJobFamily(userId, isShowDisable);
        // Family ids come from JobClassRepository.queryJobFamily, which applies its own enable
        // condition and organisation permission.
        if(HRObjectUtils.isEmpty(dynamicObjects)){
          return null;
        }
        List<Long> ids = Arrays.stream(dynamicObjects)
            .map(dy -> dy.getLong("id"))
            .collect(Collectors.toList());
        myQf = new QFilter("id", "in",ids);
      }
      if (myQf == null){
        return null;
      }
      qFilter.and(myQf);
      // 查询当前版数据
      qFilter.and(new QFilter("iscurrentversion", "=", "1"));
    }


    // Only id, name, enable and jobseq are returned; jobseq links each family to its sequence
    // node.
    return serviceHelper.query("id,name,enable,jobseq",
        new QFilter[]{qFilter},
        orderCondition);
  }

  /**
   * 取出所有职族
   * @param isShowDisable 是否展示停用
   * @return DynamicObject[]
   */
  public DynamicObject[] queryJobFamily(Long userId, List<Long> orgIds, Boolean isShowDisable,QFilter familyIdQFilter,QFilter scmIdQFilter, String orderCondition) {
    // Same as the four-argument family query, then ANDs familyIdQFilter and scmIdQFilter when they
    // are non-null.
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
    // 查询有权限的填充fitter
    QFilter qFilter;
    if (isShowDisable) {
      // 展示停用
      qFilter = new QFilter("enable", "!=", "10");
    } else {
      qFilter = new QFilter("enable", "=", "1");
      // 查询启用的序列
      qFilter.and("jobseq.enable", "=", "1");
    }
    //userId==0 表示不需要进行权限查询
    if(userId!=0L){
      QFilter myQf = null;
      if(CollectionUtils.isNotEmpty(orgIds)){
        BaseDataServiceImpl baseDataService = new BaseDataServiceImpl();
        myQf = baseDataService.getBaseDataFilter("hbjm_jobfamilyhr", orgIds, true);
      }else{
        // 查询当前用户权限范围内的数据
        DynamicObject[] dynamicObjects = JobClassRepository.getInstance().queryJobFamily(userId, isShowDisable);
        if(HRObjectUtils.isEmpty(dynamicObjects)){
          return null;
        }
        List<Long> ids = Arrays.stream(dynamicObjects)
            .map(dy -> dy.getLong("id"))
            .collect(Collectors.toList());
        myQf = new QFilter("id", "in",ids);
      }
      if (myQf == null){
        return null;
      }
      qFilter.and(myQf);
      // 查询当前版数据
      qFilter.and(new QFilter("iscurrentversion", "=", "1"));
    }

    // 拼接fmaily的filter
    if(familyIdQFilter != null){
      qFilter.and(familyIdQFilter);
    }
    // 拼接scm的filter
    if(scmIdQFilter != null){
      qFilter.and(scmIdQFilter);
    }


    return serviceHelper.query("id,name,enable,jobseq",
        new QFilter[]{qFilter},
        orderCondition);
  }

  /**
   * 取出所有序列
   * @param isShowDisable 是否展示停用
   * @return DynamicObject[]
   */
  public DynamicObject[] queryJobSeq(Long userId, List<Long> orgIds, Boolean isShowDisable,String orderCondition) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobseqhr");
    // 查询有权限的填充fitter
    QFilter qFilter;
    if (isShowDisable) {
      // 展示停用
      qFilter = new QFilter("enable", "!=", "10");
    } else {
      // Sequences are the top level, so only their own enable flag is checked.
      qFilter = new QFilter("enable", "=", "1");
    }
    //userId==0 表示不需要进行权限查询
    if(userId!=0L){
      QFilter myQf = null;
      if(CollectionUtils.isNotEmpty(orgIds)){
        BaseDataServiceImpl baseDataService = new BaseDataServiceImpl();
        myQf = baseDataService.getBaseDataFilter("hbjm_jobseqhr", orgIds, true);
      }else{
        // 查询当前用户权限范围内的数据
        DynamicObject[] dynamicObjects = JobSeqRepository.getInstance().queryJobSeqByPerm(userId, isShowDisable);
        // Sequence ids visible to the user come from JobSeqRepository.queryJobSeqByPerm.
        if(HRObjectUtils.isEmpty(dynamicObjects)){
          return null;
        }
        List<Long> ids = Arrays.stream(dynamicObjects)
            .map(dy -> dy.getLong("id"))
            .collect(Collectors.toList());
        myQf = new QFilter("id", "in",ids);
      }
      if (myQf == null){
        return null;
      }
      qFilter.and(myQf);
      // 查询当前版数据
      qFilter.and(new QFilter("iscurrentversion", "=", "1"));
    }

    // Returns id, name and enable only; sequences carry no parent link here.
    return serviceHelper.queryOriginalArray("id,name,enable", new QFilter[]{qFilter},
        orderCondition);
  }

  /**
   * 取出所有序列
   * @param isShowDisable 是否展示停用
   * @return DynamicObject[]
   */
  public DynamicObject[] queryJobSeq(Long userId, List<Long> orgIds, Boolean isShowDisable,QFilter seqIdQFilter,QFilter scmIdQFilter,String orderCondition) {
    // Same as the four-argument sequence query, with seqIdQFilter and scmIdQFilter ANDed on when
    // present.
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobseqhr");
    // 查询有权限的填充fitter
    QFilter qFilter;
    if (isShowDisable) {
      // 展示停用
      qFilter = new QFilter("enable", "!=", "10");
    } else {
      qFilter = new QFilter("enable", "=", "1");
    }
    //userId==0 表示不需要进行权限查询
    if(userId!=0L){
      QFilter myQf = null;
      if(CollectionUtils.isNotEmpty(orgIds)){
        BaseDataServiceImpl baseDataService = new BaseDataServiceImpl();
        myQf = baseDataService.getBaseDataFilter("hbjm_jobseqhr", orgIds, true);
      }else{
        // 查询当前用户权限范围内的数据
        DynamicObject[] dynamicObjects = JobSeqRepository.getInstance().queryJobSeqByPerm(userId, isShowDisable);
        if(HRObjectUtils.isEmpty(dynamicObjects)){
          return null;
        }
        List<Long> ids = Arrays.stream(dynamicObjects)
            .map(dy -> dy.getLong("id"))
            .collect(Collectors.toList());
        myQf = new QFilter("id", "in",ids);
      }
      if (myQf == null){
        return null;
      }
      qFilter.and(myQf);
      // 查询当前版数据
      qFilter.and(new QFilter("iscurrentversion", "=", "1"));
    }
    // 拼接seq的filter
    if(seqIdQFilter != null){
      qFilter.and(seqIdQFilter);
    }
    // 拼接scm的filter
    if(scmIdQFilter != null){
      qFilter.and(scmIdQFilter);
    }
    return serviceHelper.queryOriginalArray("id,name,enable", new QFilter[]{qFilter},
        orderCondition);
  }
}
