/*
 * Supplies the lazy value for SnippetScriptStructureType's serializer: invoke() builds an enum
 * serializer that encodes each constant by its name under the given serial name.
 */
package com.server.auditor.ssh.client.models.snippet;

import kotlinx.serialization.KSerializer;

import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.internal.EnumsKt;

final class SnippetScriptStructureTypeSerializerProvider extends Lambda implements kotlin.jvm.functions.Function0 {
    /**
     * One shared instance is enough because the function keeps no state.
     */
    public static final SnippetScriptStructureTypeSerializerProvider INSTANCE = new SnippetScriptStructureTypeSerializerProvider();

    SnippetScriptStructureTypeSerializerProvider() {
        super(0);
    }

    @Override
    public final KSerializer invoke() {
        return EnumsKt.createSimpleEnumSerializer("com.server.auditor.ssh.client.models.snippet.SnippetScriptStructureType", SnippetScriptStructureType.values());
    }
}
