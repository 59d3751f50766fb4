/*
 * Reads dated history rows for jobs and related job catalog entities, and builds a dash-joined job
 * class path name for each job. Most queries share one filter: the given boids or numbers, a bsed
 * to bsled window containing the day-truncated date, iscurrentversion "0", and datastatus
 * TO_BE_EFFECT or EFFECTING. The class path method loads job rows, gets their families' job
 * classes through JobClassRepository, builds a root, family and class tree whose node ids encode
 * the path with '#', and reads each job's path from that tree. Callers get the shared instance
 * through getInstance.
 */
package kd.hrmp.hbjm.business.domain.repository;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.business.utils.JobTreeBuildUtil;

public class HBJMHisRepository {

    /**
     * Separator between segments of tree node ids; SPLIT_CHAR is the same separator as a char and
     * is used where it ends a path prefix.
     */
    private static final String SPLIT = "#";
    private static final char SPLIT_CHAR = '#';

    /**
     * Holder class: the JVM creates INSTANCE when getInstance first touches this class, so the
     * instance is built lazily without locking.
     */
    private static class HBJMHisInstance {
        private static HBJMHisRepository INSTANCE = new HBJMHisRepository();
    }

    public static HBJMHisRepository getInstance() {
        return HBJMHisRepository.HBJMHisInstance.INSTANCE;
    }

