/*
 * Job class tree: the node-id filter, the tree data with permission and org scope, and the
 * permission-scoped job and scheme queries. Data: src/test/resources/org-tree-state.json (user 7
 * may use org 100, user 8 no org, every other user all orgs).
 */
package kd.hrmp.hbjm.business.domain.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostState;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.business.domain.service.JobClassTreeService;

class JobClassTreeQueryRepositoryTest {

    @BeforeEach
    void load() throws IOException {
        HostState.load(new String(getClass().getResourceAsStream("/org-tree-state.json").readAllBytes(), "UTF-8"));
    }

    /**
     * A null array stays null, so the asserts can tell null from an empty result. Otherwise the
     * ids are sorted.
     */
    static List<Long> ids(DynamicObject[] rows) {
        return rows == null ? null : Arrays.stream(rows).map(row -> row.getLong("id")).sorted().collect(Collectors.toList());
    }

    private static List<Long> classes(String nodeId) {
        // Builds the class filter for one tree node id and queries job classes with it.
        QFilter filter = JobClassTreeService.builJobClassQFilter(nodeId);
        return ids(new HRBaseServiceHelper("hbjm_jobclasshr").query("id", new QFilter[]{filter}));
    }

    @Test
    void treeNodeFilterSelectsTheNodesClassesInTheUsersOrgs() {
        assertEquals(List.of(21L, 22L, 23L, 25L, 26L, 27L, 28L), classes("01010"));
        assertEquals(List.of(21L, 22L, 23L, 26L, 27L, 28L), classes("11"));
        assertEquals(List.of(21L, 22L, 23L, 27L, 28L), classes("211"));
        assertEquals(List.of(21L, 22L, 23L), classes("321"));
        // A null or empty node id gives no filter at all, not a filter that matches everything.
        assertNull(JobClassTreeService.builJobClassQFilter(null));
        assertNull(JobClassTreeService.builJobClassQFilter(""));
    }

    @Test
    void aUserWithNoOrgSeesNoJobClass() {
        // Switches the current user to 8, who has no permitted org, so every node filter matches
        // nothing.
        RequestContext.set(new RequestContext(8L, "tr-tree", Lang.zh_CN));
        assertEquals(List.of(), classes("01010"));
        assertEquals(List.of(), classes("11"));
        assertEquals(List.of(), classes("211"));
        assertEquals(List.of(), classes("321"));
        // For user 8, JobClassRepository returns an empty array, while the tree query returns
        // null.
        assertEquals(List.of(), ids(JobClassRepository.getInstance().queryJobClass(8L, true)));
        assertNull(JobClassTreeQueryRepository.getInstance().queryJobClass(8L, null, true, "id asc"));
    }

    @Test
    void treeDataIsScopedByUserOrOrgsAndFilteredByEnable() {
        JobClassTreeQueryRepository repo = JobClassTreeQueryRepository.getInstance();
        // User 0 has all orgs. Passing true adds rows the false call leaves out, including 23,
        // which the last class query shows is disabled.
        assertEquals(List.of(21L, 22L, 23L, 24L, 25L, 26L, 28L), ids(repo.queryJobClass(0L, null, true, "id asc")));
        assertEquals(List.of(21L, 22L, 24L, 28L), ids(repo.queryJobClass(0L, null, false, "id asc")));
        assertEquals(List.of(21L, 22L), ids(repo.queryJobClass(7L, null, false, "id asc")));
        // An explicit org list replaces user 7's own permission: org 200 gives 24 instead of 21
        // and 22.
        assertEquals(List.of(24L), ids(repo.queryJobClass(7L, List.of(200L), false, "id asc")));
        assertEquals(List.of(21L, 22L, 23L, 28L), ids(repo.queryJobClass(0L, null, true, new QFilter("jobfamily", "in", List.of(11L)), null, "id asc")));
        // The last filter is applied on top of user 7's scope, so only the disabled class 23
        // remains.
        assertEquals(List.of(23L), ids(repo.queryJobClass(7L, null, true, null, new QFilter("enable", "=", "0"), "id asc")));

        assertEquals(List.of(11L, 12L, 15L), ids(repo.queryJobFamily(0L, null, false, "id asc")));
        assertEquals(List.of(11L, 13L, 14L), ids(repo.queryJobFamily(7L, null, true, "id asc")));
        assertEquals(List.of(12L), ids(repo.queryJobFamily(7L, List.of(200L), true, "id asc")));
        // For user 8, the family and sequence tree queries also return null rather than an empty
        // array.
        assertNull(repo.queryJobFamily(8L, null, true, "id asc"));
        assertNull(repo.queryJobFamily(8L, null, true, null, null, "id asc"));
        assertEquals(List.of(11L, 14L), ids(repo.queryJobFamily(7L, null, true, new QFilter("jobseq", "=", 1L), null, "id asc")));

        assertEquals(List.of(1L, 2L, 4L), ids(repo.queryJobSeq(0L, null, false, "id asc")));
        assertEquals(List.of(1L, 3L), ids(repo.queryJobSeq(7L, null, true, "id asc")));
        assertEquals(List.of(2L), ids(repo.queryJobSeq(7L, List.of(200L), true, "id asc")));
        assertNull(repo.queryJobSeq(8L, null, true, "id asc"));
        // The id filter on 3 and 2 is narrowed by user 7's scope, so only 3 is left.
        assertEquals(List.of(3L), ids(repo.queryJobSeq(7L, null, true, new QFilter("id", "in", new Long[]{3L, 2L}), null, "id asc")));
    }

