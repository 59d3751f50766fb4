// Stand-in for the platform's HR entity service: every query evaluates the filters on the entity's
// stored rows and returns copies (the select list is not applied); save stores the objects.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostState;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    private DynamicObject[] rows(String entity, QFilter[] filters, String order) {
        List<DynamicObject> rows = HostState.query(entity, filters, order, null);
        return rows.toArray(new DynamicObject[0]);
    }

    private DynamicObject first(QFilter[] filters) {
        DynamicObject[] rows = rows(entityName, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return rows(entityName, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return rows(entityName, filters, orderBy);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return rows(entityName, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return rows(entityName, filters, orderBy);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(HostState.query(entityName, filters, null, null));
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return rows(entityName, filters, null);
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters, String orderBy) {
        return rows(entityName, filters, orderBy);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return rows(entityName, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(String entity, QFilter[] filters) {
        return rows(entity, filters, null);
    }

    public DynamicObject loadOne(QFilter[] filters) {
        return first(filters);
    }

    public DynamicObject loadOne(Object pk) {
        return HostState.find(entityName, pk);
    }

    public void save(DynamicObject[] dataEntities) {
        for (DynamicObject data : dataEntities) {
            HostState.save(data);
        }
    }
}
