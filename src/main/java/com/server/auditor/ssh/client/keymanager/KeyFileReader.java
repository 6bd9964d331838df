package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads key files picked by the user.
 */
public class KeyFileReader {

    public String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The key is named after its file; its public part is left for the key editor to derive.
     */
    public SshKeyDBModel readKey(String path) throws IOException {
        return new SshKeyDBModel(new File(path).getName(), "", read(path), "");
    }
}
