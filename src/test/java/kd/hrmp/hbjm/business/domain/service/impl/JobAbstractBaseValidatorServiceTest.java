/*
 * Validators: changed-column check, enable check, cascade parent check and the cascade singleton;
 * the scheme save/update contract.
 */
package kd.hrmp.hbjm.business.domain.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostState;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.business.application.cascadedata.CascadeDataValideUtil;
import kd.hrmp.hbjm.business.application.cascadedata.JobCascadeDataValideApplicatioin;
import kd.hrmp.hbjm.business.domain.service.JobScmService;

class JobAbstractBaseValidatorServiceTest {

    /**
     * Reads every row of the entity with an empty filter list, sorted by id ascending, so index 0
     * holds the lowest id; the tests rely on this order to pick job 1 and job 2 by position.
     */
    private static DynamicObject[] load(String entity) {
        return new HRBaseServiceHelper(entity).query("", new QFilter[0], "id asc");
    }

    @Test
    void changeCheckCallsTheConsumerOnlyForJobsWhoseColumnChanged() {
        // Jobs 1 and 2 both point at sequence 5, and sequence 6 exists so that the jobseq change
        // below refers to a real row.
        HostState.load("{\"entities\": {\"hbjm_jobseqhr\": [{\"id\": 5, \"number\": \"S5\", \"name\": \"s\"}, {\"id\": 6, \"number\": \"S6\", \"name\": \"t\"}],"
                + " \"hbjm_jobhr\": [{\"id\": 1, \"number\": \"J1\", \"name\": \"甲\", \"jobseq\": 5},"
                + " {\"id\": 2, \"number\": \"J2\", \"name\": \"乙\", \"jobseq\": 5}]}}");
        JobAbstractBaseValidatorService service = JobAbstractBaseValidatorService.getInstance();
        // One change per pass, each a column name and its new value: the number, the name, and the
        // jobseq reference moved from 5 to 6.
        Object[][] changes = {{"number", "J9"}, {"name", "丙"}, {"jobseq", 6L}};
        for (Object[] change : changes) {
            // Both arrays are reloaded on each pass, because the comparison needs stored to hold
            // the values from before this pass's edit.
            DynamicObject[] stored = load("hbjm_jobhr");
            DynamicObject[] edited = load("hbjm_jobhr");
            // Only job 1 is edited. Job 2 goes in unchanged, to show that the consumer is skipped
            // for an entity whose column did not change.
            edited[0].set((String) change[0], change[1]);
            ExtendedDataEntity[] entities = {new ExtendedDataEntity(edited[0]), new ExtendedDataEntity(edited[1])};
            List<Long> called = new ArrayList<>();
            // The call gets the edited entities, the stored rows and the column name. The test
            // expects the consumer to be called once for each entity whose value in that column
            // differs from its stored row.
            service.changeAllowAccessValde(entities, stored, (String) change[0],
                    (ExtendedDataEntity entity) -> called.add(entity.getDataEntity().getLong("id")));
            // The column name is the assertion message, so a failure names the change that went
            // wrong.
            assertEquals(List.of(1L), called, (String) change[0]);
        }

        // For a column the entity does not have, both checks are expected to throw a
        // RuntimeException.
        ExtendedDataEntity[] entities = {new ExtendedDataEntity(load("hbjm_jobhr")[0])};
        assertThrows(RuntimeException.class, () -> service.changeAllowAccessValde(entities, load("hbjm_jobhr"), "nosuch", x -> { }));
        assertThrows(RuntimeException.class, () -> service.enableValide(entities, "nosuch", x -> { }));
        // This call has no assertion: the test passes as long as enableValide returns normally for
        // the existing enable column.
        service.enableValide(entities, "enable", x -> { });
    }

    @Test
    void changeCheckComparesMultiReferenceRowsRegardlessOfOrder() {
        // Level 1 holds two multi-reference rows, 7101 and 7102, and level 2 holds one row, 7103.
        HostState.load("{\"entities\": {\"hbjm_joblevelhr\": [{\"id\": 1, \"number\": \"L1\", \"joblevelscm\": [7101, 7102]},"
                + " {\"id\": 2, \"number\": \"L2\", \"joblevelscm\": [7103]}]}}");
        JobAbstractBaseValidatorService service = JobAbstractBaseValidatorService.getInstance();
        // The first pass only reorders level 1's rows, which must not count as a change. The
        // second pass also drops a row, which must count.
        for (boolean removeOne : new boolean[]{false, true}) {
            // Stored rows come through loadDynamicObjectArray and edited rows through query, so
            // the comparison covers rows from both loading paths.
            DynamicObject[] stored = new HRBaseServiceHelper("hbjm_joblevelhr").loadDynamicObjectArray(new QFilter[0]);
            DynamicObject[] edited = load("hbjm_joblevelhr");
            // Reversing the list [7101, 7102] gives [7102, 7101]: the same references in a
            // different order.
            Collections.reverse(edited[0].getDynamicObjectCollection("joblevelscm"));
            if (removeOne) {
                // After the reverse, removing index 0 drops 7102 and leaves [7101], which is a
                // real difference from the stored pair.
                edited[0].getDynamicObjectCollection("joblevelscm").remove(0);
            }
            List<Long> called = new ArrayList<>();
            service.changeAllowAccessValde(new ExtendedDataEntity[]{new ExtendedDataEntity(edited[0]), new ExtendedDataEntity(edited[1])},
                    stored, "joblevelscm", (ExtendedDataEntity entity) -> called.add(entity.getDataEntity().getLong("id")));
            // The expected result is an empty list for the reorder alone and [1] once a row is
            // removed. Level 2 is never reported.
            assertEquals(removeOne ? List.of(1L) : List.of(), called);
        }
    }

    @Test
    void cascadeCheckComparesTheSubReferenceWithTheParent() {
        // Class 3 has class 1 as its parent, and classes 1 and 2 have no parent.
        HostState.load("{\"entities\": {\"hbjm_jobclasshr\": [{\"id\": 1, \"number\": \"C1\", \"name\": \"a\"},"
                + " {\"id\": 2, \"number\": \"C2\", \"name\": \"b\"}, {\"id\": 3, \"number\": \"C3\", \"name\": \"c\", \"parent\": 1}]}}");
        DynamicObject[] classes = load("hbjm_jobclasshr");
        // The arguments are (parent, child, field). The result is true when the child's parent is
        // class 1, false for class 2, true when the child is null and false when the parent is
        // null.
        assertTrue(CascadeDataValideUtil.valideCascadeDynamicObject(classes[0], classes[2], "parent"));
        assertFalse(CascadeDataValideUtil.valideCascadeDynamicObject(classes[1], classes[2], "parent"));
        assertTrue(CascadeDataValideUtil.valideCascadeDynamicObject(classes[0], null, "parent"));
        assertFalse(CascadeDataValideUtil.valideCascadeDynamicObject(null, classes[2], "parent"));

        // A second call to createInstance must return the very same object. assertSame checks
        // identity, not equality.
        JobCascadeDataValideApplicatioin instance = JobCascadeDataValideApplicatioin.createInstance();
        assertSame(instance, JobCascadeDataValideApplicatioin.createInstance());
    }

    @Test
    void schemeSaveAndUpdateReportFalse() {
        // Both scheme methods are expected to return false for four null arguments rather than
        // throw.
        JobScmService service = new JobScmServiceImpl();
        assertFalse(service.saveAll(null, null, null, null));
        assertFalse(service.updateAll(null, null, null, null));
    }
}
