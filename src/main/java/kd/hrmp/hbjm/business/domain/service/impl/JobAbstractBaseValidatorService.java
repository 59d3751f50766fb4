/*
 * Compares one column between edited entities and their stored originals, and passes the changed
 * ones to a consumer; the class is exposed as a lazily created singleton. changeAllowAccessValde
 * checks that both sides carry the column and share an entity type, pairs rows by primary key, and
 * calls compareDynamicCol. compareDynamicCol picks an equality helper by property kind, or by the
 * value for a collection column, and returns true when the values differ. enableValide only checks
 * that the column exists on the first entity. Every failing check logs an error and throws
 * RuntimeException.
 */
package kd.hrmp.hbjm.business.domain.service.impl;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Consumer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.business.domain.service.IBaseValidatorService;

/**
 * <p>
 *  javaService supper class ,to provider somewere can use at provider service.
 * </p>
 */
public class JobAbstractBaseValidatorService implements IBaseValidatorService {

    private static Log LOG = LogFactory.getLog(JobAbstractBaseValidatorService.class);

    /**
     * Holder class whose static INSTANCE is created once, on the first getInstance call.
     */
    private static class JobAbstractBaseValidatorInstance {
        private static JobAbstractBaseValidatorService INSTANCE = new JobAbstractBaseValidatorService();
    }

    public static JobAbstractBaseValidatorService getInstance() {
        return JobAbstractBaseValidatorInstance.INSTANCE;
    }

    @Override
    public <T> void enableValide(ExtendedDataEntity[] dynamicObjects, String col, Consumer<T> consumer) {
        // An empty array or column returns silently; otherwise only the first entity's type is
        // checked, and consumer is not invoked here.
        if ( ObjectUtils.isEmpty(dynamicObjects) || ObjectUtils.isEmpty(col)){
            return;
        }else{
            DynamicObject dyna = dynamicObjects[0].getDataEntity();
            checkBasedataColAccess(dyna,col);
        }
    }

    @Override
    public <T> void changeAllowAccessValde(ExtendedDataEntity[] newDynamicObjects, DynamicObject[] sourceDynamicObjects, String col, Consumer<T> consumer) {
        if ( ObjectUtils.isEmpty(newDynamicObjects) || ObjectUtils.isEmpty(sourceDynamicObjects) || ObjectUtils.isEmpty(col)){
            return;
        }else{
            IDataEntityType  newType = checkBasedataColAccess(newDynamicObjects[0].getDataEntity(),col);
            IDataEntityType  sourceType =checkBasedataColAccess(sourceDynamicObjects[0],col);
            // Types are compared by name; the checks above have already thrown if either first
            // element lacks the column.
            if (!newType.getName().equals(sourceType.getName())){
                LOG.error(String.format("connt compare diffrent type of DynamicObject :%s %s",newType,sourceType));
                throw new RuntimeException("connt compare diffrent type of DynamicObject");
            }
            String primaryKey = newType.getPrimaryKey().getName();
            // Collectors.toMap throws IllegalStateException when two new entities share a
            // primary-key value; the source map follows the same rule for pk values.
            Map<Object,ExtendedDataEntity> newMap = Arrays.stream(newDynamicObjects)
                    .collect(Collectors.toMap(dy -> dy.getValue(primaryKey), dy -> dy));
            Map<Object,DynamicObject> sourceMap = Arrays.stream(sourceDynamicObjects)
                    .collect(Collectors.toMap(dy -> dy.getPkValue(), dy -> dy));
            // Iterates a HashMap, so consumer calls follow hash order, not input order; new rows
            // with no stored counterpart are skipped.
            for (Map.Entry<Object,ExtendedDataEntity> entry:newMap.entrySet()){
                Object key = entry.getKey();
                DynamicObject sourceDy = sourceMap.get(key);
                if (ObjectUtils.isEmpty(sourceDy)){
                    //这里可能要加上告警
                    continue;
                }
                if (compareDynamicCol(entry.getValue().getDataEntity(),sourceDy,newType,col)){
                    // The cast to T is unchecked; the consumer receives the ExtendedDataEntity
                    // itself.
                    consumer.accept((T)entry.getValue());
                }
            }
        }
    }

    protected IDataEntityType checkBasedataColAccess(DynamicObject dynamicObject,String col){
        if(!ObjectUtils.isEmpty(dynamicObject) && !ObjectUtils.isEmpty(col)){
            IDataEntityType type = dynamicObject.getDataEntityType();
            DataEntityPropertyCollection cols = type.getProperties();
            // Only the property name is matched, so a property of any kind passes, not just base
            // data; the type is returned for the later lookup.
            if(!ObjectUtils.isEmpty(cols) && cols.stream().anyMatch(info -> col.equals(info.getName()))){
                return type;
            }
        }
        LOG.error(String.format("JobAbstractBaseValidator checkBasedataColAccess DynamicObject donnot contains this col or col is not BasedataProp :%s %s",dynamicObject,col));
        throw new RuntimeException("DynamicObject donnot contains this col or col is not BasedataProp ");
    }

