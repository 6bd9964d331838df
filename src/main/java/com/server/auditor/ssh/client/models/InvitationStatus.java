package com.server.auditor.ssh.client.models;

/**
 * State of a team invitation that has not been accepted yet.
 */
public enum InvitationStatus {
    PENDING
}
