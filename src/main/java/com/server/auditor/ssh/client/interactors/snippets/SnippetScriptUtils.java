/*
 * Snippet script helpers built around a JSON list of script structures. parseScript decodes a
 * string through the shared parser, and countVariables counts the VARIABLE entries of such a list.
 * canRunSnippet gates shared snippets on a flag held by the injected storage. A decoding
 * IllegalArgumentException and a count overflow are logged and become null or zero instead of
 * reaching the caller.
 */
package com.server.auditor.ssh.client.interactors.snippets;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure;
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructureType;

import java.util.Iterator;
import java.util.List;

import json.JsonProvider;

import logging.ExceptionLogger;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.internal.ArrayListSerializer;

import kotlinx.serialization.json.Json;

public final class SnippetScriptUtils {
    private final TermiusStorage termiusStorage;

    public static final int $stable = 8;

    public SnippetScriptUtils(TermiusStorage termiusStorage) {
        Intrinsics.checkNotNullParameter(termiusStorage, "termiusStorage");
        this.termiusStorage = termiusStorage;
    }

    /**
     * Returns 0 for a null or empty list; for example, a list whose three entries have the types
     * VARIABLE, another type and VARIABLE gives 2.
     */
    public final int countVariables(List<SnippetScriptStructure> list) {
        Integer num = null;
        int i10 = 0;

        if (list != null) {
            try {
                int count = 0;
                if (!list.isEmpty()) {
                    Iterator<SnippetScriptStructure> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        // the count overflow check throws an ArithmeticException
                        if (iterator.next().getType() == SnippetScriptStructureType.VARIABLE && ++count < 0) {
                            kotlin.collections.CollectionsKt.throwCountOverflow();
                        }
                    }
                }
                // If the overflow exception is caught, num stays null and the method falls back to
                // the initial 0.
                num = count;
            } catch (ArithmeticException e10) {
                ExceptionLogger.e(e10);
            }
        }

        if (num != null) {
            i10 = num.intValue();
        }

        return i10;
    }

    /**
     * Non-shared snippets are always runnable; for shared ones the answer comes from the storage's
     * canRunSharedSnippets.
     */
    public final boolean canRunSnippet(SnippetItem snippetItem) {
        Intrinsics.checkNotNullParameter(snippetItem, "snippetItem");

        if (snippetItem.isShared()) {
            return this.termiusStorage.canRunSharedSnippets();
        }
        return true;
    }

    /**
     * A null script yields null without touching the parser; otherwise the result is whatever
     * deserializeScript returns, which is also null on a decode error.
     */
    public final List<SnippetScriptStructure> parseScript(String str) {

        List<SnippetScriptStructure> list = null;
        if (str != null) {
            list = parser.deserializeScript(str);
        }
        return list;
    }

    public static final class SnippetScriptParser {
        /**
         * Расширение для строки
         */
        @SuppressWarnings("unchecked")
        public final List<SnippetScriptStructure> deserializeScript(String script) {
            // script must be non-null, or this check throws before any decoding.
            Intrinsics.checkNotNullParameter(script, "<this>");
            List<SnippetScriptStructure> list = null;
            try {
                Json converter = JsonProvider.Companion.getJson();
                converter.getSerializersModule();
                // Decodes the whole string as a JSON array of structures; an
                // IllegalArgumentException is logged and leaves list null, while other exceptions
                // propagate.
                list = (List<SnippetScriptStructure>) converter.decodeFromString(new ArrayListSerializer(SnippetScriptStructure.Companion.serializer()), script);
            } catch (IllegalArgumentException e) {
                ExceptionLogger.e(e);
            }

            return list;
        }
        private SnippetScriptParser(){}
    }

    /**
     * Shared parser instance used by parseScript; its constructor is private to
     * SnippetScriptParser.
     */
    public static final SnippetScriptParser parser = new SnippetScriptParser();

}