    protected IDataEntityProperty getProp(IDataEntityType type , String col){
        if (!ObjectUtils.isEmpty(type) && !ObjectUtils.isEmpty(col)){
            DataEntityPropertyCollection props = type.getProperties();
            // Linear scan of the type's properties by name; if nothing matches, the code below
            // throws.
            for(IDataEntityProperty prop:props){
                if(col.equals(prop.getName())){
                    return prop;
                }
            }
        }
        LOG.error(String.format("JobAbstractBaseValidator getProp IDataEntityType donnot contains this col:%s %s",type,col));
        throw new RuntimeException("IDataEntityType donnot contains this col");
    }

    public boolean compareDynamicCol(DynamicObject dynamicObject, DynamicObject sourceDynamic,IDataEntityType type,String col){
        IDataEntityProperty prop = getProp(type, col);
        // Each helper returns true for equal values, so negating the result makes this method
        // return true when the column changed.
        if (prop instanceof MuliLangTextProp) {
            return !compareMulLangTextCol(dynamicObject.getLocaleString(col), sourceDynamic.getLocaleString(col));
        } else if (prop instanceof BasedataProp) {
            return !compareBaseDataCol(dynamicObject.getDynamicObject(col), sourceDynamic.getDynamicObject(col));
        }else if (dynamicObject.get(col) instanceof DynamicObjectCollection) {
            return !compareDynaCollectCol(dynamicObject.getDynamicObjectCollection(col), sourceDynamic.getDynamicObjectCollection(col));
        }else{
            return !compareCommonCol(dynamicObject.get(col), sourceDynamic.get(col));
        }
    }

    protected boolean compareMulLangTextCol(ILocaleString val,ILocaleString sourceVal ){
        // Both empty counts as equal and exactly one empty counts as different; every helper below
        // opens with the same rule.
        if(ObjectUtils.isEmpty(val) && ObjectUtils.isEmpty(sourceVal)){
            return true;
        }else if(ObjectUtils.isEmpty(val) || ObjectUtils.isEmpty(sourceVal)){
            return false;
        }
        // Every locale of val must match the source, and the source may hold no other locale, e.g.
        // {zh_CN: A} against {zh_CN: A, en_US: B} returns false.
        for(Map.Entry<String,String> entry : val.entrySet()){
            String key = entry.getKey();
            String sourceSubVal = sourceVal.get(key);
            if (!entry.getValue().equals(sourceSubVal)){
                return false;
            }
        }
        return val.size() == sourceVal.size();
    }

    protected boolean compareBaseDataCol(DynamicObject dynamicObject, DynamicObject sourceDynamic){
        if(ObjectUtils.isEmpty(dynamicObject) && ObjectUtils.isEmpty(sourceDynamic)){
            return true;
        }else if(ObjectUtils.isEmpty(dynamicObject) || ObjectUtils.isEmpty(sourceDynamic)){
            return false;
        }
        // Primary keys are compared as strings, so Long 5 and String "5" are treated as the same
        // record.
        return HRStringUtils.equals(String.valueOf(dynamicObject.getPkValue()),String.valueOf(sourceDynamic.getPkValue()));
    }

    protected boolean compareDynaCollectCol(DynamicObjectCollection datas, DynamicObjectCollection sourceDatas){
        if(ObjectUtils.isEmpty(datas) && ObjectUtils.isEmpty(sourceDatas)){
            return true;
        }else if(ObjectUtils.isEmpty(datas) || ObjectUtils.isEmpty(sourceDatas)){
            return false;
        }
        // Compares only the sets of row primary keys, not row contents: if the sizes are equal and
        // every key of datas is found in sourceDatas, the collections are equal. Duplicate pk
        // values in either collection make toMap throw.
        Map<Object,DynamicObject> dataMap = datas.stream().collect(Collectors.toMap(dy -> dy.getPkValue(), dy -> dy));
        Map<Object,DynamicObject> sourceMap = sourceDatas.stream().collect(Collectors.toMap(dy -> dy.getPkValue(), dy -> dy));
        if (dataMap.size() != sourceMap.size()){
            return false;
        }
        for(Map.Entry<Object,DynamicObject> entry:dataMap.entrySet()){
            DynamicObject sourceDy = sourceMap.get(entry.getKey());
            if (ObjectUtils.isEmpty(sourceDy)){
                return false;
            }
        }
        return true;
    }

    protected boolean compareCommonCol(Object data,Object sourceData){
        if(ObjectUtils.isEmpty(data) && ObjectUtils.isEmpty(sourceData)){
            return true;
        }else if(ObjectUtils.isEmpty(data) || ObjectUtils.isEmpty(sourceData)){
            return false;
        }
        // String forms are compared, so Integer 1 equals Long 1, while BigDecimal 1.0 and 1.00
        // differ.
        return HRStringUtils.equals(String.valueOf(data),String.valueOf(sourceData));
    }
}
