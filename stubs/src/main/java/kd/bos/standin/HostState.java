// Stand-in for the platform's host: the in-memory state behind the stand-in API. It holds the
// request context, entity rows, permitted orgs per user, app and haos parameters, schedules,
// published events, use ranges and the H2 databases of the raw-SQL routes. It loads from one JSON
// state file, prints itself as JSON and can be reset.
package kd.bos.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

public final class HostState {

    private static Map<String, Map<Long, DynamicObject>> rows = new LinkedHashMap<>();
    private static Map<String, Boolean> schedules = new LinkedHashMap<>();
    private static List<Object> events = new ArrayList<>();
    private static List<Object> useRanges = new ArrayList<>();
    private static final Map<Long, List<Long>> perms = new HashMap<>();
    private static final Map<String, Map<String, Object>> appParams = new HashMap<>();
    private static final Map<String, Object> haosParams = new HashMap<>();
    private static final Set<String> routes = new HashSet<>();
    private static long hrRootOrgId = 100000L;
    private static long collectionRowId = 0L;

    private HostState() {
    }

    /** Empties every part of the state and sets the default context (user 1, zh_CN). */
    public static synchronized void reset() {
        rows = new LinkedHashMap<>();
        schedules = new LinkedHashMap<>();
        events = new ArrayList<>();
        useRanges = new ArrayList<>();
        perms.clear();
        appParams.clear();
        haosParams.clear();
        hrRootOrgId = 100000L;
        collectionRowId = 0L;
        RequestContext.set(new RequestContext(1L, "trace-1", Lang.zh_CN));
        for (String route : new ArrayList<>(routes)) {
            execute(route, "DROP ALL OBJECTS");
        }
        routes.clear();
    }

