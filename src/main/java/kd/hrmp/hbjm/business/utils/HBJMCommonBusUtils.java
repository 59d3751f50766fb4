/*
 * Pushes a job class's jobseq and jobfamily down to its descendant classes and to the
 * current-version jobs beneath it. syncJobAndJobClass runs both steps in one transaction. First,
 * syncJobClass walks the class tree level by level, copies each parent's values onto its children
 * and saves them. Then syncJob collects the current jobs under each given class and all its
 * descendants and saves them with the given class's values. Both saves use the same
 * permission-skipping options. A failed save throws KDBizException, which rolls back the whole
 * transaction.
 */
package kd.hrmp.hbjm.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 同步职位分类和职务下属职位公共类
 */
public class HBJMCommonBusUtils {
    private static final Log logger = LogFactory.getLog(HBJMCommonBusUtils.class);

    /**
     * 同步分类与职位/职务下属职位
     * @param jobClassArrays 职位/职务下属职位分类
     */
    public static void syncJobAndJobClass(DynamicObject[] jobClassArrays) {
        // Class saves must come before job saves. An exception from either step marks the shared
        // transaction for rollback and, after logging, is rethrown unchanged.
        try (TXHandle required = TX.required()) {
            try {
                HBJMCommonBusUtils.syncJobClass(jobClassArrays);
                HBJMCommonBusUtils.syncJob(jobClassArrays);
            } catch (Exception e) {
                required.markRollback();
                logger.error("SyncJobAndSubJobClassEvent.syncJobAndJobClass error: {}", e.getMessage(), e);
                throw e;
            }
        }
    }

    /**
     * 批量同步职位或下属职位
     * @param jobClassArrays 职位/职务下属职位分类
     */
    public static void syncJob(DynamicObject[] jobClassArrays) {
        HRBaseServiceHelper jobHelper = new HRBaseServiceHelper("hbjm_jobhr");
        ArrayList<DynamicObject> jobCurrentVersionList = new ArrayList<>();

        // Jobs are gathered per given class. Every job whose class is that class or any class
        // below it gets the given class's jobseq and jobfamily, not the values of its own class.
        for (DynamicObject jobClass : jobClassArrays) {
            List<Long> jobClassBoIdList = new ArrayList<>();
            jobClassBoIdList.add(jobClass.getLong("boid"));
            List<Long> subJobClassBoIdList = HBJMCommonBusUtils.getSubJobClassBoIdList(Collections.singletonList(jobClass.getLong("boid")));
            jobClassBoIdList.addAll(subJobClassBoIdList);

            QFilter qFilterTemp = new QFilter("jobclass.boid", "in", jobClassBoIdList);
            QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
            DynamicObject[] jobArrays = jobHelper.loadDynamicObjectArray(new QFilter[]{qFilterTemp, qFilter});
            if (null == jobArrays || jobArrays.length == 0) {
                continue;
            }
            for (DynamicObject job : jobArrays) {
                job.set("jobseq", jobClass.get("jobseq"));
                job.set("jobfamily", jobClass.get("jobfamily"));
                jobCurrentVersionList.add(job);
            }
        }
        // If no class had current jobs, the method returns here, so the save operation is never
        // called with an empty array.
        if (jobCurrentVersionList.size() == 0) {
            return;
        }
        OperationServiceImpl operationService = new OperationServiceImpl();
        // One save call covers all collected jobs. On failure, the validation details are logged
        // and the operation's summary message is thrown.
        OperationResult operationResult = operationService.localInvokeOperation("save", jobCurrentVersionList.toArray(new DynamicObject[0]), buildOption());
        if (!operationResult.isSuccess()) {
            String message = operationResult.getMessage();
            logger.error("HBJMCommonBusUtils.syncJob errorMessage:{}", showErrorMessage(operationResult));
            throw new KDBizException(message);
        }
    }

    /**
     * 同步下属分类
     */
    public static void syncJobClass(DynamicObject[] jobClassArrays) {
        //更新当前职务下属分类,递归更新子级下属职位分类
        List<DynamicObject> subJobClassList = reviseSubJobClassList(Arrays.asList(jobClassArrays));
        // The method returns when the given classes have no current children. Otherwise, every
        // revised class from every level is saved in a single call.
        if (subJobClassList.size() == 0) {
            return;
        }
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult operationResult = operationService.localInvokeOperation("save", subJobClassList.toArray(new DynamicObject[0]), buildOption());
        if (!operationResult.isSuccess()) {
            String message = operationResult.getMessage();
            logger.error("HBJMCommonBusUtils.syncJobClass errorMessage:{}", showErrorMessage(operationResult));
            throw new KDBizException(message);
        }
    }

