// Stand-in for the platform's permitted-org answer: all orgs, or a list of org ids.
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {

    private final List<Long> orgs;

    /** orgs null means all orgs. */
    public HasPermOrgResult(List<Long> orgs) {
        this.orgs = orgs;
    }

    public boolean hasAllOrgPerm() {
        return orgs == null;
    }

    public List<Long> getHasPermOrgs() {
        return orgs;
    }
}
