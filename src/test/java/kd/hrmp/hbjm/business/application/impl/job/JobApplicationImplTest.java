/*
 * Import clean-up of IJobApplication and the level, grade and scheme lookups for import.
 */
package kd.hrmp.hbjm.business.application.impl.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.standin.HostState;
import kd.hrmp.hbjm.business.application.job.IJobApplication;

class JobApplicationImplTest {

    /**
     * A source key that is present but null writes the text "NULL" only into fields that have no
     * database column. Absent keys and columned fields are left alone.
     */
    @Test
    void gradeOrLevelImportWritesNullTextIntoNoColumnFieldsGivenAsNull() {
        // Loads an empty host state, so the entity types are used with no stored rows.
        HostState.load("{}");
        DynamicObject view = new DynamicObject(EntityMetadataCache.getDataEntityType("test_jobview"));
        view.set("famname", "F");
        view.set("gradename", Map.of("zh_CN", "甲", "en_US", "B"));
        // seqname is null, gradename has a null zh_CN beside an en_US of "A", and dbtext is null
        // but is backed by a column, so it must keep "kept".
        Map<String, Object> source = new HashMap<>();
        source.put("seqname", null);
        Map<String, Object> grade = new HashMap<>();
        grade.put("zh_CN", null);
        grade.put("en_US", "A");
        source.put("gradename", grade);
        source.put("dbtext", null);
        view.set("dbtext", "kept");

        IJobApplication app = IJobApplication.getInstance();
        // The method changes the given view in place and returns that same object.
        assertSame(view, app.dealGradeOrLevelImportToNull(source, view));
        assertEquals("NULL", view.getString("seqname"));
        // Only the null language becomes "NULL". The source's non-null en_US value "A" is not
        // copied, so the view keeps "B".
        assertEquals(Map.of("zh_CN", "NULL", "en_US", "B"), view.getLocaleString("gradename"));
        assertEquals("kept", view.getString("dbtext"));
        assertEquals("F", view.getString("famname"));

        // When the whole locale value is null, every language of the field becomes "NULL".
        source.put("gradename", null);
        app.dealGradeOrLevelImportToNull(source, view);
        assertEquals(Map.of("zh_CN", "NULL", "en_US", "NULL"), view.getLocaleString("gradename"));

        view.set("seqname", "S");
        // With seqname absent from the source, the view keeps "S": only keys that are present with
        // a null value cause a change.
        app.dealGradeOrLevelImportToNull(new HashMap<>(), view);
        assertEquals("S", view.getString("seqname"));
    }

    @Test
    void changeReasonImportClearsOnlyFieldsTheSourceLacks() {
        HostState.load("{}");
        DynamicObject job = new DynamicObject(EntityMetadataCache.getDataEntityType("hbjm_jobhr"));
        job.set("changedesc", "d1");
        job.set("changedesc2", "d2");
        // Fields missing from the source map are cleared, so changedesc2 becomes null. changedesc
        // keeps "d1", because a field present in the source is not overwritten with the source's
        // "x".
        IJobApplication.getInstance().dealChangeReasonImportToNull(Map.of("changedesc", "x"), job);
        assertEquals("d1", job.getString("changedesc"));
        assertNull(job.getString("changedesc2"));
    }

    /** Rows 11..15 of a level or grade entity under schemes 1 and 2 (see the lookup test). */
    private static String levels(String entity, String scm) {
        // Each row holds id, scheme boid, zh_CN name, en_US name, enable and iscurrentversion.
        String[] rows = {"11,1,一级,L1,1,1", "12,1,二级,L2,0,1", "13,1,三级,L1,10,1", "14,1,四级,L2,1,0", "15,2,五级,L1,1,1"};
        StringBuilder json = new StringBuilder("\"" + entity + "\": [");
        for (String row : rows) {
            String[] v = row.split(",");
            // id and boid are both the row id, and the scheme field named by scm holds the one
            // scheme id. Row 12, for example, has number "N12", en_US name "L2", enable "0" and
            // iscurrentversion "1".
            json.append(String.format("{\"id\": %s, \"boid\": %s, \"%s\": [%s], \"number\": \"N%s\", \"name\": {\"zh_CN\": \"%s\", \"en_US\": \"%s\"},"
                    + " \"enable\": \"%s\", \"iscurrentversion\": \"%s\"},", v[0], v[0], scm, v[1], v[0], v[2], v[3], v[4], v[5]));
        }
        // The closing row 99 has no scheme and a plain-text name. It also ends the array after the
        // trailing comma that the loop leaves behind.
        return json.append("{\"id\": 99, \"number\": \"X\", \"name\": \"x\"}]").toString();
    }

    /**
     * Sorting makes the asserts independent of the order in which the query returns rows.
     */
    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void levelAndGradeLookupsMatchNamesInTheGivenLanguage() {
        // id 3 is a non-current version that carries number S1 and name 方案二, so it only shows up
        // if the lookup ignores the current-version flag.
        String schemes = "[{\"id\": 1, \"boid\": 1, \"number\": \"S1\", \"name\": \"方案一\", \"iscurrentversion\": true},"
                + "{\"id\": 2, \"boid\": 2, \"number\": \"S2\", \"name\": \"方案二\", \"iscurrentversion\": true},"
                + "{\"id\": 3, \"boid\": 2, \"number\": \"S1\", \"name\": \"方案二\", \"iscurrentversion\": false}]";
        HostState.load("{\"entities\": {" + levels("hbjm_joblevelhr", "joblevelscm") + "," + levels("hbjm_jobgradehr", "jobgradescm")
                + ", \"hbjm_joblevelscmhr\": " + schemes + ", \"hbjm_jobgradescmhr\": " + schemes + "}}");
        JobLevelAndGradeApplicationImpl app = new JobLevelAndGradeApplicationImpl();
        List<String> names = List.of("L1", "L2");
        // Rows 11 and 12 match L1 and L2 under scheme 1; 12 is returned even though its enable is
        // "0". Row 14 is not a current version, and row 15 belongs to scheme 2.
        assertEquals(List.of(11L, 12L), ids(app.getJobLevelByScmIdAndLangName(List.of(1L), names, Lang.en_US)));
        assertEquals(List.of(11L, 12L), ids(app.getJobGradeByScmIdAndLangName(List.of(1L), names, Lang.en_US)));
        // In zh_CN the stored names are the Chinese ones, so the English names L1 and L2 match
        // nothing.
        assertEquals(List.of(), ids(app.getJobLevelByScmIdAndLangName(List.of(1L), names, Lang.zh_CN)));
        assertEquals(List.of(), ids(app.getJobGradeByScmIdAndLangName(List.of(1L), names, Lang.zh_CN)));

        for (String entity : new String[]{"hbjm_jobgradescmhr", "hbjm_joblevelscmhr"}) {
            // Number S1 finds id 1 and name 方案二 finds id 2. The non-current id 3 matches both but
            // is left out. With no names given, only id 1 is found.
            assertEquals(List.of(1L, 2L), ids(Arrays.asList(app.getScmByNumberOrName(Set.of("S1"), Set.of("方案二"), entity))));
            assertEquals(List.of(1L), ids(Arrays.asList(app.getScmByNumberOrName(Set.of("S1"), Set.of(), entity))));
        }
    }
}
