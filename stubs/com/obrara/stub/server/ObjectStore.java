/*
 * Stand-in for the app's server: the object and tag-in area's objects and tag-ins (NewApiObject),
 * kept in memory. Each entry is a map
 * from the JSON field names the app's parsers read to their values; json() writes one out, and
 * leaves out the keys that start with "_" (the server's own bookkeeping).
 */
package com.obrara.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ObjectStore {

    /** Objects (places), by creation order; "id" is the one NewStore gave them. */
    static final List<Map<String, Object>> sObjects = new ArrayList<Map<String, Object>>();
    /** Tag-ins, oldest first: "tagin_id", "content", "tag" {"name"}, "object" {"id", "name", ...}. */
    static final List<Map<String, Object>> sTagins = new ArrayList<Map<String, Object>>();

    /**
     * The object with the id, or null. Ids are NewStore's (the feeds list its objects), so an
     * object that NewStore holds and this store doesn't yet is taken in here on first use.
     */
    static Map<String, Object> object(int id) {
        synchronized (sObjects) {
            for (Map<String, Object> o : sObjects) {
                if (Integer.valueOf(id).equals(o.get("id"))) {
                    return o;
                }
            }
            NewStore.Item item = NewStore.item(id);
            if (item == null || item.isUser()) {
                return null;
            }
            Map<String, Object> o = NewApiObject.map("id", id, "object_type", item.mSubType, "name", item.mName,
                    "lat", (double) item.mLat, "long", (double) item.mLng, "category_id", item.mCategory,
                    "category_name", item.mCategoryName, "description", item.mDesc, "setting", 0, "verification", "pending");
            sObjects.add(o);
            return o;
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
