/*
 * Pushing a job class's sequence and family down to its current sub-classes and their current jobs,
 * in one transaction.
 */
package kd.hrmp.hbjm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.standin.HostState;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class HBJMCommonBusUtilsTest {

    /** A > B > D and A > C, a history version of B, lone class E; jobs under A, B and D and a history version of D's job. */
    private static void load(String jobUnderDNumber) {
        // Row template for a class: id, boid, number suffix, parent (0 for none) and the
        // current-version flag. Every row starts at sequence 1 and family 11.
        String cls = "{\"id\": %d, \"boid\": %d, \"number\": \"C%d\", \"name\": \"c\", \"parent\": %d, \"jobseq\": 1, \"jobfamily\": 11, \"iscurrentversion\": %s},";
        String job = "{\"id\": %d, \"boid\": %d, \"number\": \"%s\", \"name\": \"j\", \"jobclass\": %d, \"jobseq\": 1, \"jobfamily\": 11, \"iscurrentversion\": %s},";
        // Class 25 shares boid 22 with class 22 but is not current, and job 35 shares boid 34 with
        // job 34 in the same way.
        HostState.load("{\"entities\": {\"hbjm_jobclasshr\": ["
                + String.format(cls, 21, 21, 21, 0, true) + String.format(cls, 22, 22, 22, 21, true) + String.format(cls, 23, 23, 23, 21, true)
                + String.format(cls, 24, 24, 24, 22, true) + String.format(cls, 25, 22, 25, 21, false) + String.format(cls, 26, 26, 26, 0, true)
                + "], \"hbjm_jobhr\": [" + String.format(job, 31, 31, "J1", 21, true) + String.format(job, 32, 32, "J2", 22, true)
                + String.format(job, 34, 34, jobUnderDNumber, 24, true) + String.format(job, 35, 34, "J4", 24, false) + "]}}");
    }

    /**
     * Changes sequence and family to 2 and 12 on a loaded object that is never saved, then lets
     * syncJobAndJobClass push these values down.
     */
    private static void syncNewValuesOf(long classId) {
        DynamicObject jobClass = new HRBaseServiceHelper("hbjm_jobclasshr").loadOne(classId);
        jobClass.set("jobseq", 2L);
        jobClass.set("jobfamily", 12L);
        HBJMCommonBusUtils.syncJobAndJobClass(new DynamicObject[]{jobClass});
    }

    /** "seq/family" of each stored row of the entity, by id. */
    private static String values(String entity, long... ids) {
        StringBuilder text = new StringBuilder();
        for (long id : ids) {
            DynamicObject row = new HRBaseServiceHelper(entity).loadOne(id);
            text.append(id).append('=').append(row.getLong("jobseq")).append('/').append(row.getLong("jobfamily")).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void syncPushesTheClassValuesDownToCurrentSubClassesAndJobs() {
        load("J4");
        // A's sub-class boids are its children B and C followed by its grandchild D. The history
        // row 25 adds no entry, and A itself is not in the list.
        assertEquals(List.of(22L, 23L, 24L), HBJMCommonBusUtils.getSubJobClassBoIdList(List.of(21L)));
        syncNewValuesOf(21L);
        // Class 21 keeps 1/11 because only its unsaved object changed. Class 25 is a history
        // version and class 26 is outside A's tree, so neither of them moves.
        assertEquals("21=1/11 22=2/12 23=2/12 24=2/12 25=1/11 26=1/11", values("hbjm_jobclasshr", 21, 22, 23, 24, 25, 26));
        // The jobs under A, B and D take 2/12, while the history job 35 keeps 1/11.
        assertEquals("31=2/12 32=2/12 34=2/12 35=1/11", values("hbjm_jobhr", 31, 32, 34, 35));
    }

    @Test
    void nothingToSyncSavesNothingAndAFailedSaveRollsBackBothSteps() {
        load("J4");
        // The whole state serialized as JSON serves as the before-and-after check, so any saved
        // row would show up as a difference.
        String before = HostState.toJson();
        // Class 26 has no sub-classes and no jobs, so nothing may be written.
        syncNewValuesOf(26L);
        assertEquals(before, HostState.toJson());

        // An empty number on D's job is expected to make the save fail with one empty required
        // field. The class changes from the same sync must then be undone as well.
        load("");
        before = HostState.toJson();
        KDBizException error = assertThrows(KDBizException.class, () -> syncNewValuesOf(21L));
        assertEquals("Save failed: 1 required field(s) empty.", error.getMessage());
        assertEquals(before, HostState.toJson());
    }
}
