/*
 * Reads job scm records of entity hbjm_jobscmhr through HRBaseServiceHelper, using a lazily
 * created singleton and a new helper for each call. queryJobScm builds an enable filter and, for a
 * nonzero user, narrows it by organization permission before running a query limited to a few
 * fields. The other methods load full objects by id, by ids, by number, or by numbers plus a
 * caller-supplied permission filter. One method groups any entity's rows by the value of a chosen
 * property.
 */
package kd.hrmp.hbjm.business.domain.repository;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.common.util.PermOrgQFilterUtil;

/**
 * <p>JobScm repository,search Data from Database.</p>
 */
public class JobScmRepository {
    private static final Log logger = LogFactory.getLog(JobScmRepository.class);

    /**
     * Holder class: INSTANCE is created when getInstance first touches it, and JVM class
     * initialization makes that creation happen only once across threads.
     */
    private static class JobScmInstance {
        private static JobScmRepository INSTANCE = new JobScmRepository();
    }

    public static JobScmRepository getInstance() {
        return JobScmRepository.JobScmInstance.INSTANCE;
    }

    public DynamicObject[] queryJobScm(Long userId, List<Long> orgId, Boolean isShowDisable, String orderCondition) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
        QFilter enableFilter;
        //是否显示未启用数据
        if (isShowDisable) {
            // With isShowDisable true, every row except those whose enable equals "10" is kept;
            // otherwise only rows with enable "1" are returned.
            enableFilter = new QFilter("enable", QCP.not_equals, "10");
        } else {
            enableFilter = new QFilter("enable", QCP.equals, "1");
        }
        // A userId of 0 skips permission narrowing entirely; a null userId fails on unboxing, and
        // a null orgId fails on toString.
        if (userId != 0) {
            // Re-parses the list's text form so that every element is a Long, e.g. "[101, 102]"
            // becomes Longs 101 and 102.
            List<Long> newOrgId = JSONArray.parseArray(orgId.toString(), Long.class);
            QFilter permOrgFilter = PermOrgQFilterUtil.assembleFilterByOr("hbjm_jobscmhr", newOrgId);
            // If the given orgs yield no filter, it falls back to all orgs the user may access in
            // app hjm; if both are null, no organization restriction is added and only the info
            // log records it.
            if (Objects.isNull(permOrgFilter)) {
                permOrgFilter = PermOrgQFilterUtil.getPermOrgs(userId, "hjm", "hbjm_jobscmhr");
            }
            if (permOrgFilter != null) {
                enableFilter.and(permOrgFilter);
            } else {
                logger.info("JobScmRepository#JobScm'perm is null");
            }
        }
        return serviceHelper.queryOriginalArray("id,name,enable", new QFilter[]{enableFilter}, orderCondition);
    }

    public DynamicObject queryBaseInfoById(Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
        return serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("id", QCP.equals, id)});
    }

    public DynamicObject[] queryJobScmByIds(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id",QCP.in, ids)});
    }

    public DynamicObject queryBaseInfoByNumber(String number) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
        return serviceHelper.loadOne(new QFilter[]{new QFilter("number", QCP.equals, number)});
    }

    public DynamicObject[] queryBaseInfoByNumberAndPerm(List<String> numbers,QFilter permQfilter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
        QFilter numberFilter = new QFilter("number", QCP.in, numbers);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{numberFilter, permQfilter});
    }

    public Map<String, List<DynamicObject>> queryBaseInfoByPropertyName(String entityNumber,List<String> propertyValues,String propertyName) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        QFilter propertyFilter = new QFilter(propertyName, QCP.in, propertyValues);
        DynamicObject[] jobScms = serviceHelper.loadDynamicObjectArray(new QFilter[]{propertyFilter});
        // Values with no matching row are absent from the map; e.g. values A and B over rows A, A,
        // B yield A mapped to two objects and B to one.
        return Arrays.stream(jobScms).collect(Collectors.groupingBy(dyn -> dyn.getString(propertyName)));
    }
}
