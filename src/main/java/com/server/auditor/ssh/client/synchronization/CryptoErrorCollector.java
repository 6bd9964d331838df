package com.server.auditor.ssh.client.synchronization;

/**
 * Gathers the crypto errors met by the users of one cipher wrapper, which hands it out through
 * getErrorCollector.
 */
public class CryptoErrorCollector {
}
