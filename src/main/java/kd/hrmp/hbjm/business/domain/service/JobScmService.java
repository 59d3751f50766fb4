/*
 * Contract for saving and updating a job scheme with its sequence, family and class collections.
 */
package kd.hrmp.hbjm.business.domain.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface JobScmService {

    boolean saveAll(DynamicObject jobScmBaseInfo, DynamicObjectCollection jobSeqScmCollection,
                    DynamicObjectCollection jobFamilyScmCollection, DynamicObjectCollection jobClassScmCollection);

    boolean updateAll(DynamicObject jobScmBaseInfo, DynamicObjectCollection jobSeqScmCollection,
                      DynamicObjectCollection jobFamilyScmCollection, DynamicObjectCollection jobClassScmCollection);
}
