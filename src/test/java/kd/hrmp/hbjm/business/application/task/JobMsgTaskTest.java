/*
 * Job change messages: afterSaveJob stores one message per saved job with datastatus "1", and
 * JobMsgTask publishes the pending ones as hbjm_jobhr.change events in pages.
 */
package kd.hrmp.hbjm.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.HostState;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.business.application.job.IJobApplication;
import kd.hrmp.hbjm.business.domain.service.impl.ChangeMsgServiceImpl;

class JobMsgTaskTest {

    /**
     * Three non-current stored versions, ids 10, 20 and 30. job() loads them as the before
     * versions of new rows.
     */
    private static final String JOBS = "\"hbjm_jobhr\": ["
            + "{\"id\": 10, \"boid\": 11, \"number\": \"J1\", \"name\": \"a\", \"iscurrentversion\": \"0\"},"
            + "{\"id\": 20, \"boid\": 21, \"number\": \"J2\", \"name\": \"b\", \"iscurrentversion\": \"0\"},"
            + "{\"id\": 30, \"boid\": 31, \"number\": \"J3\", \"name\": \"c\", \"iscurrentversion\": \"0\"}]";

    /**
     * Builds a new current version from the stored row sourcevid: id and boid become the new id,
     * sourcevid points back to the loaded row, and modifier is 7 + id so the message creator can
     * be checked.
     */
    private static DynamicObject job(long id, long sourcevid, String datastatus) {
        DynamicObject job = new HRBaseServiceHelper("hbjm_jobhr").loadOne(sourcevid);
        job.set("id", id);
        job.set("boid", id);
        job.set("sourcevid", sourcevid);
        job.set("datastatus", datastatus);
        job.set("iscurrentversion", true);
        job.set("modifier", 7L + id);
        return job;
    }

    private static DynamicObject[] msgs() {
        // Ascending id keeps the messages in the order they were saved, which the index-based
        // asserts rely on.
        return new HRBaseServiceHelper("hbjm_job_msgdetail").query("", new QFilter[0], "id asc");
    }

    private static void run() {
        new JobMsgTask().execute(RequestContext.get(), new HashMap<>());
    }

    /** The afterversion ids of each published event, in order. */
    private static List<List<Long>> pages() {
        List<List<Long>> pages = new ArrayList<>();
        for (Object event : HostState.getEvents()) {
            // Each published event carries a message whose data list has one item per message row;
            // only the afterversion of each item is collected.
            Map<String, Object> message = (Map<String, Object>) ((Map<String, Object>) event).get("message");
            List<Long> page = new ArrayList<>();
            for (Object item : (List<Object>) message.get("data")) {
                page.add(((Number) ((Map<String, Object>) item).get("afterversion")).longValue());
            }
            pages.add(page);
        }
        return pages;
    }

    @Test
    void afterSaveJobStoresOneMessagePerEffectingJobAndSendMsgPublishesThem() {
        // The context traceId "tr-9" is expected to be copied onto every stored message.
        HostState.load("{\"context\": {\"userId\": 1, \"traceId\": \"tr-9\"}, \"entities\": {" + JOBS + "}}");
        // The third job has datastatus "0", so afterSaveJob stores messages only for the first
        // two.
        DynamicObject[] saved = {job(11, 10, "1"), job(21, 20, "1"), job(31, 30, "0")};
        new HRBaseServiceHelper("hbjm_jobhr").save(saved);
        IJobApplication.getInstance().afterSaveJob(saved);

        DynamicObject[] msgs = msgs();
        assertEquals(2, msgs.length);
        for (int i = 0; i < 2; i++) {
            long after = saved[i].getLong("id");
            assertEquals(after, msgs[i].getLong("bo"));
            // beforeversion is taken from sourcevid, which job() set to id - 1. For example, job
            // 21 has sourcevid 20.
            assertEquals(after - 1, msgs[i].getLong("beforeversion"));
            assertEquals(after, msgs[i].getLong("afterversion"));
            // creator comes from the row's modifier, 7 + id, so job 11 gives 18.
            assertEquals(7L + after, msgs[i].getLong("creator"));
            assertNotNull(msgs[i].getDate("createtime"));
            assertEquals("tr-9", msgs[i].getString("traceid"));
        }

        new ChangeMsgServiceImpl().sendMsg();
        // No page size is configured, so both pending messages are published in one event.
        assertEquals(List.of(List.of(11L, 21L)), pages());
        // Each event item carries the before version, the boid and the after version of one
        // message row.
        assertEquals(Map.of("beforeversion", 10, "boid", 11, "afterversion", 11),
                ((List<Object>) ((Map<String, Object>) ((Map<String, Object>) HostState.getEvents().get(0)).get("message")).get("data")).get(0));

        // The orphan's sourcevid 99 names no stored row, and its stored message then has a
        // beforeversion of 0.
        DynamicObject orphan = job(41, 30, "1");
        orphan.set("sourcevid", 99L);
        new HRBaseServiceHelper("hbjm_jobhr").save(new DynamicObject[]{orphan});
        IJobApplication.getInstance().afterSaveJob(new DynamicObject[]{orphan});
        assertEquals(0L, msgs()[2].getLong("beforeversion"));
    }

