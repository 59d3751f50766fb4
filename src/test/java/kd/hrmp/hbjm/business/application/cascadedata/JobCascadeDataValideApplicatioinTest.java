/*
 * Closing the cascade validator clears the calling thread's validation map.
 */
package kd.hrmp.hbjm.business.application.cascadedata;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JobCascadeDataValideApplicatioinTest {

    @Test
    void closeClearsTheThreadsMap() {
        // Seeds the calling thread's map with one entry, so close has something to clear and the
        // empty check that follows means something.
        AbstractCascadeDataValideApplication.valideContainer.get().put("valideJobSeqUnderScm", 1);
        JobCascadeDataValideApplicatioin.createInstance().close();
        assertTrue(AbstractCascadeDataValideApplication.valideContainer.get().isEmpty());
    }
}
