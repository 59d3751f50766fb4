/*
 * Contract for processing a list of EventMsgBo change messages, plus a separate sendMsg step that
 * takes no arguments.
 */
package kd.hrmp.hbjm.business.domain.service;

import java.util.List;

import kd.hrmp.hbjm.business.domain.models.EventMsgBo;

public interface IChangeMsgService {

    /**
     * 处理变更消息
     *
     * @param eventMsgList
     */
    void handleChangeMsg(List<EventMsgBo> eventMsgList);

    void sendMsg();
}