    /** Five pending messages, A at 10:02 and 10:05, B at 10:01, 10:03 and 10:04, each on its own job version. */
    private static String pendingState(String size) {
        StringBuilder jobs = new StringBuilder();
        StringBuilder msgs = new StringBuilder();
        // Each pair is a trace id and the minute of creation. Message i gets afterversion 901 + i
        // and beforeversion 900.
        String[][] rows = {{"A", "02"}, {"A", "05"}, {"B", "01"}, {"B", "03"}, {"B", "04"}};
        for (int i = 0; i < rows.length; i++) {
            jobs.append(String.format("{\"id\": %d, \"boid\": 900, \"number\": \"J\", \"name\": \"j\"},", 901 + i));
            msgs.append(String.format("{\"id\": %d, \"beforeversion\": 900, \"afterversion\": %d, \"traceid\": \"%s\","
                    + " \"createtime\": \"2026-01-01 10:%s:00\", \"sendstate\": \"0\"},", 1 + i, 901 + i, rows[i][0], rows[i][1]));
        }
        // Message 6 is already sent, so the task must neither republish it nor touch its
        // modifytime.
        msgs.append("{\"id\": 6, \"afterversion\": 901, \"traceid\": \"A\", \"createtime\": \"2026-01-01 09:00:00\", \"sendstate\": \"1\"}");
        // haosParams.eventMsgSize supplies the page size; the tests use "2", "", "0" and "x".
        return "{\"context\": {\"userId\": 1, \"traceId\": \"tr-5\"}, \"haosParams\": {\"eventMsgSize\": \"" + size + "\"},"
                + " \"entities\": {\"hbjm_jobhr\": [" + jobs + "{\"id\": 900, \"boid\": 900, \"number\": \"J\", \"name\": \"j\"}],"
                + " \"hbjm_job_msgdetail\": [" + msgs + "]}}";
    }

    @Test
    void taskPublishesGroupsByEarliestMessageInPagesAndMarksThemSent() {
        HostState.load(pendingState("2"));
        run();
        // Trace groups are ordered by their earliest message, and B (10:01) comes before A
        // (10:02). Inside a group, messages go by time, which gives 903, 904, 905, 901, 902, cut
        // into pages of 2.
        assertEquals(List.of(List.of(903L, 904L), List.of(905L, 901L), List.of(902L)), pages());
        Map<String, Object> first = (Map<String, Object>) ((List<Object>) ((Map<String, Object>) ((Map<String, Object>)
                HostState.getEvents().get(0)).get("message")).get("data")).get(0);
        assertEquals(Map.of("beforeversion", 900, "boid", 900, "afterversion", 903), first);
        // index is each message's position within its page. Message 1 (901) is second in page two,
        // so its index is 1; message 2 (902) is alone in page three, so its index is 0.
        int[] index = {1, 0, 0, 1, 0};
        DynamicObject[] msgs = msgs();
        for (int i = 0; i < 5; i++) {
            assertEquals("1", msgs[i].getString("sendstate"));
            assertEquals(index[i], msgs[i].getInt("index"));
            assertNotNull(msgs[i].getDate("modifytime"));
        }
        assertNull(msgs[5].getDate("modifytime"));
        // Every message is now marked sent, so a second run publishes nothing new.
        run();
        assertEquals(3, HostState.getEvents().size());
    }

    @Test
    void pageSizeBranchesAndErrorPath() {
        // A blank or zero page size sends all five pending messages in one event.
        for (String unset : new String[]{"", "0"}) {
            HostState.load(pendingState(unset));
            run();
            assertEquals(1, pages().size());
            assertEquals(5, pages().get(0).size());
        }
        // A table that holds only sent messages produces no event.
        HostState.load("{\"entities\": {\"hbjm_job_msgdetail\": [{\"id\": 1, \"sendstate\": \"1\"}]}}");
        run();
        assertTrue(HostState.getEvents().isEmpty());

        // A page size of "x" is not a number. The task throws a KDException that names the trace
        // id, and every pending message stays at sendstate "0".
        HostState.load(pendingState("x"));
        KDException error = assertThrows(KDException.class, JobMsgTaskTest::run);
        assertTrue(error.getMessage().contains("tr-5"));
        for (DynamicObject msg : msgs()) {
            assertEquals(msg.getLong("id") == 6L ? "1" : "0", msg.getString("sendstate"));
        }
    }
}
