package com.server.auditor.ssh.client.synchronization.api.adapters;

/**
 * Posted on the event bus when the server rejects the account's API key, so the user is asked to sign in
 * again.
 */
public class UnauthorizedApiResponseEvent {
}
