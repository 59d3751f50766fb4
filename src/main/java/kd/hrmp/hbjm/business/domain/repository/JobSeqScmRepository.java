/*
 * A lazily created singleton repository for job sequence scm data; apart from its logger it
 * exposes only getInstance and holds no query logic.
 */
package kd.hrmp.hbjm.business.domain.repository;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class JobSeqScmRepository {

    private static final Log logger = LogFactory.getLog(JobSeqScmRepository.class);

    private static class JobSeqScmInstance {
        private static JobSeqScmRepository INSTANCE = new JobSeqScmRepository();
    }

    public static JobSeqScmRepository getInstance() {
        return JobSeqScmInstance.INSTANCE;
    }
}
