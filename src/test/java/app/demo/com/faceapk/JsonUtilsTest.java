/*
 * Checks four JsonUtils helpers with plain JUnit asserts: parsing JSON into a FileItem, the
 * all-fields-null test, the click throttle, and rewriting a response whose array arrives as a
 * quoted string.
 */
package app.demo.com.faceapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.study.fileselectlibrary.bean.FileItem;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void jsonToBeanReadsGoodJsonAndGivesNullForBad() {
        assertEquals("a.txt", JsonUtils.jsonToBean("{\"name\":\"a.txt\",\"path\":\"/a.txt\"}", FileItem.class).getName());
        // Malformed JSON gives null rather than throwing.
        assertNull(JsonUtils.jsonToBean("{name:", FileItem.class));
    }

    @Test
    public void isAllFieldNullTellsEmptyFromFilled() throws Exception {
        assertTrue(JsonUtils.isAllFieldNull(new PayResult(null)));
        // One set field, the path, is enough for false even with a null name.
        assertFalse(JsonUtils.isAllFieldNull(new FileItem(null, "/a.txt")));
    }

    @Test
    public void isFastClickRefusesTheSecondOfTwoClicks() {
        // The first call's result is ignored; it only has to come right before the second one.
        JsonUtils.isFastClick();
        assertFalse(JsonUtils.isFastClick());
    }

    @Test
    public void responseToJsonUnquotesArraysAndDropsBackslashes() {
        // The quoted array string loses its outer quotes and its escaping backslashes, turning
        // "[{\"a\":\"b\"}]" into [{"a":"b"}].
        assertEquals("{\"list\":[{\"a\":\"b\"}]}", JsonUtils.responseToJson("{\"list\":\"[{\\\"a\\\":\\\"b\\\"}]\"}"));
    }
}
