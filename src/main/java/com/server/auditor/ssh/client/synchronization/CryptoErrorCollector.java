package com.server.auditor.ssh.client.synchronization;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the crypto errors met by the users of one cipher wrapper, which hands it out through
 * getErrorCollector.
 */
public class CryptoErrorCollector {

    /** The kinds of the models a field of which did not decrypt. */
    public final List<String> remoteV5DecryptErrors = new ArrayList<>();

    /** The kinds of the models a field of which did not encrypt. */
    public final List<String> remoteEncryptErrors = new ArrayList<>();
}
