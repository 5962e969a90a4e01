/*
 * A recommendation package parsed from JSON. Its id, name and description come from annotated
 * keys, and the name and description each accept two alternative key names. Arrays under
 * "objects", "users" or "item" are handled in parseDetail and turned into ObjectBriefInfo entries
 * that all go into mList.
 */
package com.obrara.ovjet.data;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class RecommendItem extends ParsableData
{
    /**
     * Every matching array appends to this one list, so a response with both "users" and "objects"
     * mixes both kinds here.
     */
    public ArrayList<ObjectBriefInfo> mList = new ArrayList<ObjectBriefInfo>();
    @InjectJson(value = "package_id")
    public String mPackageId;
    /**
     * Both keys fill the same field. If both appear, the one that comes later in the JSON wins.
     */
    @InjectJson(value = "package_name, title")
    public String mPackageName;
    @InjectJson(value = "package_description, description")
    public String mPackageDesc;

    public RecommendItem()
    {
    }

    @Override
    protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException
    {
        // These keys match regardless of case, unlike annotated keys, which must match exactly.
        if (fieldName.equalsIgnoreCase("objects") || fieldName.equalsIgnoreCase("users") || fieldName.equalsIgnoreCase("item"))
        {
            String type;
            if (fieldName.equalsIgnoreCase("users"))
            {
                type = "user";
            }
            else // objects or item
            {
                type = "object";
            }
            // The parser is on START_ARRAY. Each nextToken lands on an element's START_OBJECT, and
            // info.parse consumes the element up to its END_OBJECT.
            while (jp.nextToken() != JsonToken.END_ARRAY)
            {
                ObjectBriefInfo info = new ObjectBriefInfo(type);
                info.parse(jp);
                mList.add(info);
            }
            // Returning true tells parse the array was consumed, so it does not skip it.
            return true;
        }
        return false;
    }

}
