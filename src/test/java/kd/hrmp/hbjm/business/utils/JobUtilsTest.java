/*
 * Job-name check parameter, the enabling/audit check and the API response.
 */
package kd.hrmp.hbjm.business.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.standin.HostState;

class JobUtilsTest {

    @Test
    void jobNameCheckParameterIsReadForTheHrRootOrg() {
        // With an HR root org and jobnamevalide set to true under hjm, the parameter reads true.
        // Without a root org and without the value, it reads false.
        HostState.load("{\"hrRootOrgId\": 1, \"appParams\": {\"hjm\": {\"jobnamevalide\": true}}}");
        assertTrue(HbjmSystemParamHelper.getJobNameValideParameterByRootId());
        HostState.load("{\"appParams\": {\"hjm\": {}}}");
        assertFalse(HbjmSystemParamHelper.getJobNameValideParameterByRootId());
    }

    @Test
    void enablingOrUnauditedDataAndResponseSuccess() {
        HostState.load("{}");
        // One job is reused for all three cases, since each case sets both fields it reads.
        DynamicObject job = new DynamicObject(EntityMetadataCache.getDataEntityType("hbjm_jobhr"));
        // Each case gives enable, status and the expected result. Enable 1 with status C is false;
        // enable 10, or status A, makes the result true.
        String[][] cases = {{"1", "C", "false"}, {"10", "C", "true"}, {"1", "A", "true"}};
        for (String[] c : cases) {
            job.set("enable", c[0]);
            job.set("status", c[1]);
            assertTrue(Boolean.parseBoolean(c[2]) == JobUtils.isEnablingOrNoAuditData(job));
        }
        // The expected results pair code 500 with success and code 200 with failure.
        assertTrue(JobUtils.buildHrApiResponse("500", "", null).isSuccess());
        assertFalse(JobUtils.buildHrApiResponse("200", "bad", null).isSuccess());
    }
}
