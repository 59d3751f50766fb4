/*
 * This scheduled task runs the controlled base-data upgrade over four fixed job tables and logs
 * the elapsed milliseconds. The upgrade and the disabling of a fixed schedule job and schedule
 * happen in one transaction. A failure in either step rolls back both and surfaces as a
 * KDBizException.
 */
package kd.hrmp.hbjm.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.hrmp.hbjm.business.servicehelper.CtrlBaseDataUpgradeHelper;

/**
 * 职位受控基础资料数据升级任务
 */
public class CtrlBaseDataUpgradeTask extends AbstractTask {
  private static final Log LOG = LogFactory.getLog(CtrlBaseDataUpgradeTask.class);

  public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    // All four tables are processed in one transaction. If a later table fails, the tables already
    // done are rolled back too.
    List<String> needUpdateCtrlBaseDataTableList = Arrays.asList("t_hbjm_jobtype", "t_hbjm_jobgradescm", "t_hbjm_joblevelscm", "t_hbjm_jobscm");
    long startTime = System.currentTimeMillis();
    LOG.info("职位受控基础资料数据升级任务 开始执行:");
    executeUpgrade(needUpdateCtrlBaseDataTableList);
    LOG.info("职位受控基础资料数据升级任务: 执行完，共耗时 {} 毫秒", System.currentTimeMillis() - startTime);
  }

  private void executeUpgrade(List<String> needUpdateCtrlBaseDataTableList) {
    try (TXHandle required = TX.required()) {
      try {
        CtrlBaseDataUpgradeHelper.upgrade(needUpdateCtrlBaseDataTableList);
        // Disabling runs inside the same try block, so it happens only after every table succeeds.
        // If disabling throws, the upgrade data is rolled back as well.
        disableTask();
      } catch (Exception ex) {
        // Any failure marks the transaction for rollback and is logged with its cause. It is then
        // rethrown as a KDBizException whose localized message carries the current trace id, not
        // the original exception text.
        required.markRollback();
        LOG.error("update error", ex);
        String message = String.format(ResManager.loadKDString("当前功能出现数据库事务异常，请稍后再试；异常traceId：%1$s。", "CtrlBaseDataUpgradeTask_0", "hrmp-hbjm-business"), TraceIdUtil.getCurrentTraceIdString());
        throw new KDBizException(new ErrorCode("hbjm.ctrlbasedata.upgrade.error", message));
      }
    }
  }

  private void disableTask() {
    ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
    scheduleManager.disableJob("5==WHOTK9G+B");
    scheduleManager.disableSchedule("5==WLBLW432T");
  }
}
