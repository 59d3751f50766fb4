/*
 * Registers use-range data for system-preset records in controlled base-data tables. For each
 * table it collects the ids of the preset rows with their creating org. It then passes that map to
 * BaseDataServiceHelper under the hr route and skips tables that have no preset rows.
 */
package kd.hrmp.hbjm.business.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * 基础资料升级数据
 */
public class CtrlBaseDataUpgradeHelper {
  private static final String DBKEY = "hr";

  public static void upgrade(List<String> tableNameList) {
    for (String tableName : tableNameList)
      updateCtrlBaseData(tableName);
  }

  private static void updateCtrlBaseData(String tableName) {
    String sql = "SELECT FID,FCREATEORGID FROM " + tableName + " WHERE FISSYSPRESET = '1'";
    Map<Long, Long> dataOrgMap = new HashMap<>();
    // The map goes from FID to FCREATEORGID for rows with FISSYSPRESET = '1'. If an FID appears
    // twice, the last org read wins.
    try (DataSet dataSet = HRDBUtil.queryDataSet("updateCtrlBaseData." + tableName, DBRoute.of(DBKEY), sql, null)) {
      for (Row row : dataSet)
        dataOrgMap.put(row.getLong("FID"), row.getLong("FCREATEORGID"));
    }
    if (dataOrgMap.isEmpty())
      return;
    // These three tables get an "hr" suffix before the entity name is derived. The entity name is
    // the table name without the leading "t_". For example, t_hbjm_jobscm becomes table
    // t_hbjm_jobscmhr and entity hbjm_jobscmhr, while t_hbjm_jobtype maps to hbjm_jobtype.
    if (tableName.equals("t_hbjm_jobgradescm") || tableName.equals("t_hbjm_joblevelscm") || tableName.equals("t_hbjm_jobscm"))
      tableName = tableName + "hr";
    String entity = tableName.substring(2);
    BaseDataServiceHelper.presetCtrlOrgUseRangData(DBKEY, entity, tableName, dataOrgMap, false);
  }
}
