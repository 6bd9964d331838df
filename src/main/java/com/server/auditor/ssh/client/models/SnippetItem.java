package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/**
 * A snippet as the pickers and the terminal use it.
 */
public class SnippetItem {
    private final long id;
    private final String title;
    private final String script;
    private final String scriptStructure;
    private final boolean closeAfterRun;
    private final Long encryptedWith;
    private final boolean isShared;

    public SnippetItem(SnippetDBModel model) {
        id = model.getIdInDatabase();
        title = model.getTitle();
        script = model.getExpression();
        scriptStructure = model.getScriptStructure();
        closeAfterRun = model.getCloseAfterRunDefault();
        encryptedWith = model.getEncryptedWith();
        isShared = model.isShared();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getScript() {
        return script;
    }

    public String getScriptStructure() {
        return scriptStructure;
    }

    public boolean isCloseAfterRun() {
        return closeAfterRun;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public boolean isShared() {
        return isShared;
    }
}
