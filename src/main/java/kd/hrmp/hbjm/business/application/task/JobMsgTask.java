/*
 * Publishes pending job-change messages as events. publish loads unsent message rows and groups
 * them by traceid. It sorts each group by createtime and orders the groups by their earliest
 * message. It then splits the flattened list into configured-size pages, sends each page as one
 * "hbjm_jobhr.change" event, and saves that page. Any failure is logged and rethrown as a
 * KDException.
 */
package kd.hrmp.hbjm.business.application.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hrmp.hbjm.business.domain.models.EventMsgBo;
import kd.hrmp.hbjm.business.domain.repository.HBJMMsgRepository;
import kd.hrmp.hbjm.business.infrastructure.client.org.HaosMServiceHelper;

/**
 * @description 任务职务变更消息事务提交后通过事件服务发送
 */
public class JobMsgTask extends AbstractTask {
    
    private static final Log logger = LogFactory.getLog(JobMsgTask.class);
    
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try {
            publish();
        } catch (Exception e) {
            logger.error("JobMsgTask_publish_error", e);
            // Every exception from publish, including one from triggering or saving, becomes a
            // KDException. Its localized message embeds the current trace id, so the failure can
            // be matched to the error log written just before.
            String message = String.format(ResManager.loadKDString("当前功能出现消息队列异常，请稍后再试；"
                    + "异常traceId：%1$s。", "JobMsgTask_0", "hrmp-hbjm-business"), TraceIdUtil.getCurrentTraceIdString());
            throw new KDException(new ErrorCode("msg_publish_error", message));
        }
        
    }
    
    
    private void publish(){
        DynamicObject[] msgArray = HBJMMsgRepository.getInstance().queryToSendMsgs();
        // Having nothing to send is a normal outcome: the task logs and returns without raising.
        if(msgArray == null || msgArray.length == 0){
            logger.info("msg_publish_no_data");
            return;
        }
        //根据traceid进行分组，同一个traceid按照消息发送时间升序，也就是前面消息会先发
        Map<String, List<DynamicObject>> groupMap = Arrays.stream(msgArray)
                .collect(Collectors.groupingBy(item -> item.getString("traceid")));
        //按照同一组中发送时间最早的顺序进行排序，先发小的
        List<DynamicObject> sortList = new ArrayList<>();
        // Holds the first message of each traceid group after sorting; it is used only to order
        // the groups.
        Map<String, DynamicObject> earliestMap = new HashMap<>();
        groupMap.forEach((key, value) -> {
            //每组内部，根据时间升序排序，也就是单据内时间越早，越先发布事件
            value.sort((left,right) -> {
                Date time1 = left.getDate("createtime");
                Date time2 = right.getDate("createtime");
                return time1.compareTo(time2);
            });
            //取最前面的一个
            earliestMap.put(key, value.get(0));
        });
        //根据发送时间从小到大排序
        List<Map.Entry<String, DynamicObject>> sortedEntries = earliestMap.entrySet().stream().sorted(Comparator.comparing(entry -> entry.getValue().getDate("createtime"))).collect(Collectors.toList());
        //把排好序的元素放进集合
        for (Map.Entry<String, DynamicObject> sortedEntry : sortedEntries) {
            // Groups are appended whole. With group A at 10:02 and 10:05 and group B at 10:01 and
            // 10:03, the result is B 10:01, B 10:03, A 10:02, A 10:05.
            String traceid = sortedEntry.getKey();
            List<DynamicObject> dynamicObjects = groupMap.get(traceid);
            sortList.addAll(dynamicObjects);
        }
        
        Date now = new Date();
        //按指定条数分页，每页去推一次事件，后面页安装前面次序推，此次次序是全局，也就是中间分页时候各页中消息的顺序不会乱
        int size = HaosMServiceHelper.queryEventMsgSizeConfig();
        // Guava cuts the list into consecutive pages of size elements, and a non-positive size
        // makes it throw. With 4 messages and size 3, the pages hold the first three and the last
        // one.
        List<List<DynamicObject>> sortedMsgListList = Lists.partition(sortList, size);
        //按分页，顺序推送事件
        for (List<DynamicObject> list : sortedMsgListList) {
            //组装参数
            List<Map<String, Object>> msgDataMapList = new ArrayList<>(list.size());
            // The index restarts at 0 on every page and records each message's position within its
            // own page.
            int index = 0;
            for (DynamicObject msg : list) {
                msgDataMapList.add(EventMsgBo.toMsgMap(msg));
                msg.set("sendstate","1");
                msg.set("modifytime", now);
                msg.set("index", index++);
            }
            Map<String, List<Map<String, Object>>> msgMap = new HashMap<>();
            msgMap.put("data", msgDataMapList);
            //调用事件发布
            logger.info("msg_publish_start_foreach");
            EventServiceHelper.triggerEventSubscribe("hbjm_jobhr.change", SerializationUtils.toJsonString(msgMap));
            //发送过后修改db中的状态
            HBJMMsgRepository.getInstance().saveBatch(list);
            logger.info("msg_publish_end_foreach");
        }
    }
}
