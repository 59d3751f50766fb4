/*
 * Reads the properties of a data object's type that have no database column, keyed by name.
 */
package kd.hrmp.hbjm.business.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 岗位动态对象工具类
 */
public class JobDynamicObjectUtils {

    /**
     * 获取没有数据库字段的属性
     */
    public static Map<String, IDataEntityProperty> getNoDbCol(DynamicObject dynamicObject) {
        Map<String, IDataEntityProperty> props = new HashMap<>();
        for (IDataEntityProperty prop : dynamicObject.getDataEntityType().getProperties()) {
            if (HRStringUtils.isEmpty(prop.getAlias())) {
                props.put(prop.getName(), prop);
            }
        }
        return props;
    }
}
