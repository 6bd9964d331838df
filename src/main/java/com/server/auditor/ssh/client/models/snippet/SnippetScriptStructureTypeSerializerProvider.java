package com.server.auditor.ssh.client.models.snippet;

import rp.c_2;

import to.t_2;

import vp.h0_2;

final class SnippetScriptStructureTypeSerializerProvider extends t_2 implements so.a_2 {
    public static final SnippetScriptStructureTypeSerializerProvider INSTANCE = new SnippetScriptStructureTypeSerializerProvider();

    SnippetScriptStructureTypeSerializerProvider() {
        super(0);
    }

    @Override
    public final c_2 invoke() {
        // The serial name is this fully qualified enum name, so renaming or moving the enum
        // changes the encoded form.
        return h0_2.b("com.server.auditor.ssh.client.models.snippet.SnippetScriptStructureType", SnippetScriptStructureType.values());
    }
}
