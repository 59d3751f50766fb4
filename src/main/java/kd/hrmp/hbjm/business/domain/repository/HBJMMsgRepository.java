/*
 * Writes and reads job message detail records in hbjm_job_msgdetail through a lazily created
 * shared instance: saveBatch stores records, and queryToSendMsgs loads every record whose
 * sendstate is not "1".
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 岗位消息存储库
 */
public class HBJMMsgRepository {

    public static HBJMMsgRepository getInstance() {
        return HBJMMsgRepository.HBJMMsgInstance.INSTANCE;
    }

    /**
     * Saves the whole list in one save call.
     */
    public void saveBatch(List<DynamicObject> dynamicObjects) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_job_msgdetail");
        serviceHelper.save(dynamicObjects.toArray(new DynamicObject[]{}));
    }

    public DynamicObject[] queryToSendMsgs() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_job_msgdetail");
        QFilter sendstateFilter = new QFilter("sendstate", "!=", "1");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{sendstateFilter});
    }

    /**
     * Holder class; the JVM creates INSTANCE when getInstance first touches it.
     */
    private static class HBJMMsgInstance {
        private static HBJMMsgRepository INSTANCE = new HBJMMsgRepository();
    }
}
