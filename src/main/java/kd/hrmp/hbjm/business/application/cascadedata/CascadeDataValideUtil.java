/*
 * Checks that a child record's reference field points at a given parent by comparing primary keys
 * as strings.
 */
package kd.hrmp.hbjm.business.application.cascadedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @class：CascadeDataValideUtil
 */
public class CascadeDataValideUtil {

    public static boolean valideCascadeDynamicObject(DynamicObject parent, DynamicObject sub, String col) {
        if (ObjectUtils.isEmpty(parent) || ObjectUtils.isEmpty(col)) {
            return false;
        }
        if (ObjectUtils.isEmpty(sub)) {
            return true;
        }
        DynamicObject subParent = sub.getDynamicObject(col);
        // Example: a parent with pk 100 and a sub whose col has pk 100 passes, while pk 101 or a
        // missing reference fails. An absent sub counts as valid, and a missing parent or col
        // counts as invalid.
        if (ObjectUtils.isEmpty(subParent) || !HRStringUtils.equals(String.valueOf(parent.getPkValue()), String.valueOf(subParent.getPkValue()))) {
            return false;
        }
        return true;

    }

}