    /**
     * 获取已生效的子分类boId集合
     */
    public static List<Long> getSubJobClassBoIdList(List<Long> parentJobClassBoIds) {
        // Returns the boids of all current-version descendants, one query per tree level. For
        // example, if A has children B and C and B has child D, the list for [A] is [B, C, D].
        // Recursion stops at a level with no children, so the parent links must not form a cycle.
        HRBaseServiceHelper jobClassHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        DynamicObject[] subJobClassArrays = jobClassHelper.queryOriginalArray("boid", new QFilter[]{
                new QFilter("parent.boid", "in", parentJobClassBoIds),
                new QFilter("iscurrentversion", "=", "1")});
        if (null == subJobClassArrays || subJobClassArrays.length == 0) {
            return new ArrayList<>();
        }
        List<Long> subBoIds = new ArrayList<>(subJobClassArrays.length);
        for (DynamicObject obj : subJobClassArrays) {
            subBoIds.add(obj.getLong("boid"));
        }
        List<Long> deeperSubBoIds = getSubJobClassBoIdList(subBoIds);
        subBoIds.addAll(deeperSubBoIds);
        return subBoIds;
    }

    /**
     * 递归更新当前职务下属分类
     * @param parentJobClassList 上级职务分类
     * @return 当前职务下属分类
     */
    public static List<DynamicObject> reviseSubJobClassList(List<DynamicObject> parentJobClassList) {
        // Parents are keyed by boid. Collectors.toMap throws IllegalStateException if two entries
        // in the list share a boid.
        Map<Long, DynamicObject> parentBoIdMap = parentJobClassList.stream().collect(Collectors.toMap(p -> p.getLong("boid"), p -> p));
        HRBaseServiceHelper jobClassHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        DynamicObject[] subJobClassArrays = jobClassHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("parent.boid", "in", parentBoIdMap.keySet()),
                new QFilter("iscurrentversion", "=", "1")});
        if (null == subJobClassArrays || subJobClassArrays.length == 0) {
            return new ArrayList<>(0);
        }
        // Each child's boid is mapped to its in-memory parent, found by looking up the child's
        // parent.id among the parent boid keys.
        Map<Long, DynamicObject> subToParentMap = Arrays.stream(subJobClassArrays).collect(Collectors.toMap(sub -> sub.getLong("boid"),
                sub -> parentBoIdMap.get(sub.getLong("parent.id"))));
        //设置同步值
        Arrays.stream(subJobClassArrays).forEach(subJobClass -> {
            DynamicObject parentJobClass = subToParentMap.get(subJobClass.getLong("boid"));
            if (null != parentJobClass) {
                subJobClass.set("jobseq", parentJobClass.get("jobseq"));
                subJobClass.set("jobfamily", parentJobClass.get("jobfamily"));
                // The child takes the in-memory parent object and copies its jobseq and jobfamily.
                // Because of this, a grandchild at the next level copies the values just revised
                // here rather than older stored ones. For example, A's jobfamily reaches D through
                // B.
                subJobClass.set("parent", parentJobClass);
            }
        });
        List<DynamicObject> subJobClassList = new ArrayList<>(Arrays.asList(subJobClassArrays));
        // The revised children become the parents for the next query. The result lists all levels
        // in order, top level first, and recursion ends when a level has no current children.
        List<DynamicObject> deeperSubJobClassList = reviseSubJobClassList(Arrays.asList(subJobClassArrays));
        subJobClassList.addAll(deeperSubJobClassList);
        return subJobClassList;
    }

    public static OperateOption buildOption() {
        // A new option is built on every call. Both save calls in this class use it.
        OperateOption option = OperateOption.create();
        //跳过权限
        option.setVariableValue("ishasright", "true");
        //跳过数据权限
        option.setVariableValue("skipCheckDataPermission", "true");
        //跳过特殊数据权限
        option.setVariableValue("skipCheckSpecialDataPermission", "true");
        return option;
    }

    public static String showErrorMessage(OperationResult operationResult) {
        StringBuilder errorMessage = new StringBuilder();
        // Within each validation result, the messages are joined with line separators. Different
        // validation results are appended with no separator between them. The method returns an
        // empty string when the result has no validation errors.
        List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
        if (!validateErrors.isEmpty()) {
            validateErrors.forEach(validateResult -> errorMessage.append(validateResult.getAllErrorInfo().stream()
                    .map(OperateInfo::getMessage).collect(Collectors.joining(System.lineSeparator()))));
        }
        return errorMessage.toString();
    }
}
