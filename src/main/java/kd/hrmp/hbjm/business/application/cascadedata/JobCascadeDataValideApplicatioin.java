/*
 * Provides one shared job cascade validator, which inherits the per-thread validation map from its
 * parent class.
 */
package kd.hrmp.hbjm.business.application.cascadedata;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @class：JobCascadeDataValideApplicatioin
 * @description：岗位层级联动数据校验，单例
 *
 */
public class JobCascadeDataValideApplicatioin extends AbstractCascadeDataValideApplication {

    private static final Log LOG = LogFactory.getLog(JobCascadeDataValideApplicatioin.class);

    private static final String VALIDE_CITY_UNDER_COUNTRY = "valideCityUnderCountry";

    private static final String VALIDE_JOBSEQ_UNDER_SCM = "valideJobSeqUnderScm";

    private static final String VALIDE_JOBFAMILY_UNDER_SCM = "valideJobFamilyUnderScm";

    private static final String VALIDE_JOBCLASS_UNDER_SCM = "valideJobClassUnderScm";

    /**
     * The constructor is private, so createInstance is the only way to get an instance.
     */
    private JobCascadeDataValideApplicatioin() {

    }


    /**
     * This holder class means the JVM initialises INSTANCE only when createInstance first touches
     * it, which gives lazy, thread-safe creation without locks.
     */
    private static class CascadeDataValideApplicatioinInstance {
        private static JobCascadeDataValideApplicatioin INSTANCE = new JobCascadeDataValideApplicatioin();
    }

    public static JobCascadeDataValideApplicatioin createInstance() {
        return CascadeDataValideApplicatioinInstance.INSTANCE;
    }


}
