/*
 * Holds a single lazily created JobClassScmRepository instance reachable through getInstance; it
 * defines no queries.
 */
package kd.hrmp.hbjm.business.domain.repository;

/**
 * 职类管理Repository
 */
public class JobClassScmRepository {
    private static class JobClassScmInstance {
        private static JobClassScmRepository INSTANCE = new JobClassScmRepository();
    }
    public static JobClassScmRepository getInstance() {
        return JobClassScmInstance.INSTANCE;
    }
}
