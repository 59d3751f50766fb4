/*
 * Prepares imported job records before they are saved and sends change messages after the save.
 * For grade and level fields, it gets a per-entity property map, caches it per thread, and writes
 * the text "NULL" into the view record for each property whose key is in the import with a null
 * value. Change description fields that are absent from the import are set to null. After the
 * save, it loads each job's prior version, pairs that version with the saved one, and passes the
 * pairs to the change message service.
 */
package kd.hrmp.hbjm.business.application.impl.job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.business.application.job.IJobApplication;
import kd.hrmp.hbjm.business.domain.models.EventMsgBo;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;
import kd.hrmp.hbjm.business.domain.service.IChangeMsgService;
import kd.hrmp.hbjm.business.domain.service.impl.ChangeMsgServiceImpl;
import kd.hrmp.hbjm.business.utils.JobDynamicObjectUtils;

/**
 * @class：JobApplicationImpl
 * @description：岗位逻辑处理
 *
 */
public class JobApplicationImpl implements IJobApplication {

    /**
     * Per-thread cache keyed by entity type name. It holds the property map from
     * JobDynamicObjectUtils.getNoDbCol, so the map is built once per entity per thread.
     */
    protected static ThreadLocal<Map<String, Map<String, IDataEntityProperty>>> dynamicObjectContainer = ThreadLocal.withInitial(() -> new HashMap<String, Map<String, IDataEntityProperty>>());


    /**
     * 序列，族，类，岗级，职等当导入数据为空的时候需要把空值后台传到前台
     */
    @Override
    public DynamicObject dealGradeOrLevelImportToNull(Map<String, Object> sourceData, DynamicObject viewData) {
        if (ObjectUtils.isEmpty(sourceData)) {
            return viewData;
        }
        String entityCode = viewData.getDataEntityType().getName();
        // On a cache miss the map is built from viewData and stored under the entity name before
        // it is used.
        Map<String, IDataEntityProperty> props = Optional.ofNullable(dynamicObjectContainer.get().get(entityCode)).orElseGet(() -> {
            Map<String, IDataEntityProperty> infos = JobDynamicObjectUtils.getNoDbCol(viewData);
            dynamicObjectContainer.get().put(entityCode, infos);
            return infos;
        });
        if (ObjectUtils.isEmpty(props)) {
            return viewData;
        }
        for (Entry<String, IDataEntityProperty> entry : props.entrySet()) {
            String key = entry.getKey();
            Object data = sourceData.get(key);
            // Only keys present in the import are touched. containsKey separates a key mapped to
            // null, which gets cleared, from a key left out, which is left as it is.
            if (sourceData.containsKey(key)) {
                changeViewData(key, entry.getValue(), data, viewData);
            }
        }
        return viewData;
    }

    @Override
    public DynamicObject dealChangeReasonImportToNull(Map<String, Object> sourceData, DynamicObject viewData) {
        if (ObjectUtils.isEmpty(sourceData)) {
            return viewData;
        }
        // Here the rule is the reverse of the grade method: a field missing from the import is
        // cleared, while a field that is present keeps what viewData already holds.
        if (!sourceData.containsKey("changedesc")) {
            viewData.set("changedesc", null);
        }
        if (!sourceData.containsKey("changedesc2")) {
            viewData.set("changedesc2", null);
        }
        return viewData;
    }

    private void changeViewData(String key, IDataEntityProperty prop, Object source, DynamicObject viewData) {
        Map<String, Object> data;
        // For multilingual text the import value is a map from language code to text. For example,
        // {zh_CN: null, en: "A"} sets only the zh_CN item to "NULL", then writes the locale string
        // back. A null value clears every language the field already holds.
        if (prop instanceof MuliLangTextProp) {
            data = (Map<String, Object>) source;
            ILocaleString dataresult = viewData.getLocaleString(key);
            if (data == null) {
                data = new HashMap<>(dataresult);
                data.replaceAll((lang, text) -> null);
            }
            for (Entry<String, Object> entry : data.entrySet()) {
                String lang = entry.getKey();
                Object val = entry.getValue();
                if (val == null) {
                    dataresult.setItem(lang, "NULL");
                }
            }
            viewData.set(key, dataresult);
        } else if (prop instanceof TextProp) {
            if (source == null) {
                viewData.set(key, "NULL");
            }
        }
    }

    /**
     * 保存完成之后
     */
    @Override
    public void afterSaveJob(DynamicObject[] positions) {
        // 获取岗位所有srcvid
        List<Long> sourceVids = Arrays.stream(positions).map(dyn -> dyn.getLong("sourcevid")).collect(Collectors.toList());

        // 查询获取岗位修改前的版本
        DynamicObject[] beforeVersions = JobRepository.getInstance().queryJobsById(sourceVids);
        // Keyed by boid so that each saved job can find its prior version. Collectors.toMap throws
        // IllegalStateException if two results share a boid.
        Map<Long, DynamicObject> beforeMap = Arrays.stream(beforeVersions).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("boid"), dynamicObject -> dynamicObject));

        // 对岗位列表进行遍历
        Date now = new Date();
        List<EventMsgBo> msgList = new ArrayList<>();
        String traceId = RequestContext.get().getTraceId();
        for (DynamicObject after : positions) {
            String datastatus = after.getString("datastatus");
            // Only jobs whose datastatus is "1" produce a message. before is null when no queried
            // version has that boid.
            if (HRStringUtils.equals("1", datastatus)) {
                long boid = after.getLong("boid");
                // 从map中获取修改前的岗位
                DynamicObject before = beforeMap.get(boid);
                msgList.add(new EventMsgBo(before, after, now, traceId));
            }

        }

        // 发送信息
        IChangeMsgService msg = new ChangeMsgServiceImpl();
        msg.handleChangeMsg(msgList);
    }

}