    public static void loadFile(String path) throws IOException {
        load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** Resets the state, then loads the given JSON state (see README for its shape). */
    public static synchronized void load(String json) {
        reset();
        JSONObject state = JSON.parseObject(json);
        JSONObject context = state.getJSONObject("context");
        if (context != null) {
            RequestContext.set(new RequestContext(context.getLongValue("userId"), context.getString("traceId"),
                    Lang.valueOf(context.getString("lang") == null ? "zh_CN" : context.getString("lang"))));
        }
        if (state.containsKey("hrRootOrgId")) {
            hrRootOrgId = state.getLongValue("hrRootOrgId");
        }
        JSONObject sql = state.getJSONObject("sql");
        if (sql != null) {
            sql.forEach((route, statements) -> ((JSONArray) statements).forEach(s -> execute(route, s.toString())));
        }
        JSONObject entities = state.getJSONObject("entities");
        if (entities != null) {
            entities.forEach((entity, list) -> ((JSONArray) list).forEach(item -> {
                DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
                ((Map<String, Object>) item).forEach(row::set);
                save(row);
            }));
        }
        JSONObject perm = state.getJSONObject("perms");
        if (perm != null) {
            perm.forEach((user, orgs) -> perms.put(Long.valueOf(user), ((JSONArray) orgs).toJavaList(Long.class)));
        }
        JSONObject apps = state.getJSONObject("appParams");
        if (apps != null) {
            apps.forEach((app, params) -> appParams.put(app, (Map<String, Object>) params));
        }
        JSONObject haos = state.getJSONObject("haosParams");
        if (haos != null) {
            haosParams.putAll(haos);
        }
        JSONObject schedule = state.getJSONObject("schedules");
        if (schedule != null) {
            schedule.forEach((id, enabled) -> schedules.put(id, (Boolean) enabled));
        }
    }

    /** The state as JSON: entity rows, events, schedules and use ranges. */
    public static synchronized String toJson() {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> entities = new LinkedHashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        rows.forEach((entity, table) -> {
            List<Object> list = new ArrayList<>();
            table.values().forEach(row -> list.add(printable(row, format)));
            entities.put(entity, list);
        });
        out.put("entities", entities);
        out.put("events", events);
        out.put("schedules", schedules);
        out.put("useRanges", useRanges);
        return JSON.toJSONString(out, SerializerFeature.PrettyFormat);
    }

    private static Map<String, Object> printable(DynamicObject row, SimpleDateFormat format) {
        Map<String, Object> values = new TreeMap<>();
        row.getStoredValues().forEach((name, value) -> {
            if (value instanceof Date) {
                value = format.format((Date) value);
            } else if (value instanceof DynamicObjectCollection) {
                List<Object> items = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(item -> items.add(printable(item, format)));
                value = items;
            }
            values.put(name, value);
        });
        return values;
    }

    /** Copies of the entity's rows that match every filter (null filters are skipped), sorted by the order string. */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String order, Lang lang) {
        EntityMetadataCache.getDataEntityType(entity);
        String language = (lang == null ? RequestContext.get().getLang() : lang).toString();
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows.getOrDefault(entity, new LinkedHashMap<>()).values()) {
            boolean match = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                match = match && (filter == null || filter.test(row, language));
            }
            if (match) {
                result.add(row.copy());
            }
        }
        if (order != null && !order.trim().isEmpty()) {
            Comparator<DynamicObject> comparator = null;
            for (String part : order.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> next = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    next = next.reversed();
                }
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
            result.sort(comparator);
        }
        return result;
    }

    /** A copy of the stored row with that id, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        DynamicObject row = rows.getOrDefault(entity, new HashMap<>()).get(((Number) id).longValue());
        return row == null ? null : row.copy();
    }

    /**
     * Inserts or replaces the row by id; a row whose id is 0 gets a new id first, and so does each
     * of its multi-reference and entry rows whose id is 0.
     */
    public static synchronized void save(DynamicObject row) {
        // A row with id 0 gets the largest id found in any entity plus one; for example, stored
        // ids 5 and 9 give 10. The platform takes new ids from its id generator instead.
        if (row.getLong("id") == 0L) {
            long max = 0L;
            for (Map<Long, DynamicObject> table : rows.values()) {
                for (Long id : table.keySet()) {
                    max = Math.max(max, id);
                }
            }
            row.set("id", max + 1);
        }
        row.getStoredValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection items = row.getDynamicObjectCollection(name);
                // Entry and multi-reference rows share one counter for the whole state. The
                // counter is first raised to the largest id in the collection, then each row with
                // id 0 takes the next value; for example, with the counter at 0, rows 3 and 0 give
                // the new row 4.
                items.forEach(item -> collectionRowId = Math.max(collectionRowId, item.getLong("id")));
                items.stream().filter(item -> item.getLong("id") == 0L).forEach(item -> item.set("id", ++collectionRowId));
            }
        });
        rows.computeIfAbsent(row.getDataEntityType().getName(), k -> new LinkedHashMap<>()).put(row.getLong("id"), row.copy());
    }

    /** A copy of the rows, schedules, events and use ranges, for a transaction to restore. */
    public static synchronized Object[] snapshot() {
        // Only rows, schedules, events and use ranges are captured. A rollback therefore leaves
        // permissions, parameters and the raw-SQL H2 databases as they were, whereas a platform
        // rollback also undoes SQL writes.
        return copyOf(new Object[]{rows, schedules, events, useRanges});
    }

    /** Puts back a snapshot (a copy of it, so it can be restored again). */
    public static synchronized void restore(Object[] snapshot) {
        Object[] copy = copyOf(snapshot);
        rows = (Map<String, Map<Long, DynamicObject>>) copy[0];
        schedules = (Map<String, Boolean>) copy[1];
        events = (List<Object>) copy[2];
        useRanges = (List<Object>) copy[3];
    }

    private static Object[] copyOf(Object[] state) {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        ((Map<String, Map<Long, DynamicObject>>) state[0]).forEach((entity, table) -> {
            Map<Long, DynamicObject> tableCopy = new LinkedHashMap<>();
            table.forEach((id, row) -> tableCopy.put(id, row.copy()));
            copy.put(entity, tableCopy);
        });
        return new Object[]{copy, new LinkedHashMap<>((Map<String, Boolean>) state[1]),
                new ArrayList<>((List<Object>) state[2]), new ArrayList<>((List<Object>) state[3])};
    }

    /** The orgs the user may use, or null when no entry limits the user (all orgs). */
    public static synchronized List<Long> permittedOrgs(long userId) {
        // A user with no entry gets all orgs here, whereas the platform grants only the orgs that
        // the user's roles allow.
        return perms.get(userId);
    }

    public static synchronized boolean hasApp(String app) {
        return appParams.containsKey(app);
    }

    /** An app parameter, set for the HR root org only. */
    public static synchronized Object appParam(String app, Long orgId, String key) {
        Map<String, Object> params = appParams.get(app);
        // Only the HR root org has app parameters here, and any other org gets null, whereas the
        // platform keeps parameters per org.
        return params == null || orgId == null || orgId != hrRootOrgId ? null : params.get(key);
    }

    public static synchronized Object haosParam(String key) {
        return haosParams.get(key);
    }

    public static long getHrRootOrgId() {
        return hrRootOrgId;
    }

    public static synchronized void disableSchedule(String id) {
        if (!schedules.containsKey(id)) {
            throw new IllegalArgumentException("no schedule " + id);
        }
        schedules.put(id, false);
    }

    public static synchronized void addEvent(String number, String message) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("number", number);
        event.put("message", JSON.parse(message));
        events.add(event);
    }

    public static synchronized List<Object> getEvents() {
        return events;
    }

    public static synchronized List<Object> getUseRanges() {
        return useRanges;
    }

    public static synchronized Map<String, Boolean> getSchedules() {
        return schedules;
    }

    public static synchronized void addUseRange(String entity, String table, long dataId, long orgId) {
        Map<String, Object> range = new LinkedHashMap<>();
        range.put("entity", entity);
        range.put("table", table);
        range.put("dataId", dataId);
        range.put("orgId", orgId);
        useRanges.add(range);
    }

    /** A connection to the in-memory H2 database of the route. */
    public static synchronized Connection connection(String route) throws SQLException {
        routes.add(route);
        return DriverManager.getConnection("jdbc:h2:mem:" + route + ";DB_CLOSE_DELAY=-1");
    }

    private static void execute(String route, String sql) {
        try (Connection connection = connection(route); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }
}
