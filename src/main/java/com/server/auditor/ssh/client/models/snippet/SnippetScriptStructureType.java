/*
 * Lists the two kinds of snippet script parts, text and variable, and exposes a
 * kotlinx.serialization serializer for them through Companion.serializer(), which builds it lazily
 * on first use and returns the cached instance afterwards.
 */
package com.server.auditor.ssh.client.models.snippet;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public enum SnippetScriptStructureType {
    TEXT,
    VARIABLE;

    /**
     * Read-only list of both constants in declaration order, returned by getEntries().
     */
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static final Companion Companion = new Companion(null);

    // Serializer is created lazily on first request
    private static final Lazy $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SnippetScriptStructureTypeSerializerProvider.INSTANCE);

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * PUBLICATION mode lets concurrent first calls each build a serializer, but only the first
         * one finished is stored and returned to every caller.
         */
        private final KSerializer getCachedSerializer() {
            return (KSerializer) SnippetScriptStructureType.$cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return getCachedSerializer();
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