    /**
     * Runs the shared history filter against whatever entity the caller names and returns only
     * boid, id, number and name of the versions in force on the given day.
     */
    public DynamicObjectCollection getNumAndNameList(List<Long> boidList, Date time,String entityname) {
        // truncateDate drops the time of day so versions match by calendar day; both bounds are
        // inclusive, so a version whose bsed and bsled equal that day still matches.
        QFilter effdtQFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(time));
        QFilter bsledQFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(time));
        QFilter boidQFilter = new QFilter("boid", "in", boidList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
        QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()});
        String selectFields = "boid,id,number,name";
        QFilter qFilter = effdtQFilter.and(bsledQFilter).and(boidQFilter).and(datastatusQFilter).and(iscurrentversionQfilter);
        return QueryServiceHelper.query(entityname, selectFields, new QFilter[]{qFilter});
    }

    /**
     * Default field list for job history: scheme, sequence, family, class, high and low grade and
     * level with their schemes, and the creating org.
     */
    public DynamicObjectCollection getJobHis(List<Long> boidList, Date time) {
        String selectFields = "boid,id,number,name,enable,createorg,jobscm,jobscm.fbasedataid,jobscm.fbasedataid.id,jobscm.fbasedataid.name,jobscm.fbasedataid.number,jobseq.name,jobseq.id,jobfamily.name,jobfamily.id,jobclass.name,jobclass.id, highjobgrade.jobgradescm.id,highjobgrade.jobgradescm.number,highjobgrade.jobgradescm.name, highjoblevel.joblevelscm.id,highjoblevel.joblevelscm.number,highjoblevel.joblevelscm.name, highjobgrade.name,highjobgrade.id,lowjobgrade.name,lowjobgrade.id,highjoblevel.name,highjoblevel.id,lowjoblevel.name,lowjoblevel.id,createorg.name,createorg.number,jobgradescm.id,joblevelscm.id,jobgradescm,jobgradescm.name,jobgradescm.number,joblevelscm,joblevelscm.name,joblevelscm.number";
        return getJobHis(boidList, time, selectFields);
    }

    /**
     * Same filter as getNumAndNameList but fixed to hbjm_jobhr and read through
     * HRBaseServiceHelper.queryOriginalCollection with the caller's field list.
     */
    public DynamicObjectCollection getJobHis(List<Long> boidList, Date time,String selectFields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter effdtQFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(time));
        QFilter bsledQFilter = new QFilter("bsled",  ">=", HRDateTimeUtils.truncateDate(time));
        QFilter boidQFilter = new QFilter("boid", "in", boidList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
        QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()});
        QFilter qFilter = effdtQFilter.and(bsledQFilter).and(boidQFilter).and(datastatusQFilter).and(iscurrentversionQfilter);
        return helper.queryOriginalCollection(selectFields, new QFilter[]{qFilter});
    }

    /**
     * Looks versions up by job number instead of boid and also returns firstbsed, the date the job
     * first took effect.
     */
    public DynamicObjectCollection getJobHisSimpleInfo(List<String> numberList, Date time) {

        QFilter boidQFilter = new QFilter("number", "in", numberList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
        QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()});

        QFilter effdtQFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(time));
        QFilter bsledQFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(time));
        QFilter qFilter = boidQFilter.and(datastatusQFilter).and(iscurrentversionQfilter).and(effdtQFilter).and(bsledQFilter);
        String selectFields = "boid,id,number,name,enable,firstbsed";
        return QueryServiceHelper.query("hbjm_jobhr", selectFields, new QFilter[]{qFilter});
    }

    /**
     * Has no date filter and uses iscurrentversion "1", the opposite flag from the dated history
     * queries, to read firstbsed per job number.
     */
    public DynamicObject[] getJobFirstBsedByNumber(List<String> numberList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbjm_jobhr");

        QFilter boidQFilter = new QFilter("number", "in", numberList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion",  "=", "1");
        QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()});
        QFilter qFilter = boidQFilter.and(datastatusQFilter).and(iscurrentversionQfilter);
        String selectFields = "boid,id,firstbsed";
        return helper.queryOriginalArray(selectFields, new QFilter[]{qFilter});

    }

    /**
     * Matches history row ids, not boids, with no date or status filter, and loads full objects
     * through loadDynamicObjectArray.
     */
    public DynamicObject[] getJobHisById(List<Long> idList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter boidQFilter = new QFilter("id", "in", idList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
        QFilter qFilter = boidQFilter.and(iscurrentversionQfilter);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * Returns every effective version of the given boids whose bsed to bsled window overlaps the
     * day-truncated start to end range.
     */
    public DynamicObjectCollection getJobVersionInfo(List<Long> boidList, Date start, Date end){
        Date startDate=HRDateTimeUtils.truncateDate(start);
        Date endDate=HRDateTimeUtils.truncateDate(end);

        //bsed,bsled覆盖开始时间
        QFilter effdtQFilter = new QFilter("bsed", "<=", startDate);
        effdtQFilter.and(new QFilter("bsled", ">=",startDate));

        //bsed,bsled覆盖结束时间
        QFilter bsledQFilter = new QFilter("bsed", "<=", endDate);
        bsledQFilter.and(new QFilter("bsled",  ">=", endDate));

        //bsed,bsled在开始到结束时间期间
        QFilter bsledQFilterMul = new QFilter("bsed",  ">=", startDate);
        bsledQFilterMul.and( new QFilter("bsled",  "<=", endDate));

        // A version is kept if it covers start, covers end, or lies wholly inside the range; with
        // start 1 March and end 31 March, a version from 15 Feb to 10 March matches the first case
        // and one from 5 to 20 March the third.
        QFilter timeFilter = effdtQFilter.or(bsledQFilter).or(bsledQFilterMul);

        QFilter boidQFilter = new QFilter("boid",  "in", boidList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion",  "=", "0");
        // Only EFFECTING rows count here, unlike the other dated queries that also take
        // TO_BE_EFFECT.
        QFilter datastatusQFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        String selectFields = "boid,id,number,name,bsed,bsled,enable";
        // The time filter goes in as its own array item, so its OR branches stay grouped and every
        // other condition applies to all of them.
        return QueryServiceHelper.query("hbjm_jobhr", selectFields, new QFilter[]{timeFilter, boidQFilter, datastatusQFilter, iscurrentversionQfilter});
    }

    /**
     * Job class versions on the given day, with their family, parent, sequence and jobclasslevel.
     */
    public DynamicObjectCollection getHbjmClassInfo(List<Long> boidList, Date time,String entityname) {
        QFilter effdtQFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(time));
        QFilter bsledQFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(time));
        QFilter boidQFilter = new QFilter("boid", "in", boidList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
        QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()});
        String selectFields = "boid,id,number,name,jobfamily,jobfamily.name,parent,parent.name,jobseq,jobseq.name,jobclasslevel";
        QFilter qFilter = effdtQFilter.and(bsledQFilter).and(boidQFilter).and(datastatusQFilter).and(iscurrentversionQfilter);
        return QueryServiceHelper.query(entityname, selectFields, new QFilter[]{qFilter});
    }

    /**
     * Job family versions on the given day, with their sequence.
     */
    public DynamicObjectCollection getFamilyInfo(List<Long> boidList, Date time,String entityname) {
        QFilter effdtQFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(time));
        QFilter bsledQFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(time));
        QFilter boidQFilter = new QFilter("boid", "in", boidList);
        QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()});
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
        String selectFields = "boid,id,number,name,jobseq,jobseq.name";
        QFilter qFilter = effdtQFilter.and(bsledQFilter).and(boidQFilter).and(datastatusQFilter).and(iscurrentversionQfilter);
        return QueryServiceHelper.query(entityname, selectFields, new QFilter[]{qFilter});
    }

    /**
     * Returns null, not an empty list, when no version matches, so callers must check for null;
     * idList must be non-null because its size presizes the result.
     */
    public List<Map<String, Object>> getGradeInfo(List<Long> idList, Date time,String entityname) {
        List<Map<String, Object>> reslist = new ArrayList<>(idList.size());
        QFilter idQFilter = new QFilter("boid", "in", idList);
        QFilter effdtQFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(time));
        QFilter bsledQFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(time));
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
        QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()});
        QFilter qFilter = idQFilter.and(effdtQFilter).and(bsledQFilter).and(datastatusQFilter).and(iscurrentversionQfilter);
        DynamicObjectCollection jobgradedyncollection = QueryServiceHelper.query(entityname, "id,boid,name,number", new QFilter[]{qFilter});
        if (CollectionUtils.isEmpty(jobgradedyncollection)) {
            return null;
        }
        // Each row becomes a map with id, boid, number and name.
        for (DynamicObject jobgradedyn : jobgradedyncollection) {
            Map<String, Object> resmap = new HashMap<>(3);
            String number = jobgradedyn.getString("number");
            String name = jobgradedyn.getString("name");
            resmap.put("id", jobgradedyn.getLong("id"));
            resmap.put("boid", jobgradedyn.getLong("boid"));
            resmap.put("number", number);
            resmap.put("name", name);
            reslist.add(resmap);
        }
        return reslist;
    }

    /**
     * Same query and result shape as getGradeInfo, including the null return on no match.
     */
    public List<Map<String, Object>> getLevelInfo(List<Long> idList, Date time,String entityname) {
        List<Map<String, Object>> reslist = new ArrayList<>(idList.size());
        QFilter idQFilter = new QFilter("boid", "in", idList);
        QFilter effdtQFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(time));
        QFilter bsledQFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(time));
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
        QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()});
        QFilter qFilter = idQFilter.and(effdtQFilter).and(bsledQFilter).and(datastatusQFilter).and(iscurrentversionQfilter);
        DynamicObjectCollection jobleveldyncollection = QueryServiceHelper.query(entityname, "id,boid,name,number", new QFilter[]{qFilter});
        if (CollectionUtils.isEmpty(jobleveldyncollection)) {
            return null;
        }
        // A sequential stream, so appending to the shared reslist inside forEach is done in row
        // order.
        jobleveldyncollection.stream().forEach(jobleveldyn -> {
            Map<String, Object> resmap = new HashMap<>(3);
            String number = jobleveldyn.getString("number");
            String name = jobleveldyn.getString("name");
            resmap.put("id", jobleveldyn.getLong("id"));
            resmap.put("boid", jobleveldyn.getLong("boid"));
            resmap.put("number", number);
            resmap.put("name", name);
            reslist.add(resmap);
        });
        return reslist;
    }


    /**
     * All history versions of the given boids in the two statuses, with no date filter.
     */
    public DynamicObject[] getJobHisByBoId(List<Long> boidList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter boidQFilter = new QFilter("boid", "in", boidList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion", "=", "0");
        QFilter datastatusQFilter = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()});
        QFilter qFilter = boidQFilter.and(datastatusQFilter).and(iscurrentversionQfilter);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据岗位历史ID查找最底层岗位分类（以“-”进行拼接）
     *
     * @param jobBoIdList 岗位历史ID
     * @return Map<Long, String> key：岗位历史ID，value：最底层岗位分类的名称（以“-”进行拼接）
     */
    public Map<Long, String> queryJobClassLongNameByJobAndBsedToMap(List<Long> jobBoIdList) {
        // getJobInfo filters on "id", so the given ids are matched against history row ids and the
        // result map is keyed by those ids.
        DynamicObjectCollection jobdyncol = HBJMHisRepository.getInstance().getJobInfo(jobBoIdList, "id,boid,jobfamily.id,jobclass.id,jobclass.boid");
        List<Long> jobFamilyIdList = jobdyncol.stream().map(dyn -> dyn.getLong("jobfamily.id")).collect(Collectors.toList());
        // If two rows share an id, the merge function keeps the first one.
        Map<Long, DynamicObject> boidToHisDynMap = jobdyncol.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn, (v1, v2) -> v1));
        // Loads every job class of the jobs' families, so the tree holds the full class hierarchy
        // of each family and not only the jobs' own classes.
        DynamicObject[] jobClass = JobClassRepository.getInstance().getJobClassHisByFamilyBoId(jobFamilyIdList, "id,boid,name,jobfamily.id,parent.id,jobclasslevel");
        TreeNode root = buildTree(jobClass);
        Map<Long, String> jobToLongJobClassNameMap = Maps.newHashMapWithExpectedSize(jobBoIdList.size());
        for (Long jobBoId : jobBoIdList) {
            // Pre-filled with an empty name so every requested id is in the result, even when it
            // is skipped below.
            jobToLongJobClassNameMap.put(jobBoId, "");
            DynamicObject jobHis = boidToHisDynMap.get(jobBoId);
            if (jobHis == null) {
                continue;
            }
            long jobfamilyId = jobHis.getLong("jobfamily.id");
            if (jobfamilyId == 0) {
                continue;
            }
            long jobclassId = jobHis.getLong("jobclass.boid");
            if (jobclassId == 0) {
                continue;
            }
            // With family 7 and class 12, pathStr is "01010#27#" and the node looked up is
            // "01010#27#312".
            String pathStr = "01010" + SPLIT + "2" + jobfamilyId + SPLIT_CHAR;
            List<TreeNode> childPath = root.getChildPathNodes(pathStr + "3" + jobclassId);
            // Only nodes whose id contains "<family path>#" are kept, which drops the root and the
            // family node and leaves the class names of that family.
            String name = childPath.stream()
                    .filter(treeNode -> treeNode.getId().contains(pathStr))
                    .map(TreeNode::getText)
                    .collect(Collectors.joining("-"));
            jobToLongJobClassNameMap.put(jobBoId, name);
        }
        return jobToLongJobClassNameMap;
    }

    /**
     * Builds a tree with a root, one node per job family and one per job class, keyed in treeNodes
     * by raw id string, and returns the root.
     */
    private TreeNode buildTree(DynamicObject[] jobClassDys) {
        Map<String, TreeNode> treeNodes = new HashMap<>();
        // 创建根节点
        String rootId = buildFullNodeId("", "0", "1010", treeNodes);
        TreeNode root = new TreeNode("", rootId, "");
        treeNodes.put("1010", root);
        // Sorting by jobclasslevel puts each class before its children, so a parent's node is
        // already in treeNodes when a child's node id is built from it.
        List<DynamicObject> jobClassDysSorted = Arrays.stream(jobClassDys)
                .sorted(Comparator.comparing(jobclass -> jobclass.getInt("jobclasslevel")))
                .collect(Collectors.toList());
        for (DynamicObject classDy : jobClassDysSorted) {
            DynamicObject classFamily = classDy.getDynamicObject("jobfamily");
            // Classes without a family are left out of the tree.
            if (ObjectUtils.isEmpty(classFamily)) continue;
            Long classFamilyId = classFamily.getLong("id");
            // 添加岗位族
            JobTreeBuildUtil.appendNode(treeNodes, "1010", String.valueOf(classFamilyId), (parentNode) -> {
                String name = classFamily.getString("name");
                String currentNodeId = buildFullNodeId("1010", "2", String.valueOf(classFamilyId), treeNodes);
                TreeNode node = new TreeNode(parentNode.getId(), currentNodeId, name);
                return node;
            });
            long parentClassId = classDy.getLong("parent.id");
            //没有上级岗位分类，以岗位族id表示顶层岗位分类id
            Long parentId = parentClassId == 0L ? classFamilyId : parentClassId;
            Long id = classDy.getLong("boid");
            // A top-level class hangs under its family node, a lower-level class under its parent
            // class node.
            JobTreeBuildUtil.appendNode(treeNodes, String.valueOf(parentId), String.valueOf(id), (parentNode) -> {
                String name = classDy.getString("name");
                String currentNodeId = buildFullNodeId(String.valueOf(parentId), "3", String.valueOf(id), treeNodes);
                TreeNode node = new TreeNode(parentNode.getId(), currentNodeId, name);
                return node;
            });
        }
        return treeNodes.get("1010");
    }

    /**
     * Builds a node id from the parent's node id: parent path + '#' + sign + current id, where
     * sign "2" marks a family and "3" a class.
     */
    private String buildFullNodeId(String parentId, String sign, String currentId, Map<String, TreeNode> treeNodes) {
        TreeNode parentNode = treeNodes.get(parentId);
        String parentNodeId = "";
        if (parentNode != null) {
            parentNodeId = treeNodes.get(parentId).getId();
            // 父路径已含岗位分类且当前为岗位分类时，将父路径中的父id替换为当前id
            if (parentNodeId.contains("#3") && HRStringUtils.equals("3",sign)){
                // E.g. parent node id "01010#27#311" with parentId 11 and currentId 12 gives
                // "01010#27#312", so a class node id is its family path plus "#3" and its own id
                // at any depth.
                return parentNodeId.replace(parentId,currentId);
            }
            return parentNodeId + SPLIT + sign + currentId;
        } else {
            // Used when the parent is not yet in the map, which is how the root gets "01010".
            return sign + currentId;
        }
    }

    /**
     * Matches history row ids only, with no date, status or version filter.
     */
    public DynamicObjectCollection getJobInfo(List<Long> boidList, String selectFields) {
        QFilter boidQFilter = new QFilter("id", "in", boidList);
        return QueryServiceHelper.query("hbjm_jobhr", selectFields, new QFilter[]{boidQFilter});
    }
}
