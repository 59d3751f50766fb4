package kd.hrmp.hbjm.business.domain.service;

import kd.bos.dataentity.Consumer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

/**
 *  <p>
 *  checker service just to provder the param,can use different implemnt
 *  </p>
 */
public interface IBaseValidatorService {

    /**
     *  check if have picked the entity by an change col for an status tobe FALSE
     *
     *  @param dynamicObjects list
     *  @param col : the changed col check
     *  @param <T> consumer's call param type
     *  @param consumer: the opration once the col status was change
     */
    public <T> void enableValide(ExtendedDataEntity[] dynamicObjects, String col, Consumer<T> consumer);

    /**
     *  check if picked entity by diff between extendedDataEntity and datadynamic's change col
     *
     *  @param newDynamicObjects list
     *  @param sourceDynamicObjects list
     *  @param col : check changed col
     *  @param <T> consumer's call param type
     *  @param consumer: the opration once the col is change
     */
    public <T> void changeAllowAccessValde(ExtendedDataEntity[] newDynamicObjects,DynamicObject[] sourceDynamicObjects, String col, Consumer<T> consumer);


}
