// Stand-in for the platform's metadata cache: builds the entity types from every "entity-schema.json"
// resource on the classpath. A field is "kind[,must][,nodb]" with kind text, mltext, long, int,
// decimal, bool, date, ref:ENTITY or mref:ENTITY; an object value declares entry rows.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {

    private static final String SCHEMA = "entity-schema.json";
    private static Map<String, MainEntityType> types;

    public static synchronized MainEntityType getDataEntityType(String entityName) {
        if (types == null) {
            types = load();
        }
        MainEntityType type = types.get(entityName);
        if (type == null) {
            throw new IllegalArgumentException("no metadata for entity " + entityName);
        }
        return type;
    }

    private static Map<String, MainEntityType> load() {
        Map<String, MainEntityType> result = new HashMap<>();
        try {
            // Metadata comes only from entity-schema.json resources on the classpath and is loaded
            // once on first use. The platform builds it from its designed metadata.
            Enumeration<URL> urls = EntityMetadataCache.class.getClassLoader().getResources(SCHEMA);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JSONObject schema = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    for (String entity : schema.keySet()) {
                        // A later resource that names the same entity replaces the earlier one.
                        result.put(entity, buildType(entity, schema.getJSONObject(entity)));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SCHEMA, e);
        }
        return result;
    }

    private static MainEntityType buildType(String name, JSONObject fields) {
        MainEntityType type = new MainEntityType(name);
        for (String field : fields.keySet()) {
            Object spec = fields.get(field);
            if (spec instanceof JSONObject) {
                FieldProp entry = new FieldProp(field, "entry", true, false, null);
                entry.setItemType(buildType(name + "." + field, (JSONObject) spec));
                type.getProperties().add(entry);
                continue;
            }
            List<String> parts = Arrays.asList(spec.toString().split(","));
            boolean db = !parts.contains("nodb");
            boolean must = parts.contains("must");
            String[] kindRef = parts.get(0).split(":");
            String kind = kindRef[0];
            String ref = kindRef.length > 1 ? kindRef[1] : null;
            FieldProp prop;
            if ("text".equals(kind)) {
                prop = new TextProp(field, db, must, null);
            } else if ("mltext".equals(kind)) {
                prop = new MuliLangTextProp(field, db, must, null);
            } else if ("ref".equals(kind)) {
                prop = new BasedataProp(field, db, must, ref);
            } else {
                // Every other kind, even an unknown one, becomes a plain FieldProp here, while the
                // platform has its own property class for each field type.
                prop = new FieldProp(field, kind, db, must, ref);
            }
            if ("mref".equals(kind)) {
                MainEntityType row = new MainEntityType(name + "." + field);
                row.getProperties().add(new BasedataProp("fbasedataid", true, false, ref));
                prop.setItemType(row);
            }
            type.getProperties().add(prop);
        }
        return type;
    }
}
