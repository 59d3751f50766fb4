/*
 * Reads job levels, job grades and their schemes for import matching. The level and grade queries
 * run through an ORM with the given language set on its hint, so names are matched in that
 * language. They return only current versions whose enable is "1" or "0" and whose scheme id is in
 * the given list. getScmByNumberOrName fetches current schemes that match either by number or by
 * name, with entry fields chosen by entity.
 */
package kd.hrmp.hbjm.business.application.impl.job;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.business.application.job.IJobLevelAndGradeApplication;

/**
 * @class：JobLevelAndGradeApplicationImpl
 *
 */
public class JobLevelAndGradeApplicationImpl implements IJobLevelAndGradeApplication {

    @Override
    public DynamicObjectCollection getJobLevelByScmIdAndLangName(List<Long> scmIds, List<String> names, Lang lang) {
        ORM orm = ORM.create();
        orm.hint().setLang(lang);
        QFilter qfilter = new QFilter("joblevelscm.fbasedataid.id", QCP.in, scmIds);
        qfilter.and(new QFilter("name", QCP.in, names));
        // Both enable values are listed, so enabled and disabled rows are returned alike; rows
        // with any other enable value are excluded.
        QFilter enableFilter = new QFilter("enable", QCP.in, Arrays.asList("1", "0"));
        qfilter.and(enableFilter);
        qfilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        DynamicObjectCollection ormResult = orm.query("hbjm_joblevelhr", "id,number,name,joblevelseq,enable,joblevelscm.fbasedataid.id,joblevelscm.fbasedataid.name",
                new QFilter[]{qfilter});
        return ormResult;
    }

    @Override
    public DynamicObjectCollection getJobGradeByScmIdAndLangName(List<Long> scmIds, List<String> names, Lang lang) {
        ORM orm = ORM.create();
        orm.hint().setLang(lang);
        // This mirrors the level query, with the grade entity, the jobgradescm reference and the
        // jobgradeseq field.
        QFilter qfilter = new QFilter("jobgradescm.fbasedataid.id", QCP.in, scmIds);
        qfilter.and(new QFilter("name", QCP.in, names));
        QFilter enableFilter = new QFilter("enable", QCP.in, Arrays.asList("1", "0"));
        qfilter.and(enableFilter);
        qfilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        DynamicObjectCollection ormResult = orm.query("hbjm_jobgradehr", "id,number,name,jobgradeseq,enable,jobgradescm.fbasedataid.id,jobgradescm.fbasedataid.name",
                new QFilter[]{qfilter});
        return ormResult;
    }

    @Override
    public DynamicObject[] getScmByNumberOrName(Set<String> scmNumber, Set<String> scmName, String entityName) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        QFilter qfilter = new QFilter("iscurrentversion", QCP.equals, Boolean.TRUE);
        // Number and name are ORed, then ANDed with the current-version filter, so a scheme
        // matches when either its number or its name is in the given set.
        QFilter nfilter = new QFilter("number", QCP.in, scmNumber).or(new QFilter("name", QCP.in, scmName));
        qfilter.and(nfilter);
        String selectFields = "";
        // Only hbjm_jobgradescmhr gets the grade entry fields; any other entity name is queried
        // with the level entry fields.
        if (HRStringUtils.equals(entityName, "hbjm_jobgradescmhr")) {
            selectFields =  "id, boid, name, number, entryentity, entryentity.jobgrade_number, entryentity.jobgrade_name ";
        } else {
            selectFields =  "id, boid, name, number, entryentity, entryentity.joblevel_number, entryentity.joblevel_name ";
        }

        DynamicObject[] scmDys = serviceHelper.query(selectFields,
                new QFilter[]{qfilter});
        return scmDys;
    }
}
