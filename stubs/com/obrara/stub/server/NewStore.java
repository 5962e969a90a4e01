/*
 * Stand-in for the app's server: the new generation's objects and tag-ins, kept in memory and
 * shared by the areas that create and list them (NewApiObject, NewApiFeed). Each entry is a map
 * from the JSON field names the app's parsers read to their values; json() writes one out, and
 * leaves out the keys that start with "_" (the server's own bookkeeping).
 */
package com.obrara.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class NewStore {

    /** Objects (places), by creation order: "id" is the index plus one. */
    static final List<Map<String, Object>> sObjects = new ArrayList<Map<String, Object>>();
    /** Tag-ins, oldest first: "tagin_id", "content", "tag" {"name"}, "object" {"id", "name", ...}. */
    static final List<Map<String, Object>> sTagins = new ArrayList<Map<String, Object>>();

    /** The object with the id, or null. */
    static Map<String, Object> object(int id) {
        synchronized (sObjects) {
            return id > 0 && id <= sObjects.size() ? sObjects.get(id - 1) : null;
        }
    }

    static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!String.valueOf(e.getKey()).startsWith("_")) {
                    sb.append(sb.length() > 1 ? "," : "").append(NewApi.quote(String.valueOf(e.getKey())))
                            .append(':').append(json(e.getValue()));
                }
            }
            return sb.append('}').toString();
        } else if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            }
            return sb.append(']').toString();
        } else if (v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        return NewApi.quote(v == null ? null : String.valueOf(v));
    }
}
