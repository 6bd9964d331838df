package com.server.auditor.ssh.client.models.snippet;

import go.l_2;
import go.m_2;
import go.p_2;

import rp.c_2;
import rp.j_2;

@j_2
public enum SnippetScriptStructureType {
    TEXT,
    VARIABLE;

    private static final mo.a_2 $ENTRIES = mo.b_2.a(values());

    public static final Companion Companion = new Companion(null);

    // Serializer is created lazily on first request
    private static final l_2 $cachedSerializer$delegate = m_2.a(p_2.PUBLICATION, SnippetScriptStructureTypeSerializerProvider.INSTANCE);

    public static mo.a_2 getEntries() {
        return $ENTRIES;
    }

    public static final class Companion {
        private Companion() {
        }

        private final c_2 getCachedSerializer() {
            return (c_2) SnippetScriptStructureType.$cachedSerializer$delegate.getValue();
        }

        public final c_2 serializer() {
            return getCachedSerializer();
        }

        public Companion(to.j_2 defaultConstructorMarker) {
            this();
        }
    }
}