    @Test
    void classSequenceAndFamilyRepositories() {
        JobClassRepository classes = JobClassRepository.getInstance();
        assertEquals(List.of(21L, 22L, 25L, 26L), ids(classes.queryJobClassByOrgId(100L)));
        // 23 is returned although disabled. 28, which is a history version of 21 (see the history
        // lookup below), is not.
        assertEquals(List.of(21L, 23L), ids(classes.queryJobClassByIdsIgnoreEnable(List.of(21L, 23L, 28L))));
        // One row per class, so family 11 appears twice.
        assertEquals(List.of(11L, 11L, 14L), Arrays.stream(classes.queryJobFamilyByIds(Set.of(11L, 14L)))
                .map(row -> row.getLong("jobfamily")).sorted().collect(Collectors.toList()));
        assertEquals(List.of(22L), ids(classes.querySubJobClassByIds(List.of(21L))));
        assertEquals(List.of(28L), ids(classes.getJobClassHisByBoId(new Long[]{21L})));
        assertEquals(List.of(21L, 22L, 23L, 27L), ids(classes.getJobClassHisByFamilyBoId(List.of(11L), "id")));
        // queryJobId returns the ids themselves rather than rows.
        assertEquals(List.of(21L, 22L, 23L, 26L, 27L, 28L), classes.queryJobId(0L, List.of(1L), "jobseq", false));

        JobSeqRepository seqs = JobSeqRepository.getInstance();
        assertEquals(List.of(1L), ids(seqs.queryJobSeqByOrgId(100L)));
        assertEquals(List.of(1L, 3L), ids(seqs.queryJobSeqByIdsIgnoreEnable(List.of(1L, 3L, 4L))));
        assertEquals(List.of(4L), ids(seqs.getJobSeqHisByBoId(new Long[]{1L})));

        JobFamilyRepository families = JobFamilyRepository.getInstance();
        assertEquals(List.of(11L, 13L), ids(families.queryJobFamilyByOrgId(100L)));
        assertEquals(List.of(11L, 14L), ids(families.queryJobFamilyByIdsIgnoreEnable(List.of(11L, 14L, 15L))));
        assertEquals(List.of(15L), ids(families.getJobFamilyHisByBoId(new Long[]{11L})));
    }

    @Test
    void jobAndSchemeQueriesAreScopedByOrgsOrTheUsersPermission() {
        JobRepository jobs = JobRepository.getInstance();
        // An empty org list falls back to the user's permission: user 1 sees both jobs, user 7
        // sees 31, user 8 none.
        assertEquals(List.of(31L, 32L), ids(jobs.getJobIdByPermFilter(1L, List.of())));
        assertEquals(List.of(31L), ids(jobs.getJobIdByPermFilter(7L, List.of())));
        assertEquals(List.of(), ids(jobs.getJobIdByPermFilter(8L, List.of())));
        // An explicit org 200 lets user 8 see job 32 despite having no permission of its own.
        assertEquals(List.of(32L), ids(jobs.getJobIdByPermFilter(8L, List.of(200L))));
        assertEquals(List.of(31L, 32L), ids(jobs.getJobIdByPermFilter(0L, List.of())));

        JobScmRepository scms = JobScmRepository.getInstance();
        // The result is not re-sorted here, so this checks the number order 42, 41, 43.
        assertEquals(List.of(42L, 41L, 43L), Arrays.stream(scms.queryJobScm(1L, List.of(), true, "number asc"))
                .map(row -> row.getLong("id")).collect(Collectors.toList()));
        assertEquals(List.of(41L), ids(scms.queryJobScm(7L, List.of(), false, "id asc")));
        assertEquals(List.of(), ids(scms.queryJobScm(8L, List.of(), true, "id asc")));
        assertEquals(List.of(42L), ids(scms.queryJobScm(7L, List.of(200L), true, "id asc")));
        assertEquals(List.of(41L, 42L, 43L), ids(scms.queryJobScm(0L, List.of(), true, "id asc")));
    }
}
