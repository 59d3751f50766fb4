/*
 * Controlled base-data upgrade: use ranges of the preset rows, both schedule ids disabled, and the
 * whole of it rolled back when a step fails.
 */
package kd.hrmp.hbjm.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.standin.HostState;

class CtrlBaseDataUpgradeTaskTest {

    /**
     * Creates one table per listed name, each with FID, FCREATEORGID and FISSYSPRESET columns,
     * then inserts fixed rows into jobtype and jobscm and adds the given schedule flags. Omitting
     * a name from the list leaves that table out; the second test does this with joblevelscm.
     */
    private static String state(String tables, String schedules) {
        StringBuilder sql = new StringBuilder();
        for (String table : tables.split(",")) {
            sql.append("\"CREATE TABLE t_hbjm_").append(table).append(" (FID BIGINT, FCREATEORGID BIGINT, FISSYSPRESET CHAR(1))\",");
        }
        return "{\"context\": {\"userId\": 1, \"traceId\": \"tr-up\"}, \"sql\": {\"hr\": [" + sql
                + "\"INSERT INTO t_hbjm_jobtype VALUES (5, 100, '1'), (6, 200, '1'), (7, 100, '0')\","
                + "\"INSERT INTO t_hbjm_jobscm VALUES (8, 300, '1')\"]}, \"schedules\": {" + schedules + "}}";
    }

    private static final String ALL_TABLES = "jobtype,jobgradescm,joblevelscm,jobscm";
    /**
     * Both schedule ids start as true. After a successful run the first test expects both to be
     * false.
     */
    private static final String BOTH = "\"5==WHOTK9G+B\": true, \"5==WLBLW432T\": true";

    private static void run() {
        // The current RequestContext supplies the trace id, and an empty map is passed as the
        // task's parameters.
        new CtrlBaseDataUpgradeTask().execute(RequestContext.get(), new HashMap<>());
    }

    /**
     * Builds one expected use-range record in the map shape that the assertions compare against.
     */
    private static Map<String, Object> range(String entity, String table, long dataId, long orgId) {
        return Map.of("entity", entity, "table", table, "dataId", dataId, "orgId", orgId);
    }

    @Test
    void upgradeRecordsUseRangesOfPresetRowsAndDisablesTheSchedule() {
        HostState.load(state(ALL_TABLES, BOTH));
        run();
        // Only rows with FISSYSPRESET '1' get a range: jobtype rows 5 and 6 under orgs 100 and
        // 200, and jobscm row 8 under org 300. Row 7 is not preset, so it is skipped. The order of
        // the list must match as well.
        assertEquals(List.of(range("hbjm_jobtype", "t_hbjm_jobtype", 5, 100), range("hbjm_jobtype", "t_hbjm_jobtype", 6, 200),
                range("hbjm_jobscmhr", "t_hbjm_jobscmhr", 8, 300)), HostState.getUseRanges());
        assertEquals(Map.of("5==WHOTK9G+B", false, "5==WLBLW432T", false), HostState.getSchedules());
    }

    @Test
    void failureRollsBackAndThrowsWithTraceId() {
        // There are two failing setups: only one of the two schedule ids is present, or the
        // joblevelscm table is missing.
        String[][] failing = {{ALL_TABLES, "\"5==WLBLW432T\": true"}, {"jobtype,jobgradescm,jobscm", BOTH}};
        for (String[] state : failing) {
            HostState.load(state(state[0], state[1]));
            KDBizException error = assertThrows(KDBizException.class, CtrlBaseDataUpgradeTaskTest::run);
            // After a failure, the message must contain the trace id, no use range may remain and
            // every schedule must still read true, so all steps are undone together.
            assertTrue(error.getMessage().contains("tr-up"));
            assertTrue(HostState.getUseRanges().isEmpty());
            assertTrue(HostState.getSchedules().values().stream().allMatch(Boolean.TRUE::equals));
        }
    }
}
