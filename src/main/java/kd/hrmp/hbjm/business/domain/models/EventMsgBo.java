/*
 * Models a version-change message. The constructor takes ids from two version objects, toMsgDyn
 * copies them into a new message entity, and toMsgMap reads a stored message into the flat
 * event-payload map.
 */
package kd.hrmp.hbjm.business.domain.models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * @description 事件模型
 */
public class EventMsgBo {
    
    //数据对象码
    private long bo;
    
    //变更前版本号
    private long beforeversion;
    
    //变更后版本号
    private long afterversion;
    
    //跟踪id
    private String traceid;
    
    //消息创建人
    private long creator;
    
    //消息创建时间
    private Date createTime;
    
    public EventMsgBo(DynamicObject beforeVersion, DynamicObject afterVersion, Date createTime, String traceId) {
        this.bo = afterVersion.getLong("boid");
        // A null before version is stored as 0. afterVersion must be non-null, because every other
        // value is read from it.
        this.beforeversion = beforeVersion == null ? 0 : beforeVersion.getLong("id");
        this.afterversion = afterVersion.getLong("id");
        this.creator = afterVersion.getLong("modifier.id");
        this.createTime = createTime;
        this.traceid = traceId;
    }
    
    public static Map<String, Object> toMsgMap(DynamicObject msg){
        Map<String, Object> map = new HashMap<>();
        // This is a path through the afterversion reference, so boid comes from the linked version
        // record, not from the message's own bo field.
        map.put("boid", msg.getLong("afterversion.boid"));
        map.put("beforeversion", msg.getLong("beforeversion.id"));
        map.put("afterversion", msg.getLong("afterversion.id"));
        return map;
    }
    
    public DynamicObject toMsgDyn(MainEntityType dataEntityType){
        DynamicObject msg = new DynamicObject(dataEntityType);
        msg.set("bo", this.bo);
        msg.set("beforeversion", this.beforeversion);
        msg.set("afterversion", this.afterversion);
        msg.set("creator", this.creator);
        msg.set("createtime", this.createTime);
        msg.set("traceid", this.traceid);
        return msg;
    }
    
    
}
