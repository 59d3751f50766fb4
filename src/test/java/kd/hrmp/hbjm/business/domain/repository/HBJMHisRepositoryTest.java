/*
 * Dated history queries and the dash-joined job class path name (data:
 * src/test/resources/history-state.json; job 800 has versions from day 1 to 9, 10 to 19 and 20 on,
 * a discarded one and its current version).
 */
package kd.hrmp.hbjm.business.domain.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostState;

class HBJMHisRepositoryTest {

    private final HBJMHisRepository repo = HBJMHisRepository.getInstance();

    @BeforeEach
    void load() throws IOException {
        // Each test starts from the same rows, read from the JSON resource.
        HostState.load(new String(getClass().getResourceAsStream("/history-state.json").readAllBytes(), "UTF-8"));
    }

    /** Day d of March 2026, at noon. */
    private static Date day(int d) {
        return DynamicObject.toDate(String.format("2026-03-%02d 12:00:00", d));
    }

    private static List<Long> ids(DynamicObjectCollection rows) {
        return ids(rows.toArray(new DynamicObject[0]));
    }

    private static List<Long> ids(DynamicObject[] rows) {
        return JobClassTreeQueryRepositoryTest.ids(rows);
    }

    @Test
    void classPathNameJoinsTheClassesFromTheTopOfTheFamily() {
        // 701 joins three class names from the top down, and 702 has one. 703 and 799 still appear
        // as keys, each with empty text.
        assertEquals(Map.of(701L, "A-B-C", 702L, "A", 703L, "", 799L, ""),
                repo.queryJobClassLongNameByJobAndBsedToMap(List.of(701L, 702L, 703L, 799L)));
    }

    @Test
    void datedQueriesReturnTheVersionInForceThatDay() {
        List<Long> boid = List.of(800L);
        // Versions run 801 for days 1 to 9, 802 for days 10 to 19, and 803 from day 20. Day 10
        // shows that a start date is inclusive.
        assertEquals(List.of(802L), ids(repo.getNumAndNameList(boid, day(15), "hbjm_jobhr")));
        assertEquals(List.of(802L), ids(repo.getNumAndNameList(boid, day(10), "hbjm_jobhr")));
        assertEquals(List.of(801L), ids(repo.getNumAndNameList(boid, day(9), "hbjm_jobhr")));
        assertEquals(List.of(803L), ids(repo.getNumAndNameList(boid, day(25), "hbjm_jobhr")));
        // Day 19, the last day of 802, still returns 802, so the end date is inclusive too.
        assertEquals(List.of(802L), ids(repo.getJobHis(boid, day(19))));
        assertEquals(List.of(802L), ids(repo.getJobHis(boid, day(15), "id")));
        assertEquals(List.of(802L), ids(repo.getJobHisSimpleInfo(List.of("J8"), day(15))));
        assertEquals(List.of(800L), ids(repo.getJobFirstBsedByNumber(List.of("J8"))));
        assertEquals(List.of(611L), ids(repo.getHbjmClassInfo(List.of(601L), day(15), "hbjm_jobclasshr")));
        assertEquals(List.of(511L), ids(repo.getFamilyInfo(List.of(500L), day(15), "hbjm_jobfamilyhr")));
        // Of the ids 801 and 800, only the history version 801 is returned.
        assertEquals(List.of(801L), ids(repo.getJobHisById(List.of(801L, 800L))));
        // All three dated versions are returned, but not the row 800.
        assertEquals(List.of(801L, 802L, 803L), ids(repo.getJobHisByBoId(boid)));
        assertEquals(List.of(800L, 801L), ids(repo.getJobInfo(List.of(801L, 800L), "id")));
        // Both ranges overlap 801 and 802. For the range ending on day 20, 803, which starts that
        // day, is not returned.
        assertEquals(List.of(801L, 802L), ids(repo.getJobVersionInfo(boid, day(5), day(12))));
        assertEquals(List.of(801L, 802L), ids(repo.getJobVersionInfo(boid, day(9), day(20))));

        assertEquals(List.of(Map.of("id", 901L, "boid", 900L, "number", "G9", "name", "g9")),
                repo.getGradeInfo(List.of(900L), day(15), "hbjm_jobgradehr"));
        assertEquals(List.of(Map.of("id", 951L, "boid", 950L, "number", "L9", "name", "l9")),
                repo.getLevelInfo(List.of(950L), day(15), "hbjm_joblevelhr"));
        // When no version is in force, or the boid is unknown, the grade and level lookups return
        // null rather than an empty list.
        assertNull(repo.getGradeInfo(List.of(900L), DynamicObject.toDate("2026-04-01"), "hbjm_jobgradehr"));
        assertNull(repo.getLevelInfo(List.of(901L), day(15), "hbjm_joblevelhr"));
    }

    @Test
    void jobRepositoryHistoryMethods() {
        JobRepository jobs = JobRepository.getInstance();
        // For the version that starts on the 10th, the end date is the 19th. The last version,
        // from the 20th, has none, so the lookup returns null.
        assertEquals(DynamicObject.toDate("2026-03-19"), jobs.getBlsedByBsed(DynamicObject.toDate("2026-03-10"), 800L));
        assertNull(jobs.getBlsedByBsed(DynamicObject.toDate("2026-03-20"), 800L));
        assertEquals(List.of(802L), ids(jobs.loadHisJobFieldDataByBoId(List.of(800L), DynamicObject.toDate("2026-03-15"))));
        // Null dates return 801 and 802 but not 803. The day 5 to 8 range leaves only 801.
        assertEquals(List.of(801L, 802L), ids(jobs.queryJobHisInfos(List.of(800L), null, null)));
        assertEquals(List.of(801L), ids(jobs.queryJobHisInfos(List.of(800L), day(5), day(8))));
        assertEquals(List.of(800L, 801L, 802L), ids(jobs.getJobIdByPermFilter(new QFilter("createorg", "=", 100L))));
        assertEquals(List.of(), ids(jobs.getJobIdByPermFilter(new QFilter("createorg", "=", 200L))));
    }
}
