/*
 * Checks that Stamp.parse fills its fields from an object's known keys, passes over an unknown
 * nested value, and takes the image from either image or stamp_image.
 */
package com.obrara.ovjet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.Test;

public class ParsableDataTest {

    private static Stamp parseStamp(String json) throws Exception {
        JsonParser jp = new JsonFactory().createJsonParser(json);
        // Moves the parser onto the object's opening token, where parse starts reading.
        jp.nextToken();
        Stamp stamp = new Stamp();
        stamp.parse(jp);
        return stamp;
    }

    @Test
    public void fillsTaggedFieldsAndTakesEitherKeyOfAField() throws Exception {
        Stamp stamp = parseStamp("{\"stamp_id\":7,\"name\":\"First visit\",\"image\":\"s/7.png\",\"set\":true,\"unknown\":{\"a\":[1,2]}}");
        assertEquals(7, stamp.mId);
        assertEquals("First visit", stamp.mName);
        assertEquals("s/7.png", stamp.mImage);
        assertTrue(stamp.mActivated);

        assertEquals("s/8.png", parseStamp("{\"stamp_image\":\"s/8.png\"}").mImage);
    }
}
