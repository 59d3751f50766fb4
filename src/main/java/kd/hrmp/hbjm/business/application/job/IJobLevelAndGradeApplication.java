/*
 * Declares lookups of job levels, job grades and their schemes by scheme id, name or number, with
 * level and grade names matched in the language passed in.
 */
package kd.hrmp.hbjm.business.application.job;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;

public interface IJobLevelAndGradeApplication {

    public DynamicObjectCollection getJobLevelByScmIdAndLangName(List<Long> scmIds, List<String> name, Lang lang);

    public DynamicObjectCollection getJobGradeByScmIdAndLangName(List<Long> scmIds, List<String> name, Lang lang);

    public DynamicObject[] getScmByNumberOrName(Set<String> scmNumber, Set<String> scmName, String entityName);


}
