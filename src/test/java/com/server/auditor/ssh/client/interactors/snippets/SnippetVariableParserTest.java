/*
 * Checks three static steps of SnippetVariableParser. parse turns a JSON array of TEXT and
 * VARIABLE parts into a list. variableNames returns the distinct variable names. fill writes the
 * script, putting a value in for each variable it has.
 */
package com.server.auditor.ssh.client.interactors.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The variables of a snippet's script structure and the script written with their values.
 */
public class SnippetVariableParserTest {

    private static final String COPY = "[{\"type\":\"TEXT\",\"content\":\"cp \"},"
            + "{\"type\":\"VARIABLE\",\"content\":\"file\"},{\"type\":\"TEXT\",\"content\":\" \"},"
            + "{\"type\":\"VARIABLE\",\"content\":\"dir\"},{\"type\":\"TEXT\",\"content\":\"/\"},"
            + "{\"type\":\"VARIABLE\",\"content\":\"file\"}]";

    @Test
    public void eachVariableIsNamedOnceInTheOrderItFirstAppears() {
        assertEquals(Arrays.asList("file", "dir"), SnippetVariableParser.variableNames(SnippetVariableParser.parse(COPY)));
        // Angle brackets inside a TEXT part stay literal text, so this structure yields no
        // variable names.
        List<SnippetScriptStructure> plain = SnippetVariableParser.parse("[{\"type\":\"TEXT\",\"content\":\"ls <dir>\"}]");
        assertEquals(Collections.emptyList(), SnippetVariableParser.variableNames(plain));
    }

    @Test
    public void aMissingBlankOrForeignStructureHasNoParts() {
        // Each of these inputs must parse to an empty list: null, an empty string, blank text,
        // non-JSON text, a JSON object instead of an array, and a part with an unknown type.
        for (String structure : new String[]{null, "", "  ", "ls -l", "{}", "[{\"type\":\"LOOP\",\"content\":\"x\"}]"}) {
            assertTrue(String.valueOf(structure), SnippetVariableParser.parse(structure).isEmpty());
        }
    }

    @Test
    public void fillingWritesOneValueWhereverItsVariableIsAndKeepsThePlaceholderOfAMissingOne() {
        List<SnippetScriptStructure> parts = SnippetVariableParser.parse(COPY);
        Map<String, String> values = new HashMap<>();
        values.put("file", "a.txt");
        // Trace: "cp " + "a.txt" + " " + "<dir>" + "/" + "a.txt". The missing dir keeps its
        // placeholder until a value is added.
        assertEquals("cp a.txt <dir>/a.txt", SnippetVariableParser.fill(parts, values));
        values.put("dir", "/tmp");
        assertEquals("cp a.txt /tmp/a.txt", SnippetVariableParser.fill(parts, values));
    }
}
