/*
 * The plain job, scheme, level and grade lookups return the rows their filters name (data:
 * src/test/resources/org-tree-state.json).
 */
package kd.hrmp.hbjm.business.domain.repository;

import static kd.hrmp.hbjm.business.domain.repository.JobClassTreeQueryRepositoryTest.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostState;

class JobLookupRepositoryTest {

    @Test
    void lookupsReturnTheRowsTheirFiltersName() throws IOException {
        HostState.load(new String(getClass().getResourceAsStream("/org-tree-state.json").readAllBytes(), "UTF-8"));
        JobRepository jobs = JobRepository.getInstance();
        assertEquals(33L, jobs.findById(33L).getLong("id"));
        // Only the first row is checked, and its jobclass is 21.
        assertEquals(21L, jobs.queryByJobClassIds(List.of(21L, 24L))[0].getLong("jobclass"));
        assertEquals(List.of(11L), ids(jobs.queryByJobSeqIds(List.of(1L))));
        // Of schemes 41 and 42, only 41 has a job.
        assertEquals(List.of(31L), ids(jobs.queryByJobScmIds(List.of(41L, 42L))));
        assertEquals(List.of(31L, 33L), ids(jobs.loadJobData(List.of(31L, 33L))));
        // Job 33 is a later version of bo 31, so the lookup by boid returns both 31 and 33. The
        // current-only lookup returns 31 and 32.
        assertEquals(List.of(31L, 33L), ids(jobs.loadJobDataByBoid(List.of(31L))));
        assertEquals(List.of(31L, 32L), ids(jobs.loadCurrentJobFieldDataByBoid(List.of(31L, 32L))));
        assertEquals(List.of(31L, 33L), ids(jobs.loadFieldDataById(List.of(31L, 33L))));
        assertEquals(List.of(31L), ids(jobs.loadUnEnablingJobDataByBoid(List.of(31L))));
        assertEquals(List.of(41L), ids(jobs.loadBaseData(List.of(41L), "hbjm_jobscmhr")));
        assertEquals(List.of(32L), ids(jobs.queryJobLevelGradeInfo(List.of(32L))));
        assertEquals(List.of(32L), ids(jobs.queryJobLevelGrade(List.of(32L))));
        assertEquals(List.of(31L, 33L), ids(jobs.queryDataByBoids(List.of(31L))));
        assertEquals(List.of(32L), ids(jobs.queryOriginalArray(new QFilter("number", "=", "J2"))));
        // Maps bo 31 to its latest history id, 33.
        assertEquals(Map.of(31L, 33L), jobs.getBoToLatestHisIdMap(List.of(31L)));
        assertEquals(List.of(31L, 33L), ids(jobs.queryJobsById(List.of(31L, 33L))));
        assertEquals(31L, JobQueryRepository.getInstance().queryJobInfoByID(31L).getLong("id"));
        // Job 32 yields null from queryJobInfoByID.
        assertNull(JobQueryRepository.getInstance().queryJobInfoByID(32L));

        JobScmRepository scms = JobScmRepository.getInstance();
        assertEquals(41L, scms.queryBaseInfoById(41L).getLong("id"));
        assertEquals(List.of(41L, 43L), ids(scms.queryJobScmByIds(List.of(41L, 43L))));
        assertEquals(42L, scms.queryBaseInfoByNumber("A").getLong("id"));
        QFilter org100 = new QFilter("createorg", "=", 100L);
        // Of the schemes numbered A or B, only 41 passes the org 100 filter.
        assertEquals(List.of(41L), ids(scms.queryBaseInfoByNumberAndPerm(List.of("A", "B"), org100)));
        // Results are grouped under each enable value asked for: 41 and 42 under "1", 43 under
        // "0".
        Map<String, List<DynamicObject>> byEnable = scms.queryBaseInfoByPropertyName("hbjm_jobscmhr", List.of("1", "0"), "enable");
        assertEquals(List.of(41L, 42L), ids(byEnable.get("1").toArray(new DynamicObject[0])));
        assertEquals(List.of(43L), ids(byEnable.get("0").toArray(new DynamicObject[0])));

        JobLevelOrGradeRepository levels = JobLevelOrGradeRepository.getInstance();
        assertEquals(List.of(51L, 52L), ids(levels.getLevelByIds(List.of(51L, 52L))));
        assertEquals(List.of(51L), ids(levels.getLevelByScmIds(List.of(61L))));
        assertEquals(List.of(71L, 73L), ids(levels.getGradeByIds(List.of(71L, 73L))));
        assertEquals(List.of(73L), ids(levels.getGradeByScmIds(List.of(82L))));

        JobLevelScmRepository levelScms = JobLevelScmRepository.getInstance();
        assertEquals(List.of(61L), ids(levelScms.queryJobLevelScmByrowIds(List.of(61L))));
        assertEquals(List.of(61L, 62L), ids(levelScms.getLevelScms(Set.of(61L, 62L))));
        assertEquals(List.of(62L), ids(levelScms.getLevelScmDynsByNumberSet(Set.of("LS2"))));
        // The org 100 filter keeps only 61 of the two level schemes; the grade schemes below
        // behave the same way with 81.
        assertEquals(List.of(61L), ids(levelScms.getJobLevelScmById(Set.of(61L, 62L), org100)));
        assertEquals(List.of(61L), ids(levelScms.getJobLevelScmIdByPermFilter(org100)));

        JobGradeScmRepository gradeScms = JobGradeScmRepository.getInstance();
        assertEquals(List.of(81L), ids(gradeScms.queryJobGradeScmByrowIds(List.of(81L))));
        assertEquals(List.of(81L, 82L), ids(gradeScms.getGradeScms(Set.of(81L, 82L))));
        assertEquals(List.of(82L), ids(gradeScms.getGradeScmDynsByNumberSet(Set.of("GS2"))));
        assertEquals(List.of(81L), ids(gradeScms.getJobGradeScmById(Set.of(81L, 82L), org100)));
        assertEquals(List.of(81L), ids(gradeScms.getJobGradeScmIdByPermFilter(org100)));
    }
}
