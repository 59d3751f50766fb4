/*
 * Stores job change messages and sends the pending ones. handleChangeMsg turns each EventMsgBo into
 * an hbjm_job_msgdetail row and saves them in one batch; sendMsg runs JobMsgTask, which publishes
 * every row not yet sent.
 */
package kd.hrmp.hbjm.business.domain.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.hrmp.hbjm.business.application.task.JobMsgTask;
import kd.hrmp.hbjm.business.domain.models.EventMsgBo;
import kd.hrmp.hbjm.business.domain.repository.HBJMMsgRepository;
import kd.hrmp.hbjm.business.domain.service.IChangeMsgService;

/**
 * 职位变更消息服务
 */
public class ChangeMsgServiceImpl implements IChangeMsgService {

    @Override
    public void handleChangeMsg(List<EventMsgBo> eventMsgList) {
        MainEntityType msgType = EntityMetadataCache.getDataEntityType("hbjm_job_msgdetail");
        List<DynamicObject> msgs = eventMsgList.stream().map(msg -> msg.toMsgDyn(msgType)).collect(Collectors.toList());
        HBJMMsgRepository.getInstance().saveBatch(msgs);
    }

    @Override
    public void sendMsg() {
        new JobMsgTask().execute(RequestContext.get(), new HashMap<>());
    }
}
