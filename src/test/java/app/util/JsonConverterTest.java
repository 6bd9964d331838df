/*
 * Converts between kotlinx.serialization JSON elements and plain Java values through
 * JsonConverter, in both directions. Text is parsed with the default Json instance before
 * conversion.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;

import org.junit.Test;

public class JsonConverterTest {

    private static Object parse(String json) {
        JsonElement element = Json.Default.parseToJsonElement(json);
        return JsonConverter.toPlainValue(element);
    }

    @Test
    public void primitivesTakeTheNarrowestTypeAndQuotedValuesStayStrings() {
        Map<?, ?> value = (Map<?, ?>) parse(
                "{\"int\":42,\"long\":3000000000,\"double\":1.5,\"flag\":true,\"quoted\":\"42\",\"none\":null}");

        // 42 fits an int and stays Integer. 3000000000 is above Integer.MAX_VALUE, 2147483647, so
        // it becomes Long. The quoted 42 stays a String, and JSON null becomes Java null.
        assertEquals(42, value.get("int"));
        assertEquals(3000000000L, value.get("long"));
        assertEquals(1.5, value.get("double"));
        assertEquals(true, value.get("flag"));
        assertEquals("42", value.get("quoted"));
        assertNull(value.get("none"));
    }

    @Test
    public void mapsListsAndArraysTurnIntoJsonAndBack() {
        Map<String, Object> map = new LinkedHashMap<>();
        // An int array and a list both become JSON arrays, and the LinkedHashMap keeps ports
        // before names in the output.
        map.put("ports", new int[] {22, 2222});
        map.put("names", Arrays.asList("a", "b"));

        JsonElement element = JsonConverter.toJsonElement(map);

        assertEquals("{\"ports\":[22,2222],\"names\":[\"a\",\"b\"]}", element.toString());
        Map<?, ?> back = (Map<?, ?>) JsonConverter.toPlainValue(element);
        // Reading back gives a List of Integer, not the int array that went in.
        assertEquals(Arrays.asList(22, 2222), (List<?>) back.get("ports"));
    }

    @Test(expected = IllegalStateException.class)
    public void anUnknownTypeIsRefused() {
        // A bare Object has no JSON form, so conversion throws IllegalStateException.
        JsonConverter.toJsonElement(new Object());
    }
}
