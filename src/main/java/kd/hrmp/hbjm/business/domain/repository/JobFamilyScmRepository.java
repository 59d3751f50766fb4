/*
 * Holds a single lazily created JobFamilyScmRepository instance via getInstance; no query methods
 * are defined on it.
 */
package kd.hrmp.hbjm.business.domain.repository;

/**
 * 职族管理Repository
 */
public class JobFamilyScmRepository {
    private static class JobFamilyScmInstance {
        private static JobFamilyScmRepository INSTANCE = new JobFamilyScmRepository();
    }
    public static JobFamilyScmRepository getInstance() {
        return JobFamilyScmInstance.INSTANCE;
    }

}
