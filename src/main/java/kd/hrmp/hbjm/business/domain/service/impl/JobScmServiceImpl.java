/*
 * Implements JobScmService's save and update operations over a job scm base record and its
 * sequence, family and class collections. Both saveAll and updateAll return false without reading
 * their arguments or writing anything.
 */
package kd.hrmp.hbjm.business.domain.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hrmp.hbjm.business.domain.service.JobScmService;

public class JobScmServiceImpl implements JobScmService {
    @Override
    public boolean saveAll(DynamicObject jobScmBaseInfo, DynamicObjectCollection jobSeqScmCollection,
                           DynamicObjectCollection jobFamilyScmCollection, DynamicObjectCollection jobClassScmCollection) {
        boolean result = false;

        return result;
    }

    @Override
    public boolean updateAll(DynamicObject jobScmBaseInfo, DynamicObjectCollection jobSeqScmCollection,
                             DynamicObjectCollection jobFamilyScmCollection, DynamicObjectCollection jobClassScmCollection) {
        boolean result = false;
        return result;
    }
}
