/*
 * Turns a tree node id into a QFilter over job classes for the current request's user. The first
 * character of the id chooses the tree layer: root, sequence, family or class. Sequence and family
 * nodes resolve job ids through JobClassRepository. Class nodes select the class and its direct
 * children, combined with the user's class filter. A null or empty node id yields null.
 */
package kd.hrmp.hbjm.business.domain.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.business.domain.repository.JobClassRepository;

public class JobClassTreeService {

    public static QFilter builJobClassQFilter(String nodeId){
        QFilter classFilter = null;
        Long userId = RequestContext.get().getCurrUserId();
        if (null != nodeId && !HRStringUtils.isEmpty(nodeId)){
            String nodeLayer = nodeId.substring(0,1);
            Long seqId = 0L;
            // For every layer, the last "#" segment minus its first character must parse as a
            // Long, e.g. "0100#1200" gives id 200; otherwise Long.valueOf throws.
            String[] split = nodeId.split("#");
            String lastNodeId = split[split.length-1];
            List<Long> ids = new ArrayList<>();
            ids.add(Long.valueOf(lastNodeId.substring(1)));
            switch (nodeLayer){
                case "0"://根节点,只返回类型树示例
                    classFilter = JobClassRepository.getInstance().getClassFilter(userId,false);
                    break;
                case "1"://序列,通过序列查询对应的岗位类型
                    classFilter = buildJobFilter(seqId,ids,"id", "jobseq.id");
                    break;
                case "2"://序列族,通过序列族查询对应的岗位类型
                    classFilter = buildJobFilter(seqId,ids,"id", "jobfamily.id");
                    break;
                default://岗位类型，查询子岗位类型
                    // Here the id is read from the whole nodeId after its first character, not
                    // from the last segment, e.g. "3456" gives 456.
                    String strId = nodeId.substring(1,nodeId.length());
                    classFilter = new QFilter("parent","=",Long.parseLong(strId));
                    classFilter.or(new QFilter("id","=",Long.parseLong(strId)));
                    classFilter.and(JobClassRepository.getInstance().getClassFilter(userId,false));
            }
        }
        return classFilter;
    }

    private static QFilter buildJobFilter(Long seqId, List<Long> ids,String filterCondition, String field) {
        // seqId is always 0 from the caller. field names the path (jobseq.id or jobfamily.id)
        // matched against ids, and the returned class ids become an id-in filter.
        List<Long> classIds = JobClassRepository.getInstance().queryJobId(seqId, ids, field,false);
        return new QFilter(filterCondition, QCP.in, classIds);
    }
}
